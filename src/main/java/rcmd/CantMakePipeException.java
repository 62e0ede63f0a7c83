/*
 * Returned by matchRcmdError for the server text "Can't make pipe.", with a fixed message.
 */
package rcmd;

/**
 * The server could not make the pipe for the command's standard error.
 */
public class CantMakePipeException extends RcmdException {
	public CantMakePipeException()
	{
		super("Can't make pipe");
	}
}
