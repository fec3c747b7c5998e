/*
 * Drives the chooser's file chooser directly, without showing the dialog. It checks that cancel
 * reaches no listener and that approve passes the selected directory's path as the action command.
 */
package welnovio.wizard;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryChooserTest {

  @Rule public TemporaryFolder _tmp = new TemporaryFolder();

  @Test public void approveSendsTheChosenPathAndCancelSendsNothing() throws Exception {
    File dir = _tmp.newFolder("pictures");
    DirectoryChooser dc = DirectoryChooser.create(_tmp.getRoot().getPath());
    final Vector chosen = new Vector();
    dc.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) { chosen.add(e.getActionCommand()); }
      });
    // _dialog is still null here, so actionPerformed skips the dispose.
    dc._chooser.cancelSelection();
    assertEquals(0, chosen.size());
    dc._chooser.setSelectedFile(dir);
    dc._chooser.approveSelection();
    assertEquals(dir.getPath(), chosen.get(0));
  }
}
