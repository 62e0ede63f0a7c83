/*
 * Returned by matchRcmdError for the server text "Try again.", with a fixed message.
 */
package rcmd;

/**
 * The server could not fork the command and asked to try again.
 */
public class CantForkException extends RcmdException {
	public CantForkException()
	{
		super("Can't fork");
	}
}
