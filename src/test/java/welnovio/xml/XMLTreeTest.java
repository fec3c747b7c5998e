/*
 * Exercises the tree views and helpers of the xml package. Selecting a node fills the property
 * table, containers handle removal and duplicate ids, and a data item drawn beside a node can be
 * clicked. The table tracks property changes, and ScriptExecutable and ProcessMonitor run shell
 * scripts and show their output.
 */
package welnovio.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import welnovio.client.ConfigCommand;

public class XMLTreeTest {

  /**
   * Looks up a row by name in the two-column table and returns its value, or null when there is no
   * such row.
   */
  static Object valueOf(JTable table, String name) {
    for (int i = 0; i < table.getRowCount(); i++)
      if (table.getValueAt(i, 0).equals(name))
        return table.getValueAt(i, 1);
    return null;
  }

  @Test public void selectionFillsTheTableAndTheCurrentNodeIsRemoved() throws Exception {
    XMLContainer root = new XMLContainer("root");
    XMLContainer a = new XMLContainer("a");
    a.addProperty("colour", "red");
    root.addChild(a);
    root.addChild(new XMLContainer("b"));
    XMLTree tree = new XMLTree(root, XMLTree.kNoDataTree);
    // The display panel is built first, and the selection below is read back from tree._table.
    tree.getDisplayPanel();
    assertEquals(2, tree.getModel().getChildCount(root));
    tree.setSelectionPath(XMLTree.getPath(a));
    assertEquals("red", valueOf(tree._table, "colour"));
    // Removing the selected node leaves b at index 0, and index 1 then answers null rather than
    // throwing.
    tree.removeCurrentNode();
    assertEquals(1, root.getChildCount());
    assertEquals("b", root.getChild(0).toString());
    assertNull(root.getChild(1));
  }

  @Test public void containerRefusesASecondChildWithTheSameId() throws Exception {
    XMLContainer root = new XMLContainer("root");
    XMLTreeModel model = new XMLTreeModel(root);
    assertTrue(model.addChild(root, new XMLContainer("a"), false));
    // The second a equals the first by id, so the model refuses it and returns false instead of
    // throwing.
    assertFalse(model.addChild(root, new XMLContainer("a"), false));
    assertEquals(1, root.getChildCount());
    // Adding the child also sets its parent.
    assertSame(root, ((XMLComponent) root.getChild(0)).getParent());
  }

  @Test public void clickOnAConfiguredDataItemShowsItsSpecAndArguments() throws Exception {
    XMLContainer root = new XMLContainer("root");
    XMLContainer node = new XMLContainer("node");
    root.addChild(node);
    XMLData spec = new XMLData("spec");
    spec.addData(new XMLData("width"));
    spec.addData(new XMLData("height"));
    ConfigCommand command = new ConfigCommand();
    command.add("640");
    XMLData item = new XMLData("item");
    // The table pairs the spec's data ids with the command's values in order, stopping where the
    // command ends.
    item.addProperty("config", spec);
    item.addProperty("command", command);
    node.addData(item);
    XMLTree tree = new XMLTree(root, XMLTree.kHasDataTree);
    tree.getDisplayPanel();
    tree.expandAll();
    Rectangle r = tree.getPathBounds(XMLTree.getPath(node));
    // the first data item stands right of the 250 pixel node label and a 12 pixel space
    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 270, r.y + 5, 1, false));
    assertSame(item, tree.getSelectedComponent());
    assertEquals("640", valueOf(tree._table, "width"));
    assertFalse(tree._table.getRowCount() > 1); // the command has no height
    // the item is drawn where the offsets that select it begin
    ListTreeCellRenderer renderer = (ListTreeCellRenderer) tree.getCellRenderer();
    JPanel cell = (JPanel) renderer.getTreeCellRendererComponent(tree, node, false, true, false, 0, false);
    cell.setSize(cell.getPreferredSize());
    cell.doLayout();
    // One pixel inside the first label's left edge already counts as that item, returning 1.
    assertEquals(1, renderer.setClickOffset(((JLabel) renderer._elementList.get(0)).getX() + 1));
    // The data tree's root holds the clicked item's spec as its first data.
    assertSame(spec, tree.getDataTree().getRoot().getData(0));
    // the data tree shows its selection in the same table
    tree.getDataTree().setSelectionPath(XMLTree.getPath(spec.getData(1)));
    assertEquals("height", valueOf(tree._table, "id"));
  }

  @Test public void trackedTableFollowsChangesAndStaticPropertiesAreRefused() throws Exception {
    XMLContainer root = new XMLContainer("root");
    root.addProperty("size", "1");
    XMLTree tree = new XMLTree(root, XMLTree.kNoDataTree);
    tree.displayComponentProperties(root);
    // From here on, setProperty calls on root show up in the table.
    tree.trackPropertyChanges(root);
    root.setProperty("size", "2");
    assertEquals("2", valueOf(tree._table, "size"));
    root.setProperty("kind", "box", XMLComponent.kStatic, null); // a new static property is set
    try {
      root.setProperty("id", "other");
      fail("id is static");
    } catch (XMLException err) {
      assertTrue(err.getMessage(), err.getMessage().contains("static Property: id"));
    }
    // The refused change leaves the shown id as it was.
    assertEquals("root", valueOf(tree._table, "id"));
  }

  @Test(timeout = 20000) public void scriptsRunInTurnUntilOneFails() {
    final StringBuffer seen = new StringBuffer();
    ScriptExecutable se = new ScriptExecutable(false) {
        public void executionCallback(String stdout, String stderr, XMLComponent executer) {
          seen.append("done:" + stdout);
        }
        public void errorCallback(int returnValue, String stdout, String stderr) {
          seen.append("error:" + returnValue);
        }
      };
    // _script is set directly and run is called on this thread, so the callbacks have fired by the
    // time run returns.
    se._script = "echo a; echo b";
    se.run();
    // The two commands run in turn, and the callback gets only the last one's output.
    assertEquals("done:b\n", seen.toString());
    seen.setLength(0);
    se._script = "false; echo c";
    se.run();
    // false exits with 1, so errorCallback fires and echo c never runs.
    assertEquals("error:1", seen.toString());
    seen.setLength(0);
    se._script = "seq 1 100000"; // more output than a pipe holds
    se.run();
    // The whole output arrives, ending with its last number.
    assertTrue(seen.toString().endsWith("\n100000\n"));
  }

  @Test public void monitorShowsTheOutputOfEachProcessInTurn() throws Exception {
    ProcessMonitor pm = new ProcessMonitor();
    pm.start();
    try {
      for (String script : new String[] {"seq 1 100", "echo a", "echo b"}) {
        Process p = Runtime.getRuntime().exec(script);
        // Each process has finished before the monitor gets it, and the loop waits up to 50 × 100
        // ms for its last line.
        p.waitFor();
        pm.setProcess(p, script);
        // The expected last line is the script's last word: 100, a or b.
        String line = script.substring(script.lastIndexOf(' ') + 1) + "\n";
        for (int i = 0; i < 50 && !pm._stdout_Pane.getText().endsWith(line); i++)
          Thread.sleep(100);
        assertTrue(script, pm._stdout_Pane.getText().endsWith(line));
      }
      String shown = pm._stdout_Pane.getText();
      // Earlier output stays in the pane, and each new process's output follows it.
      assertTrue(shown, shown.indexOf("a\n") >= 0 && shown.endsWith("b\n"));
      // The label's second component shows the script given last.
      assertEquals("echo b", ((JTextField) pm._processLabel.getComponent(1)).getText());
    } finally {
      pm.stop();
    }
  }
}
