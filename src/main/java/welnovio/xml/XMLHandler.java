package welnovio.xml;

import javax.swing.Icon;

import welnovio.util.SimIO;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

//==============================
// XMLHandler -- ContentHandler for SAX2 Parser
//==============================
public class XMLHandler implements ContentHandler, ErrorHandler, DTDHandler{

	//==============================
	//== fields
	//==============================

	/** The XMLParser associated with this handler */
	protected XMLParser _parser;
	/**  The SAX2 Locator which returns the URI (SystemId) and current line being parsed */
	protected Locator _locator;
	/**  Holds character content between text tags */
	protected StringBuffer _buffer = new StringBuffer();
	/** Root of component tree created from elements read from xml files */
	protected XMLComponent _parse_root;
	/**
	 * Holds components built from parsed documents. The initial current component at
	 * startDocument, so top-level elements become its children.
	 */
	protected XMLContainer _tree_root;
	protected XMLComponent _current_Component;
	protected XMLComponent _current_Parent;
	/**
	 * True between a property element's start and end tags. A nested element in that span is
	 * rejected.
	 */
	protected boolean _isProperty = false;
	protected boolean _firstComponent;
	protected boolean _docEnded = false;
	protected boolean _hasPCData = true;
	protected boolean _create = true;
	/**
	 * Controls whether startDocument drops the parse root. setParseRoot clears it so that exactly
	 * one document attaches to the given root.
	 */
	protected boolean _clearParseRoot = true;
	protected String _propertyType;
	protected String _propertyName;
	protected int _mutability = XMLComponent.kStatic;
	private boolean _debug = false;
	protected String _rootSourceID;  // Root dir for loading external multimedia
									 // resources relative to the source
	protected String _rootURL; // Root URL for loading external resources form the net


	//==============================
	//== constructor
	//==============================

	/**
	 * Create an XMLHandler to use as SAX event handler.
	 */
	public XMLHandler(){
	  this(null);
	}

	/**
	 * Create an XMLHandler to use as SAX event handler with given top level component
	 * @param top_component &nbsp;&nbsp;&nbsp; root component for this handler.
	 */
	public XMLHandler(XMLComponent top_component) {
	  try{
		  // Errors are shown rather than thrown, so construction always succeeds. The tree root
		  // may still be left without the component.
		  createTreeRoot(top_component);
	  }catch(XMLException err){
		  err.show(null, "Error adding Child to root: ");
	  }
	}

	//==============================
	//== public methods
	//==============================

    /**
	* This method is defined in subclasses to define a protocol for
	* generating Java objects based on the xml Element names (and the Element
	* Schema setup that handles the class to Element association)
	*/

  public XMLComponent getComponentFromName(String name, Attributes atts, XMLComponent parent, boolean create)
             throws XMLException{
      return null;
  }

  /**
	* Set the _rootSourceID, for resolving MovieFiles and other Objects
	* read from xml files and using local setup file `locations'
	* relative to the names in the xml files.
	* /@param path   <source root path>/<xml file name>
	*/

  public void setSourceRoot(String path){
  	// Keeps everything up to and including the last '/'. For example, "data/setup/a.xml" gives
  	// "data/setup/". A path with no '/' gives an empty root.
  	int last_slash = path.lastIndexOf('/') + 1;
  	_rootSourceID = path.substring(0,last_slash); }

  /**
	* Set the _rootURL, for resolving MovieFiles and other Objects
	* read from xml files over a network connection
	* relative to the URL of the xml source .
	* /@param path   <source URL root path>/<xml URL file name>
	*/

  public void setURLRoot(String path){
  	int last_slash = path.lastIndexOf('/') + 1;
  	_rootURL = path.substring(0,last_slash); }

  /**
   * Blocks until pending file reads/external component generations
   * are resolved.
   */
  public void blockUntilReadCompleted() { _parser.waitUntilParseCompleted(); }

  /**
	* Return the source ID path, for resolving MovieFiles and other Objects
	* read from xml files relative to the names in the xml files.
	*/

  public String getSourceRoot(){ return _rootSourceID; }

  /**
	* Return the root URL, for resolving MovieFiles and other Objects
	* read over the net relative to the names in the xml files.
	*/

  public String getURLRoot(){ return _rootURL; }

  protected void createTreeRoot(XMLComponent top_component) throws XMLException{
	  _tree_root = new XMLContainer("root");
	  if(top_component != null)
		_tree_root.addChild(top_component);
	}

  /** Set the XMLParser */
	public void setParser(XMLParser parser) {_parser = parser;}

	/** Set the top level component of the XML parse tree */
	public void setParseRoot(XMLComponent c) {_parse_root = c; _clearParseRoot = false;}

	//==============================
	//== public methods(implementing ContentHandler Interface)
	//==============================

	public void setDocumentLocator (Locator locator){
		_locator = locator;}

	public void startDocument () throws SAXException{
		_current_Component = _tree_root;
		_current_Parent = null;
		// Cleared before every document so the first startElement either adopts a preset parse
		// root or makes the first created component the new root.
		_firstComponent = true;
		// A root set through setParseRoot survives exactly one startDocument. The flag is reset
		// right after, so the next document builds a fresh tree unless setParseRoot is called
		// again.
		if(_clearParseRoot)
			_parse_root = null; // Default:
								// keep generating new tree structure
								// unless set explicitly to specified component
								// in order to attach the parsed file in
								// the tree under the specified root.
		_clearParseRoot = true;  // Reset clear flag

		if(_debug){
			System.out.println(" startDocument, parse root: " + _parse_root);
		}
	}

	public void endDocument () throws SAXException{
		if(_parse_root != null){
			_parse_root.resolve();
			XMLTreeModel tm = getTreeModel();
			if(tm != null){
				try{
					// The cast fails when the parse root is a leaf component. That case is caught
					// below and no events are fired.
					XMLContainer p = (XMLContainer) _parse_root;
					XMLComponent c = null;
					int cindex = 0;
					// Walks the children until getChild returns null, each reported at its own index.
					while( (c = (XMLComponent)p.getChild(cindex)) != null)
						tm.fireStructureChanged(p,c,cindex++,XMLTreeModel.NODE_ADDED); // notify listeners of tree nodes
				}catch(ClassCastException err){} // just in case node is an end node.
			}
		}
		if(_debug)
			System.out.println(" endDocument ");
		_docEnded = true;
	}

	public boolean docEnded(){ return _docEnded; }

	public void skippedEntity(String name){}

	public void startPrefixMapping(String prefix, String uri){}

	public void endPrefixMapping(String prefix){}

	public void startElement(String namespaceURI, String local_name, String name, Attributes atts)
	throws SAXException{

		_buffer.setLength(0);
		if (_debug) System.out.println(" startElement: "+name + ", current_Parent: " +
					_current_Parent + " current_Component: " + _current_Component);
		if(_isProperty){
			throw new SAXException("Properties can't contain elements: declaring element "
					+ name + " in property " + _propertyName);
		}
		else if(_firstComponent && _parse_root != null){ // if parent root is specified, set root to that
			_current_Parent = _parse_root.getParent();
			_current_Component = _parse_root;
			_current_Component.addAttributes(atts);
		}
		else{
			try{
				// A null return means the element is not a component and is read as a property.
				// Only elements with no child elements may be properties.
				XMLComponent comp =	getComponentFromName(name, atts, _current_Component, _create);
				if(comp != null){
					if(_firstComponent && _parse_root == null){
						_parse_root = comp;
					}
					_current_Parent = _current_Component;
					_current_Component = comp;
					// A component with a location has its contents in another file. The resolver
					// thread parses that file later, so it starts unresolved and this handler does
					// not resolve or configure it at endElement.
					if(comp.getLocation() != null){	// e.g. include listener
						comp.unresolve();
						_parser.addExternalComponent(comp);
					}
				}else{ // must be property
					_isProperty = true;
					_propertyName = name;
					_propertyType = PropertyList.getStringAttribute("type", atts);
					Integer m = PropertyList.getNumberAttribute("mutability",atts);
					// When the mutability attribute is absent, the default is kMutable, not the
					// field's initial kStatic.
					_mutability = (m == null) ? XMLComponent.kMutable : m.intValue();
				}
			}catch(XMLException err){
				XMLException.show_error(null, " Parsing element " + name + ": ", err);
				if(!_isProperty){ // a component that was not made leaves none for its end tag
					_current_Parent = _current_Component;
					_current_Component = null;
				}
			}
		}
		// Cleared even when component creation failed, so only the outermost element can become or
		// adopt the parse root.
		_firstComponent = false;
	}

	public void endElement (String namespaceURI, String local_name, String name)
	throws SAXException {

		// This is reached when an end tag arrives after the stack has been popped past the root.
		// It is also reached when creating the matching start element failed and left no current
		// component.
		if(_current_Component == null){
			throw new SAXException("Unrecognized Component: " + name);
		}

		if(_debug) System.out.println(" endElement: " + name);

		// A property element does not push the component stack. Its end only stores the buffered
		// text on the current component and leaves the current component and parent unchanged.
		if(_isProperty){
			_isProperty = false;
			try{
				// The buffer is cleared at every start and end tag. It therefore holds only the
				// text since the last tag, here the property's value.
				String val = _buffer.toString().trim();
				_current_Component.setProperty(name, val, _mutability, _propertyType);
				if(_debug){
					System.out.println(_current_Component.ID() + ": Set Property: " + name + " = " + val
					+ " type: " + _propertyType + " mut: " + _mutability);
				}
			}catch(XMLException err){
				System.out.println(err.getMessage());
			}
		}else{
			if(_current_Component.getLocation() == null ){
				_current_Component.resolve();
				_current_Component.configure();
				if(_debug) System.out.println( " Resolve Element: " + _current_Component.ID());
			}
		    // add character content that is not blank as value property
			if(_hasPCData && _buffer.toString().trim().length() > 0){
				try{
					String val_str = _buffer.toString().trim();
					_current_Component.setProperty("value", val_str);

					if(_debug) System.out.println("Adding value property to " + _current_Component.ID()
					+ ": " + val_str);
				}catch(XMLException err){ System.out.println(err.getMessage()); }
			}

			XMLTreeModel tm = getTreeModel();
			if(tm != null){ // if tree model exists, notify listeners of tree node changes
				XMLComponent p = _current_Component.getParent();
				// Children of the parse root are skipped here. endDocument reports them in one
				// pass after the root is resolved.
				if(p != null && p != _parse_root){
					tm.fireStructureChanged(p,_current_Component,
						p.getChildIndex(_current_Component),
						XMLTreeModel.NODE_ADDED); // notify listeners of tree nodes
				}
			}
			// This pops one level. The parent becomes current, and the grandparent, taken from the
			// component tree, becomes the new parent.
			_current_Component = _current_Parent;
			if( _current_Parent != null)
				_current_Parent = _current_Parent.getParent();
		}
		_buffer.setLength(0);
	}

	/** Returns XMLTreeModel if any exists. Default is null. */
	public XMLTreeModel getTreeModel(){
		return null;
	}

	/**
	 * Generate a minimal tree parsing xml file and return root Component.
	 *
	*/
	public XMLContainer readTreeStructure(String mml_file){

	   System.out.println(" Generating object tree from module markup file: " + mml_file);
	   XMLParser p = null;
	   try{
		   p = XMLParser.getParser(null, this);
	   }catch(XMLException err){
		  System.out.println(err.getMessage());
		  return null;
	   }
		   p.parse(mml_file);
		   return (XMLContainer)p.getRootComponent();
	}

  /**
	 Set up a Java object (Component) as described by the specified mml files.
	 Returns the Java object (Component) loaded with the mml file information.
     @param setup_file  name of default settings mml file
     @param data_file   name of mml file to overwrite setup_file
     @param parser_class   name of parser class
     @param parse_root	Default: the returned Component (for appending to default list) ;
     						otherwise attach documents to specified parse_root.
    */

	public XMLComponent read(String setup_file, String data_file, String parser_class, int format, XMLComponent parse_root){
			return read(setup_file,data_file,parser_class,format, parse_root, null);
		}

/**
	 Set up a Java object (Component) as described by the specified mml (xml) string
	 Returns the Java object (Component) loaded with the mml string content.
     @param parser_class   name of parser class
     @param xml_data  String containing mml (xml) data
     @param parse_root	Default: the returned Component (for appending to default list) ;
     						otherwise attach documents to specified parse_root.
    */


	public XMLComponent read(String parser_class, String xml_data, XMLComponent parse_root){
			XMLParser parser = null;
		  try{
			parser = XMLParser.getParser(parser_class, this);
		  }catch(XMLException err){
			  System.out.println(err.getMessage());
		  }
        if(parser != null){
			try{
			  parser.parseString(xml_data, parse_root);
			}catch(Exception err){
			  System.out.println(err.getMessage());
			  err.printStackTrace();
			}
			// The result is the root left by the last document parsed. A preset parse_root is
			// returned even when parsing fails.
			return getParseRoot(); // might be null if parsing fails.
		 }else{
			return null;
		}
		}


	/**
	 Set up a Java object (Component) as described by the specified mml files.
	 Returns the Java object (Component) loaded with the mml file information.
     @param setup_file  name of default settings mml file
     @param data_file   name of mml file to overwrite setup_file
     @param parser_class   name of parser class
     @param format      file format
     @param parse_root	Default: the returned Component (for appending to default list) ;
     						otherwise attach documents to specified parse_root.
     @param resource	name of archived resource to extract files from (if any)
    */

	public XMLComponent read(String setup_file, String data_file, String parser_class, int format, XMLComponent parse_root, String resource){
        XMLParser parser = null;
  		try{
  			parser = XMLParser.getParser(parser_class, this);
  		}catch(XMLException err){
  			System.out.println(err.getMessage());
  		}
        if(parser != null){
  			try{
 				// The defaults file is skipped when it is the same as the data file, so the same
 				// file is not parsed twice into one root.
 				if(setup_file != null && !setup_file.equals(data_file)){ // read basic defaults
   					System.out.println("Reading defaults file: " + setup_file);
  					parser.parse(setup_file, parse_root, resource);
   				}
  				XMLComponent setup_root = getParseRoot();
  				if(data_file != null){ // read user settings
  					System.out.println("Reading user data file: " + data_file);
  					parser.parse(data_file, parse_root, resource);
  				}
  				if(_parse_root == null) _parse_root = setup_root; // e.g. no user data file
  			}catch(Exception err){
  				System.out.println(err.getMessage());
  				err.printStackTrace();
  			}
  			// Parse failures are only printed. The caller tells success from failure only by a
  			// null result.
  			return getParseRoot();  // might be null if parsing fails.
  		 }else{
  			return null;
  		}
    }

	public void characters (char ch[], int start, int length)
    throws SAXException	{
		_buffer.append(ch,start,length);
	}

	public void ignorableWhitespace (char ch[], int start, int length)
    throws SAXException {}

	  public void processingInstruction (String target, String data)
	throws SAXException{
		System.out.println("processing Instruction: " + target + " -> " + data);
	}

		//========================= Methods

	/**
	* get root Node of tree constructed from parse
	*/

	public XMLContainer getTreeRoot(){
		// clear() can set the tree root to null, so it is rebuilt on demand here.
		if(_tree_root == null) // initialize if not already set by constructor
			try{
			  createTreeRoot(null);
		    }catch(XMLException err){
				err.show(null, "Error adding Child to root: ");
		    }
		return _tree_root;
		}

	/**
	* clear pointers to root Nodes of tree constructed from parse
	*/

	protected void clear(){
	  _tree_root = null;
	  _parse_root = null;
	}

    /**
	* get root Node of tree constructed from parse
	*/

	public XMLComponent getParseRoot(){
		return _parse_root;}

	//==============================
	//== public methods(implementing ErrorHandler Interface)
	//==============================

	public void warning(SAXParseException exception) throws SAXException{
		int line = exception.getLineNumber();
		int col = exception.getColumnNumber();
		System.out.println("Parse warning, line " + line + ", col " + col + ": " + exception.getMessage());
    }

   public void error(SAXParseException exception)  throws SAXException{
		int line = exception.getLineNumber();
		int col = exception.getColumnNumber();
		System.out.println("Parse error, line " + line + ", col " + col + ": " + exception.getMessage());
    }

	public void fatalError(SAXParseException exception) throws SAXException{
		int line = exception.getLineNumber();
		int col = exception.getColumnNumber();
		String pid = exception.getPublicId();
		String sid = exception.getSystemId();
		System.out.println("Parse fatal error, line " + line + ", col " + col +
						", parsing " + pid + "(" + sid +  "): " + exception.getMessage());
    }



        /** Implementing DTDHandler interface **/

    public void notationDecl(String name,
                             String publicId,
                             String systemId) throws SAXException {
         System.out.println( "DTD notationDecl: "+
                           " name= "+name+
                           " publicId= "+publicId+
                           " systemId= "+systemId );
         }

    public void unparsedEntityDecl(String name,
                                   String publicId,
                                   String systemId,
                                   String notationName) throws SAXException
         {
         System.out.println( "DTD unparsedEntityDecl: "+
                  " name= "+name+
                  " publicId= "+publicId+
                  " systemId= "+systemId+
                  " notationName= "+notationName );
         }


  public static Icon getIcon(String name){
  	return SimIO.loadIcon(name); }

  /** Bring up a browser for viewing/editing the xml file and the associated Component
    * Must be defined in subclass and valid for the Element and attributes described
    * in the subclass DTD.
    */
  public void showBrowser(String xml_file){
  	System.out.println("No Browser defined for this handler: " + this); }

  /** Bring up a browser for viewing/editing the xml file and the associated Component
    * Must be defined in subclass and valid for the Element and attributes described
    * in the subclass DTD.
    */
    public void showBrowser(String xml_file, String resource){
  	System.out.println("No Browser defined for this handler: " + this); }

}
