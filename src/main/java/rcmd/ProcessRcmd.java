/*
 * Runs a local client program and feeds its two streams and its exit status into an Rcmd. The
 * constructor starts the process, reports the connection and creates one reader per stream, or
 * reports a start failure through setError. waitForThreads then drains both readers before it
 * collects the status.
 */
package rcmd;

import java.io.IOException;

/**
 * One remote command run through a local client program: its stdout and stderr lines go to the
 * caller, and its exit status becomes the caller's.
 */
class ProcessRcmd {

	public ProcessRcmd(Rcmd caller, String[] argv)
	{
		this.caller = caller;

		try {
			process = Runtime.getRuntime().exec(argv);
		} catch (IOException e) {
			// On failure process stays null, so waitForThreads later returns without touching the
			// thread fields, which are still null.
			caller.setError(e);
			return;
		}

		caller.reportConnection();
		stdout_thread = new OutputListenThread(caller, process.getInputStream());
		stderr_thread = new ErrorListenThread(caller, process.getErrorStream());
	}

	/**
	 * A non-zero exit status is recorded as ErrorExitStatusException. The process is cleared after
	 * waiting, so a repeat call returns at once.
	 */
	public synchronized void waitForThreads() throws InterruptedException {
		if (process == null)
			return;

		// Joining both readers first means every output and error line has reached the caller
		// before the exit status is set.
		stdout_thread.join();
		stderr_thread.join();
		int status = process.waitFor();
		process = null;

		caller.setExitStatus(status);
		if (status != 0)
			caller.setError(new ErrorExitStatusException(status));
	}

	/* ---------------------------------- Members -------------------------------- */
	private Process process = null;
	private ListenThread stdout_thread = null;
	private ListenThread stderr_thread = null;

	private Rcmd caller;
}
