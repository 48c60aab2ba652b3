/*
 * Stand-in for the app's server, which cannot be had: the two hosts named in Configure
 * (/aqi/query.do and /pages/android/aqi/*.jsp, plus the uploaded files under the base address).
 * It answers at the same paths by the contract in shared/PROJECT.md, computed from its own store:
 * users, records and their attachments in memory; air readings (aqi.json), approvals
 * (approvals.json), the latest version (version.json) and its apk (app.apk) read at each request
 * from a data folder that the operator edits (example: stubs/data).
 * Plain JDK only (com.sun.net.httpserver); it writes and reads its JSON itself.
 *
 * Start: java stubs/java/com/fenrito/mobile/stubserver/StubServer.java [port=8080] [dataDir=stubs/data]
 */
package com.fenrito.mobile.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final String JSP = "/pages/android/aqi/";
	/** 附件在基地址下的目录（WDMS = upload/WDBH.扩展名） */
	private static final String FILES = "upload/";
	private static final int PAGE_SIZE = 20;
	private static final String FAIL = "{\"result\":\"fail\"}";
	private static final String SUCCESS = "{\"result\":\"success\"}";
	private static boolean verbose = false;

	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;
	/** USERID -> {USERID, PASS, EMAIL, PHONE} */
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	/** records in the order made */
	private final List<Map<String, Object>> records = new ArrayList<>();
	/** WDBH -> {WDBH, WDMC, WDHZ, WDMS, APPBH} */
	private final Map<String, Map<String, Object>> attachments = new LinkedHashMap<>();
	/** WDMS -> file bytes */
	private final Map<String, byte[]> files = new HashMap<>();

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts on 127.0.0.1; port 0 takes any free port. */
	public static StubServer start(int port, File dataDir) throws IOException {
		StubServer s = new StubServer(dataDir);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::handle);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Puts a file into the store as an attachment of record recordId; returns its WDBH. */
	public synchronized String addAttachment(String recordId, String fileName, byte[] bytes) {
		return (String) store(recordId, UUID.randomUUID().toString(), fileName, "", bytes).get("WDBH");
	}

	/** The department's reply to a record: HFNR set, CLZT 4 (已经回复). Returns false for an unknown record. */
	public synchronized boolean reply(String recordId, String hfnr) {
		Map<String, Object> r = record(recordId);
		if (r == null) {
			return false;
		}
		r.put("HFNR", hfnr);
		r.put("CLZT", "4");
		return true;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		verbose = true;
		StubServer s = start(port, dir);
		System.out.println("StubServer (stand-in for the app's server) on http://127.0.0.1:" + s.port()
				+ "/ with data from " + dir.getAbsolutePath());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			List<Object[]> parts = new ArrayList<>(); // {fileName, bytes}
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
				multipart(body, b.group(1), p, parts);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (verbose) {
				System.out.println(ex.getRequestMethod() + " " + path + " " + p.keySet() + (parts.isEmpty() ? "" : " +" + parts.size() + " file(s)"));
			}
			Object answer;
			synchronized (this) {
				answer = answer(path, p, parts);
			}
			if (answer == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				send(ex, 200, path.endsWith("emopDownload.jsp") ? "application/vnd.android.package-archive"
						: "application/octet-stream", (byte[]) answer);
			} else {
				send(ex, 200, "text/plain; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/** The answer for one request: a String (JSON or text), bytes (a file), or null (no such address). */
	private Object answer(String path, Map<String, String> p, List<Object[]> parts) throws IOException {
		if (path.equals("/aqi/query.do")) {
			return json(data("aqi.json"));
		}
		if (path.startsWith("/" + FILES)) {
			return files.get(path.substring(1));
		}
		if (!path.startsWith(JSP)) {
			return null;
		}
		switch (path.substring(JSP.length())) {
		case "systemRegister.jsp":
			return register(p);
		case "systemLogin.jsp":
			Map<String, Object> u = users.get(p.getOrDefault("userid", ""));
			return u != null && u.get("PASS").equals(p.getOrDefault("password", "")) ? json(u) : "fail";
		case "GzMainuploadImg.jsp":
			return upload(p, parts);
		case "TemporaryToformal.jsp":
			return commit(p);
		case "ComplainListByUser.jsp":
			return list(p, p.getOrDefault("USERID", ""), false);
		case "ComplainListByUserID.jsp":
			return list(p, p.getOrDefault("userid", ""), true);
		case "ComplainDetail.jsp":
			return p.containsKey("WDBH") ? deleteAttachment(p.get("WDBH")) : detail(p.getOrDefault("XH", ""));
		case "XmspgsList.jsp":
			return approvals(p);
		case "XmspgsDetail.jsp":
			List<Object> hit = new ArrayList<>();
			for (Object a : (List<?>) data("approvals.json")) {
				if (String.valueOf(((Map<?, ?>) a).get("BSNUM")).equals(p.get("BSNUM"))) {
					hit.add(a);
				}
			}
			return json(map("data", hit));
		case "EmopVersionInfo.jsp":
			return json(map("result", true, "data", data("version.json")));
		case "emopDownload.jsp":
			return Files.readAllBytes(new File(dataDir, "app.apk").toPath());
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- users and records

	/** A number: the new user's count (>0) when made, 0 when the id is empty or taken. */
	private String register(Map<String, String> p) {
		String id = p.getOrDefault("userid", "");
		if (id.isEmpty() || users.containsKey(id)) {
			return "0";
		}
		users.put(id, map("USERID", id, "PASS", p.getOrDefault("password", ""),
				"EMAIL", p.getOrDefault("email", ""), "PHONE", p.getOrDefault("phone", "")));
		return String.valueOf(users.size());
	}

	/** Each file part becomes an attachment of record APPBH; the first takes the WDBH sent, if any. */
	private String upload(Map<String, String> p, List<Object[]> parts) {
		String appbh = p.getOrDefault("APPBH", "");
		if (appbh.isEmpty() || parts.isEmpty()) {
			return FAIL;
		}
		String wdbh = p.getOrDefault("WDBH", "");
		List<Object> made = new ArrayList<>();
		for (Object[] f : parts) {
			String id = made.isEmpty() && !wdbh.isEmpty() ? wdbh : UUID.randomUUID().toString();
			made.add(store(appbh, id, (String) f[0], ext(p.getOrDefault("AUDIO", "")), (byte[]) f[1]));
		}
		return json(map("result", "success", "APPBH", appbh, "WDBH", ((Map<?, ?>) made.get(0)).get("WDBH"), "fjdata", made));
	}

	private Map<String, Object> store(String appbh, String wdbh, String fileName, String defaultExt, byte[] bytes) {
		String ext = ext(fileName).isEmpty() ? defaultExt : ext(fileName);
		String wdms = FILES + wdbh + (ext.isEmpty() ? "" : "." + ext);
		String name = fileName == null || fileName.isEmpty() ? wdms.substring(FILES.length()) : new File(fileName).getName();
		Map<String, Object> old = attachments.get(wdbh);
		if (old != null) {
			files.remove(old.get("WDMS"));
		}
		Map<String, Object> a = map("WDBH", wdbh, "WDMC", name, "WDHZ", ext, "WDMS", wdms, "APPBH", appbh);
		attachments.put(wdbh, a);
		files.put(wdms, bytes);
		return a;
	}

	private String deleteAttachment(String wdbh) {
		Map<String, Object> a = attachments.remove(wdbh);
		if (a == null) {
			return FAIL;
		}
		files.remove(a.get("WDMS"));
		return SUCCESS;
	}

	/**
	 * Makes the record XH (the id its attachments were uploaded for; a new id when none is sent)
	 * from the upper-case fields posted (GZFWLX TITLE CONTENT …) and the logged-in userid.
	 */
	private String commit(Map<String, String> p) {
		String xh = p.getOrDefault("XH", "");
		if (xh.isEmpty()) {
			xh = UUID.randomUUID().toString();
		}
		if (record(xh) != null || p.getOrDefault("GZFWLX", "").isEmpty() || p.getOrDefault("TITLE", "").isEmpty()) {
			return FAIL;
		}
		Map<String, Object> r = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().equals(e.getKey().toUpperCase())) {
				r.put(e.getKey(), e.getValue());
			}
		}
		r.put("XH", xh);
		r.put("GZFWLX", p.get("GZFWLX"));
		r.put("USERID", p.getOrDefault("userid", ""));
		r.put("CJSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		r.put("CLZT", "0");
		r.put("YDCS", 0);
		r.putIfAbsent("HFNR", "");
		records.add(r);
		return json(map("result", "success", "XH", xh));
	}

	private Map<String, Object> record(String xh) {
		for (Map<String, Object> r : records) {
			if (r.get("XH").equals(xh)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Records of the GZFWLX code(s) (comma list, as the records hold them; none = all) and of the user, newest first.
	 * When nothing matches: the plain body fail on ComplainListByUser.jsp (the public lists test for it, as login
	 * does), {"result":"fail"} on ComplainListByUserID.jsp (the "my" lists read its result).
	 */
	private String list(Map<String, String> p, String user, boolean userRequired) {
		if (userRequired && user.isEmpty()) {
			return FAIL;
		}
		Set<String> types = new HashSet<>();
		for (String t : p.getOrDefault("GZFWLX", "").split(",")) {
			if (!t.trim().isEmpty()) {
				types.add(t.trim());
			}
		}
		List<Object> hit = new ArrayList<>();
		for (int i = records.size() - 1; i >= 0; i--) {
			Map<String, Object> r = records.get(i);
			if ((types.isEmpty() || types.contains(r.get("GZFWLX"))) && (user.isEmpty() || user.equals(r.get("USERID")))) {
				hit.add(map("XH", r.get("XH"), "TITLE", r.get("TITLE"), "CJSJ", r.get("CJSJ"), "CLZT", r.get("CLZT"), "YDCS", r.get("YDCS")));
			}
		}
		return hit.isEmpty() ? (userRequired ? FAIL : "fail") : page(hit, p);
	}

	/** One record (its read count grows by one) with its attachments. */
	private String detail(String xh) {
		Map<String, Object> r = record(xh);
		if (r == null) {
			return FAIL;
		}
		r.put("YDCS", (Integer) r.get("YDCS") + 1);
		List<Object> fj = new ArrayList<>();
		for (Map<String, Object> a : attachments.values()) {
			if (xh.equals(a.get("APPBH"))) {
				fj.add(a);
			}
		}
		return json(map("result", "success", "data", List.of(r), "fjdata", fj));
	}

	/** Approvals whose any field contains the keyword SBXX (any case; empty = all), in file order. */
	private String approvals(Map<String, String> p) throws IOException {
		String kw = p.getOrDefault("SBXX", "").trim().toLowerCase();
		List<Object> hit = new ArrayList<>();
		for (Object a : (List<?>) data("approvals.json")) {
			for (Object v : ((Map<?, ?>) a).values()) {
				if (String.valueOf(v).toLowerCase().contains(kw)) {
					hit.add(a);
					break;
				}
			}
		}
		return page(hit, p);
	}

	/** {"result":"success","totalCount":n,"data":[page P_CURRENT of 20]} */
	private static String page(List<Object> all, Map<String, String> p) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(p.getOrDefault("P_CURRENT", "1").trim()));
		} catch (NumberFormatException e) {
			// first page
		}
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return json(map("result", "success", "totalCount", all.size(),
				"data", all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
	}

	private static String ext(String name) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 || name.indexOf('/', dot) >= 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---------------------------------------------------------------- request bodies

	private static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (!kv.isEmpty()) {
				p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s; // sent without encoding
		}
	}

	/** multipart/form-data: text parts into p, file parts (with a filename) into parts. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Object[]> parts) {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		while (pos >= 0 && pos + first.length + 2 <= body.length && body[pos + first.length] != '-') {
			int start = pos + first.length + 2;
			int end = indexOf(body, next, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (end < 0 || head < 0 || head > end) {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, end);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				parts.add(new Object[] { file.group(1), content });
			} else if (name.find()) {
				p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON

	/** A data file of the data folder, parsed. */
	private Object data(String name) throws IOException {
		String s = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
		return new JsonReader(s.startsWith("\uFEFF") ? s.substring(1) : s).read();
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator(); it.hasNext();) {
				Map.Entry<?, ?> e = it.next();
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sb.append(it.hasNext() ? "," : "");
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (Iterator<?> it = ((List<?>) v).iterator(); it.hasNext();) {
				write(sb, it.next());
				sb.append(it.hasNext() ? "," : "");
			}
			sb.append(']');
		} else if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(v); // Number, Boolean, null
		}
	}

	/** Objects become LinkedHashMaps, arrays Lists, numbers BigDecimals. */
	private static final class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object read() {
			Object v = value();
			if (skip() < s.length()) {
				throw error();
			}
			return v;
		}

		private int skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return i;
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + i);
		}

		private Object value() {
			if (skip() >= s.length()) {
				throw error();
			}
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				boolean obj = c == '{';
				char close = obj ? '}' : ']';
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				if (skip() < s.length() && s.charAt(i) == close) {
					i++;
					return obj ? m : l;
				}
				while (true) {
					if (obj) {
						Object k = value();
						if (!(k instanceof String) || skip() >= s.length() || s.charAt(i++) != ':') {
							throw error();
						}
						m.put((String) k, value());
					} else {
						l.add(value());
					}
					char d = skip() < s.length() ? s.charAt(i++) : 0;
					if (d == close) {
						return obj ? m : l;
					} else if (d != ',') {
						throw error();
					}
				}
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"';) {
					if (c != '\\') {
						b.append(c);
						continue;
					}
					c = s.charAt(i++);
					switch (c) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(c);
					}
				}
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			}
			if (word.equals("null")) {
				return null;
			}
			try {
				return new BigDecimal(word);
			} catch (NumberFormatException e) {
				throw error();
			}
		}
	}
}
