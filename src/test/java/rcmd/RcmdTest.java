/*
 * Integration tests that run each Rcmd type against real local servers, plus two offline checks. A
 * Recorder collects the lines and events the library reports, and each test blocks on its latch
 * until commandCompleted before it asserts on state, exception and output. openSockets takes a
 * before-and-after count of descriptors to show that a refused connection leaves no sockets open.
 */
package rcmd;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

// Runs against the servers that scripts/local-servers.sh starts on this machine, as root.
class RcmdTest {
	/**
	 * The tests expect this account to exist on the local servers with this password, and they
	 * expect id -un to print this name.
	 */
	static final String ACCOUNT = "rcmdtest";
	static final String PASSWORD = "rcmdtest";
	static final InetAddress LOCALHOST = InetAddress.getLoopbackAddress();

	// Records what the library hands to its listener.
	static class Recorder implements RcmdListener {
		final List<String> output = new ArrayList<>();
		final List<String> errors = new ArrayList<>();
		boolean accepted = false;
		/**
		 * A single count, so await returns once commandCompleted fires, and the countDown/await
		 * pair makes the earlier list writes visible to the test thread.
		 */
		final CountDownLatch completed = new CountDownLatch(1);

		public synchronized void processOutputLine(Rcmd rcmd, String line) { output.add(line); }
		public synchronized void processErrorLine(Rcmd rcmd, String line) { errors.add(line); }
		public synchronized void rcmdCompleted(Rcmd rcmd) { accepted = true; }
		public void commandCompleted(Rcmd rcmd) { completed.countDown(); }

		void await() throws InterruptedException
		{
			// The 30-second bound turns a hang into a test failure.
			assertTrue(completed.await(30, TimeUnit.SECONDS), "commandCompleted not called");
		}
	}

	// Counts the sockets this process holds open.
	static long openSockets() throws IOException
	{
		// Each entry under /proc/self/fd is a symlink, and sockets read as "socket:[…]". An entry
		// that closes during the listing throws and is counted as no socket.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith("socket:");
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	void rshNTDeliversOutputAndErrorLines() throws Exception
	{
		Recorder r = new Recorder();
		RshNT rsh = new RshNT(r, LOCALHOST, "root", ACCOUNT);
		// Two stdout lines and one stderr line, which must arrive in order and on separate
		// listener calls.
		assertTrue(rsh.Execute("id -un; echo two; echo oops >&2"));
		r.await();
		assertEquals(List.of(ACCOUNT, "two"), r.output);
		assertEquals(List.of("oops"), r.errors);
		assertTrue(r.accepted);
		assertEquals(Rcmd.EXITED_OK, rsh.getState());
		assertNull(rsh.getException());
		// A second Execute on the same object is expected to return false.
		assertFalse(rsh.Execute("true"));
	}

	@Test
	void rshNTRefusedUser() throws Exception
	{
		long sockets = openSockets();
		Recorder r = new Recorder();
		// The servers are expected to refuse the daemon account, and the refusal counts as
		// CONNECT_ERROR, not as an exit status.
		RshNT rsh = new RshNT(r, LOCALHOST, "root", "daemon");
		rsh.Execute("id");
		r.await();
		assertFalse(r.accepted);
		assertEquals(Rcmd.CONNECT_ERROR, rsh.getState());
		assertInstanceOf(PermissionDeniedException.class, rsh.getException());
		// Both the command socket and the stderr listener are released.
		assertEquals(sockets, openSockets());
	}

	@Test
	void rshNTUsesLocalAccountOnBothSides() throws Exception
	{
		Recorder r = new Recorder();
		// The two-argument constructor must fall back to the local account on both sides, so id
		// -un prints user.name.
		new RshNT(r, LOCALHOST).Execute(new String[] { "id", "-un" });
		r.await();
		assertEquals(List.of(System.getProperty("user.name")), r.output);
	}

	@Test
	void rexecWithPassword() throws Exception
	{
		Recorder r = new Recorder();
		Rexec rexec = new Rexec(r, LOCALHOST, ACCOUNT, PASSWORD);
		rexec.Execute(new String[] { "id", "-un" });
		r.await();
		assertEquals(List.of(ACCOUNT), r.output);
		assertEquals(Rcmd.EXITED_OK, rexec.getState());

		r = new Recorder();
		// A wrong password must end in CONNECT_ERROR, but the test does not pin the exception
		// type.
		rexec = new Rexec(r, LOCALHOST, ACCOUNT, "wrong");
		rexec.Execute("id");
		r.await();
		assertEquals(Rcmd.CONNECT_ERROR, rexec.getState());
		assertNotNull(rexec.getException());
	}

	@Test
	void rshUnixRunsRshClient() throws Exception
	{
		Recorder r = new Recorder();
		RshUnix rsh = new RshUnix(r, LOCALHOST, "root", ACCOUNT);
		rsh.Execute("id -un");
		r.await();
		assertEquals(List.of(ACCOUNT), r.output);
		assertEquals(Rcmd.EXITED_OK, rsh.getState());
		assertEquals(0, rsh.getExitStatus());

		r = new Recorder();
		rsh = new RshUnix(r, LOCALHOST, "root", "daemon");
		rsh.Execute("id");
		r.await();
		// Unlike RshNT, a refused user here gives EXITED_ERROR with exit status 1, and the
		// server's text arrives as an ordinary stderr line.
		assertEquals(Rcmd.EXITED_ERROR, rsh.getState());
		assertInstanceOf(ErrorExitStatusException.class, rsh.getException());
		assertTrue(rsh.hasExitStatus());
		assertEquals(1, rsh.getExitStatus());
		assertTrue(r.errors.contains("Permission denied."), r.errors.toString());
	}

	@Test
	void rshWin95RunsWinrsh32() throws Exception
	{
		Recorder r = new Recorder();
		RshWin95 rsh = new RshWin95(r, LOCALHOST, "root", ACCOUNT);
		rsh.Execute("echo several  words");
		r.await();
		// The double space collapses to one, and the array form below is expected to come out
		// joined by single spaces as "a b".
		assertEquals(List.of("several words"), r.output);
		assertEquals(Rcmd.EXITED_OK, rsh.getState());

		r = new Recorder();
		new RshWin95(r, LOCALHOST, "root", ACCOUNT).Execute(new String[] { "echo", "a", "b" });
		r.await();
		assertEquals(List.of("a b"), r.output);
	}

	@Test
	void serverTextsBecomeExceptions()
	{
		// Only matchRcmdError is called, so no listener is needed.
		Rsh rsh = new RshNT(null, LOCALHOST, "me", "you");
		Rexec rexec = new Rexec(null, LOCALHOST, "user", "pw");

		assertEquals("me", ((BadLocalUserNameException) rsh.matchRcmdError("remuser too long")).getUserName());
		assertEquals("you", ((BadRemoteUserNameException) rsh.matchRcmdError("locuser too long")).getUserName());
		assertEquals("user", ((BadRemoteUserNameException) rexec.matchRcmdError("username too long")).getUserName());
		assertInstanceOf(CommandTooLongException.class, rexec.matchRcmdError("command too long"));
		assertInstanceOf(IncorrectLoginException.class, rexec.matchRcmdError("Login incorrect."));
		assertInstanceOf(NoRemoteDirectoryException.class, rexec.matchRcmdError("No remote directory."));
		assertInstanceOf(PermissionDeniedException.class, rsh.matchRcmdError("Permission denied."));
		assertInstanceOf(CantMakePipeException.class, rsh.matchRcmdError("Can't make pipe."));
		assertInstanceOf(CantForkException.class, rsh.matchRcmdError("Try again."));
		// Matching depends on the type and the exact text: rexec does not know the rsh text, and
		// rsh does not know the rexec one.
		assertNull(rexec.matchRcmdError("remuser too long"));
		assertNull(rsh.matchRcmdError("username too long"));
		assertNull(rsh.matchRcmdError("Permission denied"));
	}

	@Test
	void privilegedServerSocketPorts() throws Exception
	{
		// With port 0 a free port is chosen. Asking again for that taken port must throw
		// BindException, and a second free choice must land below the first.
		try (ServerSocket taken = Rcmd.getPrivilegedServerSocket(0)) {
			assertThrows(BindException.class, () -> Rcmd.getPrivilegedServerSocket(taken.getLocalPort()));
			try (ServerSocket next = Rcmd.getPrivilegedServerSocket(0)) {
				assertTrue(next.getLocalPort() < taken.getLocalPort());
			}
		}
	}
}
