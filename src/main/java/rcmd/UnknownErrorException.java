/*
 * Wraps a server error text that matchRcmdError could not map, keeping the raw text.
 */
package rcmd;

public class UnknownErrorException extends RcmdException {
	public UnknownErrorException(String error)
	{
		super("Unknown rcmd error: " + error);
		this.error = error;
	}

	public String getError()
	{
		return error;
	}

	private String error;
}
