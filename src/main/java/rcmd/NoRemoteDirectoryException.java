/*
 * Returned by matchRcmdError for the server text "No remote directory.", with a fixed message.
 */
package rcmd;

/**
 * The server could not change to the remote user's home directory.
 */
public class NoRemoteDirectoryException extends RcmdException {
	public NoRemoteDirectoryException()
	{
		super("No remote directory");
	}
}
