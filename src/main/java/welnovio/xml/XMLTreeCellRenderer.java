package welnovio.xml;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Draws a tree node with its own icon, when it has one. */
public class XMLTreeCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // Every node must be an XMLComponent, or this throws ClassCastException.
    Icon icon = ((XMLComponent) value).getIcon();
    // A node without its own icon keeps the default leaf or folder icon set by the base call.
    if (icon != null)
      setIcon(icon);
    return this;
  }
}
