/*
 * Base node for a tree of XML-backed elements: it holds a PropertyList of attributes and
 * properties, a one-time parent link, an ordered list of XMLData children and a per-role map of
 * task data. Constructors that take a parent attach the new node to it, which requires the parent
 * to be an XMLContainer. writeXML serializes the node and its children in one of three formats,
 * waiting first until the node is marked resolved. generateScript expands '%' references in a
 * template from script arguments, child data and properties looked up through the parent chain.
 */
package welnovio.xml;

import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.AccessControlException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

import welnovio.util.DocEditor;
import welnovio.util.SimIO;

import org.xml.sax.Attributes;

/**
 * Ordering and equality both go through ID(), so two components with the same id (or name, when no
 * id is set) compare as equal.
 */
public class XMLComponent implements Comparable, Serializable {

  /**
   * Format codes for writeXML: DECLARATION writes only an empty element carrying the attributes
   * and location, while DEFINITION and DATA write full content; DATA also passes "value" as the
   * property selector and skips invisible data children.
   */
  public static final int DECLARATION = 0;
  public static final int DEFINITION = 1;
  public static final int DATA = 2;

  public final static String _empty_namespace = "";   // namespace for elements w/o a specific one

  protected PropertyList _properties;
  /**
   * Held in insertion order; getDataIndex(XMLData) matches by identity, so addData rejects the
   * same instance twice but accepts a different object with an equal id.
   */
  protected Vector _data = new Vector(); // Data can be added to any XMLComponent.

  private int _debug = 0;
  protected Icon _icon;
  protected int _depth = 0;
  protected int _index = -1;
  protected XMLComponent _parent;
  /**
   * Filled from the "enabler" task data the first time isEnabled finds one; once set it is not
   * looked up again, so a later setTaskData for that role does not replace it.
   */
  protected XMLData _enabler; // may be looked up from task data.
  /**
   * Created lazily by setTaskData and maps a role name to its XMLData; getTaskData returns null
   * until the first call.
   */
  protected HashMap _dataComponents;
  /**
   * Used by the file-writing writeXML as a directory prefix for the output file.
   */
  protected String _namespace = "";
  protected String _location;
  /**
   * Starts true, so waitUntilResolved returns at once unless unresolve() has been called.
   */
  private boolean _resolved = true;
  private boolean _configured = true;
  protected boolean _visible = true;
  /**
   * Cached result of isOwner; stays null until an owner property has been compared once.
   */
  protected Boolean _isOwner;

  /**
   * Shared by all instances to format the creation date written by stampComponent, using the
   * platform's default date/time style.
   */
  private static DateFormat _dateFormat = DateFormat.getInstance();

  /**
   * Mutability levels passed through to PropertyList.add and PropertyList.set.
   */
  public final static int kStatic  = 0;   // mutability value
  public final static int kMutable = 1;   // mutability value
  public final static int kVetoable= 2;  // mutability value

  public XMLComponent()
  {
    createPropertyList(null);
  }

  public XMLComponent(String id) {
    createPropertyList(null);
    _properties.addAttribute("id", id);
  }

  public XMLComponent(String attribute, String value)
  {
    createPropertyList(null);
    _properties.addAttribute(attribute, value);
  }

  public XMLComponent(Attributes atts)
  {
    createPropertyList(atts);
  }
	    
  /**
   * The property list is built before addChild runs, so the parent sees the imported attributes; a
   * non-null parent that is not an XMLContainer causes a ClassCastException.
   */
  public XMLComponent(Attributes atts, XMLComponent parent) throws XMLException
  {
    createPropertyList(atts);
    setParent(parent);
    if (parent != null) ((XMLContainer)parent).addChild(this);
  }

  /**
   * Same as the Attributes constructor, but the only initial attribute is the given id.
   */
  public XMLComponent(String id, XMLComponent parent) throws XMLException
  {
    createPropertyList(null);
    _properties.addAttribute("id", id);
    setParent(parent);
    if (parent != null) ((XMLContainer) parent).addChild(this);
  }

  /**
   * Only acts when no list exists yet, so a second call keeps the first list and ignores the new
   * attributes.
   */
  void createPropertyList(Attributes atts) {
    if (_properties == null) {
      _properties = new PropertyList(this);
      _properties.importAttributes(atts);
    }
  }

  /**
   * Unlike createPropertyList, this always imports into the existing list and forwards the
   * discrepancy-reporting flag.
   */
  public void importAttributes(Attributes atts, boolean reportDiscrepancies) {
    if (_properties == null) {
      _properties = new PropertyList(this);
    }
    _properties.importAttributes(atts, reportDiscrepancies);
  }

  /**
   * The parent can be set only once: any later call prints a warning and returns false, even for
   * the same parent; a first call with null leaves the slot open for a later call.
   */
  public boolean setParent(XMLComponent parent) {
    if (_parent != null) {
      System.out.println("WARNING: Ignored attempt to change parent to "+
         parent +" in child "+this.toString()+" of parent "+_parent);
      return false;
    }
    _parent = parent;
    return true;
  }

  /** Add an 'owner' and 'date' attribute to the element to indicate the identity
   *  of the person who created it and the time it was created.
   */

  public void stampComponent()
  {
    // When the security manager blocks reading user.name, the fixed owner "welnovio" is stored
    // instead.
    try {
      // Both stamped entries are stored with kStatic mutability.
      _properties.add("owner", System.getProperty("user.name"), XMLComponent.kStatic, "string", true, false);
    } catch (AccessControlException err) {
      _properties.add("owner", "welnovio", XMLComponent.kStatic, "string", true, false);
    }
    Date d = new Date();
    _properties.add("date", _dateFormat.format(d), XMLComponent.kStatic, "string", true, false);
  }

  /**
   * With recursive set, each XMLData in _data receives the same role mapping and passes it on to
   * its own data, so the whole subtree shares one XMLData per role; an existing entry for the role
   * is replaced.
   */
  public void setTaskData(String role, XMLData data, boolean recursive)
  {
    if (_dataComponents == null)
      _dataComponents = new HashMap(16);
    _dataComponents.put(role, data);
    if (recursive) {
      Iterator iter = _data.iterator();
      XMLData obj;
      while (iter.hasNext()) { 
        obj = (XMLData) iter.next();
        obj.setTaskData(role, data, recursive);
      }
    }
  }

  public XMLData getTaskData(String role)
  {
    if (_dataComponents == null)
      return null;
    return (XMLData) _dataComponents.get(role);
  }

  public synchronized void addPropertyChangeListener( PropertyChangeListener listener) {
    _properties.addPropertyChangeListener(listener);
  }

  public synchronized void addPropertyChangeListener( String property, PropertyChangeListener listener) {
    _properties.addPropertyChangeListener(property, listener);
  }

  public void addAttributes(Attributes atts)
  {
    _properties.importAttributes(atts);
  }

  public void addProperties(PropertyList props)
  {
    _properties.importProperties(props);
  }

  public void dumpProperties()
  {
    System.out.println("\nProperties for: "+ID()+":");
  }

  /**
   * processAttribute consumes "location", "id" and "uptodate" itself and then null is returned;
   * any other name is stored as a mutable string attribute. The value must be a String or the cast
   * fails.
   */
  public Object addAttribute(String attributeName, Object value)
  {
    boolean done = processAttribute(attributeName, (String)value, "string");
    if (done)
      return _properties.add(attributeName, value, kMutable, "string", true, true);
    else
      return null;
  }

  /**
   * Same as the two-argument form but with a caller-chosen mutability.
   */
  public Object addAttribute(String attributeName, Object value, int mutability)
  {
    boolean done = processAttribute(attributeName, (String)value, "string");
    if (done)
       return _properties.add(attributeName, value, mutability, "string", true, true);
    else
       return null;
  }

  public Object addProperty(String propertyName, Object value, int mutability, String type)
  {
    return _properties.add(propertyName, value, mutability, type);
  }

  public Object addProperty(String propertyName, Object value, int mutability)
  {
    return _properties.add(propertyName, value, mutability);
  }

  public Object addProperty(String propertyName, Object value)
  {
     return _properties.add(propertyName, value);
  }

  public Object changeProperty(String propertyName, Object newValue)
      throws XMLException
  {
    return _properties.change(propertyName, newValue);
  }

  public Object setProperty(String propertyName, Object newValue)
      throws XMLException
  {
    // Defaults to kMutable and a null type.
    return setProperty(propertyName, newValue, kMutable, null);
  }

  public Object setAttribute(String propertyName, Object newValue)
      throws XMLException
  {
    // Defaults to kMutable and a null type, like setProperty.
    return setAttribute(propertyName, newValue, kMutable, null);
  }

  public Object setProperty(String propertyName, Object newValue,
                            int mutability, String type)
      throws XMLException
  {
     return _properties.set(propertyName, newValue, mutability, type);
  }

  public Object setAttribute(String propertyName, Object newValue,
                            int mutability, String type)
      throws XMLException
  {
     // Differs from setProperty only by the extra true flag passed to PropertyList.set, the same
     // flag addAttribute passes to PropertyList.add.
     return _properties.set(propertyName, newValue, mutability, type, true);
  }

  public Object getProperty(String propertyName)
  {
    return getProperty(propertyName, false);
  }

  /**
   * When searchParents is set, a property that yields null here is looked up in the parent, then
   * its parent, until found or the root is reached.
   */
  public Object getProperty(String propertyName, boolean searchParents)
  {
    Object rv = _properties.get( propertyName);
    if (rv == null && _parent != null && searchParents)
      rv =  _parent.getProperty(propertyName, true);
    return rv;
  }

  public boolean hasProperty(String propertyName)
  {
    return _properties.has( propertyName);
  }

  public PropertyList getProperties() {
    return _properties;
  }

  public void editProperty(String property) {
    PropertyEditor pe = new PropertyEditor(this, property);
    pe.display();
  }

  /**
   * Shows the current label and "doc" text in a DocEditor; on confirmation the edited label is
   * stored as "name", which also changes what toString returns. Any exception is printed and
   * reported as false.
   */
  public boolean editDocumentation() {
    try {
      String doc = (String) getProperty("doc");
      DocEditor de = new DocEditor( toString(), doc);
      if (de.show ("Please edit documentation: ")) {
        setProperty ("name", de.getLabel());
        setProperty ("doc", de.getText());
        return true;
      }
    }
    catch (Exception err) {
      SimIO.print("editDocumentation: "+err.getMessage());
    }
    return false;
  }

  /**
   * Returns false when the attribute was handled here and true when the caller should store it.
   * Example: location "~/models/a.xml" becomes the user.home directory followed by "/models/a.xml"
   * and goes to _location rather than the property list; "uptodate" is stored as a Boolean, true
   * only for "true" in any letter case.
   */
  public boolean processAttribute(String name, String value, String type) {
    if (name.equals("location"))
    {
      // convert '~' in file names to the user's home directory.

      if (value != null && value.startsWith("~/"))
          value = System.getProperty("user.home") + value.substring(1);
      _location = value;
      return false;
    }
    else if (name.equals("id")) {
      _properties.addAttribute("id", value);
      return false;
    }
    else if (name.equals("uptodate")) {
      _properties.addAttribute("uptodate", Boolean.valueOf(value));
      return false;
    }
    return true;
  }



  /** toString method (required to display component name in display tree). */

  public String toString()
  {
    // Prefers "name" and falls back to "id", the reverse of ID(); either may return null.
    String id = (String) _properties.get("name");
    if (id == null)
      id = (String) _properties.get("id");
    return id;

  }

  public String ID()
  {
    String id = (String) _properties.get("id");
    if (id == null) id = (String) _properties.get("name");
    return id;
  }

  /**
   * Compares ID() strings, so a component with neither id nor name is not equal to anything,
   * including itself.
   */
  public boolean equals(Object obj)
  {
    if (obj == null) return false;
    String id = ((XMLComponent)obj).ID();
    String id1 = ID();
    if (id == null || id1 == null) return false;
    return id1.equals(id);
  }

  public XMLComponent getParent()
  {
    return _parent;
  }

  public int getIndex()
  {
    return _index;
  }

  void setIndex(int index)
  {
    _index = index;
  }

  /**
   * Starts a new line and indents by _depth tabs; addData sets a child's depth to its parent's
   * depth plus one.
   */
  void indent(BufferedWriter out) throws IOException
  {
    out.newLine();
    for (int i=0; i<_depth; i++)
      out.write('\t');
  }

  /**
   * Builds the path by adding ".xml" if missing, prefixing the namespace as a directory and then
   * dropping a leading "file:". Example: namespace "file:/tmp/ns" and name "model" give
   * "file:/tmp/ns/model.xml", then "/tmp/ns/model.xml".
   */
  public void writeXML (String xml_name, String dtd_name, int format)
  {
    try {

      if (!xml_name.endsWith(".xml"))
         xml_name += ".xml";
      String xml_file = (_namespace.length() > 0)? _namespace + "/" + xml_name : xml_name;
      if (xml_file.startsWith("file:")) {
          xml_file = xml_file.substring(5);  // remove file: spec for disk IO
      }
      FileOutputStream os = new FileOutputStream(xml_file);
      if (os == null) {
        System.out.print("Unable to open xml file " + xml_file);
        return;
      }
      System.out.println("Writing to xml file: " + xml_file);
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(os));
      try {
        out.write("<?xml version=\"1.0\"?>");  out.newLine(); out.newLine();
        // The DOCTYPE root name falls back to the child element type when this component has no
        // element type of its own.
        String et = this.getElementType(format);
        if (et == null)
            et = this.getChildElementType(format);
        out.write("<!DOCTYPE " + et + " PUBLIC \"-//" + SimIO.getApplicationID() +
                  "//dtd " + dtd_name + "//en \" \"http://sme.example/SME3/dtd/" + dtd_name + ".dtd\">"); out.newLine();
        out.newLine();
        writeXML(out, format);
      } finally {
        // Closes the writer even when writing fails; the IOException is then reported in a dialog
        // rather than thrown.
        out.close();
      }
    }
    catch (IOException err) {
      XMLException.show_error(null, getElementType(format) + " write error:  ", err);
    }
  }

  public String getChildElementType(int format) {
    return null;
  }
  /**
   * Components whose element type is null write no tags of their own, only writeSpecificXML
   * content and a newline, so they act as transparent wrappers around that content.
   */
  public void writeXML(BufferedWriter out, int format)  throws IOException
  {
    if (format == XMLComponent.DECLARATION) {
      if (getElementType(format) != null) {
        // change _namespace to "" for the namespaces which generally
        // load all elements from the same namespace.

        XMLComponent parent = getParent();
        String pnamespace = (parent == null)? null : parent.getNamespace();
        String lnamespace =  ((pnamespace == _namespace))?  "" : _namespace;
        indent(out);
    
        out.write("<"+getElementType(format));
        getProperties().writeXML(out, DECLARATION);
        // A null location is written as the text "null", since String.valueOf converts it.
        out.write(" location=\"" + escapeAttribute(String.valueOf(_location)) + "\" > ");
        out.newLine();
        indent(out);
        out.write(" </"+getElementType(format)+"> ");
        out.newLine();
      }
      return;
    }
    // Runs for every non-DECLARATION format, including components that have no element type.
    waitUntilResolved();
      if (getElementType(format) != null) {
        String elementType = getElementType(format);
        indent(out);
        out.write("<"+elementType);
        _properties.writeXML(out, DECLARATION);
        out.write(" >");
        out.newLine();
        String property = (format == DATA)?  "value" : null;
        // Definition-style properties are written after the opening tag closes, followed by the
        // data children, each written at its own depth.
        _properties.writeXML(out, DEFINITION, property);
        XMLData obj;
        for (Iterator iter  = _data.iterator(); iter.hasNext();) { 
          obj = (XMLData) iter.next();
          if (obj.isVisible() || format != DATA) { 
            obj.writeXML(out, format);
          }
        }
    }
    writeSpecificXML(out, format);    // write element specific content
    out.newLine();
    if (getElementType(format) != null) {
        indent(out);
        out.write("</"+getElementType(format) + "> ");
    }
  }

  // escape characters that would break a double-quoted XML attribute value
  static String escapeAttribute(String s)
  {
    // The ampersand is replaced first so the ampersands introduced by the later replacements are
    // not escaped again. Example: a"b&c becomes a&quot;b&amp;c.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  public boolean isVisible() {
      return _visible;
  }

  public void setVisibility(boolean visible)  {
      _visible = visible;
  }

  /** Write the element specific component of the xml serialization.
   *  The default does nothing; elements having element specific
   *  components should override this method.
   */

  public void writeSpecificXML(BufferedWriter out, int format) throws IOException
  {
  }

  public void setNamespace(String namespace)
  {
    _namespace = namespace;
  }

  public String getNamespace()
  {
    return _namespace;

  }

  // set the location
  public void setLocation(String loc)
  {
    _location = loc;
  }

  // return the location
  public String getLocation()
  {
    return _location;
  }

  /**
   * Both components need an id or name, since a null ID() here throws NullPointerException.
   */
  public int compareTo(Object o)
  {
    return this.ID().compareTo(((XMLComponent) o).ID());
  }

  public void resolve() {
     _resolved = true;
  }

  public void unresolve() {
     _resolved = false;
  }

  public boolean resolved() {
     return _resolved;
  }

  public void configure() {
     _configured = true;
  }

  public void unconfigure() {
     _configured = false;
  }

  public boolean configured() {
     return _configured;
  }


  /**
   * Sleeps in 200 ms steps until another thread calls resolve(). The counter is checked after each
   * sleep and breaks on the 501st, so the wait lasts about 100 s at most; an interrupt ends it at
   * once.
   */
  public void waitUntilResolved()  {
    
    if (_resolved)
      return;
    int cnt = 0;
    SimIO.print ("Resolving "+ID());
    // poll every 200 ms, giving up after about 500 polls
    while (!_resolved) {
      try {
        Thread.sleep(200);
        if (cnt++ >= 500)
          break;
      } catch (InterruptedException e0) {
        return;
      }
    }
  }


  // clears the  queue of data associated  w/ this component.
  
  public void clearData() {
    _data.clear();
  }
  
  // add a data object

  public void addData(XMLData obj) throws XMLException {
     // Sets the child's parent field directly rather than through setParent, so a child added to a
     // second component silently takes the new parent.
     int index = getDataIndex( obj);
     if (index >= 0) {
       throw new XMLException ("Data "+obj.ID()+" already exists in XMLComponent "+toString());
     }
     _data.addElement( obj);
     obj._parent = this;
     obj.setDepth(_depth+1);
  }

  public synchronized Object dumpData()
  {
    Iterator iter = _data.iterator();
    System.out.println ("********* Data Dump: "+ID());
    while (iter.hasNext())
    {
      XMLData e = (XMLData)iter.next();
      System.out.println ("\tdata: "+e.toString());
    }
    return null;
  }

  /** Return an iterator to traverse the input data.
      @return iterator passed to iterator() method of collection.
  */
  public Iterator dataIterator() {
    return _data.iterator();
  }


  // get a data object by id

  public synchronized XMLData getData(String id)
  {
    // Linear scan returning the first child whose ID matches; a null id yields null.
    if (id != null) {
       for (int i=0; i<_data.size(); i++) {
          XMLData data = (XMLData) _data.get(i);
          if (data.ID().equals(id)) return data;
      }
      return null;
    }
    else
      return null;
  }

   // get an indexed object.

  public synchronized XMLData getData(int index)
  {
     try {
        // An out-of-range index yields null instead of an exception.
        return (XMLData) _data.get(index);
     }
     catch (ArrayIndexOutOfBoundsException err) {
        return null;
     }
  }

  /**
   * Removes the first child with the matching id; the removed child keeps its parent and depth.
   */
  public boolean removeData(String id) {
     int index = getDataIndex(id);
     if (index < 0)
         return  false;
     _data.removeElementAt( index);
     return true;
  }

  public boolean removeData(XMLData c) {
     int index = getDataIndex(c);
     if (index < 0)
         return  false;
     _data.removeElementAt( index);
     return true;
  }

  // get a reference to an element of the current component.

  public synchronized XMLComponent getReference(String ref)
  {
    // Only direct data children are searched; generateScript relies on this to resolve references
    // before falling back to properties.
    return getData(ref);
  }

  // Get a property of an indicated data component.

  public Object getDataProperty(String data_ref, String propertyName)
  {
    XMLData comp = getData(data_ref);
    if (comp == null) return null;
    return comp.getProperty(propertyName);
  }

  // number of elements of data

  public int getDataCount() {
  	return _data.size();
  }

  // return an array of elements in the path of this element.

  public Object[] getPath() {
    // Walks up through getParent and inserts each ancestor at the front, so the array runs from
    // the root to this component. Example: root, then a, then this gives [root, a, this].
    Vector v = new Vector(64);
    XMLComponent obj = this;
    v.add(obj);
    while ((obj = obj.getParent()) != null) {
      v.insertElementAt(obj, 0);
    }
    return v.toArray();
  }

  // return the index of a data element or -1 if not found.

  public synchronized int getDataIndex(XMLData elem)
  {
    if (elem != null) {
      for (int i=0; i<_data.size(); i++) {
        XMLData data = (XMLData) _data.get(i);
        if (elem == data) return i;
      }
      return -1;
    }
    else
      return -1;
  }

  public synchronized int getDataIndex(String id)
  {
    if (id != null) {
      for (int i=0; i<_data.size(); i++) {
        XMLData data = (XMLData) _data.get(i);
        if (data.ID().equals(id)) return i;
      }
      return -1;
    }
    else
      return -1;
  }

  public int getChildIndex(Object elem)
  {
        // The argument must be an XMLData, or the cast fails.
        return getDataIndex((XMLData)elem);
  }

  // get the element type.  This method is intended to be overridden.

  public String getElementType(int format) {
    // Returning null means writeXML emits no tags for this component.
    return null;
  }

  public Icon getIcon()
  {
    // Loaded on first use and reused afterwards.
    if (_icon == null)
      _icon = SimIO.loadIcon("Symbol.gif");
    return _icon;
  }

  public boolean isLeaf()
  {
    return false;
  }


  public void setDepth(int depth)
  {
    _depth = depth;
  }

  /**
   * Compares the "owner" property with user.name, or with the same fallback owner that
   * stampComponent stores when that property is blocked. The result is cached only when an owner
   * exists; without one, each call shows the error dialog again and answers true.
   */
  public boolean isOwner()
  {
     if (_isOwner == null) {
        String owner = (String) getProperty("owner");
        if (owner == null) {
           XMLException.show_error(null, " No owner defined for Component: "+ID());
           return true;
        }
        else {
          String me = null;
          try {
            me = System.getProperty("user.name");
          } catch (AccessControlException err) {
            me = "welnovio"; // the owner that stampComponent stores then
          }
          _isOwner = new Boolean(owner.equals(me));
        }
     }
     return _isOwner.booleanValue();
  }

  /** Get the enable flag for the current component.
  */

  public boolean isEnabled() throws XMLException {
    // Stays true when no enabler is found; an enabler whose object is not a Boolean raises
    // XMLException.
    boolean enabled = true;
    if (_enabler == null) {
      _enabler = getTaskData("enabler");
    }
    if (_enabler != null) {
      try {
        enabled = ((Boolean) _enabler.getObject()).booleanValue();
        if (_debug > 1)
          System.out.println("Got enabler: "+ID()+", value = "+enabled);
      } catch (ClassCastException err) {
        throw new XMLException (" Enabler must wrap a boolean value: "+_enabler.ID());
      }
    } else {
        if (_debug > 1)
          System.out.println("Null enabler: "+ID());
    }
    return enabled; // true by default.
  }

  /** Generate a command consisting of a substitution of data references of the form
      %(<ref> id </ref>) .

  @param template (String) - The format specifier.  If this is null, then the format
           specifier is taken from the template property appropriate to the current object's
           enabled status (enabled-template / disabled-template).
  @return (String) - the command with references resolved.

 */

 public String generateScript(String template) throws XMLException {
    boolean enabled = isEnabled();
    StringBuffer script = new StringBuffer();
    StringBuffer refs = new StringBuffer();
    char ch;
    String[] args;

    // Template priority: the argument, then "enabled-template" or "disabled-template" according to
    // isEnabled, then "template"; with none of them the result is the empty string.
    if (template == null)
      template = (String) ((enabled)? getProperty("enabled-template") : getProperty("disabled-template"));
    // template property is lowest priority.
    if (template == null)
      template = (String) getProperty("template");

    int i = 0;
    if (template != null) {
      while (true) {
        // char '%' signals start of substitution
        try {
          // Running past the end of the template ends the scan normally.
          ch = template.charAt(i++);
        } catch (StringIndexOutOfBoundsException err) {
          break;
        }
        if (ch == '%')
        {
          try {
            ch = template.charAt(i++);
          } catch (StringIndexOutOfBoundsException err) {
            // A '%' at the very end of the template is kept as a literal character.
            script.append('%');
            break;
          }
          // Only one digit is read, so "%10" inserts args[1] followed by the character '0'.
          if (Character.isDigit(ch))
          {
              // process a digit argument.

              int index = ch - '0';
              try {
                 // The arguments come from getScriptArgs, which asks up the parent chain; a null
                 // array turns into XMLException through the NullPointerException handler.
                 args = getScriptArgs();
                 String arg =  args[index];
                 script.append(arg);
              }
              catch (NullPointerException err) {
                throw new XMLException ("Reference to argument "+index+
                 " in script template( "+template+" ): No args defined ");
              }
              catch (ArrayIndexOutOfBoundsException err) {
                throw new XMLException ("Reference to undefined argument "+index+
                 " in script template( "+template+" ) ");
              }
          }
          else if (ch == '{' || ch == '(')             // reference to an element or property
          {
              // Collects characters up to the closing brace or parenthesis. Example: with args
              // ["a"] and property input="~/x", "run %0 %(input)" becomes "run a " followed by the
              // user.home directory and "/x".
              refs.setLength(0);
              while (true) {
                try {
                  ch = template.charAt(i++);
                } catch (StringIndexOutOfBoundsException err) {
                  throw new XMLException ("Unterminated reference at char "+i+
                                    " in script template: "+ template);
                }
                if (ch == '}' || ch == ')')
                    break;
                else
                    refs.append(ch);
                
              }
              String s = null;
              String ref = refs.toString();
              // A matching data child is expanded recursively with its own templates; otherwise
              // the name is looked up as a property here and in the parents.
              XMLComponent c = getReference(ref);
              if (c == null) {

                // look in parents if no direct property to allow
                // definitions relative to element's parent.
						
                s = (String)getProperty(ref, true);
                // convert '~' to the user's home directory
                if (s != null && s.startsWith("~/"))
                   s = System.getProperty("user.home") + s.substring(1);
              }
              else
                s = c.generateScript(null);
              if (s != null) {
                script.append(s);
                }
              else {
                // A reference that is neither a data child nor a property anywhere up the chain
                // aborts the whole expansion.
                throw new XMLException ("Unknown reference at char "+i+
                                    " in script template( "+template+" ) : "+ refs);
              }
          } 
        } else {
            script.append(ch);
        }
      }
    }
    return script.toString();
  }

  /** Default implementation of script arguments: delegates to the parent,
      or returns null when there is no parent.
  */

  protected String[] getScriptArgs()
  {
      // Each component asks its parent, so the nearest ancestor whose override returns arguments
      // supplies them; the root returns null.
      return (_parent == null)?  null : _parent.getScriptArgs();
  }
	/**
	 * Drops the first shift entries. Example: ["a","b","c"] shifted by 1 gives ["b","c"]; a shift
	 * equal to or above the length gives null rather than an empty array.
	 */
	public static String[] shift(String[] args, int shift) {
		int len = args.length - shift;
		if (len <= 0)
			return null;
		
		String[] rv = new String[len];
		for (int i=0; i<len; i++)
			rv[i] = args[i+shift];
		
		return rv;
	}
}
