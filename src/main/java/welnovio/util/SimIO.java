package welnovio.util;

import java.applet.Applet;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Console output, the application's identity and class path resources. */
public class SimIO {

  public static void print(String s) {
    System.out.println(s);
  }

  /** The identity written into the public id of a saved file's DOCTYPE. */
  public static String getApplicationID() {
    return "welnovio";
  }

  /** An icon from the class path, or null when there is none. */
  public static Icon loadIcon(String name) {
    // ClassLoader resource names are relative to the class path root, with no leading slash.
    URL url = SimIO.class.getClassLoader().getResource(name);
    // Null when the name is not on the class path, so callers must check before use.
    return (url == null) ? null : new ImageIcon(url);
  }

  /** The applet the code runs in; null, since it runs as an application. */
  public static Applet getApplet() {
    return null;
  }
}
