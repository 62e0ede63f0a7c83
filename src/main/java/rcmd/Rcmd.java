package rcmd;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/* rcmd -- Implement RSH/REXEC in Java
 * Currently implements four basic classes:
 *	RshNT	rsh over plain sockets
 *	RshWin95 rsh which runs the winrsh32 app under Win95
 *	RshUnix	rsh which runs rsh under unix
 *	Rexec	simple rexec implementation
 *
 *	A simple example of use:
 *
 *	InetAddress rhost;
 *	rhost = InetAddress.getByName("remote.example");
 *
 *	RshNT x = new RshNT(this, rhost, "localuser", "remoteuser");
 *	x.Execute("ls -FC");
 *
 */

public abstract class Rcmd {

	// Start running the given command.
	abstract public boolean Execute(String cmdline);
	abstract public boolean Execute(String[] cmdarray);

	// Return our current state.
	public synchronized int getState() {
		return state;
	}

	// Return true if the specified state is a terminal state
	// which won't change.
	public boolean isTerminal(int state) {
		// Out-of-range values count as not terminal rather than throwing.
		if (state < MIN_STATE || state > MAX_STATE) {
			return false;
		}

		// Once in one of these states, setError leaves the state and exception alone.
		if (state == EXITED_OK || state == EXITED_ERROR
				|| state == TIMED_OUT
				|| state == CONNECT_ERROR) {
			return true;
		}
		return false;
	}

	// Return an exception if one is available, null otherwise.
	public synchronized Exception getException() {
		return exception;
	}

	// Return true if an exit status is available.
	public synchronized boolean hasExitStatus() {
		return has_exit_status;
	}

	// Return the exit status of the command.  Only valid if
	// hasExitStatus() returns true.
	public synchronized int getExitStatus() {
		return exit_status;
	}

	// Return the hostname of the remote machine this is connected
	// to.
	public synchronized String getHostName() {
		return hostname;
	}

	// Report that our connection to the remote rsh/rexec server
	// is "live" and that it is probably safe to give the user
	// the ok to begin typing input.
	public void reportConnection() {
		// Don't transition to connected state if we are already
		// connected.
		if (getState() == CONNECTED) {
			return;
		}

		setState(CONNECTED);
	}

	// Return the InetAddress of the remote machine this is
	// connected to.
	public synchronized InetAddress getAddress() {
		return address;
	}

	// Return the remote user name of the remote server/shell.
	public synchronized String getRemoteUserName() {
		return remote_user_name;
	}

	// Return the command line.
	public synchronized String getCommandLine() {
		return command_line;
	}

	// ------------------------ Implementation -----------------------

	Rcmd(RcmdListener callback, InetAddress address)
	{
		// setAddress asks the address for its host name, which may block on a reverse lookup; a
		// null address throws.
		setCallback(callback);
		setAddress(address);
	}

	// -------------------------------
	// Routines for dealing with state.
	// -------------------------------
	synchronized void setState(int state) {
		// Only the range is checked; any state may follow any other.
		if (state < MIN_STATE || state > MAX_STATE)
			throw new IllegalArgumentException("State value invalid: " + state);

		this.state = state;
	}

	synchronized void processErrorLine(String line) {
		// The callback runs while this object's lock is held, and nothing happens when no callback
		// is set.
		if (callback == null)
			return;

		callback.processErrorLine(this, line);
	}

	synchronized void processOutputLine(String line) {
		if (callback == null)
			return;

		callback.processOutputLine(this, line);
	}

	synchronized void setException(Exception e) {
		exception = e;
	}

	synchronized void setExitStatus(int status) {
		exit_status = status;
		has_exit_status = true;
	}

	/**
	 * The first error wins. An error after CONNECTED means the command failed (EXITED_ERROR), and
	 * one before it means the connection failed (CONNECT_ERROR).
	 */
	void setError(Exception e) {
		int state;

		// Don't modify the state if it's already terminal.
		synchronized (this) {
			if (isTerminal(this.state))
				return;

			// Determine which type of error condition we've entered.
			if (this.state == CONNECTED)
				state = EXITED_ERROR;
			else
				state = CONNECT_ERROR;

			// Recorded under the same lock as the check, so a second error can't overwrite it.
			setException(e);
			setState(state);
		}
	}

	/**
	 * Server text must match exactly, including case and trailing period. Unmatched text gives
	 * null, so the caller can supply UnknownErrorException.
	 */
	protected synchronized RcmdException matchRcmdError(String msg)
	{
		RcmdException e = null;

		if (msg.equals("locuser too long"))
			e = new BadRemoteUserNameException(getRemoteUserName());
		else if (msg.equals("command too long"))
			e = new CommandTooLongException(getCommandLine());
		else if (msg.equals("Login incorrect."))
			e = new IncorrectLoginException(getRemoteUserName());
		else if (msg.equals("No remote directory."))
			e = new NoRemoteDirectoryException();
		else if (msg.equals("Permission denied."))
			e = new PermissionDeniedException();
		else if (msg.equals("Can't make pipe."))
			e = new CantMakePipeException();
		else if (msg.equals("Try again."))
			e = new CantForkException();
		return e;
	}


	protected void setAddress(InetAddress address)
	{
		this.address = address;
		hostname = address.getHostName();
	}

	protected void setCallback(RcmdListener callback)
	{
		this.callback = callback;
	}

	protected void setRemoteUserName(String name)
	{
		remote_user_name = name;
	}


	protected RcmdListener getCallback()
	{
		return callback;
	}

	protected void setCommandLine(String command_line)
	{
		this.command_line = command_line;
	}

	/**
	 * Only BindException moves to the next lower local port; other I/O errors propagate. If ports
	 * 1023 and 1022 are taken, port 1021 is used. Ports below 512 are never tried.
	 */
	static Socket getPrivilegedSocket(InetAddress remote_addr, int remote_port)
		throws UnknownHostException, IOException, NoPrivilegedPortsException
	{
		int local_port = 1023;
		Socket socket = null;
		InetAddress local_addr = null;

		local_addr = InetAddress.getLocalHost();

		// Try binding to successively smaller ports until we have
		// no more privileged ports to try -- then give up.
		do {
			try {
				socket = new Socket(remote_addr, remote_port, local_addr, local_port);
			} catch (BindException e) {
				if (--local_port < 512)
					break;
			}
		} while (socket == null);

		// Allow failure if we could not actually bind to any privileged
		// ports.
		if (socket == null && local_port < 512)
			throw new NoPrivilegedPortsException();

		return socket;
	}

	/**
	 * Port 0 searches 1023 down to 512. Any other port is tried once, and its BindException is
	 * rethrown.
	 */
	static ServerSocket getPrivilegedServerSocket(int port)
		throws IOException, BindException, NoPrivilegedPortsException
	{
		ServerSocket socket = null;
		int local_port;

		// Special-case to handle the "pick any port I want"
		// case.
		if (port == 0){
			local_port = 1023;
		} else {
			local_port = port;
		}

		// Try binding to successively smaller ports until we have
		// no more privileged ports to try -- then give up.
		do {
			try {
				socket = new ServerSocket(local_port);
			} catch (BindException e) {
				// Rethrow any bind exception if we were looking
				// for a specific port.
				if (port != 0) {
					throw e;
				}

				// Otherwise, try the next lower port.
				if (--local_port < 512)
					break;
			}
		} while (socket == null);

		// Allow failure if we could not actually bind to any privileged
		// ports.
		if (socket == null && local_port < 512)
			throw new NoPrivilegedPortsException();

		return socket;
	}

	/* ----------------------------- Members ---------------------------- */

	// The set of possible states that we can be in.
	public static final int MIN_STATE	= 1;
	/**
	 * MIN_STATE and MAX_STATE must stay equal to the first and last values, since setState and
	 * isTerminal range-check against them.
	 */
	public static final int INITIAL	= 1;
	public static final int FORKING	= 2;
	public static final int CONNECTING = 3;
	public static final int CONNECTED	= 4;
	public static final int TIMED_OUT	= 5;
	public static final int CONNECT_ERROR = 6;
	public static final int EXITED_OK	= 7;
	public static final int EXITED_ERROR = 8;
	public static final int MAX_STATE	= 8;

	private RcmdListener callback = null;
	private String remote_user_name;
	private InetAddress address;

	private int state = INITIAL;  // Our current state.
	private Exception exception = null; // and any exception in progress.

	private String hostname;
	private String command_line;

	private int exit_status;
	/**
	 * exit_status reads 0 until setExitStatus runs, so check this flag first.
	 */
	private boolean has_exit_status = false;
};
