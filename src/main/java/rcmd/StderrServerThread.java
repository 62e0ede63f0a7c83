/*
 * Daemon thread, started by its constructor, that accepts a single connection on the given server
 * socket and passes its input stream to an ErrorListenThread. It then joins that listener before
 * closing the accepted socket, so stderr lines are fully processed first. Accept and close
 * failures go to Rcmd.setError, and a null server socket ends the thread immediately.
 */
package rcmd;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class StderrServerThread extends Thread {
    public StderrServerThread(Rcmd shell, ServerSocket server_socket) {
	this.shell = shell;
	this.server_socket = server_socket;

	setDaemon(true);
	start();
    }

    public void run() {
	Socket socket = null;

	if (server_socket == null)
	    return;

	try {
	    socket = server_socket.accept();
	    stderr_listen_thread = new ErrorListenThread(shell, socket.getInputStream());
	} catch (IOException e) {
	    shell.setError(e);
	} finally {
	    try {
		if (stderr_listen_thread != null) {
		    stderr_listen_thread.join();
		    stderr_listen_thread = null;
		}
		if (socket != null) {
		    socket.close();
		    socket = null;
		}
	    } catch (IOException e) {
		shell.setError(e);
	    } catch (InterruptedException e) {
	    }
	}
    }

    /* ------------------------------- Members ------------------------ */
    private ServerSocket server_socket;
    private ListenThread stderr_listen_thread = null;
    private Rcmd shell;
};
