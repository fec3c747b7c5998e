/*
 * Shows the output of a running Process in a dialog, stdout pane above stderr pane, under a label
 * naming the script. display builds the dialog; its opening starts a polling thread running run
 * while _active holds, and its closing stops it. setProcess hands over a new process and sets
 * _reset, which the thread checks to reopen readers on the new streams and append a separator
 * line, so one monitor can follow several processes in turn. Two StringBuffers keep all text read
 * so far and are copied whole into the panes, and each character is also echoed to System.out.
 * waitUntilRead lets a caller block until the thread has switched to a process and drained its
 * output.
 */
package welnovio.xml;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import welnovio.util.AttributeValuePair;

// (non-modal and ownerless) dialog to monitor a running "process."

class ProcessMonitor implements Runnable {
  /**
   * Null whenever no dialog is open; waitUntilRead stops waiting once it is null.
   */
  JDialog _dialog;
  Process _process;
  JTextPane _stdout_Pane = new JTextPane();
  JTextPane _stderr_Pane = new JTextPane();
  /**
   * Collect every character read across all processes and are never cleared.
   */
  StringBuffer  _in_sbuff = new StringBuffer();
  StringBuffer _err_sbuff = new StringBuffer();
  JScrollPane _stdout_Scroll = new JScrollPane();
  JScrollPane _stderr_Scroll = new JScrollPane();
  protected 
    AttributeValuePair _processLabel = 
      AttributeValuePair.New("Executing", false, 50);
  /**
   * Volatile because they are written by callers and read by the polling thread.
   */
  volatile boolean _reset = false;
  volatile boolean _active = false;

  public void setProcess (Process p, String script) { 
    _process = p;
    _processLabel.setValue (script);
    // Set last, so once the polling thread sees _reset true it also sees the new _process.
    _reset = true;
  }

  public void close() {
    // Only clears the flag; the thread ends once its inner loop meets a poll with no data.
    stop();
    if(_dialog != null) {
      _dialog.dispose();
      _dialog = null;
    }
  }

  // Waits while the monitor is open and has not read all that the ended process p wrote.
  public void waitUntilRead(Process p) throws IOException {
    // Keeps waiting while the thread has not yet taken up the new process (_reset still true) or
    // either stream has unread bytes; an interrupt ends the wait early.
    while (_dialog != null && (_reset || p.getInputStream().available() > 0 ||
                               p.getErrorStream().available() > 0)) {
      try {
        Thread.sleep (100);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  public void start() {
    _active = true;
    Thread t = new Thread (this);
    t.start();
  }

  public void stop() {
    _active = false;
  }

  public void run() {
    Reader instream=null, errstream=null;

    try {
      // _active and _reset are checked again only after a poll finds no data.
      while (_active) {
        boolean data_available = true;
        if (_reset) {
          // Readers of the previous process are closed before switching to the new one.
          if (instream != null) instream.close();
          instream = new InputStreamReader(_process.getInputStream());
          if (errstream != null) errstream.close();
          errstream = new InputStreamReader(_process.getErrorStream());
          _in_sbuff.append ("\n\n -------------------------------- \n\n");
          _err_sbuff.append ("\n\n -------------------------------- \n\n");
          _reset = false;
        }
        // Polls every 200 ms while the last poll read something; one empty poll falls back to the
        // outer loop.
        while (data_available) {
          try {
            Thread.sleep (200);
          } catch (InterruptedException e) {
            // An interrupt ends the thread; the finally block still closes the readers.
            return;
          }
          int ch;
          int n_in = 0;
          int n_err = 0;
          if (instream != null) { 
            // Reads all that has come since the last poll, and refreshes the pane once when a
            // line was completed.
            boolean line = false;
            for (; instream.ready(); n_in++) {
              // ready() being true means this read does not block.
              ch = instream.read();
              System.out.print ((char) ch);
              _in_sbuff.append ((char) ch);
              line |= (ch == '\n');
            }
            if (line) _stdout_Pane.setText (_in_sbuff.toString());
          }
          if (errstream != null) {
            boolean line = false;
            for (; errstream.ready(); n_err++) {
              ch = errstream.read();
              System.out.print ((char) ch);
              _err_sbuff.append ((char) ch);
              line |= (ch == '\n');
            }
            if (line) _stderr_Pane.setText (_err_sbuff.toString()); 
          }
          // True if either stream gave data, e.g. n_in 0 and n_err 3 keep polling.
          data_available = (n_in > 0) | (n_err > 0);
        }
      }
    } catch (IOException err) {
      // The error is shown with no parent component, and the thread then ends.
      XMLException.show_error (null, "Script execution error: ", err);
    } finally { // monitoring has ended: the last process's streams are closed
      try {
        if (instream != null) instream.close();
        if (errstream != null) errstream.close();
      } catch (IOException err) {}
    }
  }

  public void display() {
    // No owner frame and not modal, so display returns at once.
    _dialog = new JDialog ((Frame) null, "Process Monitor", false);

    WindowListener l = new WindowAdapter() {
        public void windowClosing(WindowEvent e) { stop(); close(); }
        // The thread starts only once the window has opened, so the panes exist before text
        // reaches them.
        public void windowOpened(WindowEvent e) { start(); }
      };
    _dialog.addWindowListener(l);

    Container c = _dialog.getContentPane();
    BoxLayout bl = new BoxLayout (c, BoxLayout.Y_AXIS);
    c.setLayout (bl);
    EmptyBorder eb5 = new EmptyBorder (5,5,5,5);
    // 5 px margin outside a lowered bevel, shared by both scroll panes.
    Border bb = BorderFactory.createCompoundBorder
      (eb5, BorderFactory.createLoweredBevelBorder());

    c.add (_processLabel);
    _stdout_Scroll.getViewport().setView (_stdout_Pane);
    _stdout_Scroll.setMinimumSize (new Dimension (200, 200));
    _stdout_Scroll.setPreferredSize (new Dimension (500, 200));
    _stdout_Scroll.setBorder (bb);
    c.add (_stdout_Scroll);

    _stderr_Scroll.getViewport().setView (_stderr_Pane);
    _stderr_Scroll.setMinimumSize (new Dimension (200, 200));
    _stderr_Scroll.setPreferredSize (new Dimension (500, 200));
    _stderr_Scroll.setBorder (bb);
    c.add (_stderr_Scroll);

    _dialog.pack();
    _dialog.show();
  }


}
