package welnovio.wizard;

import welnovio.xml.XMLData;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/** A panel of a wizard, holding its fields as data. */
public class WizardPanel extends XMLData {

  public WizardPanel(Attributes atts, XMLData parent) throws XMLException {
    super(atts, parent);
  }

  /**
   * The new field adds itself to this panel's data through the XMLData constructor.
   */
  public Field addField(Attributes atts) throws XMLException {
    return new Field(atts, this);
  }

  public String getElementType(int format) {
    return "panel";
  }
}
