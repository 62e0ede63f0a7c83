package rcmd;

/**
 * Implemented by the library's caller and handed to every Rcmd constructor.
 */
public interface RcmdListener {
	// One line of the command's standard output.
	public void processOutputLine(Rcmd rcmd, String line);

	// One line of the command's standard error.
	public void processErrorLine(Rcmd rcmd, String line);

	// The server accepted the request.
	public void rcmdCompleted(Rcmd rcmd);

	// The command ended, well or badly.
	public void commandCompleted(Rcmd rcmd);
}
