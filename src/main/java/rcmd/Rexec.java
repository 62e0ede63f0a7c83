/*
 * Runs a command over rexec: Execute records the command line, and RunRexec opens a SocketRcmd to
 * port 512 from an ordinary local port. It then queues the user name, password and command as
 * null-terminated strings and transmits them. On success the listener gets rcmdCompleted, and a
 * daemon thread runs run, which waits for the stream threads, sets EXITED_OK if no exception was
 * recorded and calls commandCompleted. On a failed transmit, run executes directly on the caller's
 * thread; a second Execute returns false because the state is no longer INITIAL.
 */
package rcmd;

import java.net.InetAddress;

public class Rexec extends Rcmd implements Runnable {
	public Rexec(RcmdListener callback, InetAddress remote_address,
			String username,
			String password)
	{
		super(callback, remote_address);
		setRemoteUserName(username);
		setPassword(password);
	}


	public synchronized boolean Execute(String command_line)
	{
		setCommandLine(command_line);
		return RunRexec();
	}

	public synchronized boolean Execute(String[] args)
	{
		// Joins the arguments with single spaces, e.g. {"ls","-l"} becomes "ls -l", with no
		// leading space.
		String command_line = args[0];

		for (int i = 1; i < args.length; i++)
			command_line += " " + args[i];
		setCommandLine(command_line);
		return RunRexec();
	}

	public void run()
	{
		try {
			rcmd.waitForThreads();
		} catch (InterruptedException e) { }

		if (getException() == null)
			setState(EXITED_OK);

		if (getCallback() != null) {
			getCallback().commandCompleted(this);
		}
	}

	protected synchronized void setPassword(String password)
	{
		this.password = password;
	}


	protected synchronized RcmdException matchRcmdError(String msg)
	{
		RcmdException e = null;

		// Not that we would ever get usernames too long...
		if (msg.equals("username too long"))
			e = new BadRemoteUserNameException(getRemoteUserName());

		// Falls back to the shared Rcmd table only when the rexec-specific text did not match.
		if (e == null)
			e = super.matchRcmdError(msg);

		return e;
	}

	// Perform setup work on "Execute()"
	private synchronized boolean RunRexec()
	{
		// Make sure we're not being called twice.
		if (getState() != INITIAL)
			return false;

		try {
			rcmd = new SocketRcmd(this, getAddress(), getRexecPort(), false);
		} catch (Exception e) {
			setError(e);
			return false;
		}

		// Send the username, password, and command line to the server.
		rcmd.writeString(getRemoteUserName());
		rcmd.writeString(getPassword());
		rcmd.writeString(getCommandLine());

		// Transmit the rexec request, wait for a response.
		if (rcmd.transmit()) {
			if (getCallback() != null)
				getCallback().rcmdCompleted(this);

			monitor_thread = new Thread(this);
			monitor_thread.setDaemon(true);
			monitor_thread.start();
		} else {
			run();
		}

		return true;
	}

	private static int getRexecPort()
	{
		return 512;
	}

	private synchronized String getPassword()
	{
		return password;
	}

	/* -------------------------------- Members -------------------------------- */

	private SocketRcmd rcmd = null;

	private Thread monitor_thread = null;

	private String password;
};
