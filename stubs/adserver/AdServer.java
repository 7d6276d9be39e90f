/*
 * Each proxied request is answered from data/HOST/PATH, with index standing for the bare root, and
 * is appended in arrival order to requests, which tests search by path suffix. One daemon thread
 * accepts connections and gives each one its own daemon thread. Each connection carries a single
 * request, because every answer says Connection: close. For CONNECT the server replies 200, wraps
 * the same socket in TLS on the server side and reads the request inside it, taking the host from
 * the CONNECT line. The body is read by Content-Length alone, and a plain request's host comes
 * from an absolute URL if there is one, otherwise from the Host header.
 */
package adserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * STAND-IN for the ad network's servers (ads.example, cpa.adnetwork.example, cpa.offers.example,
 * cpc.adnetwork.example, cpc.adserver.example, cpa.campaign-tracker.example, cpa.alvirix.vn and
 * the image, APK and tracking URLs their answers name). It is not the real service: it answers GET
 * and POST on any host and path with the file data/HOST/PATH of its data folder (404 without one)
 * and records every request. The SDK reaches it through the JVM's proxy settings; https comes
 * through CONNECT and is answered over TLS with a keytool-made certificate from a JKS keystore.
 *
 * Run: java stubs/adserver/AdServer.java DATA_FOLDER PORT [KEYSTORE]
 */
public class AdServer implements AutoCloseable {

	/** One request as the SDK sent it. */
	public static class Request {
		public final String method, host, path, query, body;

		Request(String method, String host, String path, String query, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query == null ? "" : "?" + query)
					+ (body.isEmpty() ? "" : " [" + body + "]");
		}
	}

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final File data;
	private final ServerSocket server;
	private final SSLContext tls;

	public AdServer(File data, int port, String keystore) throws Exception {
		this.data = data;
		this.tls = keystore == null ? null : tls(keystore);
		server = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "ad-server");
		t.setDaemon(true);
		t.start();
	}

	private static SSLContext tls(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Points this JVM's http and https proxies at the server. */
	public AdServer useAsProxy() {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(getPort()));
		}
		return this;
	}

	/** The recorded requests whose path ends with the suffix. */
	public List<Request> requests(String pathSuffix) {
		List<Request> found = new java.util.ArrayList<Request>();
		for (Request r : requests) {
			if (r.path.endsWith(pathSuffix))
				found.add(r);
		}
		return found;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> handle(s), "ad-server-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] head = readHead(in);
			if (head == null)
				return;
			String[] line = head[0].split(" ");
			if ("CONNECT".equals(line[0])) {
				String host = line[1].split(":")[0];
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
				ssl.setUseClientMode(false);
				try (SSLSocket secure = ssl) {
					String[] inner = readHead(secure.getInputStream());
					if (inner != null)
						answer(inner, host, secure.getInputStream(), secure.getOutputStream());
				}
			} else {
				answer(head, null, in, s.getOutputStream());
			}
		} catch (Exception e) {
			// a client that goes away mid-request ends only its own connection
		}
	}

	/** The request line and headers, one per entry, or null at end of stream. */
	private static String[] readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c, last = -1;
		while ((c = in.read()) >= 0) {
			if (c == '\n' && last == '\n')
				break;
			if (c != '\r') {
				sb.append((char) c);
				last = c;
			}
		}
		return sb.length() == 0 ? null : sb.toString().split("\n");
	}

	private void answer(String[] head, String host, InputStream in, OutputStream out) throws IOException {
		String[] line = head[0].split(" ");
		String target = line[1];
		int length = 0;
		for (String h : head) {
			String lower = h.toLowerCase();
			if (lower.startsWith("host:") && host == null)
				host = h.substring(5).trim().split(":")[0];
			if (lower.startsWith("content-length:"))
				length = Integer.parseInt(h.substring(15).trim());
		}
		if (target.startsWith("http://") || target.startsWith("https://")) {
			target = target.substring(target.indexOf("//") + 2);
			int slash = target.indexOf('/');
			host = (slash < 0 ? target : target.substring(0, slash)).split(":")[0];
			target = slash < 0 ? "/" : target.substring(slash);
		}
		byte[] body = new byte[length];
		for (int read = 0; read < length;) {
			int n = in.read(body, read, length - read);
			if (n < 0)
				break;
			read += n;
		}
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		requests.add(new Request(line[0], host, path, q < 0 ? null : target.substring(q + 1),
				new String(body, "UTF-8")));

		File file = new File(new File(data, host), path.equals("/") ? "index" : path);
		byte[] content = null;
		if (file.isFile())
			content = Files.readAllBytes(file.toPath());
		String status = content == null ? "404 Not Found" : "200 OK";
		if (content == null)
			content = "not found".getBytes("UTF-8");
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		response.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + content.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		response.write(content);
		out.write(response.toByteArray());
		out.flush();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		AdServer server = new AdServer(new File(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? args[2] : null);
		System.out.println("Ad server stand-in on 127.0.0.1:" + server.getPort() + " serving " + args[0]);
		Thread.currentThread().join();
	}
}
