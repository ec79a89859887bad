package com.cyvaza.readingshare.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The replacement of the app's backend: a small HTTP server on the port R.string.url names
 * (http://localhost:18080/readingshare/). It answers the endpoints the app calls, by the name after /readingshare/,
 * from the params sent and the in-memory state in Data, and serves the files its data names (www/ beside this class),
 * uploaded files, the member QR and bar codes (qrCode/ID.png, barCode/ID.png) and the review page behind url_share.
 * Tests start it in-process with start(); main runs it on its own.
 */
public class ReplacementServer {

	public static final int PORT = 18080;
	public static final String CONTEXT = "/readingshare/";
	public static final String BASE = "http://localhost:" + PORT + CONTEXT;
	static final String RUNNING = "readingshare.server.running";

	/** The endpoints by name; each area's class adds its own in register. */
	static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	static {
		Accounts.register(endpoints);
		BookShelf.register(endpoints);
		BookDetails.register(endpoints);
		Follows.register(endpoints);
		Members.register(endpoints);
		Stores.register(endpoints);
		Messages.register(endpoints);
	}

	/**
	 * Starts the server once per JVM, on daemon threads. Robolectric loads this class once per sandbox, so whether it
	 * runs is kept in a system property; if another process holds the port, that server is left to answer.
	 */
	public static synchronized void start() {
		if (System.getProperties().get(RUNNING) != null)
			return;
		final IOException[] failed = new IOException[1];
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					serve();
				} catch (IOException e) {
					failed[0] = e;
				}
			}
		}, "ReplacementServer-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] instanceof BindException)
			System.out.println("[server] port " + PORT + " is in use: the server already there answers");
		else if (failed[0] != null)
			throw new IllegalStateException(failed[0]);
	}

	public static void main(String[] args) throws IOException {
		serve();
		System.out.println("[server] listening on " + BASE + " (Ctrl-C to stop)");
	}

	static void serve() throws IOException {
		Data.load();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext(CONTEXT, ReplacementServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "ReplacementServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.getProperties().put(Data.RESET_HOOK, (Runnable) Data::load);
		System.setProperty(RUNNING, "true");
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring(CONTEXT.length());
			Params p = params(ex);
			Endpoint e = endpoints.get(path);
			if (e != null) {
				System.out.println("[server] " + ex.getRequestMethod() + " " + path + " " + p);
				JSONObject reply;
				synchronized (Data.class) {
					reply = e.answer(p);
				}
				send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("share")) {
				send(ex, 200, "text/html; charset=UTF-8", sharePage(p.get("commentId")).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] b = file(path);
				if (b != null)
					send(ex, 200, type(path), b);
				else {
					System.out.println("[server] not found: " + ex.getRequestMethod() + " " + path + " " + p);
					send(ex, 404, "application/json; charset=UTF-8", Endpoint.fail("404", "没有找到: " + path)
							.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=UTF-8", Endpoint.fail("500", "服务器错误: " + t)
						.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Params from the query string and from a form-encoded or multipart body, all as UTF-8. */
	static Params params(HttpExchange ex) throws IOException {
		Params p = new Params();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = Data.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find())
				multipart(body, m.group(1), p);
		} else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), p);
		return p;
	}

	static void form(String s, Params p) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty())
				p.fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static void multipart(byte[] body, String boundary, Params p) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int from = headersEnd + 4, to = next - 2; // the part ends with CRLF before the delimiter
			byte[] content = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
			String name = header(headers, "name"), fileName = header(headers, "filename");
			Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
			if (name != null) {
				if (fileName != null)
					p.files.put(name, new Params.Part(fileName, ct.find() ? ct.group(1).trim() : "", content));
				else
					p.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String header(String headers, String attribute) {
		Matcher m = Pattern.compile("(?i)[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** An uploaded file, a member's QR or bar code, or a file under www/. */
	static byte[] file(String path) throws Exception {
		byte[] b = Data.file(path);
		if (b != null)
			return b;
		Matcher m = Pattern.compile("(qrCode|barCode)/(\\w+)\\.png").matcher(path);
		if (m.matches()) {
			JSONObject member;
			synchronized (Data.class) {
				member = Data.member(m.group(2));
			}
			return member == null ? null : code(member.getString("cardNo"), m.group(1).equals("qrCode"));
		}
		if (path.contains("..") || path.isEmpty())
			return null;
		InputStream in = ReplacementServer.class.getResourceAsStream("www/" + path);
		return in == null ? null : Data.readAll(in);
	}

	/** A PNG of the text as a QR code or a CODE_128 bar code: what a member's card shows and a scan reads back. */
	static byte[] code(String text, boolean qr) throws Exception {
		BitMatrix matrix = new MultiFormatWriter().encode(text, qr ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128,
				qr ? 240 : 360, qr ? 240 : 120);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++)
			for (int x = 0; x < matrix.getWidth(); x++)
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String type(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".html"))
			return "text/html; charset=UTF-8";
		if (p.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** The page behind url_share: the review's book, writer and text. */
	static String sharePage(String commentId) {
		String title = "书评不存在", body = "<p>这篇书评已被删除或不存在。</p>";
		synchronized (Data.class) {
			JSONObject c = Data.find("comments", "commentId", commentId);
			if (c != null) {
				JSONObject book = Data.book(c.optString("isbn")), member = Data.member(c.optString("memberId"));
				String nick = member == null || member.optString("nickName").isEmpty() ? "匿名" : member.optString("nickName");
				title = "《" + (book == null ? "" : book.optString("bookName")) + "》的书评";
				body = (book == null ? "" : "<p><img src=\"" + html(book.optString("bookPic")) + "\" width=\"90\"></p>")
						+ "<p>" + html(nick) + "　" + html(c.optString("commentTime")) + "</p><p>"
						+ html(c.optString("comment")) + "</p>";
			}
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, "
				+ "initial-scale=1\"><title>" + html(title) + "</title></head>\n<body style=\"font-size:15px;line-height:1.6;"
				+ "color:#333;padding:0 12px\">\n<h3>" + html(title) + "</h3>\n" + body
				+ "\n<p style=\"color:#888\">阅分享，让分享成为一种阅读方式</p>\n</body></html>\n";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
