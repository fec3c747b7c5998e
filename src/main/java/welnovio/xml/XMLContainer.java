package welnovio.xml;

import java.util.Iterator;
import java.util.Vector;

/** A component with an ordered list of children, each with its own id. */
public class XMLContainer extends XMLComponent {

  protected Vector _children = new Vector();

  public XMLContainer(String id) {
    super(id);
  }

  public synchronized void addChild(XMLComponent child) throws XMLException {
    // Children are equal by id, so a second child with the same id is refused.
    if (_children.contains(child)) {
      throw new XMLException ("Child "+child.ID()+" already exists in XMLContainer "+toString());
    }
    _children.addElement(child);
    // Parent and depth are set only after a successful add, so a refused duplicate keeps its own
    // parent.
    child._parent = this;
    child.setDepth(_depth+1);
  }

  // get an indexed child, or null past the end.

  public synchronized Object getChild(int index) {
    // Vector.get throws ArrayIndexOutOfBoundsException for a negative index as well as one past
    // the end; both give null.
    try {
      return _children.get(index);
    }
    catch (ArrayIndexOutOfBoundsException err) {
      return null;
    }
  }

  public int getChildCount() {
    return _children.size();
  }

  /**
   * Gives -1 when the element is absent; matching uses equals, so it finds a child by id.
   */
  public int getChildIndex(Object elem) {
    return _children.indexOf(elem);
  }

  public synchronized boolean removeChild(XMLComponent child) {
    // The removed child still points to this container as its parent and keeps its depth.
    return _children.remove(child);
  }

  public synchronized void removeChildren() {
    _children.clear();
  }

  public synchronized void dumpChildren() {
    System.out.println ("********* Children Dump: "+ID());
    for (Iterator iter = _children.iterator(); iter.hasNext();)
      System.out.println ("\tchild: "+iter.next());
  }
}
