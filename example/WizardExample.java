import javax.swing.JFrame;

import welnovio.wizard.Wizard;
import welnovio.wizard.WizardHandler;
import welnovio.xml.ScriptExecutable;
import welnovio.xml.XMLComponent;
import welnovio.xml.XMLTree;

/**
 * Reads the wizard NAME from $LIBDIR/NAME.wizard.xml (and ~/.sme/NAME.wizard.xml, if there),
 * prints and runs the command it builds from the arguments, and shows the wizard in a tree.
 */
public class WizardExample {
  public static void main(String[] args) throws Exception {
    // args[0] names the wizard, so running with no arguments throws before anything is read.
    Wizard wizard = new WizardHandler().readXML(args[0], XMLComponent.DEFINITION,
                                                XMLComponent.shift(args, 1), null);
    // A null template builds the command from the wizard's own template attribute.
    String command = wizard.generateScript(null);
    System.out.println("Command: " + command);
    new ScriptExecutable().execute(command, wizard);

    XMLTree tree = new XMLTree(wizard, XMLTree.kIsDataTree);
    JFrame frame = new JFrame("Wizard " + wizard);
    // Closing the window ends the program, including the run started above.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(tree.getDisplayPanel());
    frame.setSize(500, 400);
    frame.setVisible(true);
  }
}
