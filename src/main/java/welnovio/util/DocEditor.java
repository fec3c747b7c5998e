/*
 * Holds a label field and a wrapped eight-row text area, both built once in the constructor. show
 * lays them out in an OK/Cancel dialog, and the getters read whatever the user left in the fields,
 * even after a cancel.
 */
package welnovio.util;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** A dialog to edit a label and its documentation text. */
public class DocEditor {

  JTextField _label;
  JTextArea _text;

  public DocEditor(String label, String doc) {
    _label = new JTextField(label, 30);
    _text = new JTextArea(doc, 8, 30);
    _text.setLineWrap(true);
  }

  /** Shows the modal dialog; true on OK, false on cancel. */
  public boolean show(String prompt) {
    // A new panel is built on each show, but the same two fields are reused in it.
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(new JLabel(prompt), BorderLayout.NORTH);
    panel.add(_label, BorderLayout.CENTER);
    panel.add(new JScrollPane(_text), BorderLayout.SOUTH);
    return JOptionPane.showConfirmDialog(null, panel, "Documentation", JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
  }

  public String getLabel() {
    return _label.getText();
  }

  public String getText() {
    return _text.getText();
  }
}
