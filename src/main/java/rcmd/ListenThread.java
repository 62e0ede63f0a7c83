/*
 * Daemon thread, started by its own constructor, that reads an input stream line by line and hands
 * each line to processLine until that returns false or the stream ends. After an early stop it
 * drains the rest, then closes the stream; read and close failures go to Rcmd.setError.
 */
package rcmd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class ListenThread extends Thread {

	public ListenThread(Rcmd shell, InputStream in) {
		this.shell = shell;
		this.in = new DataInputStream(new BufferedInputStream(in));
		setDaemon(true);
		setName("rcmd.ListenThread");
		start();
	}

	public void run() {
		String line;

		try {
			while ((line = in.readLine()) != null)
				if (!processLine(line))
					break;

			// Paranoia: if we exited early, slurp out any remaining data
			// so that our output pipe closes cleanly.
			if (line != null) {
				while ((line = in.readLine()) != null)
					;
			}
		} catch (IOException e) {
			shell.setError(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				shell.setError(e);
			}
		}
	}

	/**
	 * Hook for subclasses: this base version accepts every line, so reading continues to end of
	 * stream.
	 */
	protected boolean processLine(String line) {
		return true;
	}

	protected Rcmd shell;
	protected DataInputStream in;
};
