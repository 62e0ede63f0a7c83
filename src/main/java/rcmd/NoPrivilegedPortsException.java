/*
 * Carries a fixed message only, with no port number or cause.
 */
package rcmd;

/**
 * Every local port from 1023 down to 512 was taken.
 */
public class NoPrivilegedPortsException extends RcmdException {
	public NoPrivilegedPortsException()
	{
		super("No privileged ports available");
	}
}
