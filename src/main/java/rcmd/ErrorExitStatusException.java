/*
 * Exception recording a child process's error exit status, which getExitStatus returns.
 */
package rcmd;

public class ErrorExitStatusException extends RcmdException {
	public ErrorExitStatusException(int status)
	{
		super("Child process exited with error status " + status);
		this.status = status;
	}

	public int getExitStatus()
	{
		return status;
	}

	private int status;
}
