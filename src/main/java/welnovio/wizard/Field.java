package welnovio.wizard;

import welnovio.xml.XMLData;
import welnovio.xml.XMLException;

import org.xml.sax.Attributes;

/** A form field of a wizard panel. */
public class Field extends XMLData {

  public Field(Attributes atts, WizardPanel panel) throws XMLException {
    super(atts, panel);
  }

  /**
   * The element name is the same for every format.
   */
  public String getElementType(int format) {
    return "field";
  }
}
