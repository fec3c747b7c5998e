/*
 * Renders each tree node as one panel: this label (node text and icon) at a fixed width, a fixed
 * spacer, then up to maxElements fixed-width boxed labels, one per data item of the node that has
 * a "config" property. One panel and one set of labels serve every cell, so each render rewrites
 * visibility, text and colour of all element labels. setClickOffset turns a horizontal click
 * position into an element number kept in _selectedElement, which later renders use to highlight
 * that element in the selected row.
 */
package welnovio.xml;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * ListTreeCellRenderer : custom cell render for a doc tree
 * with labels for rendering the node's data elements.
 */
class ListTreeCellRenderer extends DefaultTreeCellRenderer {

  // Array of element labels
  private int _maxElements = 0;
  /**
   * JLabels in panel order; index i shows data item i and is element number i+1.
   */
  Vector _elementList;

  // panel holding everything
  private JPanel _panel = new JPanel(true);

  // -1 = cell, else element number
  private int _selectedElement = -1;

  // dimensions
  private int _labelLength       = 250;
  /**
   * These widths must match the real layout, because setClickOffset computes element positions
   * from them.
   */
  private int _labelHeight       = 16;
  private int _panelLength       = 750;
  private int _spaceLength       = 12;
  /**
   * Empty spacer that holds layout room between the node label and the element labels.
   */
  private JLabel _space          = new JLabel("");
  private int _listElementLength = 50;

  private int _nElements = 1;

  // Colors for element backgrounds (non selected, selected);
  public static final
  Color _elementBackgroundColor = new Color(255, 255, 150);
  public static final
    Color _elementSelectionColor = new Color(220, 220, 255);

  // define the number of elements
  public ListTreeCellRenderer(int maxElements) {
    super();

    _maxElements = maxElements;
    _elementList = new Vector(_maxElements);

    setOpaque(false);
    _panel.setOpaque(false);

    BoxLayout bl = new BoxLayout(_panel, BoxLayout.X_AXIS);
    _panel.setLayout(bl);

    Dimension d = new Dimension(_labelLength, _labelHeight);
    Dimension dp = new Dimension(_panelLength, _labelHeight);
    Dimension ds = new Dimension(_spaceLength, _labelHeight);

    // Fixing minimum, preferred and maximum size makes BoxLayout give the node label exactly 250
    // px, so elements start at 262 px as setClickOffset assumes.
    setMinimumSize(d);
    setPreferredSize(d);
    setMaximumSize(d);

    _panel.setPreferredSize(dp);
    // The renderer places itself first in the panel; the panel, not this label, is what the tree
    // gets.
    _panel.add(this);

    _space.setVisible(true); // an empty label shows nothing; a hidden one would take no room
    _space.setMinimumSize(ds);
    _space.setPreferredSize(ds);
    _space.setMaximumSize(ds);
    _panel.add(_space);

    JLabel l;
    Dimension dE = new Dimension(_listElementLength, _labelHeight);
    Border lineBorder = BorderFactory.createLineBorder(Color.blue, 1);
    for (int i = 0; i < _maxElements; i++) {
      l = new JLabel();
      l.setOpaque(true);
      // Stays hidden until adjustElementList finds a configured data item for this slot.
      l.setVisible(false);
      l.setHorizontalAlignment(SwingConstants.CENTER);
      l.setBorder(lineBorder);
      l.setMinimumSize(dE);
      l.setPreferredSize(dE);
      l.setMaximumSize(dE);
      _elementList.add(l);
      _panel.add(l);
    }
  }

  public int setClickOffset(int offset) {
    // Element numbers count from 1; 0 means the node text. E.g. offset 270 gives loc 8 and element
    // 1; offset 312 gives loc 50 and 50/50+1 = 2; offset 262 or less gives 0.
    int loc = offset - (_labelLength + _spaceLength);
    return _selectedElement = ((loc > 0) ? (loc / _listElementLength) + 1 : 0);
  }

  // set the data to display and decide how it's rendered    

  public Component getTreeCellRendererComponent(JTree tree,
             Object value,
             boolean selected,
             boolean expanded,
             boolean leaf,
             int row,
             boolean hasFocus) {

    // Every tree node must be an XMLComponent, or this cast throws.
    XMLComponent node = (XMLComponent) value;

    adjustElementList(tree, node, selected);
    // While an element is picked, the node text's selection background takes the plain element
    // colour so only the picked box stands out.
    setBackgroundSelectionColor (_selectedElement > 0 ?
                                 _elementBackgroundColor : 
                                 _elementSelectionColor);
    // Sets this label's text, selection state and default icon.
    super.getTreeCellRendererComponent(tree, value, selected,
           expanded, leaf, row, hasFocus);
    // A node-supplied icon replaces the default one set just above.
    Icon icon = node.getIcon();
    if (icon != null)
      setIcon(icon);

    // Returning the panel lets the tree lay out and paint node label, spacer and elements as one
    // cell.
    return _panel;
  }

  void adjustElementList(JTree tree, XMLComponent node, boolean selected) {
    XMLData d;
    XMLData cdata;
    JLabel label;
    boolean disabled;

    // Slots past the node's data count are hidden; data items past _maxElements are never shown.
    int ndata = node.getDataCount();
    for (int i = 0; i < _maxElements; i++) {
      label = (JLabel) _elementList.get(i);
      if (i < ndata) {
        d = node.getData(i);
        // Only data items that carry a "config" property get a visible box.
        cdata = (XMLData) d.getProperty ("config");
        if (cdata == null) {
          label.setVisible(false);
        }
        else {
          label.setVisible(true);
          // _selectedElement is one value for the whole tree, so the selected flag limits the
          // highlight to the selected row; e.g. _selectedElement 2 highlights index 1.
          disabled = (_selectedElement != (i+1)) || !selected;

          label.setBackground(disabled ?
            _elementBackgroundColor : _elementSelectionColor);
          label.setText(d.toString());
        }
      } else {
        label.setVisible(false);
      }
    }
  }

}
