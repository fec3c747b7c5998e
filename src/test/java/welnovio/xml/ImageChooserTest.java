/*
 * Checks that ImageChooser lists only a directory's image files, in name order and with scaled
 * thumbnails. It also checks that choosing another directory reloads the list and fires the
 * matching list-data events.
 */
package welnovio.xml;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageChooserTest {

  @Rule public TemporaryFolder _tmp = new TemporaryFolder();

  static void image(File dir, String name, int width, int height) throws Exception {
    BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    ImageIO.write(im, name.substring(name.lastIndexOf('.') + 1), new File(dir, name));
  }

  @Test public void listsTheImagesWithThumbnailsAndFollowsTheChosenDirectory() throws Exception {
    File one = _tmp.newFolder("one");
    // b.png is wider than tall, so its thumbnail is 48 wide and 80*48/120 = 32 high.
    image(one, "b.png", 120, 80);
    // a.gif is written after b.png yet must sort before it.
    image(one, "a.gif", 30, 90);
    // The text file has to be left out, leaving two entries.
    Files.write(new File(one, "notes.txt").toPath(), "text".getBytes());
    File two = _tmp.newFolder("two");
    image(two, "c.jpg", 10, 10);

    ImageChooser chooser = new ImageChooser(one);
    ListModel model = chooser._list.getModel();
    assertEquals(2, model.getSize());
    assertEquals("a.gif", ((File) model.getElementAt(0)).getName());
    JLabel cell = (JLabel) chooser._list.getCellRenderer()
      .getListCellRendererComponent(chooser._list, model.getElementAt(1), 1, false, false);
    assertEquals("b.png", cell.getText());
    assertEquals(48, cell.getIcon().getIconWidth());
    assertEquals(32, cell.getIcon().getIconHeight());

    final StringBuffer events = new StringBuffer();
    model.addListDataListener(new ListDataListener() {
        // Each event is recorded as its sign plus a row count, index1 being the last index it
        // covers.
        public void intervalAdded(ListDataEvent e) { events.append("+" + (e.getIndex1() + 1)); }
        public void intervalRemoved(ListDataEvent e) { events.append("-" + (e.getIndex1() + 1)); }
        public void contentsChanged(ListDataEvent e) { }
      });
    chooser.new UpdateDirectoryAction().actionPerformed(new ActionEvent(this, 0, two.getPath()));
    // Two old rows are removed, then one new row is added.
    assertEquals("-2+1", events.toString());
    assertEquals("c.jpg", ((File) model.getElementAt(0)).getName());
  }
}
