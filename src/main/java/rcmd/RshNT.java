package rcmd;

import java.net.InetAddress;

// RSH over a direct socket connection
public class RshNT extends Rsh implements Runnable {
	// Construct an rsh object that will access the specified
	// Remote machine.  This form will also use the local
	// username for remote connections.
	public RshNT(RcmdListener callback, InetAddress addr)
	{
		super(callback, addr);
	}

	public RshNT(RcmdListener callback, InetAddress addr,
			String local_user_name,
			String remote_user_name)
	{
		super(callback, addr, local_user_name, remote_user_name);
	}

	public synchronized boolean Execute(String cmdline)
	{
		setCommandLine(cmdline);
		return RunRsh();
	}


	public synchronized boolean Execute(String[] cmdarray)
	{
		// Each element gets a leading space, so {"ls", "-l"} becomes " ls -l", and an empty array
		// sends "".
		String command_line = "";

		// Convert the command array into a string that we can pass off
		// to the rsh server.
		for (int i = 0; i < cmdarray.length; i++)
			command_line += " " + cmdarray[i];
		setCommandLine(command_line);

		return RunRsh();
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

	// Perform setup work on "Execute()"
	private synchronized boolean RunRsh()
	{
		// Make sure we're not being called twice.
		if (getState() != INITIAL)
			return false;

		try {
			// A privileged local port is searched from 1023 down to 512. Failure leaves the state
			// at CONNECT_ERROR.
			rcmd = new SocketRcmd(this, getAddress(), getRshPort(), true);
		} catch (Exception e) {
			setError(e);
			return false;
		}

		// Send the usernames and command line to the server.
		rcmd.writeString(getLocalUserName());
		// rsh order is local user, then remote user, then command, unlike rexec's user and
		// password.
		rcmd.writeString(getRemoteUserName());
		rcmd.writeString(getCommandLine());

		// Transmit the rsh request, wait for a response.
		if (rcmd.transmit()) {
			if (getCallback() != null)
				getCallback().rcmdCompleted(this);

			monitor_thread = new Thread(this);
			monitor_thread.setDaemon(true);
			monitor_thread.start();
		} else {
			// On failure, run() runs here so commandCompleted is still delivered.
			run();
		}

		// True even when the server refused the request; false only for a repeat call or a failed
		// socket setup.
		return true;
	}

	private static int getRshPort()
	{
		return 514;
	}

	/* -------------------------------- Members -------------------------------- */

	private SocketRcmd rcmd = null;
	private Thread monitor_thread = null;
};
