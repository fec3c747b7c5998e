package welnovio.wizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * A dialog to pick a directory. On approve each listener gets an ActionEvent whose action command
 * is the chosen directory's path; cancel sends nothing.
 */
public class DirectoryChooser implements ActionListener {

  JFileChooser _chooser;
  JDialog _dialog;
  Vector _listeners = new Vector();

  /**
   * Package-private; create is the way in from elsewhere.
   */
  DirectoryChooser(String path) {
    _chooser = new JFileChooser(path);
    _chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    _chooser.addActionListener(this);
  }

  public static DirectoryChooser create(String path) {
    return new DirectoryChooser(path);
  }

  public void addActionListener(ActionListener l) {
    _listeners.addElement(l);
  }

  public void show(boolean modal) {
    // There is no owner frame; a modal dialog blocks here until the chooser approves or cancels.
    _dialog = new JDialog((Frame) null, "Choose Directory", modal);
    _dialog.getContentPane().add(_chooser);
    _dialog.pack();
    _dialog.setLocationRelativeTo(null);
    _dialog.setVisible(true);
  }

  // Called by the file chooser on approve or cancel.
  public void actionPerformed(ActionEvent e) {
    // The dialog closes on either button; it is null when show was never called and the chooser is
    // driven directly.
    if (_dialog != null)
      _dialog.dispose();
    if (!JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
      return;
    File dir = _chooser.getSelectedFile();
    // With nothing selected in directories-only mode, an approve falls back to the directory on
    // display.
    if (dir == null)
      dir = _chooser.getCurrentDirectory();
    // Listeners read the path from the action command.
    ActionEvent chosen = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, dir.getPath());
    for (Iterator iter = _listeners.iterator(); iter.hasNext();)
      ((ActionListener) iter.next()).actionPerformed(chosen);
  }
}
