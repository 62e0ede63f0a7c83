package rcmd;

import java.net.InetAddress;

// RSH under Win95
public class RshWin95 extends Rsh implements Runnable {
	// Construct an rsh object that will access the specified
	// Remote machine.  This form will also use the local
	// username for remote connections.
	public RshWin95(RcmdListener callback, InetAddress addr)
	{
		super(callback, addr);
	}

	public RshWin95(RcmdListener callback, InetAddress addr,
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
		//	winrsh32 -h <hostname> [-l userid] -i -q _cmdline_
		setCommandLine(cmdline);
		argv = SetupArgv(1);
		argp = FirstCommandArg();

		// Add a single command-line argument.  It is wrapped in
		// quotes in case it consists of multiple words.
		argv[argp++] = "\"" + cmdline + "\"";

		return RunProcess(argv);
	}


	public synchronized boolean Execute(String[] cmdarray)
	{
		String[] argv;
		int argp;

		// Build up a command line to run rsh.
		//
		// Ultimately, we'll end up with something like:
		//	winrsh32 <args> _cmdline_

		// Convert the command array into a quoted string to record
		// as the command line.
		String command_line = "";
		for (int i = 0; i < cmdarray.length; i++)
			command_line += " " + cmdarray[i];
		// The recorded line is quoted with a leading space, {"ls", "-FC"} giving "\" ls -FC\"",
		// while argv gets the elements unquoted.
		command_line = "\"" + command_line + "\"";
		setCommandLine(command_line);

		// SetupArgv leaves one slot per element after the winrsh32 header.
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
		//	winrsh32 -h <hostname> [-l userid] -i -q _cmdline_

		if (getRemoteUserName() != null)
			return 7;
		else
			return 5;
	}

	// Set up the process arguments, placing the command line parameters
	// in the place indicated by "FirstCommandArg()".
	private String[] SetupArgv(int argc)
	{
		// Five header entries plus the command slots, plus two for -l. One command with a user
		// gives 8.
		int arg_count = 5 + argc;
		if (getRemoteUserName() != null)
			arg_count += 2;
		String[] argv = new String[arg_count];
		int argp = 0;

		// Run the winrsh32 app.
		argv[argp++] = "winrsh32";

		// Add the "-h host" argument.
		argv[argp++] = "-h";
		argv[argp++] = getHostName();

		// If we're using an alternate username, add the
		// "-l <name>" argument.
		if (getRemoteUserName() != null) {
			argv[argp++] = "-l";
			argv[argp++] = getRemoteUserName();
		}

		// Add the "-i" and "-q" flags.
		argv[argp++] = "-i";
		argv[argp++] = "-q";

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
