package welnovio.xml;

import java.io.InputStream;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves entities, such as the DTD named in a written file's DOCTYPE, without the network: a
 * copy of the same file name on the class path is served, and an empty input otherwise.
 */
public class LocalResolver implements EntityResolver {

  public InputSource resolveEntity(String publicId, String systemId) {
    // Only the last segment of the system id is looked up, so a DTD named by a remote URL is
    // served from the class path.
    String name = (systemId == null) ? "" : systemId.substring(systemId.lastIndexOf('/') + 1);
    InputStream is = (name.length() == 0) ? null : loadResourceAsStream(name);
    // An empty input is returned instead of null, because null would make the parser open the
    // system id itself.
    InputSource source = (is == null) ? new InputSource(new StringReader("")) : new InputSource(is);
    source.setSystemId(systemId);
    return source;
  }

  /** Loads the named resource from the class path, or returns null. */
  public InputStream loadResourceAsStream(String name) {
    return LocalResolver.class.getClassLoader().getResourceAsStream(name);
  }

  /**
   * Drops "." segments and doubled slashes, and lets ".." take away the segment before it. A URL's
   * scheme and host part, as in "file:" or "http://host", are kept.
   */
  public static String normalizePath(String path) {
    // A scheme is letters followed by a colon: "file:/a/./b" keeps "file:" and gives "file:/a/b".
    int start = path.matches("[A-Za-z]+:.*") ? path.indexOf(':') + 1 : 0;
    if (path.startsWith("//", start))
      start += 2;
    String rest = path.substring(start);
    Vector segments = new Vector();
    for (StringTokenizer st = new StringTokenizer(rest, "/"); st.hasMoreTokens();) {
      String s = st.nextToken();
      // A leading ".." has nothing to take away and is kept: "a/../../b" gives "../b".
      if (s.equals("..") && !segments.isEmpty() && !segments.lastElement().equals(".."))
        segments.removeElementAt(segments.size() - 1);
      else if (!s.equals("."))
        segments.addElement(s);
    }
    StringBuffer sb = new StringBuffer(path.substring(0, start));
    // An absolute path keeps its leading slash; doubled slashes vanish because the tokenizer skips
    // empty tokens.
    if (rest.startsWith("/"))
      sb.append('/');
    for (int i = 0; i < segments.size(); i++) {
      if (i > 0)
        sb.append('/');
      sb.append(segments.get(i));
    }
    // A trailing slash survives only if something is left: "x/nothere/..//lib/./" gives "x/lib/",
    // while "a/../" gives "".
    if (rest.endsWith("/") && segments.size() > 0)
      sb.append('/');
    return sb.toString();
  }
}
