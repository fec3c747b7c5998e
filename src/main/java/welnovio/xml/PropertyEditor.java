package welnovio.xml;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A dialog to edit one property of a component. */
public class PropertyEditor {

  XMLComponent _component;
  String _property;
  JTextField _value;

  public PropertyEditor(XMLComponent component, String property) {
    _component = component;
    _property = property;
    Object value = component.getProperty(property);
    // A missing property starts as an empty field.
    _value = new JTextField((value == null) ? "" : value.toString(), 30);
  }

  /** Shows the property's name and value; OK stores the new value on the component. */
  public void display() {
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(new JLabel(_property + ":"), BorderLayout.WEST);
    panel.add(_value, BorderLayout.CENTER);
    int rv = JOptionPane.showConfirmDialog(null, panel, "Edit " + _component,
                                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    // Cancel, or closing the window, leaves the component unchanged.
    if (rv != JOptionPane.OK_OPTION)
      return;
    try {
      // The value is stored as a String whatever its type was; a refused change, such as one to a
      // static property, is reported in a dialog rather than thrown.
      _component.setProperty(_property, _value.getText());
    } catch (XMLException err) {
      err.show(null, "Can't change " + _property + ": ");
    }
  }
}
