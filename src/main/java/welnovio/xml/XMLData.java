package welnovio.xml;

import org.xml.sax.Attributes;

/**
 * A data node: a component held in its parent's data list, wrapping the value of its "value"
 * property.
 */
public class XMLData extends XMLComponent {

  public XMLData(String id) {
    super(id);
  }

  /** Creates the node from an element's attributes and adds it to the parent's data. */
  public XMLData(Attributes atts, XMLComponent parent) throws XMLException {
    super(atts);
    // A null parent leaves the node unattached.
    if (parent != null) parent.addData(this);
  }

  /** The value this node wraps. */
  public Object getObject() {
    // Null when the node has no "value" property.
    return getProperty("value");
  }
}
