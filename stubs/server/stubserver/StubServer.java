// Stand-in for the app's servers (accounts, notes, purchase, params, update, STS, photos, media), for the tests and the start command.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1:80 (http) and :443 (https) for the host names in stubs/hosts and routes by
 * path alone, since no two hosts share a path with different meanings. Accounts, notes and uploaded
 * header photos live in memory for the life of the JVM.
 */
public final class StubServer {
	/** Newest app version the params file and version.xml announce (the app's own versionCode is 1). */
	public static volatile int latestVersionCode = 1;
	/** A test's own answer to an account API request, by its name: a body sent as is, or "" for a server error. */
	public static final Map<String, String> replies = new ConcurrentHashMap<>();

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final String APK_URL = "http://www.update-host.example/android/jingluo/apk/jingluo.apk";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private static final Map<String, JSONObject> users = new HashMap<>(); // profile by numbers
	private static final Map<String, String> passwords = new HashMap<>(); // MD5 by numbers
	private static final Map<String, TreeMap<Long, JSONObject>> notes = new HashMap<>(); // by numbers, createtime
	private static final Map<String, byte[]> photos = new HashMap<>(); // "<numbers>/<name>"
	private static final SecureRandom random = new SecureRandom();
	private static int nextId = 1;

	private StubServer() {
	}

	/** Starts both listeners once per JVM (also across Robolectric sandboxes), on daemon threads. */
	public static synchronized void start() {
		if (System.getProperty("stubserver.started") != null) {
			return;
		}
		try {
			final HttpServer[] servers = bind();
			for (HttpServer server : servers) {
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				server.createContext("/", StubServer::handle);
			}
			// the dispatcher threads take their daemon state from the thread that starts them
			Thread starter = new Thread(() -> {
				for (HttpServer server : servers) {
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.setProperty("stubserver.started", "true");
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server listening on 127.0.0.1:80 and 127.0.0.1:443");
		new CountDownLatch(1).await();
	}

	/** Other builds on this machine may hold the ports for a while: wait for them (at most 10 minutes). */
	private static HttpServer[] bind() throws Exception {
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyStore keys = KeyStore.getInstance("JKS");
		String trust = System.getProperty("javax.net.ssl.trustStore");
		File dir = trust != null ? new File(trust).getParentFile() : new File("target/stub-server");
		try (InputStream in = new FileInputStream(new File(dir, "server.jks"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		ssl.init(kmf.getKeyManagers(), null, null);
		long end = System.nanoTime() + 600_000_000_000L;
		boolean told = false;
		while (true) {
			HttpServer http = null;
			try {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				return new HttpServer[] {http, https};
			} catch (BindException e) {
				if (http != null) {
					http.stop(0);
				}
				if (System.nanoTime() > end) {
					throw e;
				}
				if (!told) {
					System.err.println("stand-in server: ports 80/443 are in use, waiting for them");
					told = true;
				}
				Thread.sleep(500);
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String[] seg = path.substring(1).split("/");
			if (seg.length == 2 && seg[0].equals("JingluoSystem") && replies.containsKey(seg[1])) {
				String reply = replies.get(seg[1]);
				send(ex, reply.isEmpty() ? 500 : 200, "text/plain;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			} else if (seg.length == 2 && seg[0].equals("JingluoSystem")) {
				JSONObject answer;
				synchronized (StubServer.class) {
					answer = api(seg[1], new Form(ex, body));
				}
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (seg.length == 4 && seg[2].equals("headphoto")
					&& (seg[0].equals("JingluoSystem") || seg[0].equals("userfiles"))) {
				byte[] photo;
				synchronized (StubServer.class) {
					photo = photos.get(seg[1] + "/" + seg[3]);
				}
				if (photo == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "image/jpeg", photo);
				}
			} else if (path.equals("/oss/sts.txt") || path.equals("/PM2D5/oss/sts.txt")) {
				send(ex, 200, "text/plain;charset=UTF-8", sts().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/android/jingluo/params/params.txt")) {
				send(ex, 200, "text/plain;charset=UTF-8", params().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/android/jingluo/apk/version.xml")) {
				send(ex, 200, "text/xml;charset=GBK", versionXml().getBytes(Charset.forName("GBK")));
			} else if (seg.length == 4 && seg[0].equals("android") && seg[1].equals("jingluo")
					&& (seg[2].equals("videos") || seg[2].equals("images") || seg[2].equals("apk"))) {
				media(ex, seg[3]);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	// ---------------------------------------------------------------- accounts and notes

	/** One request of the account API; null when there is no such request. */
	private static JSONObject api(String name, Form form) throws JSONException {
		try {
			switch (name) {
				case "register":
					return register(form.json("register"));
				case "login":
					return login(form.json("loginString"));
				case "qqLogin":
					return qqLogin(form.json("QQloginString"));
				case "findPassword":
					return message(passwords.containsKey(form.get("email")) ? "success" : "no"); // the reset mail is not sent
				case "updateInfor":
					return updateInfo(form.json("updateinfor"), null, null);
				case "updateFileInfor":
					return form.file == null ? message("failed") : updateInfo(form.json("updateinfor"), form.fileName, form.file);
				case "buyAds":
					return buyAds(form.json("buyads"));
				case "syncRemarks":
					return syncRemarks(form.json("SyncRemarks"), false);
				case "deleteRemarks":
					return syncRemarks(form.json("DeleteRemarks"), true);
				case "getAllRemarks":
				case "getRemarksCounts": {
					String numbers = form.json(name).getString("numbers");
					if (!notes.containsKey(numbers)) {
						return message("no");
					}
					return name.equals("getAllRemarks") ? message("success").put("RemarksJson", remarks(numbers))
							: message("success").put("counts", notes.get(numbers).size());
				}
				default:
					return null;
			}
		} catch (JSONException | RuntimeException e) {
			return message("failed"); // a field missing or not JSON
		}
	}

	private static JSONObject register(JSONObject o) throws JSONException {
		String numbers = o.getString("numbers");
		String pwd = o.getString("pwd");
		if (numbers.isEmpty() || pwd.isEmpty()) {
			return message("failed");
		}
		if (users.containsKey(numbers)) {
			return message("1004");
		}
		newUser(numbers, o.optInt("type", 1));
		passwords.put(numbers, pwd);
		return message("success");
	}

	private static JSONObject login(JSONObject o) throws JSONException {
		String numbers = o.getString("numbers");
		String pwd = o.getString("pwd");
		if (!users.containsKey(numbers) || !passwords.containsKey(numbers)) {
			return message("no");
		}
		if (!passwords.get(numbers).equals(pwd)) {
			return message("exist"); // the account exists, the password is wrong
		}
		return loggedIn(numbers);
	}

	/** Records the QQ account (its openid is its numbers) on its first login. */
	private static JSONObject qqLogin(JSONObject o) throws JSONException {
		String openid = o.getString("openid");
		if (openid.isEmpty()) {
			return message("failed");
		}
		if (!users.containsKey(openid)) {
			newUser(openid, o.optInt("type", 2)).put("name", o.optString("name")).put("gender", o.optString("gender"))
					.put("address", o.optString("address"));
		}
		return loggedIn(openid);
	}

	private static JSONObject newUser(String numbers, int type) throws JSONException {
		JSONObject user = new JSONObject().put("id", String.valueOf(nextId++)).put("numbers", numbers).put("type", type)
				.put("photo", "").put("name", "").put("gender", "").put("birthday", "").put("telephone", "")
				.put("address", "").put("BuyAdsJson", new JSONObject().put("ads", 0).put("enddata", ""));
		users.put(numbers, user);
		notes.put(numbers, new TreeMap<>());
		return user;
	}

	private static JSONObject loggedIn(String numbers) throws JSONException {
		JSONObject answer = new JSONObject(users.get(numbers).toString());
		return answer.put("message", "success").put("RemarksJson", remarks(numbers));
	}

	/** Profile fields from "updateinfor"; with a file the photo is stored under the profile's photo name. */
	private static JSONObject updateInfo(JSONObject o, String fileName, byte[] file) throws JSONException {
		JSONObject user = users.get(o.getString("numbers"));
		if (user == null) {
			return message("no");
		}
		for (String key : new String[] {"name", "gender", "birthday", "telephone", "address", "photo"}) {
			if (o.has(key)) {
				user.put(key, o.getString(key));
			}
		}
		if (file != null) {
			String photo = user.getString("photo").isEmpty() ? fileName : user.getString("photo");
			user.put("photo", photo);
			photos.put(user.getString("numbers") + "/" + photo, file);
		}
		return message("success");
	}

	/** type 1 month, 2 quarter, 3 year; operatetype 2 (renew) extends a running membership. */
	private static JSONObject buyAds(JSONObject o) throws JSONException {
		JSONObject user = users.get(o.getString("numbers"));
		if (user == null) {
			return message("no");
		}
		int type = o.getInt("type");
		int operate = o.getInt("operatetype");
		if (type < 1 || type > 3 || operate < 1 || operate > 2) {
			return message("failed");
		}
		JSONObject ads = user.getJSONObject("BuyAdsJson");
		LocalDate from = LocalDate.now();
		if (operate == 2 && ads.getInt("ads") == 1 && LocalDate.parse(ads.getString("enddata")).isAfter(from)) {
			from = LocalDate.parse(ads.getString("enddata"));
		}
		String end = from.plusMonths(type == 1 ? 1 : type == 2 ? 3 : 12).toString();
		ads.put("ads", 1).put("enddata", end);
		return message("success").put("enddata", end);
	}

	/** Notes by createtime: sync_type 1 deletes, 2 adds, 3 updates; DeleteRemarks deletes them all. */
	private static JSONObject syncRemarks(JSONObject o, boolean delete) throws JSONException {
		TreeMap<Long, JSONObject> own = notes.get(o.getString("numbers"));
		if (own == null) {
			return message("no");
		}
		JSONArray list = o.getJSONArray("RemarksJson");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			long createtime = item.getLong("createtime");
			if (delete || item.getInt("sync_type") == 1) {
				own.remove(createtime);
			} else {
				own.put(createtime, new JSONObject().put("createtime", createtime)
						.put("xuewei_name", item.optString("xuewei_name")).put("content", item.optString("content"))
						.put("pictures", item.optString("pictures")));
			}
		}
		return message("success");
	}

	private static JSONArray remarks(String numbers) {
		return new JSONArray(notes.get(numbers).values());
	}

	private static JSONObject message(String message) throws JSONException {
		return new JSONObject().put("message", message);
	}

	// ---------------------------------------------------------------- files

	private static String sts() throws JSONException {
		// The key id, secret and token are new random letters and digits on each request, not
		// credentials issued by any token service. A storage request signed with them can only
		// pass where the signature is not checked.
		return new JSONObject().put("StatusCode", 200).put("AccessKeyId", "STS." + token(16))
				.put("AccessKeySecret", token(30)).put("SecurityToken", token(60))
				.put("Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString())
				.toString();
	}

	private static String token(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String params() throws JSONException {
		return new JSONObject().put("ads", new JSONObject().put("ads_type", 1).put("nativeads_type", 1))
				.put("apk", new JSONObject().put("version", latestVersionCode).put("instruction", "修复已知问题，改进备注同步")
						.put("url", APK_URL))
				.put("ForcedUpdate", 0).toString();
	}

	private static String versionXml() {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<VersionCode><code>" + latestVersionCode + "</code><url>" + APK_URL
				+ "</url><explain>修复已知问题|改进备注同步</explain></VersionCode>\n";
	}

	/** The exercise videos at the byte sizes the app checks a finished download against. */
	private static final Map<String, Long> VIDEO_LENGTHS = Map.of("wuqinxi.mp4", 46392569L, "baduanjin.mp4", 32276917L);

	/**
	 * A few bytes for any media name (a tiny JPEG for pictures; the exercise videos at their sizes,
	 * the text repeated), with Content-Length and byte ranges.
	 */
	private static void media(HttpExchange ex, String name) throws IOException {
		byte[] data;
		String type;
		if (name.endsWith(".jpg") || name.endsWith(".png")) {
			BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 16; i++) {
				image.setRGB(i % 4, i / 4, name.hashCode() & 0xffffff);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			data = out.toByteArray();
			type = "image/jpeg";
		} else {
			data = ("stand-in media file " + name + "\n").getBytes(StandardCharsets.UTF_8);
			type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: name.endsWith(".3gp") ? "video/3gpp" : "video/mp4";
		}
		long length = VIDEO_LENGTHS.getOrDefault(name, (long) data.length);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		long start = 0;
		long last = length - 1;
		int code = 200;
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			last = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
			if (start >= length || start > last) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + last + "/" + length);
			code = 206;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Content-Length", String.valueOf(last - start + 1));
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, last - start + 1);
			try (OutputStream out = new BufferedOutputStream(ex.getResponseBody())) {
				for (long i = start; i <= last; i++) {
					out.write(data[(int) (i % data.length)]);
				}
			}
		}
		ex.close();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
		ex.close();
	}

	/** The fields of a request: query, url-encoded body, or multipart body (one file part). */
	private static final class Form {
		final Map<String, String> fields = new HashMap<>();
		String fileName;
		byte[] file;

		Form(HttpExchange ex, byte[] body) {
			decode(ex.getRequestURI().getRawQuery());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher boundary = Pattern.compile("multipart/form-data;\\s*boundary=\"?([^\";]+)").matcher(type);
			if (boundary.find()) {
				multipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
			} else {
				decode(new String(body, StandardCharsets.ISO_8859_1));
			}
		}

		String get(String name) {
			return fields.get(name);
		}

		JSONObject json(String name) throws JSONException {
			return new JSONObject(fields.get(name));
		}

		private void decode(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		/** Parts between the delimiters; each has headers, a blank line, and its content before CRLF. */
		private void multipart(byte[] body, byte[] delimiter) {
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int from = at + delimiter.length;
				int next = indexOf(body, delimiter, from);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
				if (next < 0 || body[from] == '-') { // the close delimiter ends the body
					break;
				}
				if (headEnd >= 0 && headEnd + 4 <= next - 2) { // the part's content ends with CRLF before the delimiter
					String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
					byte[] content = new byte[next - 2 - headEnd - 4];
					System.arraycopy(body, headEnd + 4, content, 0, content.length);
					Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
					Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
					if (name.find() && file.find()) {
						if (name.group(1).equals("img")) {
							fileName = new File(file.group(1)).getName();
							this.file = content;
						}
					} else if (name.find(0)) {
						fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				at = next;
			}
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
