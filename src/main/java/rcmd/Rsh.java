/*
 * Keeps the two user names rsh sends and turns in.rshd's error texts into exceptions. It tries the
 * rsh-only text first, then the messages that every Rcmd shares.
 */
package rcmd;

import java.net.InetAddress;

/**
 * The base of the rsh classes: a local and a remote user name, and in.rshd's error texts.
 */
public abstract class Rsh extends Rcmd {
	// Use the local account name on both sides.
	public Rsh(RcmdListener callback, InetAddress addr)
	{
		// Both names come from the JVM's user.name property.
		this(callback, addr, System.getProperty("user.name"),
			System.getProperty("user.name"));
	}

	public Rsh(RcmdListener callback, InetAddress addr,
			String local_user_name,
			String remote_user_name)
	{
		super(callback, addr);
		this.local_user_name = local_user_name;
		setRemoteUserName(remote_user_name);
	}

	public synchronized String getLocalUserName()
	{
		return local_user_name;
	}

	/**
	 * Returns null when no text matches exactly, so "Permission denied" without its period gives
	 * null, as the test checks.
	 */
	protected synchronized RcmdException matchRcmdError(String msg)
	{
		RcmdException e = null;

		// in.rshd calls the client's account "remuser".
		if (msg.equals("remuser too long"))
			e = new BadLocalUserNameException(getLocalUserName());

		// Fall back to the messages shared by all Rcmd types.
		if (e == null)
			e = super.matchRcmdError(msg);

		return e;
	}

	/* -------------------------------- Members -------------------------------- */

	private String local_user_name;
};
