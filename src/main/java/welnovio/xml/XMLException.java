/*
 * Checked exception for XML component errors that can carry the component that caused it, with
 * static helpers that report errors or ask yes/no questions in modal Swing dialogs.
 */
package welnovio.xml;

import java.awt.Component;

import javax.swing.JOptionPane;

public class XMLException extends Exception
{
    XMLComponent _source;

    public XMLException(String s, XMLComponent c)
    {
        super(s);
        _source = c;
    }

    public XMLException(String s)
    {
        this(s, null);
    }

    public XMLComponent getComponent()
    {
        return _source;
    }

    /**
     * Prints the stack trace and appends the error's toString() to the message shown.
     */
    public static void show_error(Component parentComponent, String msg, Throwable err)
    {
        err.printStackTrace();
        JOptionPane.showMessageDialog(
            parentComponent, msg + err.toString(),
            "XML error",
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows this exception's own message after the given prefix.
     */
    public void show(Component parentComponent, String msg)
    {
        JOptionPane.showMessageDialog(
            parentComponent, msg + this.getMessage(),
            "XML error",
            JOptionPane.ERROR_MESSAGE);
    }

    public static void show_error(Component parentComponent, String msg)
    {
        JOptionPane.showMessageDialog(
            parentComponent, msg,
            "XML error",
            JOptionPane.ERROR_MESSAGE);
    }

    // return true if YES

    public static boolean show_confirm(Component parentComponent, String msg)
    {
        int rv = JOptionPane.showConfirmDialog(
                       parentComponent,
                       msg,
                       "XML confirm",
                       JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog without choosing returns false, the same as No.
        switch (rv)
        {
            case JOptionPane.YES_OPTION:
                return true;
            case JOptionPane.NO_OPTION:
                return false;
            default:
                return false;
        }
    }

}
