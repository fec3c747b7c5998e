/*
 * Shows a dialog listing the files of an ImageFileModel in a JList drawn by ImageCellRenderer,
 * with buttons to change directory or close. The model and list are built once in the constructor,
 * and each call to show wraps them in a fresh dialog owned by a fresh hidden JFrame, after closing
 * any earlier one. Change Directory opens a DirectoryChooser at the model's current directory, and
 * the action command it sends back is taken as the new path, which updates the model and repaints
 * the list. close disposes both the dialog and its owner frame and clears _dialog, so a second
 * call does nothing.
 */
package welnovio.xml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import welnovio.wizard.DirectoryChooser;

/**
 * ImageChooser: present a panel for selecting an image file
 */

public class ImageChooser {
  /**
   * Shared by every dialog that show builds, so directory changes persist across shows.
   */
  JList _list;
  ImageFileModel _listModel;

  public ImageChooser(File path) {
    _listModel = new ImageFileModel (path);
    _list = new JList (_listModel);
    _list.setCellRenderer (new ImageCellRenderer());
  }

  public void setCurrentDirectory(File dir) {
    _listModel.setCurrentDirectory (dir);
    _list.repaint();
  }

  public void close() {
    if (_dialog != null) {
      _dialog.setVisible (false);
      _dialog.dispose();
      _dialog.getOwner().dispose(); // the hidden frame that show made for it
      // Clearing the field turns later close calls into no-ops.
      _dialog = null;
    }
  }

  class CloseAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      close();
    }
  }

  // Fires up a directory chooser
  class ChangeDirectoryAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      DirectoryChooser dc = 
        DirectoryChooser.create (_listModel.getCurrentDirectory().getPath());
      // The picked directory comes back as the event's action command, handled by
      // UpdateDirectoryAction.
      dc.addActionListener (new UpdateDirectoryAction());
      dc.show (true);
    }
  }

  // When a directory is selected, update the list of files
  class UpdateDirectoryAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String dir = e.getActionCommand();
      _listModel.setCurrentDirectory (new File(dir));
      _list.repaint();
      System.out.println("Set directory: " + dir);
    }
  }


  void destroy() {
  }

  JDialog _dialog;

  JDialog getDialog() {
    return _dialog;
  }

  public void show(boolean modal) {
    // Disposes any dialog from an earlier call, with its frame, before building a new one.
    close();
    // Invisible owner frame; close later reaches it through getOwner and disposes it.
    JFrame frame = new JFrame();
    _dialog = new JDialog (frame, "Image Chooser", modal);

    WindowListener l = new WindowAdapter() {
        public void windowClosing(WindowEvent e) { destroy(); }
      };
    _dialog.addWindowListener(l);

    JScrollPane scrollpane = new JScrollPane (_list);
    // Short.MAX_VALUE is the largest value Swing treats as unbounded, letting the list fill the
    // centre.
    scrollpane.setMaximumSize (new Dimension (Short.MAX_VALUE, Short.MAX_VALUE));
    scrollpane.setBorder (BorderFactory.createLoweredBevelBorder());
    _dialog.getContentPane().setLayout (new BorderLayout());
    _dialog.getContentPane().add ("Center", scrollpane);
    _dialog.setSize (600, 400);
    JPanel button_panel = new JPanel (new FlowLayout());
    JButton dirButton = new JButton ("Change Directory");
    dirButton.addActionListener (new ChangeDirectoryAction());
    button_panel.add (dirButton);
    JButton cancelButton = new JButton ("Close");
    cancelButton.addActionListener (new CloseAction());
    button_panel.add (cancelButton);
    _dialog.getContentPane().add ("North", button_panel);
    java.awt.Dimension dim =
      java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the dialog using the size set above, e.g. a 1920x1080 screen and a 600x400 dialog
    // give x = 660, y = 340.
    int x = (dim.width - _dialog.getSize().width) / 2;
    int y = (dim.height - _dialog.getSize().height) / 2;
    _dialog.setLocation (x, y);
    // When modal is true this call blocks until the dialog is hidden.
    _dialog.setVisible(true);
  }

  public static void main (String[] args) {
    // Directory comes from the first argument, else the working directory.
    String dir = (args.length == 0 ? 
                  System.getProperty ("user.dir") :
                  args[0]);
    ImageChooser chooser = new ImageChooser (new File(dir));
    chooser.show(true);
    // Exits explicitly, since the window's own close button only hides the dialog and leaves its
    // frame undisposed.
    System.exit(0);
  }


}
