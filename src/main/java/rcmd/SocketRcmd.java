package rcmd;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * One remote command: a connected socket for stdin and stdout, and a listening socket for the
 * stderr back-connection. Request bytes queue in bs until transmit.
 */
class SocketRcmd {

	public SocketRcmd(Rcmd caller, InetAddress address,
		int remote_port,
		boolean privileged)
		throws IOException, BindException,
			UnknownHostException, NoPrivilegedPortsException
	{
		bs = new ASCIIByteArrayOutputStream();
		this.caller = caller;
		this.address = address;
	
		// The state becomes CONNECTING before connecting, so a failure here is recorded by
		// setError as CONNECT_ERROR.
		caller.setState(Rcmd.CONNECTING);
		if (!privileged) {
			socket = new Socket(address, remote_port);
		} else {
			socket = Rcmd.getPrivilegedSocket(address, remote_port);
		}

		stdin = socket.getOutputStream();
		stdout = socket.getInputStream();

		try {
			if (!privileged) {
				// Port 0 lets the system choose; the privileged path searches 1023 down to 512
				// instead.
				stderr_socket = new ServerSocket(0);
			} else {
				stderr_socket = Rcmd.getPrivilegedServerSocket(0);
			}
		} catch (IOException | NoPrivilegedPortsException e) {
			// Without a stderr port the connected socket is of no use.
			socket.close();
			throw e;
		}
		// The stderr thread is already accepting before its port number is queued below.
		stderr_server = new StderrServerThread(caller, stderr_socket);
	
		// First the standard error port number.  This is always sent as a
		// 0-terminated string describing the number of the socket on which
		// we're prepared to accept stderr connections.
		writeString(Integer.toString(stderr_socket.getLocalPort()));
	}

	/**
	 * Only buffers the string; nothing reaches the server until transmit.
	 */
	public void writeString(String s) {
		bs.writeString(s);
	
		// Tack on a null at the end - this is the convention used
		// to mark the end of a string.
		bs.write(0);
	}

	/**
	 * True only when the server answers with a 0 byte. Every failure is recorded through setError
	 * and gives false.
	 */
	public boolean transmit() {
		int status = 0;

		// Shoot off what we've accumulated so far.
		try {
			bs.writeTo(stdin);
		} catch (IOException e) {
			caller.setError(e);
			return false;
		}

		// Try to read a status back.  A 0 indicates all's well, anything else is
		// an error, and the "something else" needs to be converted into a
		// language-independent error description.
		try {
			// End of stream reads as -1, which is nonzero; readString then throws EOFException,
			// recorded as the error.
			status = stdout.read();
		} catch (IOException e) {
			caller.setError(e);
			return false;
		}

		// If that's all she wrote, then just leave.
		if (status == 0) {
			// Output reading starts only after the server accepts the request.
			stdout_thread = new OutputListenThread(caller, stdout);
			caller.setState(Rcmd.CONNECTED);
			return true;
		}

		// Otherwise, report the remote error string.
		String error = null;
		RcmdException e;

		try {
			error = readString(stdout);
		} catch (IOException e2) {
			caller.setError(e2);
			return false;
		}
		// Matching goes through the caller so subclass texts, such as Rexec's, apply.
		e = caller.matchRcmdError(error);
		if (e == null)
			e = new UnknownErrorException(error);

		caller.setError(e);
		return false;
	}

	/**
	 * Fields are cleared after joining, so a repeat call returns at once. Both sockets are closed
	 * at the end.
	 */
	public synchronized void waitForThreads() throws InterruptedException {
		if (stdout_thread != null) {
			stdout_thread.join();
			stdout_thread = null;
		}

		if (stderr_server != null) {
			stderr_server.join();
			stderr_server = null;
		}

		try {
			socket.close();
			stderr_socket.close();
		} catch (IOException e) {
			caller.setError(e);
		}
	}

	/* ------------------------------ Implementation ----------------------------- */

	// Helper routine to read a string from the stream.  Reads until
	// some data has arrived that doesn't end in a null, then strips
	// any trailing nulls and newlines.  Throws EOFException if the
	// stream ends first.
	protected String readString(InputStream in) throws IOException {
		// At most 1024 bytes are kept. The loop goes on while nothing has arrived or the data so
		// far ends in a null.
		byte[] read_buf = new byte[1024];
		int read_len = read_buf.length;
		int offset = 0;
		int data_len = 0;

		do  {
			int len = in.read(read_buf, offset, read_len);
			if (len > 0) {
				data_len += len;
				offset += len;
				read_len -= len;
			}
			else if (len < 0)
				throw new EOFException();
		} while (data_len == 0 || read_buf[data_len - 1] == 0);

		// Strip trailing nulls and newlines.
		while (data_len != 0 && read_buf[data_len - 1] == 0)
			data_len--;

		// Nulls are stripped before newlines, so "Login incorrect.\n\0" becomes "Login
		// incorrect.".
		while (data_len != 0 && read_buf[data_len - 1] == '\n')
			data_len--;

		// This constructor uses 0 as the high byte, so each byte becomes the char of the same
		// value, 0 to 255.
		return new String(read_buf, 0, 0, data_len);
	}

	/* ---------------------------------- Members -------------------------------- */
	private ASCIIByteArrayOutputStream bs;
	private Socket socket = null;

	private ServerSocket stderr_socket = null;

	private OutputStream stdin = null;
	private InputStream stdout = null;
	private OutputListenThread stdout_thread = null;

	private StderrServerThread stderr_server = null;

	private Rcmd caller;
	private InetAddress address;
}
