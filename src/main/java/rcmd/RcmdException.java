/*
 * Holds only a message, and its subclasses pass fixed texts with no cause.
 */
package rcmd;

/**
 * The base of every error that rcmd reports through getException.
 */
public class RcmdException extends Exception {
	public RcmdException(String message)
	{
		super(message);
	}
}
