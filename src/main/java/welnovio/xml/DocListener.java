package welnovio.xml;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

// class DocListener
//
// Listens for tree node selection and
// calls convenience function in the XMLTree class

class DocListener implements TreeSelectionListener {

  XMLTree _tree;
  
  DocListener(XMLTree tree) {
    _tree = tree;
  }

  public void valueChanged(TreeSelectionEvent e) {
    // Only additions to the selection are forwarded; removals are ignored.
    if (e.isAddedPath()) _tree.processSelectionChange();
  }

}
