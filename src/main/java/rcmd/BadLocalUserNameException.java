/*
 * Exception for a local user name rejected as too long, keeping that name for getUserName.
 */
package rcmd;

public class BadLocalUserNameException extends RcmdException {
	public BadLocalUserNameException(String username)
	{
		super("Local user name too long: " + username);
		this.username = username;
	}

	public String getUserName()
	{
		return username;
	}

	private String username;
}
