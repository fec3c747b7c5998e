package welnovio.xml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A two-column table of names and values: a component's properties, or a list of arguments. */
public class PropertyTable extends JTable implements PropertyChangeListener {

  DefaultTableModel _model;
  XMLComponent _source; // the component whose properties are shown, if any

  PropertyTable() {
    // Starts with the two column names and no rows.
    super(new DefaultTableModel(new Object[] {"Property", "Value"}, 0));
    _model = (DefaultTableModel) getModel();
  }

  /** A table whose name and value columns have the given widths. */
  public static PropertyTable getTablePanel(int nameWidth, int valueWidth) {
    PropertyTable table = new PropertyTable();
    table.getColumnModel().getColumn(0).setPreferredWidth(nameWidth);
    table.getColumnModel().getColumn(1).setPreferredWidth(valueWidth);
    return table;
  }

  public boolean isCellEditable(int row, int column) {
    // Cells are read-only; values change only through setProperties or propertyChange.
    return false;
  }

  /** Shows one row for each property; a null list empties the table. */
  public void setProperties(PropertyList props) {
    Vector keys = new Vector();
    Vector values = new Vector();
    // Cleared first, so a null list also stops following the previous component's changes.
    _source = null;
    if (props != null) {
      props.dump(keys, values);
      // Remembers the owner so that propertyChange ignores events from other components.
      _source = props._source;
    }
    setRows(keys, values);
  }

  public void setProperties(Map props) {
    // A plain map has no component behind it, so every change event is ignored afterwards; a null
    // map throws.
    _source = null;
    // keySet and values of the same unchanged map iterate in the same order, so each key stays
    // beside its value.
    setRows(new Vector(props.keySet()), new Vector(props.values()));
  }

  void setRows(Vector keys, Vector values) {
    _model.setRowCount(0);
    for (int i = 0; i < keys.size(); i++)
      _model.addRow(new Object[] {keys.get(i), values.get(i)});
  }

  /** Follows a change of a property of the component shown. */
  public void propertyChange(PropertyChangeEvent e) {
    // The source is compared by identity, not by equals.
    if (e.getSource() != _source)
      return;
    for (int i = 0; i < _model.getRowCount(); i++) {
      // Column 0 holds names; an existing row gets the new value, and an unknown name is appended
      // as a new row.
      if (_model.getValueAt(i, 0).equals(e.getPropertyName())) {
        _model.setValueAt(e.getNewValue(), i, 1);
        return;
      }
    }
    _model.addRow(new Object[] {e.getPropertyName(), e.getNewValue()});
  }
}
