/*
 * Routes each line the ListenThread base reads to Rcmd.processErrorLine and always returns true.
 */
package rcmd;

import java.io.InputStream;

/**
 * Hands each line of the command's standard error to the Rcmd.
 */
class ErrorListenThread extends ListenThread {
	public ErrorListenThread(Rcmd shell, InputStream in) {
		super(shell, in);
	}

	protected boolean processLine(String line) {
		shell.processErrorLine(line);
		return true;
	}
};
