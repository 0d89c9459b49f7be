/*
 * Runs a small FTP server on loopback so the upload path can talk to a real socket. Construction
 * binds the control port and starts a daemon accept thread, and each client is served by session
 * on a separate daemon thread. Per-connection state (current directory, login flag and the passive
 * socket awaiting a transfer) lives in session's locals, and resolve keeps every path inside root.
 * Each reply is one CRLF line flushed immediately, and close only shuts the listening socket.
 */
package com.solrotra.nmr.ftpui;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A tiny FTP responder for the tests on 127.0.0.1:21 (the port 050 FTP4JManager always uses): one
 * user, passive mode, the commands the upload path sends; files live under root.
 */
class MiniFtpServer implements Closeable {
	private final Path root;
	private final String user;
	private final String pass;
	private final ServerSocket control = new ServerSocket();

	MiniFtpServer(Path root, String user, String pass) throws IOException {
		this.root = root;
		this.user = user;
		this.pass = pass;
		control.bind(new InetSocketAddress("127.0.0.1", 21));
		Thread t = new Thread(this::acceptLoop, "mini-ftp");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Loops on accept, giving each client a daemon thread, and ends when close() makes accept
	 * throw.
	 */
	private void acceptLoop() {
		try {
			while (true) {
				Socket s = control.accept();
				Thread t = new Thread(() -> session(s), "mini-ftp-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
		}
	}

	private void session(Socket s) {
		try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
			reply(out, "220 ready");
			String cwd = "/";
			String u = null;
			boolean logged = false;
			ServerSocket pasv = null;
			for (String line; (line = in.readLine()) != null;) {
				// Splits off the first word as the command and takes everything after the
				// following space as the argument; "CWD proj" gives CWD and "proj", and "NOOP"
				// alone gives an empty argument.
				String cmd = line.split(" ")[0].toUpperCase();
				String arg = line.length() > cmd.length() ? line.substring(cmd.length() + 1) : "";
				Path p = resolve(cwd, arg);
				if (cmd.equals("USER")) {
					u = arg;
					reply(out, "331 password");
				} else if (cmd.equals("PASS")) {
					// u holds the last USER name and is null until one arrives, which makes this
					// comparison false.
					logged = user.equals(u) && pass.equals(arg);
					reply(out, logged ? "230 logged in" : "530 Login incorrect");
				} else if (cmd.equals("QUIT")) {
					reply(out, "221 bye");
					return;
				} else if (!logged) {
					reply(out, "530 Not logged in");
				} else if (cmd.equals("TYPE") || cmd.equals("NOOP")) {
					reply(out, "200 ok");
				} else if (cmd.equals("PWD")) {
					reply(out, "257 \"" + cwd + "\"");
				} else if (cmd.equals("CWD") && Files.isDirectory(p)) {
					// Keeps cwd as a slash path relative to root, so root/proj gives "/proj" and
					// root gives "/".
					cwd = "/" + root.relativize(p).toString().replace('\\', '/');
					reply(out, "250 ok");
				} else if (cmd.equals("MKD") && Files.isDirectory(p.getParent()) && !Files.exists(p)) {
					Files.createDirectory(p);
					reply(out, "257 created");
				} else if (cmd.equals("PASV")) {
					pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					int port = pasv.getLocalPort();
					// Encodes the port as two bytes, e.g. 40000 gives 156,64 because 156*256+64 =
					// 40000.
					reply(out, "227 Entering Passive Mode (127,0,0,1," + (port >> 8) + "," + (port & 255) + ")");
				} else if (cmd.equals("STOR") || cmd.equals("NLST")) {
					// Consumes the socket opened by the latest PASV and closes it after this
					// transfer, so a new PASV must precede each STOR or NLST; STOR copies until
					// the client closes its side.
					try (ServerSocket ps = pasv; Socket data = ps.accept()) {
						reply(out, "150 data");
						if (cmd.equals("STOR")) {
							Files.copy(data.getInputStream(), p, StandardCopyOption.REPLACE_EXISTING);
						} else {
							OutputStream d = data.getOutputStream();
							try (Stream<Path> list = Files.list(resolve(cwd, ""))) {
								d.write(list.map(f -> f.getFileName() + "\r\n").collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8));
							}
						}
					}
					// Written once the data socket is closed.
					reply(out, "226 done");
				} else {
					reply(out, "550 refused");
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * An argument starting with "/" is taken from root, otherwise from cwd. The joined path loses
	 * its leading slashes and is normalized under root, and a path that climbs out, e.g. "../x" at
	 * "/", is replaced by root.
	 */
	private Path resolve(String cwd, String arg) {
		String abs = arg.startsWith("/") ? arg : cwd + "/" + arg;
		Path p = root.resolve(abs.replaceAll("^/+", "")).normalize();
		return p.startsWith(root) ? p : root;
	}

	private static void reply(Writer out, String line) throws IOException {
		out.write(line + "\r\n");
		out.flush();
	}

	@Override
	public void close() throws IOException {
		control.close();
	}
}
