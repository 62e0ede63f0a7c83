/*
 * Built by Rcmd.matchRcmdError for the server text "command too long", keeping the rejected
 * command line.
 */
package rcmd;

public class CommandTooLongException extends RcmdException {
	public CommandTooLongException(String cmdline)
	{
		super("Command too long: " + cmdline);
		this.cmdline = cmdline;
	}

	public String getCommandLine()
	{
		return cmdline;
	}

	private String cmdline;
}
