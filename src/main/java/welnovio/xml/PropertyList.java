/*
 * Keeps named values for an XMLComponent in a map from name to Property wrappers, each carrying
 * the value, a mutability level, an optional element type and an attribute flag. Values enter
 * through add, which overwrites unconditionally, through set, which adds a missing entry or
 * updates an existing one, or through change, which updates existing entries only. set and change
 * first consult vetoable listeners for kVetoable entries and notify property-change listeners
 * after writing. importAttributes and importProperties pass SAX attributes or another list's
 * entries through the source's processAttribute filter into add. writeXML emits either
 * attribute-flagged entries as name="value" pairs or the other entries as nested elements.
 */
package welnovio.xml;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

public class PropertyList implements Serializable {
    /**
     * Maps a property name to its Property; puts and iterator creation lock on this map object
     * itself.
     */
    HashMap _properties;
    /**
     * Stays null until a listener is added, and change and set skip firing while it is null;
     * _vcSupport follows the same rule.
     */
    protected PropertyChangeSupport _pcSupport;
    protected VetoableChangeSupport _vcSupport;
    /**
     * Serves as the event source for both supports, as the filter during imports, and as the label
     * in conflict messages.
     */
    protected XMLComponent _source;
    private boolean _debug = false;
    /**
     * Scratch buffer reused by every convertToXML call on this list.
     */
    StringBuffer _buff = new StringBuffer();

    /**
     * Format selectors for writeXML; any other value makes writeXML write nothing.
     */
    public static final int kAttributes = 0;
    public static final int kProperties = 1;

    public PropertyList(XMLComponent source) {
        _properties = new HashMap(11);
        _source = source;
    }

    public Object addAttribute(String attributeName, Object value) {
	// Entries added here get kStatic mutability and the attribute flag, and change and set write
	// only when mutability is at least kMutable.
	return add(attributeName, value, XMLComponent.kStatic, null, true);
    }

    public Object add(String propertyName, Object value) {
	// Defaults to kMutable with no type, no attribute flag and no discrepancy report.
	return add(propertyName, value, XMLComponent.kMutable);
    }

    public Object add(String propertyName, Object value, int mutability) {
	return add(propertyName, value, mutability, null);
    }

    public Object add(String propertyName, Object value, int mutability, String type) {
	return add(propertyName, value, mutability, type, false);
    }

    public Object add(String propertyName, Object value, int mutability, String type, boolean is_attribute) {
	return add(propertyName, value, mutability, type, is_attribute, false);
    }

    public boolean containsKey(String propertyName) {
	return _properties.containsKey(propertyName);
    }

    public Object add(String propertyName, Object value, int mutability, String type, boolean is_attribute,
		      boolean report_discrepancies) {
        // The report only compares and prints; the old entry is replaced below whatever its
        // mutability.
        if (report_discrepancies && _properties.containsKey(propertyName)) {
            // Identify possible discrepancies from an old value of the
	    // property, for diagnostic purposes.
	    Property p = (Property) _properties.get(propertyName);
	    if (p != null) {
		// do string comparison in order to ignore trivial
		// number differences ...
		String val0 = p.toString();
		// A null value compares as "", which matches Property.toString, so null replacing ""
		// prints nothing; old Integer 5 against new "5" gives "5" vs "5" and prints nothing, while
		// 5.0 against "5" prints a conflict.
		String val1 = (value == null)? "" : value.toString();
		
		if (! val0.equals(val1)) {
		    System.out.println("Value conflict for property " + propertyName + 
				": " + val0 + " vs " + val1 + " in " + _source);
		}
	    }
        }

	// A fresh Property replaces any old one, dropping its mutability and type, and no listener is
	// notified.
	Property p = new Property(value, mutability, type, is_attribute);

        synchronized (_properties) {
            _properties.put(propertyName, p);
        }

        if (_debug) System.out.println("Add property: "+propertyName + " -> " + value);
	return p;
    }

    /**
     * Returns the Property on success and null when a listener vetoes; throws if the name is
     * missing or its mutability is below kMutable.
     */
    public Object change(String propertyName, Object newValue) throws XMLException {
	Property p = (Property) _properties.get(propertyName);

	if (p == null) {
	    throw new XMLException(" Attempt to change non-existent Property: "+propertyName);
	}

        // Captured before the veto check so both listener kinds see the previous value.
        Object oldValue = p.value;

	// Fire vetoable change event:
	if (p.getMutability() == XMLComponent.kVetoable
	    && _vcSupport != null) {
	    try {
		// On a veto, VetoableChangeSupport also tells the listeners that had already accepted that
		// the change is reverted, and the stored value is left untouched.
		_vcSupport.fireVetoableChange(propertyName, oldValue, newValue);
	    } catch (PropertyVetoException ex) {
		return null;
	    }
	}
	    
	// Change property dynamically:
	if (p.getMutability() >= XMLComponent.kMutable) {
	    p.value = newValue;

	    if (_pcSupport != null) {
		// also signal property-change listeners:
		_pcSupport.firePropertyChange(propertyName, oldValue, newValue);
	    }
	
	    if (_debug) System.out.println("Change property: "+propertyName + " -> " + newValue);
	    return p;
	} else {
	    throw new XMLException(" Attempt to change static Property: "+propertyName);
	}
    }

    public Object set(String propertyName, Object newValue, int mutability, String type) throws XMLException {
	return set(propertyName, newValue, mutability, type, false);
    }
    
    public Object set(String propertyName, Object newValue, int mutability, String type, boolean is_attribute) throws XMLException {
	Object oldValue = null;
	Property p = (Property) _properties.get(propertyName);

	// For a new name, add creates the entry, so oldValue stays null and listeners later see null
	// to newValue.
	if (p == null) {
	    // property not found, add it:
	    p = (Property) add(propertyName, newValue, mutability, type, is_attribute);
	    // A new entry below kMutable is returned without the type check or any event.
	    if (mutability < XMLComponent.kMutable) return p; // a static property is set once, when it is added
	} else {
	    oldValue = p.value;

	    // Fire vetoable change event for the existing property:
	    if (p.getMutability() == XMLComponent.kVetoable
		&& _vcSupport != null) {
		try {
		    _vcSupport.fireVetoableChange(propertyName, oldValue, newValue);
		} catch (PropertyVetoException ex) {
		    // Veto accepted,
		    return null;
		}
	    }
	    
	}
	
	// Acceptable type change on existing property ?
	if (type != null) {
	    // For a just-added entry, etype equals type and the check passes; an existing untyped
	    // entry accepts any type without storing it. The check runs after a veto vote, so an
	    // approved change can still throw here.
	    String etype = p.getElementType();
	    if (etype != null && ! etype.equals(type)) {
		throw new XMLException(" Illegal Attempt to change Property type: "+propertyName+" -> type "+type);
	    }
	}
	
	if (p.getMutability() >= XMLComponent.kMutable) {
	    p.value = newValue;
	    
	    if (_pcSupport != null) {
		// Dynamic change event:
		_pcSupport.firePropertyChange(propertyName, oldValue, newValue);
		// The debug line prints "(null)" for the null oldValue of a freshly added entry.
		if (_debug) System.out.println("Fire property change; "+propertyName + " : " + ((oldValue != null)? oldValue: "(null)") + " -> " + newValue);
	    }
	
	    if (_debug) System.out.println("Set property: "+propertyName + " -> " + newValue);
	    return p;
	}
	else {
	    throw new XMLException(" Attempt to change static Property: "+propertyName);
	} 
    }

    public Object get(String propertyName) {
	Property p = (Property) _properties.get(propertyName);
	// Returns null both for a missing name and a stored null; use has to tell them apart.
	if (p == null) return null;

	return p.value;
    }

    public boolean has(String propertyName) {
	return _properties.containsKey(propertyName);
    }

    public void importProperties(PropertyList props) {
	importProperties(props, true);
    }
    /**
     * Each accepted entry is re-added with its own mutability, type and attribute flag; a new
     * Property is made, but it refers to the same value object.
     */
    public void importProperties(PropertyList props, boolean report_discrepancies) {
	if (props == null) return;

	Iterator ei = props.entryIterator();
        while (ei.hasNext()) {
	    Map.Entry entry = (Map.Entry) ei.next();

	    String name = (String) entry.getKey();
	    Property prop = (Property) entry.getValue();

	    // split into components:
	    int mut = prop.getMutability();
	    String type = prop.getElementType();
	    boolean is_attr = prop.isAttribute();
	    Object value = prop.value;

	    // Apply filter to attribute:
	    if (_source.processAttribute(name, (value == null)? null : value.toString(), type)) {
		add(name, value, mut, type, is_attr, report_discrepancies);
	    }
	}
    }

    public void importAttributes(Attributes atts) {
	importAttributes(atts, true);
    }

    /**
     * Every accepted SAX attribute becomes a kMutable attribute entry holding the string value,
     * with the SAX type as element type, such as "CDATA" when undeclared.
     */
    public void importAttributes(Attributes atts, boolean report_discrepancies) {
	if (atts == null) return;
	for (int i=0; i<atts.getLength(); ++i) {
	    String name = atts.getQName(i);
	    String value = atts.getValue(i);
	    String type = atts.getType(i);

	    // Apply filter to attribute:
	    if (_source.processAttribute(name, value, type)) {
		add(name, value, XMLComponent.kMutable, type, true, report_discrepancies);
	    }
	}
    }

    // Retrieve an attribute from SAX attributes, expecting a number:
    public static Integer getNumberAttribute(String attributeName, Attributes atts) throws XMLException {
	// Returns the first attribute whose qualified name matches, or null when none does; "42"
	// yields 42, while "4.2" or " 42" throws XMLException.
	for (int i=0; i<atts.getLength(); ++i) {
	    String name = atts.getQName(i);
	    
	    if (attributeName.equals(name)) {
		atts.getType(i);
		String value = atts.getValue(i);
		
		try {
		    return Integer.valueOf(value);
		} catch (NumberFormatException err) {
		    throw new XMLException(" Mal-formed NUMBER Attribute "+attributeName+": "+value);
		}
	    }
	}
	return null;
    }

    // Retrieve an attribute from SAX attributes, expecting a string:
    public static String getStringAttribute(String attributeName, Attributes atts) {
	// Same qualified-name lookup without parsing; returns null when absent.
	for (int i=0; i<atts.getLength(); ++i) {
	    String name = atts.getQName(i);
	    
	    if (attributeName.equals(name)) {
		return atts.getValue(i);
	    }
	}
	return null;
    }

    public int size() {
        return _properties.size();
    }

    public Iterator values() {
	Iterator iter;
        synchronized(_properties) {
            // Only iterator creation is locked, so callers that iterate must keep other threads
            // from adding meanwhile, since HashMap iterators fail fast on changes.
            iter = _properties.values().iterator();
        }
	return iter;
    }

    public Iterator entryIterator() {
	Iterator iter;
        synchronized(_properties) {
            iter = _properties.entrySet().iterator();
        }
	return iter;
    }

    // Write out property list as XML ... either attributes or sub-elements as appropriate
    public void writeXML(BufferedWriter out, int format) throws IOException {
	writeXML(out, format, null);
    }

    // Write out property list as XML ... either attributes or sub-elements as appropriate
    public void writeXML(BufferedWriter out, int format, String propertyName) throws IOException {
	// Entries come out in HashMap order, not insertion order.
	Iterator iter = entryIterator();
	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    String name = (String) entry.getKey();
	    // With a propertyName given, at most that one entry is written.
	    if (propertyName != null && ! propertyName.equals(name)) continue;

	    Property value = (Property) entry.getValue();
	    
	    // kProperties writes only non-attribute entries as indented elements; kAttributes writes
	    // only attribute entries, so a call with each format covers the whole list.
	    if (format == kProperties) {
		// write out as element:
		if (! value.isAttribute()) {
		    out.newLine();
		    out.write("\t\t\t\t<"+name+"> ");
		    out.newLine();
		    out.write("\t\t\t\t\t"+convertToXML(value.toString()));
		    out.newLine();
		    out.write("\t\t\t\t </"+name+"> ");
		}
	    } else if (format == kAttributes) {
		// attribute format:
		if (value.isAttribute()) {
		    // For example, attribute "width" holding 10 becomes width="10" with a space on either
		    // side.
		    out.write(" "+name+"=\""+XMLComponent.escapeAttribute(value.toString())+"\" ");
		}
	    }
	}
    }

    // convert string into XML-compatible code:
    public String convertToXML(String input) {
	// The shared buffer is reset first, so two concurrent calls on one list would mix their
	// output; "a<b & c" becomes "a&lt;b &amp; c", and quotes pass through unchanged.
	_buff.setLength(0);
	for (int i=0; i<input.length(); ++i) {
	    char ctmp = input.charAt(i);
	    if (ctmp == '<') _buff.append("&lt;");
	    else if (ctmp == '>') _buff.append("&gt;");
	    else if (ctmp == '&') _buff.append("&amp;");
	    else _buff.append(ctmp);
	}
	return _buff.toString();
    }

    /**
     * Fills the caller's vectors in parallel, so keys.get(i) names values.get(i); earlier contents
     * are overwritten.
     */
    public void dump(Vector keys, Vector values) {
	Iterator iter;
	int size = 0;
	int cnt = 0;

        synchronized(_properties) {
    	    iter = _properties.entrySet().iterator();
	    size = _properties.size();
        }

	// setSize pads with nulls or truncates so that setElementAt has a slot for every entry.
	keys.setSize(size);
	values.setSize(size);

	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();

	    keys.setElementAt(entry.getKey(), cnt);
	    values.setElementAt(((Property)entry.getValue()).value, cnt);
	    cnt += 1;
	}
    }

    /**
     * Add PropertyChangeListener.
     *
     * @param listener
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (_pcSupport == null) {
            // Created lazily with _source as the event source, so listeners see the component
            // rather than this list.
            _pcSupport = new PropertyChangeSupport(_source);
        }

        _pcSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove PropertyChangeListener.
     *
     * @param listener
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        // A listener must have been added first, because only the add methods create _pcSupport;
        // the same holds for the other remove methods.
        _pcSupport.removePropertyChangeListener(listener);
    }

    /**
     * Add PropertyChangeListener for a specific property.
     *
     * @param propertyName
     * @param listener
     */
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (_pcSupport == null) {
            _pcSupport = new PropertyChangeSupport(_source);
        }

        _pcSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove PropertyChangeListener for a specific property.
     *
     * @param propertyName
     * @param listener
     */
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _pcSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Add VetoableChangeListener.
     *
     * @param listener
     */
    public synchronized void addVetoableChangeListener(VetoableChangeListener listener) {
        if (_vcSupport == null) {
            _vcSupport = new VetoableChangeSupport(_source);
        }

        _vcSupport.addVetoableChangeListener(listener);
    }

    /**
     * Remove VetoableChangeListener.
     *
     * @param listener
     */
    public synchronized void removeVetoableChangeListener(VetoableChangeListener listener) {
        _vcSupport.removeVetoableChangeListener(listener);
    }

    /**
     * Add VetoableChangeListener for a specific property.
     *
     * @param propertyName
     * @param listener
     */
    public synchronized void addVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
        if (_vcSupport == null) {
            _vcSupport = new VetoableChangeSupport(_source);
        }

        _vcSupport.addVetoableChangeListener(propertyName, listener);
    }

    /**
     * Remove a VetoableChangeListener for a specific property.
     *
     * @param propertyName
     * @param listener
     */
    public synchronized void removeVetoableChangeListener(String propertyName, VetoableChangeListener listener) {
        _vcSupport.removeVetoableChangeListener(propertyName, listener);
    }


    /**
     * Being an inner class, each Property holds a reference to its enclosing list, so serializing
     * a Property serializes that list too.
     */
    protected class Property implements Serializable {
	/**
	 * kStatic is the default for the constructors that take no mutability.
	 */
	int _mutability = XMLComponent.kStatic;
	String _elementType;
	boolean _isAttribute = false;
 	public Object value;

	Property(Object val) {
	    value = val;
	}
	Property(Object val, int mutability) {
	    value = val;
	    _mutability = mutability;
	}
	Property(Object val, int mutability, String type, boolean isAttribute) {
	    value = val;
	    _mutability = mutability;
	    _elementType = type;
	    _isAttribute = isAttribute;
	}
	
	int getMutability() {
	    return _mutability;
	}
	String getElementType() {
	    return _elementType;
	}
	boolean isAttribute() {
	    return _isAttribute;
	}
	public String toString() {
	    // A null value prints as "", which both the discrepancy check and writeXML rely on.
	    return (value == null)? "": value.toString();
	}
    }
}
