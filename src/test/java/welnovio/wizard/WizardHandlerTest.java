/*
 * Tests reading wizards through WizardHandler. The definition comes from LIBDIR, a user copy under
 * user.home's .sme directory is layered on it, and a panel comes from its own file through its
 * location attribute. Each wizard builds a command by filling templates with %0 arguments and
 * %(id) references. The tests also write a wizard back out and read one from a string.
 */
package welnovio.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welnovio.xml.XMLComponent;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;
import welnovio.xml.XMLParser;

public class WizardHandlerTest {

  /**
   * The name field's template uses %(opt), an attribute of the wizard, so it yields --name=world.
   * Panel p2 has no fields here and names panels as its location.
   */
  static final String WIZARD =
    "<?xml version=\"1.0\"?>\n" +
    "<wizard id=\"demo\" template=\"run %0 %(p1) %(p2)\" opt=\"--\" title=\"say &quot;hi&quot; &amp; go\">\n" +
    "  <panel id=\"p1\" template=\"%(name) %(count)\">\n" +
    "    <field id=\"name\" template=\"%(opt)name=%(value)\">\n      <value>world</value>\n    </field>\n" +
    "    <field id=\"count\" template=\"--count=%(value)\">\n      <value>3</value>\n    </field>\n" +
    "  </panel>\n" +
    "  <panel id=\"p2\" location=\"panels\" template=\"%(mode)\"/>\n" +
    "</wizard>\n";
  /**
   * Stored as panels/p2.panel.xml under LIBDIR, it gives p2 its mode field, hence --mode=fast.
   */
  static final String PANEL =
    "<panel id=\"p2\">\n  <field id=\"mode\" template=\"--mode=%(value)\">\n    <value>fast</value>\n  </field>\n</panel>\n";

  @Rule public TemporaryFolder _tmp = new TemporaryFolder(new File("target").getAbsoluteFile());
  File _lib;
  File _home;

  @Before public void setUp() throws Exception {
    _lib = _tmp.newFolder("lib");
    _home = _tmp.newFolder("home");
    write(new File(_lib, "demo.wizard.xml"), WIZARD);
    write(new File(_lib, "panels/p2.panel.xml"), PANEL);
    System.setProperty("LIBDIR", _lib.getPath() + "/");
    System.setProperty("user.home", _home.getPath());
  }

  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  static Wizard read(String name, String[] args) {
    WizardHandler handler = new WizardHandler();
    Wizard w = handler.readXML(name, XMLComponent.DEFINITION, args, null);
    if (w != null) // with no document read it would wait for ever
      handler.blockUntilReadCompleted();
    return w;
  }

  @Test public void userFileOverridesDefaultsAndExternalPanelIsLoaded() throws Exception {
    write(new File(_home, ".sme/demo.wizard.xml"),
          "<wizard id=\"demo\"><panel id=\"p1\"><field id=\"name\"><value>moon</value></field></panel></wizard>");
    Wizard w = read("demo", new String[] {"go"});
    // With %0=go, p1 gives --name=moon from the user file and --count=3 from the defaults, and p2
    // gives --mode=fast from the panel file.
    assertEquals("run go --name=moon --count=3 --mode=fast", w.generateScript(null));
  }

  @Test public void defaultsAloneGiveTheWizardFromARelativePath() throws Exception {
    String relative = new File("").getAbsoluteFile().toPath().relativize(_tmp.getRoot().toPath()).toString();
    // The path climbs into a directory that does not exist and back out, with a doubled slash and
    // a ./ segment, before reaching lib.
    System.setProperty("LIBDIR", relative + "/nothere/..//lib/./");
    // relative locations then stand under the working directory, where there is no p2
    Wizard w = read("demo", new String[] {"go"});
    // The template passed in is used instead of the wizard's own, leaving p2 out.
    assertEquals("run go --name=world --count=3", w.generateScript("run %0 %(p1)"));
  }

  @Test public void unknownReferencesAndMissingArgumentsAreErrors() throws Exception {
    Wizard w = read("demo", new String[] {"go"});
    assertError(w, "%(nothing)", "Unknown reference");
    assertError(w, "%1", "Reference to undefined argument 1");
    // A null argument array gives a different error than an index past its end.
    assertError(read("demo", null), "%0", "No args defined");
  }

  static void assertError(XMLComponent c, String template, String message) {
    try {
      c.generateScript(template);
      fail("no error for " + template);
    } catch (XMLException err) {
      assertTrue(err.getMessage(), err.getMessage().contains(message));
    }
  }

  @Test public void writtenWizardReadsBackOfflineToTheSameCommand() throws Exception {
    Wizard w = read("demo", new String[] {"go"});
    File copy = _tmp.newFolder("copy");
    assertTrue(XMLParser.current().writeXML(w, copy.getPath()));
    // The written text has to hold this web address, and the rereading below uses LIBDIR pointed
    // at the copy.
    assertTrue(new String(Files.readAllBytes(new File(copy, "demo.wizard.xml").toPath()), "UTF-8")
               .contains("http://sme.example/"));
    System.setProperty("LIBDIR", copy.getPath() + "/");
    Wizard back = read("demo", new String[] {"go"});
    assertEquals(w.generateScript(null), back.generateScript(null));
    // The &quot; and &amp; entities of the title come back as a plain quote and ampersand.
    assertEquals("say \"hi\" & go", back.getProperty("title"));
  }

  @Test public void aStringBuildsTheSameTree() throws Exception {
    // p2's location is swapped for the body of PANEL, cut after its first line, so only the field
    // and the closing tag are spliced in.
    String inline = WIZARD.replace("location=\"panels\" template=\"%(mode)\"/>",
                                   "template=\"%(mode)\">" + PANEL.substring(PANEL.indexOf('\n')));
    // %0 needs script arguments, so they are set on the wizard before the command is built.
    Wizard w = (Wizard) ((XMLHandler) new WizardHandler()).read(null, inline, null);
    w.setScriptArgs(new String[] {"go"});
    assertEquals("run go --name=world --count=3 --mode=fast", w.generateScript(null));
  }
}
