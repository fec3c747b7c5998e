package welnovio.xml;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import welnovio.client.ConfigCommand;

/** A JTree-derivative which can display both XMLTree's and XMLData trees
 * (as specified by the user).<br><br>
 *
 * The XMLTree provides mechanisms for changing the nodes of the XML tree
 * managed by this widget.  The typical way this is done is by creating
 * menu items and/or popup menu's associated with this widget, and then
 * calling the method =removeCurrentNode=.
 */
public class XMLTree extends JTree {

  public final static int kNoDataTree =0; ///< This tree does not support data
  public final static int kHasDataTree =1; ///< This tree displays both a normal display tree and a data tree
  public final static int kIsDataTree =2; ///< This tree is displays the data associated with the selected element in the tree

  protected Toolkit _toolkit = Toolkit.getDefaultToolkit();  ///< Toolkit associated with this display
  XMLTreeModel _treeModel;  ///< Model associated with this display tree
  XMLTreeModel _dataTreeModel;  ///< Model associated with a data subtree
  XMLData _dataRoot = new XMLData( "Data Structures"); ///< The default root of all data provided by the user
  XMLTree _dataTree;  ///< The actual data subtree (based on _dataRoot)
  PropertyTable _table; ///< The actual PropertyTable associated with this tree
  HashMap _argumentList = new HashMap();  ///< List of command arguments for the object of current interest
  int _mode = kNoDataTree; ///< Indicates whether or not this tree includes all data
  int _selected_row = -1; ///< Identifies the current row where a mouse click occured
  int _selected_element = -1; ///< Identifies the element on the current row of the clicked item

  protected DefaultTreeCellRenderer _cellRenderer;  ///< Cell-renderer for this tree (delegated to the appropriate mode)
  XMLComponent _selected_component; ///< Currently selected component
  private boolean _debug = false; ///< Turns on/off debugging statements

  /** Constructor for a tree with a non-null root element.
   * @param top is the initial root for this display tree.  Note
   * that the root element may be changed by using the
   * method =setRoot=.
   */
  public XMLTree( XMLComponent top ) {
    super( new XMLTreeModel( top ) );
    _treeModel = (XMLTreeModel)this.getModel();
    setCellRenderer( new XMLTreeCellRenderer() );
    _table = PropertyTable.getTablePanel( 80, 500 );
  }

  /** Constructor for a mode-specific tree.
   * @param top is the initial root for this display tree.  Note
   * that the root element may be changed by using the
   * method =setRoot=. Note also that a {@link PropertyTable} will be
   * automatically created (via the call to =getTablePanel=).  If
   * you already have a =PropertyTable= associated with your
   * visual display, use a constructor which specifies the table.
   * @param mode is the mode for this display (kIsDataTree,
   * kNoDataTree, kHasDataTree)
   */
  public XMLTree( XMLComponent top, int mode ) {
    this(  top, mode, null );
  }

  /** Full specifier constructor.
   * @param top is the initial root for this display tree.  Note
   * that the root element may be changed by using the
   * method =setRoot=.
   * @param mode is the mode for this display (kIsDataTree,
   * kNoDataTree, kHasDataTree)
   * @param table is the =PropertyTable= associated with this tree
   */
  public XMLTree( XMLComponent top, int mode, PropertyTable table ) {
    // The model is chosen before any field is set, because the superclass constructor must run
    // first; only kIsDataTree builds a data-based model, so kHasDataTree and kNoDataTree both show
    // children.
    super( (mode == kIsDataTree)?
      new XMLTreeModel( top, XMLTreeModel.kDataTree ):
      new XMLTreeModel( top ) );
    _mode = mode;
    _table = table;
    _treeModel = (XMLTreeModel)this.getModel();
    if ( mode == kHasDataTree ) {
      // A kHasDataTree tree always makes a fresh table, replacing any table passed in, so this
      // tree and its data tree share one table.
      _table = PropertyTable.getTablePanel( 80, 500 );
      // The nested data tree uses kIsDataTree, so it never builds a data tree of its own and the
      // recursion stops after one level.
      _dataTree = new XMLTree( _dataRoot, kIsDataTree, _table );
      _dataTreeModel = (XMLTreeModel)_dataTree.getModel();
      _cellRenderer = new ListTreeCellRenderer( 50 );
      addMouseListener( new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          try {
          int click_X = e.getX();
          // getRowForLocation gives -1 when the press misses every row; the null path and bounds
          // that follow then throw NullPointerException, which the catch below swallows, leaving
          // the earlier selection in place.
          _selected_row = getRowForLocation( e.getX(), e.getY() );
          TreePath tp = XMLTree.this.getPathForRow( _selected_row );
          Rectangle r = XMLTree.this.getPathBounds( tp );
          // The renderer turns the horizontal offset inside the cell into an element number: 0
          // stands for the node itself, and n > 0 for its data item n-1.
          _selected_element = ((ListTreeCellRenderer)_cellRenderer).setClickOffset( click_X - r.x );
          XMLComponent node = (XMLComponent)tp.getLastPathComponent();
          if ( _selected_element > 0 )
            _selected_component = node.getData( _selected_element - 1 );
          else
            _selected_component = node;
          // Removing and then re-adding the path fires a selection event even when the row was
          // already selected, so listeners pick up the new _selected_component.
          refreshPath( tp );
          }
          catch ( NullPointerException err ) {
          }
        }
	    } );
      }
    else
      _cellRenderer = new XMLTreeCellRenderer();
    // This covers kNoDataTree and kIsDataTree trees built with a null table, so _table is never
    // null once the constructor returns.
    if ( _table == null )
      _table = PropertyTable.getTablePanel( 80, 500 );
    setCellRenderer( _cellRenderer );
  }

  /** Returns the currently selected component.  This is usually just the
   * selected node, except when the tree is displaying attribute data.
   *  @return the currently selected component
   */
  public XMLComponent getSelectedComponent() {
    // In kHasDataTree mode the value comes from the mouse listener and can point at a data item
    // rather than a tree node. It is null until the first click lands on a row.
    return ( _mode == kHasDataTree )?_selected_component:getSelectedNode();
  }


  /** Static method for returning an associated  cell renderer
   * (useful for creating a list of elements tree).
   * @param maxElements is the maximum number of elements to display
   * in a multi-element view
   * @return an appropriate cell-array renderer
   */
  public static DefaultTreeCellRenderer getListTreeCellRenderer( int maxElements ) {
    return new ListTreeCellRenderer( maxElements );
  }

  /** Returns the current root element for this tree
   *@return the current root element
   */
  public XMLComponent getRoot() {
    return (XMLComponent)_treeModel.getRoot();
  }

  /** Resets the root element of this tree
   * @param root is the new tree root element
   */
  public void setRoot( XMLComponent root ) {
    _treeModel.setRoot( root );
  }

  /** Reloads the given node and refreshes its selection. */
  public void reload( XMLComponent node ) {
    _treeModel.reload( node );
    refreshSelection( node );
  }

  /** Reloads the tree with the current root. */
  public void reload() {
    _treeModel.reload();
  }

  /** Returns the mode for this tree
   * @return the mode for this tree (kIsDataTree,
   * kNoDataTree or kHasDataTree)
   */
  public int getMode() {
    return _mode;
  }

  /** Returns the associated data tree (if it exists) for managing the display
   * of XML data.
   * @return the associated data tree
   */
  public XMLTree getDataTree() {
    return _dataTree;
  }

  /** Removes all elements but the root element, thus emptying the tree. */
  public void clear() {
    // Data trees hold their content as data items, not children, so they are emptied through
    // clearData; the root stays either way.
    if ( _mode != kIsDataTree ) {
      XMLContainer root = (XMLContainer)getRoot();
      // Child 0 is read before the removal so the deletion event can name a child. When the root
      // is empty, nothing is removed and no event fires.
      XMLComponent child = (XMLComponent)root.getChild( 0 );
      if ( child != null ) {
        root.removeChildren();
        ((XMLTreeModel)getModel()).fireStructureChanged( root, child , 0, XMLTreeModel.NODE_DELETED );
      }
    }
    else
      getRoot().clearData();
  }

  /** Allows the table of this list to track property changes of the
   * given node.
   * @param target is the node to track for changes
   */
  public void trackPropertyChanges( XMLComponent target ) {
    target.addPropertyChangeListener( _table );
  }

  /** Expand a node in this tree ( XMLComponent convenience method for
   * superclass JTree).
   * @param c is component to expand
   */
  public void expandPath( XMLComponent c ) {
    super.expandPath( getPath( c ) );
  }

/** Refresh the selection of the given JTree node (so things like the property
 * table update correctly).
 * @param c is the node to refresh
 */
  public void refreshSelection( XMLComponent c ) {
    refreshPath( getPath( c ) );
  }

  /** Refresh the selection of the give tree path    */
  public void refreshPath( TreePath tp ) {
    if ( tp == null )
      return;
    TreeSelectionModel selListener = getSelectionModel();
    // Removing the path first is what forces a change event; adding an already selected path alone
    // would not notify anyone.
    selListener.removeSelectionPath( tp );
    selListener.addSelectionPath( tp );
  }


  /** Expansion of the current tree (starting from the root node). */
  public void expandAll() {
    expandRecursive( getRoot() );
  }

  /** Expand a node in this tree ( XMLComponent convenience method for
   * superclass JTree).
   * @param c is root of subtree to expand
   */
  public void expandRecursive( XMLComponent c ) {
    super.expandPath( getPath( c ) );
    // A node that is not an XMLContainer in child mode throws ClassCastException, which is treated
    // as a leaf and ends that branch without stopping the other branches.
    try {
      if ( _mode == XMLTree.kIsDataTree ) {
        int ndata = c.getDataCount();
        for ( int i = 0 ; i < ndata; i++ )
          expandRecursive( c.getData( i ) );
      }
      else {
        XMLContainer cc = (XMLContainer)c;
        int ndata = cc.getChildCount();
        for ( int i = 0 ; i < ndata; i++ )
          expandRecursive( (XMLComponent)cc.getChild( i ) );
      }
    }
    catch ( ClassCastException err ) {
    }
  }

  /** Returns the tree path leading to the given component. */
  public static TreePath getPath( XMLComponent c ) {
    return new TreePath( c.getPath() );
  }

  /** Displays the properties of a given node.
   * @param n is the node to display properties for
   */
  public void displayComponentProperties( XMLComponent n ) {
    _table.setProperties( n.getProperties() );
  }

  /** Removes the current node; beeps if nothing was removed.
   */
  public void removeCurrentNode() {
    removeCurrentNode( null );
  }

  /** Removes the given node; beeps if nothing was removed.
   * @param tp is the path associated with the node to remove
   */
  public void removeCurrentNode( TreePath tp ) {
    // A null path means the current selection is used. The beep sounds when nothing is selected or
    // when the model refuses the removal, for example when there is no parent.
    TreePath currentSelection = (tp == null)?getSelectionPath():tp;
    if ( currentSelection != null ) {
      XMLComponent currentNode =  (XMLComponent)currentSelection.getLastPathComponent();
      XMLContainer parent = (XMLContainer)currentNode.getParent();
      if ( _treeModel.removeChild( parent, currentNode ) )
	  return;
    }
    _toolkit.beep();
  }

  /** Returns the selected node if the correct depth.
   * @param requiredDepth indicates the path length at which the node
   * must be located; a negative value accepts any depth.  If the
   * selection does not match, a beep sounds and null is returned.
   * @return the selected node (if the depth is correct)
   */
  public XMLComponent getSelectedNode( int requiredDepth ) {
    return getSelectedNode( null, requiredDepth );
  }

  /** Returns the selected node at any depth; beeps and returns null
   * if nothing is selected.
   * @return the selected node
   */
  public XMLComponent getSelectedNode() {
    return getSelectedNode( null, -1 );
  }


  /** Returns the selected node associated with the given path if the
   * correct depth.
   * @param tp indicates the selection path to use (null for the current
   * selection)
   * @param requiredDepth indicates the path length at which the node
   * must be located; a negative value accepts any depth.  If the
   * selection does not match, a beep sounds and null is returned.
   * @return the selected node (if the depth is correct)
   */
  public XMLComponent getSelectedNode( TreePath tp, int requiredDepth ) {
    TreePath currentSelection = (tp == null)?getSelectionPath():tp;
    // Depth is counted with the root included, so requiredDepth 1 accepts only the root and 2
    // accepts only its direct children.
    if ( (currentSelection != null) &&
         ( (requiredDepth < 0) ||
           (currentSelection.getPathCount() == requiredDepth) ) )
      return (XMLComponent)currentSelection.getLastPathComponent();
    _toolkit.beep();
    return null;
  }


  /** Returns a panel for displaying this tree and associated trees (if any).
   * @return the resulting JPanel
   */
  public JPanel getDisplayPanel() {
    JPanel pV = new JPanel(true);
    BoxLayout bl = new BoxLayout( pV, BoxLayout.Y_AXIS );
    pV.setLayout( bl );
    Border bb = new BevelBorder( BevelBorder.LOWERED );
    pV.setBorder( bb );
    JScrollPane scrollpane = new JScrollPane();
    // The tree gets a Short.MAX_VALUE maximum size, so BoxLayout gives it all the spare vertical
    // space. The data tree and the table ask for fixed heights of 100 and 120.
    scrollpane.getViewport().setView( this );
    scrollpane.setMaximumSize( new Dimension( Short.MAX_VALUE, Short.MAX_VALUE ) );
    scrollpane.setBorder( BorderFactory.createLoweredBevelBorder() );
    pV.add( scrollpane );
    if ( _mode == kHasDataTree ) {
      scrollpane = new JScrollPane();
      scrollpane.getViewport().setView( _dataTree );
      scrollpane.setPreferredSize( new Dimension( Short.MAX_VALUE, 100 ) );
      scrollpane.setBorder( BorderFactory.createLoweredBevelBorder( ) );
      // Each call adds new listeners, so calling this method twice makes every selection change be
      // handled twice.
      _dataTree.addTreeSelectionListener( new DocListener( _dataTree ) );
      pV.add( scrollpane );
    }
    JScrollPane tableScrollpane = new JScrollPane();
    tableScrollpane.getViewport().setView( _table );
    tableScrollpane.setPreferredSize( new Dimension( Short.MAX_VALUE, 120 ) );
    tableScrollpane.setBorder( BorderFactory.createLoweredBevelBorder( ) );
    addTreeSelectionListener( new DocListener( this ) );
    pV.add( tableScrollpane );
    return pV;
  }


  /** Processes a selection change in the tree.
  */
  public void processSelectionChange() {
    XMLComponent obj =  getSelectedComponent();
    if ( obj == null )
      _table.setProperties( (PropertyList)null );
    else {
      if ( _mode == XMLTree.kHasDataTree ) {
        XMLData data = null;
        try {
          // Only XMLData selections can carry a "config" spec. Any other component shows its own
          // properties and leaves the data tree as it is.
          data = (XMLData)obj;
        }
        catch ( ClassCastException err ) {
          _table.setProperties( obj.getProperties() );
          return;
        }
        XMLData cdata = (XMLData)data.getProperty( "config" );
        if ( cdata == null )
          _table.setProperties( obj.getProperties() );
        else {
          createArgumentList( data, cdata );
          // When a config spec exists, the table shows the argument list and the data tree shows
          // the spec, not the selected node.
          data = cdata;
        }
        // The data root always holds one child: the shown item replaces whatever was there before.
        _dataTreeModel.replaceChild( _dataRoot, data );
        _dataTree.expandPath( data );
        if ( _debug )
          System.out.println( "Set Data display object:" + data );
      }
      else if ( _table != null ) {
        _table.setProperties( obj.getProperties() );
      }
    }
  }

  /** Links the arguments specified in an input data-node with an RPN-command tree.
   * @param data is the input tag containing the arguments for an RPN-command
   * @param cmd_spec is the associated RPN-command specifier tree tying to data to
   * an RPN-command.
   */
  public void createArgumentList( XMLData data, XMLData cmd_spec ) {
    // Arguments are matched by position, and each is keyed by the spec argument's text. If two
    // spec arguments share the same text, the later one wins.
    _argumentList.clear();
    ConfigCommand cmd = (ConfigCommand)data.getProperty( "command" );
    int arg_count = cmd_spec.getDataCount();
    // Without a command, values come from the data node's own arguments; otherwise from the command
    if ( cmd == null )
      for ( int i = 0; i < arg_count ; i++ ) {
        XMLData sarg = cmd_spec.getData( i );
        // When the data node has fewer items than the spec, the missing ones are assumed to come
        // back as null and are skipped, so those arguments stay out of the list.
        XMLData marg = data.getData( i );
        String value = null;
        if ( marg != null )
          value = (String)marg.getProperty( "value" );
        if ( value != null )
          _argumentList.put( sarg.toString(), value );
      }
    else
      for ( int i = 0; i < arg_count ; i++ ) {
        XMLData arg = cmd_spec.getData( i );
        try {
          // If the command has fewer entries than the spec, the out-of-range index throws, and
          // that argument is left out without stopping the loop.
          String value = (String)cmd.get( i );
          _argumentList.put( arg.toString(), value );
        }
        catch ( ArrayIndexOutOfBoundsException err ) {
        }
      }
    _table.setProperties( _argumentList );
  }
}
