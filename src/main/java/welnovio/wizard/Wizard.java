package welnovio.wizard;

import welnovio.xml.XMLComponent;
import welnovio.xml.XMLData;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/** A wizard: its panels are its data, and its script arguments serve %0, %1... below it. */
public class Wizard extends XMLData {

  String[] _scriptArgs;

  public Wizard(Attributes atts, XMLComponent parent) throws XMLException {
    super(atts, parent);
  }

  public void setScriptArgs(String[] args) {
    _scriptArgs = args;
  }

  /**
   * Null until setScriptArgs is called; a %0 reference then fails with "No args defined".
   */
  protected String[] getScriptArgs() {
    return _scriptArgs;
  }

  public String getElementType(int format) {
    return "wizard";
  }
}
