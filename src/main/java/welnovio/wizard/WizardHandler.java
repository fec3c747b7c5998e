package welnovio.wizard;

import welnovio.xml.XMLComponent;
import welnovio.xml.XMLData;
import welnovio.xml.XMLException;
import welnovio.xml.XMLHandler;

import org.xml.sax.Attributes;

/** 
 * XML file handler for ME/SE wizards.
 * 
 */

public class WizardHandler extends XMLHandler {

  String[] _args;

  public WizardHandler() { }

  public WizardHandler(XMLData top) {
    super(top);
  }

  // Link an entity to an XMLData type
  // This is also required when writing the entity
  // in case is has dynamoc topology links
  // (i.e. links constructed by another entity at run-time)
  // to other entities
    
  public XMLComponent getComponentFromName(
       String name, 
       Attributes atts,
       XMLComponent parent,
       boolean create) 
      throws XMLException  {
    XMLComponent rv = null;
    if (name.equals("wizard")) {
      String n = atts.getValue("id");
      // An existing wizard with this id is reused; only a missing one is created.
      rv = _tree_root.getData(n);
      if (rv == null) {
	// In lookup-only mode a missing wizard is an error; the known children are dumped first to aid
	// diagnosis.
	if (!create) {
	  _tree_root.dumpChildren();
	  throw 
	    new XMLException("Can't find wizard element with id " + 
			     (n == null ? "(null)" : n));
	}
	// Script arguments come from the most recent readXML call, so that call must set _args before
	// parsing.
	rv = new Wizard(atts, _tree_root);
        ((Wizard) rv).setScriptArgs(_args);
      }
    } else if (name.equals("panel")) {
      String n = atts.getValue("id");
      // A panel without a parent is never looked up, so with create false it reaches the error
      // branch below.
      if (parent != null) {
        rv = ((XMLData) parent).getData(n);
      }
      if (rv == null) {
	if (!create) {
	  if (parent != null) ((XMLData) parent).dumpData();
	  throw 
	    new XMLException("Can't find panel element with id " + 
			     (n == null ? "(null)" : n));
	}
	rv = new WizardPanel(atts, (XMLData) parent);
      }
    } else if (name.equals("field")) {
      String n = atts.getValue("id");
      if (parent != null) {
        rv = parent.getData(n);
      }
      if (rv == null) {
	if (!create) {
	  if (parent != null) parent.dumpData();
	  throw 
	    new XMLException("Can't find field element with id " + 
			     (n == null ? "(null)" : n));
	}
	// The parent of a field must be a WizardPanel; any other parent type fails the cast.
	rv = ((WizardPanel) parent).addField(atts);
      }
    }
    // Null for any element name other than wizard, panel or field.
    return rv;
  }

  // read in the definition of a wizard from
  // 1) the user's wizard file
  // 2) the default wizard file from
  //    $(LIBDIR)/scriptname.wizard.xml

  public Wizard readXML(String name, int format,
			 String[] args,
                         XMLComponent parse_root) {
    // LIBDIR is concatenated directly, so its value must end with a path separator.
    String defaults_file = 
      System.getProperty("LIBDIR") + name + ".wizard.xml";
    String user_file = System.getProperty("user.home") + "/.sme/" + name
      + ".wizard.xml";
    _args = args;
    // Defaults are read first and the user's file second.
    return (Wizard) read(defaults_file, 
			 user_file, 
			 null, 
			 format,
			 parse_root);
  }

}
