package welnovio.xml;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** An XMLTree Model (based on Java's TreeModel). */
 public class XMLTreeModel implements TreeModel {

  public final static int kDataTree= 0; ///< Tree built from the data elements of each node
  public final static int kChildTree= 1; ///< Tree built from the children of each container

  XMLComponent _root;  ///< Parent of all children managed by this tree model
  protected EventListenerList listenerList = new EventListenerList(); ///< Hooks talking to this model
  private boolean _debug = false; ///< Turns on/off debugging statements
  private int _mode = kChildTree; ///< The mode of this tree (kDataTree or kChildTree)
  public final static int NODE_DELETED= 0;
  public final static int NODE_ADDED= 1;

  /** Constructor for child-based trees.
   * @param root is root of the tree managed by this model
   */
  public XMLTreeModel( XMLComponent root ) {
    _root = root;
    if ( _debug )
      System.out.println( "XMLTreeModel:  root= " + root );
  }

  /** Constructor for either child or data based trees.
   * @param root is root of the tree managed by this model
   * @param mode if the mode of this tree (kDataTree or kChildTree)
   */
  public XMLTreeModel( XMLComponent root, int mode ) {
    _root = root;
    _mode = mode;
    if ( _debug )
      System.out.println( "XMLTreeModel:  root= " + root );
  }

  /** Returns the tree root. */
  public Object getRoot() {
    return _root;
  }

  /** Resets the current root of the tree and forces the tree to reload. */
  public void setRoot( XMLComponent root ) {
    _root=root;
    reload();
  }

  /** Reloads the tree with the current root. */
  public void reload() {
    reload( _root );
  }

  /** Reloads the given node. */
  public void reload( XMLComponent node ) {
    if ( node != null ) {
      fireTreeStructureChanged( this, getPathToRoot( node ), null, null );
    }
  }

  /** Builds the parents of node up to and including the root node,
   * where the original node is the last element in the returned array.  The
   * length of the returned array gives the node's depth in the tree.
   *
   * @param aNode  the TreeNode to get the path for
   */
  public XMLComponent[] getPathToRoot( XMLComponent aNode ) {
    return getPathToRoot( aNode, 0 );
  }

  /**
   * The path is filled from the far end on the way back up: for root R, parent P and node N, depth
   * reaches 3, the array is sized 3, and N, P and R land at indexes 2, 1 and 0.
   */
  protected XMLComponent[] getPathToRoot( XMLComponent aNode, int depth ) {
    XMLComponent[]              retNodes;
    // This method recurses, travelling towards the root of the tree, then
    // constructing the buffer on the way back.
      if(aNode == null) {
        // A null at depth 0 means no node was given, so null is returned. A null higher up means
        // the walk left the tree without finding _root; the array is then sized to the nodes seen
        // so far, and its first entry is the topmost ancestor, not _root.
        if(depth == 0)
          return null;
        else
          retNodes = new XMLComponent[depth];
      }
      else {
        depth++;
        if(aNode == _root)
          retNodes = new XMLComponent[depth];
        else
          retNodes = getPathToRoot(aNode.getParent(), depth);
        // retNodes.length minus depth is this node's place from the top: the deepest call fills
        // the last slot.
        retNodes[retNodes.length - depth] = aNode;
      }
    return retNodes;
    }

  public Object getChild( Object parent, int index ) {
    XMLComponent rv = null;
    switch ( _mode ) {
    case kDataTree:
       rv = ((XMLComponent)parent).getData( index );
      break;
    case kChildTree:
      rv = (XMLComponent)((XMLContainer)parent).getChild( index );
      break;
    }

    if ( _debug )
      System.out.println( "getChild: " + parent + ", count= " + index + ", child= " + rv );
    return rv;
  }

  public int getChildCount( Object parent ) {
    int rv=0;
    try {
      switch ( _mode ) {
      case kDataTree: {
        XMLComponent targ = (XMLComponent)parent;
        // This waits until the node reports itself resolved before counting, so the view never
        // counts a node that is only partly loaded. The wait can block the calling thread, which
        // is usually the event thread.
        targ.waitUntilResolved();
        rv = targ.getDataCount();
        break;
      }
      case kChildTree: {
        XMLContainer targ = (XMLContainer)parent;
        targ.waitUntilResolved();
        rv = targ.getChildCount();
        break;
      }
      }

      if ( _debug )
        System.out.println( "getChildCount: " + parent + ", count= " + rv );
      return rv;
    }
    catch ( ClassCastException err ) {
       return 0;
    }
  }

  public boolean isLeaf( Object node ) {
    if ( node == null )
      return true;
    XMLComponent comp =(XMLComponent)node;
     return comp.isLeaf();
  }

  /**
   * Editing from the view changes nothing here: the new value is dropped.
   */
  public void valueForPathChanged( TreePath path, Object newValue ) {
  }

  public int getIndexOfChild( Object parent, Object child ) {
    int index = -1;
    switch ( _mode ) {
    case kDataTree:
      index =  ((XMLComponent)parent).getDataIndex( (XMLData)child );
      break;
    case kChildTree:
      index = ((XMLContainer)parent).getChildIndex( child );
      break;
    }

    if ( _debug )
      System.out.println( "getIndexOfChild: " + parent + ", count= " + index + ", child= " + child );
    return index;
  }

//
//  Change Events
//

  /** Adds a listener for the TreeModelEvent posted after the tree changes. */
  public void addTreeModelListener( TreeModelListener l ) {
    listenerList.add( TreeModelListener.class, l );
  }

  /** Removes a listener previously added with <B>addTreeModelListener()</B>.
   */
  public void removeTreeModelListener( TreeModelListener l ) {
    listenerList.remove( TreeModelListener.class, l );
  }

  protected void fireTreeNodesChanged( Object source, Object[] path,
                                     int[] childIndices,
                                     Object[] children ) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    TreeModelEvent e = null;
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for ( int i = listeners.length-2; i>=0; i-=2 ) {
      if ( listeners[i]==TreeModelListener.class ) {
        if ( e == null )
          e = new TreeModelEvent( source, path, childIndices, children );
        ((TreeModelListener)listeners[i+1]).treeNodesChanged( e );
      }
    }
  }

  protected void fireTreeNodesInserted( Object source, Object[] path,
                                     int[] childIndices,
                                     Object[] children ) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    TreeModelEvent e = null;
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for ( int i = listeners.length-2; i>=0; i-=2 ) {
      if ( listeners[i]==TreeModelListener.class ) {
        if ( e == null )
          e = new TreeModelEvent( source, path, childIndices, children );
        ((TreeModelListener)listeners[i+1]).treeNodesInserted( e );
      }
    }
  }

  protected void fireTreeNodesRemoved( Object source, Object[] path,
                                     int[] childIndices,
                                     Object[] children ) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    TreeModelEvent e = null;
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for ( int i = listeners.length-2; i>=0; i-=2 ) {
      if ( listeners[i]==TreeModelListener.class ) {
        if ( e == null )
          e = new TreeModelEvent( source, path, childIndices, children );
        ((TreeModelListener)listeners[i+1]).treeNodesRemoved( e );
      }
    }
  }

  protected void fireTreeStructureChanged( Object source, Object[] path,
                                     int[] childIndices,
                                     Object[] children ) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    TreeModelEvent e = null;
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for ( int i = listeners.length-2; i>=0; i-=2 ) {
      if ( listeners[i]==TreeModelListener.class ) {
        if ( e == null )
          e = new TreeModelEvent( source, path, childIndices, children );
        ((TreeModelListener)listeners[i+1]).treeStructureChanged( e );
      }
    }
  }

  /** Fires notice of node deletions and additions. */
  public void fireStructureChanged( XMLComponent parent, XMLComponent child, int child_index, int change_type ) {
    switch ( change_type ) {
    case NODE_DELETED: {
      int[] child_indices= { child_index };
      Object[] children= {child};
      // Deletions send a removed event with the child's index, which must be its index from before
      // the removal.
      fireTreeNodesRemoved( this, parent.getPath(), child_indices, children );
      break;
    }
    case NODE_ADDED: {
      int[] child_indices= {child_index};
      Object[] children = {child};
      // Additions send a structure-changed event for the parent, not an inserted event, so the
      // view reloads the parent's whole subtree.
      fireTreeStructureChanged( this, parent.getPath(), child_indices, children );
      break;
    }
    }
  }

  /** Removes the identified child.  The send of a "removed" event is done here.
   * @param parent is parent to operate the removal on
   * @param child is the child to remove
   * @return true if the removal was successful
   */
  public boolean removeChild( XMLComponent parent, XMLComponent child ) {
    if (( parent == null) || ( child == null ))
      return false;
    int index= -1;
    switch ( _mode ) {
    case kDataTree:
      // The index is read before the removal because afterwards the child is gone and its index
      // can no longer be found.
      index = parent.getDataIndex( (XMLData)child );
      parent.removeData( (XMLData)child );
      break;
    case kChildTree:
      XMLContainer targ = (XMLContainer)parent;
      index= targ.getChildIndex( child );
      targ.removeChild( child );
      break;
    }

    // A child that was not in the parent is not removed, and no event is sent.
    if ( index < 0 )
      return false;
    fireStructureChanged( parent, child, index, NODE_DELETED );
    return true;
  }

  /** Adds the identified child.  The send of a "added" event is done here.
   * If the add-operation fails, the user is notified and a stack dump
   * is produced.
   * @param parent is parent to add the given child to
   * @param child is the child to add
   * @return true if the addition was successful
   */
  public boolean addChild( XMLComponent parent, XMLComponent child ) {
    return addChild( parent, child, true );
  }

  /** Adds the identified child.  The send of a "added" event is done here.
   * If the add operation fails, and the given flag indicates that errors
   * should be shown, the user is notified and a stack dump is produced.
   * @param parent is parent to add the given child to
   * @param child is the child to add
   * @param show_duplication_errors indicates whether or not errors in adding
   * the child should result in the user getting a warning
   * @return true if the addition was successful
   */
  public boolean addChild( XMLComponent parent, XMLComponent child, boolean show_duplication_errors ) {
    if ( ( parent == null) || ( child == null ))
      return false;
    int index = -1;
    try {
      switch ( _mode ) {
      case kDataTree:
        // The index is read after the add, so it is the child's actual position. An XMLException
        // from a rejected add, such as a duplicate, returns false with no event.
        parent.addData( (XMLData)child );
        index = parent.getDataIndex( (XMLData)child );
        break;
      case kChildTree:
        XMLContainer targ = (XMLContainer)parent;
        targ.addChild( child );
        index = targ.getChildIndex( child );
        break;
      }
    }
    catch ( XMLException err ) {
      if ( show_duplication_errors ) {
        err.show( null, "Error adding Child: " );
        err.printStackTrace( System.out );
      }
      return false;
    }
    catch( ClassCastException err ) {
      System.out.println( "Error adding Child: Non-data added to data tree: " + child );
      err.printStackTrace( System.out );
      return false;
    }
    fireStructureChanged( parent, child, index, NODE_ADDED );
    return true;
  }

  /** Replaces the identified child.  A send of a two events is done here:
   * <ol><li>First, the "removed" event is fired.
   * <li>second, the "added" event is fired.
   * </ol>
   * If the add operation fails, the user is notified and a stack dump
   * is produced.
   * @param parent is parent to operate the replacement on
   * @param newChild is the child to add
   * @return true if the replacement was successful
   */
  public boolean replaceChild( XMLComponent parent, XMLComponent newChild ) {
    if (( parent == null) || ( newChild == null ))
      return false;
    XMLComponent oldChild = null;
    int index= -1;
    try {
      switch ( _mode ) {
      case kDataTree:
        // Only the first old child is reported as removed, at index 0. Any others cleared here
        // send no deletion event.
        oldChild = parent.getData( 0 );
        parent.clearData();
        parent.addData( (XMLData)newChild );
        index = parent.getDataIndex( (XMLData)newChild );
        break;
      case kChildTree:
        XMLContainer targ = (XMLContainer)parent;
        oldChild = (XMLComponent)targ.getChild( 0 );
        targ.removeChildren();
        targ.addChild( newChild );
        index= targ.getChildIndex( newChild );
        break;
      }
    }
    catch ( XMLException err ) {
      // Unlike addChild, failures are always reported here. By then the old children are already
      // cleared, so a failed add leaves the parent empty and only the removal is sent.
      if ( oldChild != null )
        fireStructureChanged( parent, oldChild, 0, NODE_DELETED );
      err.show( null, "Error adding Child: " );
      err.printStackTrace( System.out );
      return false;
    }
    catch( ClassCastException err ) {
      if ( oldChild != null )
        fireStructureChanged( parent, oldChild, 0, NODE_DELETED );
      System.out.println( "Error adding Child: Non-data added to data tree: " + newChild );
      err.printStackTrace( System.out );
      return false;
    }

    if ( oldChild != null )
      fireStructureChanged( parent, oldChild, 0, NODE_DELETED );
    fireStructureChanged( parent, newChild, index, NODE_ADDED );
    return true;
  }

}
