/*
 * Routes each line the ListenThread base reads to Rcmd.processOutputLine and always returns true
 * from processLine.
 */
package rcmd;

import java.io.InputStream;

/**
 * Hands each line of the command's standard output to the Rcmd.
 */
class OutputListenThread extends ListenThread {
	public OutputListenThread(Rcmd shell, InputStream in) {
		super(shell, in);
	}

	protected boolean processLine(String line) {
		shell.processOutputLine(line);
		return true;
	}
};
