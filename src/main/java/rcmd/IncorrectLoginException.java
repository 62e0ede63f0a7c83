/*
 * Login-failure exception that Rcmd.matchRcmdError builds with the remote user name; getUserName
 * returns null after the no-argument constructor.
 */
package rcmd;

public class IncorrectLoginException extends RcmdException {
	public IncorrectLoginException()
	{
		super("Login incorrect");
	}

	public IncorrectLoginException(String username)
	{
		super("Login incorrect: " + username);
		this.username = username;
	}

	public String getUserName()
	{
		return username;
	}
	private String username = null;
}
