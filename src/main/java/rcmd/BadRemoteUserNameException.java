package rcmd;

/**
 * Carries the remote user name rejected as too long, e.g. for the server text "locuser too long".
 */
public class BadRemoteUserNameException extends RcmdException {
	public BadRemoteUserNameException(String username)
	{
		super("Remote user name too long: " + username);
		this.username = username;
	}

	public String getUserName()
	{
		return username;
	}

	private String username;
}
