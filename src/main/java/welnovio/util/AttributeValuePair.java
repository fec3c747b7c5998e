/*
 * Builds a one-line panel with the attribute name as a label on the left and a text field filling
 * the rest. Callers get it through New and fill the field with setValue.
 */
package welnovio.util;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** An attribute's name beside a field holding its value. */
public class AttributeValuePair extends JPanel {

  JTextField _value;

  AttributeValuePair(String attribute, boolean editable, int width) {
    // The 5 pixel gap keeps the label apart from the field.
    super(new BorderLayout(5, 0));
    _value = new JTextField(width);
    _value.setEditable(editable);
    add(new JLabel(attribute), BorderLayout.WEST);
    add(_value, BorderLayout.CENTER);
  }

  public static AttributeValuePair New(String attribute, boolean editable, int width) {
    return new AttributeValuePair(attribute, editable, width);
  }

  public void setValue(String value) {
    _value.setText(value);
  }
}
