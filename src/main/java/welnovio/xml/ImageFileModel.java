/*
 * Keeps a sorted array of the image files of one directory as a list model. setCurrentDirectory
 * rescans the directory, replaces the array and tells listeners the old rows went and the new ones
 * came, and getSize and getElementAt read that array.
 */
package welnovio.xml;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import javax.swing.AbstractListModel;

/** The image files (gif, jpg/jpeg, png) of a directory, in name order. */
public class ImageFileModel extends AbstractListModel {

  File _dir;
  File[] _files = new File[0];

  static final FileFilter _imageFilter = new FileFilter() {
      public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isFile() && (name.endsWith(".gif") || name.endsWith(".jpg") ||
                              name.endsWith(".jpeg") || name.endsWith(".png"));
      }
    };

  public ImageFileModel(File dir) {
    setCurrentDirectory(dir);
  }

  /** Reloads the list from the given directory and tells the list's listeners. */
  public void setCurrentDirectory(File dir) {
    int old_size = _files.length;
    _dir = dir;
    // listFiles returns null when the path can't be listed, so the model then shows an empty list
    // instead of failing.
    File[] files = dir.listFiles(_imageFilter);
    _files = (files == null) ? new File[0] : files;
    Arrays.sort(_files);
    // Events are fired only for non-empty ranges: going from 2 files to 1 fires remove 0..1, then
    // add 0..0.
    if (old_size > 0)
      fireIntervalRemoved(this, 0, old_size - 1);
    if (_files.length > 0)
      fireIntervalAdded(this, 0, _files.length - 1);
  }

  public File getCurrentDirectory() {
    return _dir;
  }

  public int getSize() {
    return _files.length;
  }

  public Object getElementAt(int index) {
    return _files[index];
  }
}
