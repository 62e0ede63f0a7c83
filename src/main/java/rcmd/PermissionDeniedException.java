/*
 * Returned by matchRcmdError only for the exact server text "Permission denied.", period included.
 */
package rcmd;

/**
 * The server refused the remote user for this host and local user.
 */
public class PermissionDeniedException extends RcmdException {
	public PermissionDeniedException()
	{
		super("Permission denied");
	}
}
