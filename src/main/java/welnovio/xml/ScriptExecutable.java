package welnovio.xml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** 
 *
 * This class provides a stub to be used to create callbacks for XMLComponent.
 *
 */
public class ScriptExecutable implements Runnable {
    StringBuffer _stdout = new StringBuffer();
    StringBuffer _stderr = new StringBuffer();
    Hashtable _attributes = new Hashtable();
    XMLComponent _executer;
    String _script;
    String[] _envp;
    boolean _show_process_monitor = true;
    int _debug = 3;

    public ScriptExecutable() {
    }

    public ScriptExecutable(boolean show_process_monitor) {
	_show_process_monitor = show_process_monitor;
    }

    /**
     * Returns at once; the callbacks later run on the new thread.
     */
    public void execute(String s, String []envp, XMLComponent executer) {
	_script = s;
	_envp = envp;
	_executer = executer;

	Thread t = new Thread(this);
	t.start();
    }

    public void addAttribute(String name, Object value) {
	_attributes.put(name, value);
    }

    public Object getAttribute(String name) {
	return _attributes.get(name);
    }

    public void execute(String s, XMLComponent executer) {
	execute(s, null, executer);
    }

    void collectStdout(Process p) {
	Reader is = new InputStreamReader(p.getInputStream());

	_stdout.setLength(0);

	int ch = '\n';
	try {
	    // Blocks until the process closes its output. An IOException ends the read silently and
	    // keeps what was read so far.
	    while ((ch=is.read()) != -1) {
		_stdout.append((char)ch);
	    }
	    if (! _show_process_monitor) is.close(); // else the monitor closes what it reads
	    // _debug starts at 3, so non-empty output is printed by default.
	    if (_debug > 0 && _stdout.length() > 0)
		System.out.println("\nStandard output: "+_stdout.toString());
	} catch (IOException err) {};
    }

    void collectStderr(Process p) {
	Reader is = new InputStreamReader(p.getErrorStream());

	_stderr.setLength(0);

	int ch = '\n';
	try {
	    while ((ch=is.read()) != -1) {
		_stderr.append((char)ch);
	    }
	    if (! _show_process_monitor) is.close(); // else the monitor closes what it reads
	    if (_debug > 0 && _stderr.length() > 0)
		System.out.println("\nStandard error: "+_stderr.toString());
	} catch (IOException err) {};
    }

    // Actions to be taken upon successful execution:
    public void executionCallback(String stdout, String stderr, XMLComponent executer) {
	if (stderr == null) stderr = "";
	if (stdout == null) stdout = "";

	if (! _show_process_monitor) {
	    if (stdout.length() > 0)
		System.out.println("Script standard output: \n"+stdout);
	
	    if (stderr.length() > 0)
		System.out.println("Script standard error: \n"+stderr);
	}
    }

    // Actions to be taken upon unsuccessful execution.
    // Defaults to standard output, at this time.
    public void errorCallback(int returnValue, 
			      String stdout, String stderr) {
	if (stderr == null) stderr = "";
	if (stdout == null) stdout = "";

	if (returnValue != 0) {
	    System.out.println("\n\n****************************************************** ");
	    System.out.println("\nScript registered error "+returnValue+" : "+stderr);
	    System.out.println("\nScript: "+_script);
	    
	    if (stdout.length() > 0)
		System.out.println("Script standard output: \n"+stdout);
	    
	    if (stderr.length() > 0)
		System.out.println("Script standard error: \n"+stderr);
	
	    System.out.println("\n****************************************************** ");
	}
    }

    // Does string have any letters?
    boolean hasExecutable(String s) {
	for (int i=0; i<s.length(); ++i) {
	    char ch = s.charAt(i);
	    if (Character.isLetter(ch)) return true;
	}
	return false;
    }


    public void run() {
	ProcessMonitor pm = new ProcessMonitor();

	try {
	    int rv = 0;
	    
	    // Execute script, if one or more is there ...
	    if (hasExecutable(_script)) {
		// Extract multiple semicolon-separated scripts, in case multiple scripts prefered to one ...
		StringTokenizer st =  new StringTokenizer(_script, ";");
		
		// bring up process monitor if desired:
		if (_show_process_monitor) pm.display();
		
		// rv keeps the exit code of the last command run. The buffers hold only that command's
		// output, since each collect clears them first.
		do {
		    if (! st.hasMoreTokens()) break;
		    
		    // Individual script:
		    String current_script = st.nextToken();
		    
		    System.out.println(" Executing script: "+current_script);
		    // Runtime.exec splits the token on whitespace with no shell quoting. A null _envp
		    // makes the process inherit this JVM's environment.
		    final Process p = Runtime.getRuntime().exec(current_script, _envp);
		    Thread stderrReader = new Thread() { public void run() { collectStderr(p); } };
		    
		    if (_show_process_monitor) pm.setProcess(p, current_script);
		    // else both pipes are read here while the script runs, so that neither fills up
		    else { stderrReader.start(); collectStdout(p); }
		    
		    try {
			p.waitFor();
			// In monitor mode the reader thread is never started, and join returns at once.
			stderrReader.join();
		    } catch (InterruptedException err) {
			XMLException.show_error(null, "Interrupted while waiting for script execution! ", err);
			// An interrupt ends the run with neither callback called.
			return;
		    }
		    
		    System.out.println("Done executing script: "+current_script);
		    // the monitor reads and shows the output; the rest is collected here
		    if (_show_process_monitor) {
			pm.waitUntilRead(p);
			collectStdout(p);
			collectStderr(p);
		    }
		    
		    // Valid here because waitFor has returned. A non-zero value stops the loop.
		    rv = p.exitValue();
		} while (rv == 0);
		
		// Error here ?
		if (rv != 0) {
		    errorCallback(rv, _stdout.toString(), _stderr.toString());
		}
	    }

	    // continue to take action ... keep going unless there was an error:
	    if (_debug > 2) System.out.println("Doing executionCallback. ");
	    if (rv == 0) {
		executionCallback(_stdout.toString(), _stderr.toString(),
				  _executer);
		
		
	    }
	} catch (IOException err) {
	    XMLException.show_error(null, "Script execution error: ", err);
	}
    }
}
