package rcmd;

import java.net.InetAddress;

// RSH under Unix
public class RshUnix extends Rsh implements Runnable {
	// Construct an rsh object that will access the specified
	// Remote machine.  This form will also use the local
	// username for remote connections.
	public RshUnix(RcmdListener callback, InetAddress addr)
	{
		super(callback, addr);
	}

	public RshUnix(RcmdListener callback, InetAddress addr,
			String local_user_name,
			String remote_user_name)
	{
		super(callback, addr, local_user_name, remote_user_name);
	}

	public synchronized boolean Execute(String cmdline)
	{
		String[] argv;
		int argp;

		// Build up a command line to run rsh.
		//
		// Ultimately, we'll end up with something like:
		//	/bin/rsh <hostname> [-l userid] _cmdline_
		setCommandLine(cmdline);
		// SetupArgv sizes the array for exactly one command slot after the /bin/rsh header.
		argv = SetupArgv(1);
		// The index must equal the header length SetupArgv filled, or the slot lands on an
		// existing entry or past the end.
		argp = FirstCommandArg();

		// Add a single command-line argument.
		argv[argp++] = cmdline;

		return RunProcess(argv);
	}

	public synchronized boolean Execute(String[] cmdarray)
	{
		String[] argv;
		int argp;

		// Build up a command line to run rsh.
		//
		// Ultimately, we'll end up with something like:
		//	/bin/rsh <args> _cmdline_
		String command_line = "";
		// The recorded command line gets a leading space per element, but argv receives the
		// elements unchanged.
		for (int i = 0; i < cmdarray.length; i++)
			command_line += " " + cmdarray[i];
		setCommandLine(command_line);

		argv = SetupArgv(cmdarray.length);
		argp = FirstCommandArg();

		// Add each command-line argument.
		for (int i = 0; i < cmdarray.length; i++)
			argv[argp + i] = cmdarray[i];

		return RunProcess(argv);
	}


	// Perform setup work on "Execute()"
	private synchronized boolean RunProcess(String[] argv)
	{
		// Make sure we're not being called twice.
		if (getState() != INITIAL)
			return false;

		// FORKING is set before the process wrapper is built, so a second call is refused from
		// here on.
		setState(FORKING);

		rcmd = new ProcessRcmd(this, argv);
		// The monitor thread is not marked daemon here, so it takes the daemon status of the
		// calling thread.
		monitor_thread = new Thread(this);
		monitor_thread.start();

		return true;
	}

	// Figure out where the first command argument is within the set of
	// arguments we pass to the process.  This depends on
	// whether we're specifying a remote user name.
	private int FirstCommandArg()
	{
		// "/bin/rsh host -l user cmd" puts the command at index 4; without -l, "/bin/rsh host cmd"
		// puts it at index 2.
		if (getRemoteUserName() != null)
			return 4;
		else
			return 2;
	}

	// Set up the process arguments, placing the command line parameters
	// in the place indicated by "FirstCommandArg()".
	private String[] SetupArgv(int argc)
	{
		// Two header entries plus the command slots, plus two for -l. Three arguments with a
		// remote user give 7.
		int arg_count = 2 + argc;
		if (getRemoteUserName() != null)
			arg_count += 2;
		String[] argv = new String[arg_count];
		int argp = 0;

		// Run the rsh app.
		argv[argp++] = "/bin/rsh";

		// The next argument is always the hostname, whether a DNS
		// name or numeric IP address.
		argv[argp++] = getHostName();

		// If we're using an alternate username, add the
		// "-l <name>" argument.
		if (getRemoteUserName() != null) {
			argv[argp++] = "-l";
			argv[argp++] = getRemoteUserName();
		}

		return argv;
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

	/* -------------------------------- Members -------------------------------- */

	private Thread monitor_thread = null;
	private ProcessRcmd rcmd;
};
