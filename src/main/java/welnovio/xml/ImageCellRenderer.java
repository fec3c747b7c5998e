package welnovio.xml;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/** Shows an image file as a small thumbnail with its file name. */
public class ImageCellRenderer extends DefaultListCellRenderer {

  static final int kThumbnailSize = 48;
  HashMap _thumbnails = new HashMap();  // file -> its thumbnail icon

  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean selected, boolean hasFocus) {
    // The base call sets the selection colours; the text and icon are replaced after it.
    super.getListCellRendererComponent(list, value, index, selected, hasFocus);
    File file = (File) value;
    setText(file.getName());
    setIcon(getThumbnail(file));
    return this;
  }

  ImageIcon getThumbnail(File file) {
    // Thumbnails are cached per file and never dropped, so a file changed on disk keeps its first
    // thumbnail.
    ImageIcon icon = (ImageIcon) _thumbnails.get(file);
    if (icon == null) {
      Image image = new ImageIcon(file.getPath()).getImage();
      // the longer side is scaled to the thumbnail size, keeping the proportions
      boolean wide = image.getWidth(null) >= image.getHeight(null);
      // -1 keeps the aspect ratio: a 120x80 image becomes 48x32, and a 30x90 image becomes 16x48.
      icon = new ImageIcon(image.getScaledInstance(wide ? kThumbnailSize : -1,
                                                   wide ? -1 : kThumbnailSize, Image.SCALE_SMOOTH));
      _thumbnails.put(file, icon);
    }
    return icon;
  }
}
