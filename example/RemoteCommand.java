/*
 * Command-line client that picks an Rcmd type from the first argument, runs the fifth argument as
 * the command and blocks main until the listener hears commandCompleted. The listener callbacks
 * send output and error lines straight to System.out and System.err. After that, main prints the
 * state, any exception and any exit status.
 */
import java.net.InetAddress;

import rcmd.*;

/*
 * Runs one command on another host and prints what comes back:
 *	java -cp target/classes example/RemoteCommand.java KIND HOST NAME1 NAME2 COMMAND
 * KIND is rsh, rexec, rsh-unix or rsh-win95; the names are the local and the remote user
 * (for rexec: the user and the password).
 */
public class RemoteCommand implements RcmdListener {
	public static void main(String[] args) throws Exception
	{
		RemoteCommand listener = new RemoteCommand();
		InetAddress rhost = InetAddress.getByName(args[1]);
		Rcmd x;

		// An unknown kind throws before anything is sent, but only after the host name has been
		// resolved.
		if (args[0].equals("rsh"))
			x = new RshNT(listener, rhost, args[2], args[3]);
		else if (args[0].equals("rexec"))
			x = new Rexec(listener, rhost, args[2], args[3]);
		else if (args[0].equals("rsh-unix"))
			x = new RshUnix(listener, rhost, args[2], args[3]);
		else if (args[0].equals("rsh-win95"))
			x = new RshWin95(listener, rhost, args[2], args[3]);
		else
			throw new IllegalArgumentException("Unknown kind: " + args[0]);

		x.Execute(args[4]);
		listener.waitForCompletion();

		System.out.println("state: " + x.getState());
		if (x.getException() != null)
			System.out.println("exception: " + x.getException());
		if (x.hasExitStatus())
			System.out.println("exit status: " + x.getExitStatus());
	}

	public void processOutputLine(Rcmd rcmd, String line)
	{
		System.out.println(line);
	}

	public void processErrorLine(Rcmd rcmd, String line)
	{
		System.err.println(line);
	}

	public void rcmdCompleted(Rcmd rcmd)
	{
	}

	public synchronized void commandCompleted(Rcmd rcmd)
	{
		completed = true;
		notifyAll();
	}

	private synchronized void waitForCompletion() throws InterruptedException
	{
		// The loop guards against spurious wakeups, and commandCompleted sets the flag under the
		// same lock, so a completion that comes before this wait is not lost.
		while (!completed)
			wait();
	}

	private boolean completed = false;
}
