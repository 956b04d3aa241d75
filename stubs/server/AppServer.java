/*
 * Stand-in for the office's app server (the addresses in UrlHelper, BaseServlet and the pages),
 * which cannot be had. It listens on 127.0.0.1 on the ports the code names (8080, 8001, 8081)
 * and answers from its data folder (directory.txt: departments, staff, relations, news,
 * version; news/, photo/, files/, appupdate/) and from the request:
 * sign-in check, safe code (printed on this console in place of a text message), binding,
 * the three directory syncs, news pages and pictures, contact photos, the update file and
 * package, pages for the web views, file downloads and multipart uploads.
 *
 *   java stubs/server/AppServer.java [dataDir]      (dataDir defaults to stubs/server/data)
 *
 * Tests start it in-process with AppServer.start(dataDir) and end it with stop().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
	public static final int[] PORTS = { 8080, 8001, 8081 };

	private final File dataDir;
	private final File uploadDir = new File(System.getProperty("java.io.tmpdir"), "appserver-uploads");
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "AppServer");
		t.setDaemon(true);
		return t;
	});
	/** 工号 -> 已绑定的手机串号（绑定后覆盖数据文件中的值） */
	private final Map<String, String> bound = new ConcurrentHashMap<String, String>();
	/** 验证码 -> 工号 */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** 发出的“短信”（手机号: 内容），同时打印在控制台 */
	public final List<String> sms = Collections.synchronizedList(new ArrayList<String>());
	private final Random random = new Random();

	public static void main(String[] args) throws IOException {
		AppServer s = start(args.length > 0 ? args[0] : "stubs/server/data");
		System.out.println("AppServer: data " + s.dataDir.getAbsolutePath() + ", listening on 127.0.0.1:8080, 8001, 8081");
	}

	public static AppServer start(String dataDir) throws IOException {
		AppServer s = new AppServer(new File(dataDir));
		try {
			for (int port : PORTS) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", s::handle);
				server.setExecutor(s.pool);
				server.start();
				s.servers.add(server);
			}
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	private AppServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		pool.shutdownNow();
	}

	// ------------------------------------------------------------------ 请求分派

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type != null && type.startsWith("multipart/form-data")) {
				upload(ex, type, body);
				return;
			}
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			p.putAll(params(new String(body, StandardCharsets.UTF_8)));
			System.out.println(ex.getRequestMethod() + " " + path + " " + p);
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/hphgNew/contact/") && !path.contains("/image/")) {
				send(ex, 200, "application/json", contact(name, p));
			} else if (path.equals("/hphgNew/news/getPage")) {
				send(ex, 200, "application/json", newsPage(p));
			} else if (path.startsWith("/hphgNew/news/picture/")) {
				file(ex, new File(dataDir, "news/" + name), null);
			} else if (path.endsWith("/contact/image/download")) {
				file(ex, new File(dataDir, "photo/" + new File(p.getOrDefault("url", "")).getName()), null);
			} else if (path.startsWith("/appupdate/") && name.equals("LatestVersion.txt")) {
				send(ex, 200, "text/plain", latestVersion(ex));
			} else if (path.startsWith("/appupdate/")) { // 目录地址（二维码分享的下载地址）下载最新的安装包
				String pkg = name.isEmpty() ? rows("version").get(0)[4] : name;
				file(ex, new File(dataDir, "appupdate/" + pkg), pkg);
			} else if (path.startsWith("/uploads/")) {
				file(ex, new File(uploadDir, name), name);
			} else if (path.startsWith("/files/")) {
				file(ex, new File(dataDir, "files/" + name), name);
			} else if (path.equals("/login.aspx")) {
				login(ex, p);
			} else if (name.equals("photoDetail.html")) {
				photoDetail(ex, p.get("id"));
			} else if (path.matches("/(hphgNew|portal)/html/.*|/(CusOA|oa)/.*")) {
				page(ex, path, p);
			} else {
				send(ex, 404, "text/plain", "no such path: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString());
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ 登录、验证码、绑定、同步

	private String contact(String op, Map<String, String> p) throws IOException {
		List<String[]> users = rows("user");
		String userId = p.getOrDefault("userId", "");
		String[] user = find(users, userId);
		switch (op) {
		case "validateImei":
			if (user == null || "1".equals(user[16]) || !user[3].equals(p.get("userPwd"))) {
				return json("result", -1, "msg", "用户名或密码错误");
			}
			String imei = bound.getOrDefault(userId, user[14]);
			if (imei.isEmpty() || !imei.equals(p.get("imei"))) {
				return json("result", 1, "msg", "该手机尚未绑定，请先绑定");
			}
			return json("result", 0, "msg", "验证通过", "guid", guid(userId));
		case "getSafeCode":
			if (user == null || "1".equals(user[16]) || !user[5].equals(p.get("phone"))) {
				return json("result", -1, "msg", "员工号与手机号码不符");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.values().remove(userId);
			codes.put(code, userId);
			String text = user[5] + ": 【黄浦通讯录】您的验证码为 " + code + "，用于绑定手机。";
			sms.add(text);
			System.out.println("SMS " + text);
			return json("result", 0, "msg", "验证码已发送");
		case "binding":
			String owner = codes.remove(p.getOrDefault("valicode", ""));
			if (owner == null || p.getOrDefault("imei", "").isEmpty()) {
				return json("result", -1, "msg", "验证码错误或已失效");
			}
			bound.put(owner, p.get("imei"));
			return json("result", 0, "msg", "绑定成功", "guid", guid(owner));
		case "getdepartmentlist":
			return sync(p, "dept", rows("dept"), 9, 10);
		case "getallmember":
			return sync(p, "user", users, 15, 16);
		case "getdepartmentrelation":
			return sync(p, "rel", rows("rel"), 8, 9);
		default:
			return json("result", -1, "msg", "未知的操作: " + op);
		}
	}

	/** 修改时间晚于 lastQueryTime 的行，及其中最晚的修改时间 */
	private String sync(Map<String, String> p, String kind, List<String[]> rows, int timeCol, int delCol) throws IOException {
		long since;
		try {
			since = Long.parseLong(p.getOrDefault("lastQueryTime", "0").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		long last = since;
		List<String> data = new ArrayList<String>();
		for (String[] r : rows) {
			long time = Long.parseLong(r[timeCol]);
			if (time > since) {
				last = Math.max(last, time);
				data.add(row(kind, r, Integer.parseInt(r[delCol]), rows));
			}
		}
		return json("ReturnStatus", 1, "ReturnData", data, "lastUpdateTime", last);
	}

	private String row(String kind, String[] r, int del, List<String[]> same) throws IOException {
		if (kind.equals("dept")) {
			int people = 0, subs = 0;
			for (String[] rel : rows("rel")) {
				if (rel[3].equals(r[1]) && "0".equals(rel[9])) people++;
			}
			for (String[] d : same) {
				if (d[4].equals(r[1]) && "0".equals(d[10])) subs++;
			}
			return json("department_id", r[1], "department_name", r[2], "full_name", r[3], "parent_department_id", r[4],
					"department_order", r[5], "image_id", Integer.parseInt(r[6]), "manager_person_id", Integer.parseInt(r[7]),
					"send_message_grade", Integer.parseInt(r[8]), "deleteFlag", del, "bmrs", people, "zbms", subs);
		}
		if (kind.equals("user")) {
			return json("user_id", r[1], "user_name", r[2], "deleteFlag", del, "sex", r[4],
					"phone_no", Base64.getEncoder().encodeToString(r[5].getBytes(StandardCharsets.UTF_8)),
					"telephone1", r[6], "telephone2", r[7], "email", r[8], "qq", r[9], "weixin", r[10], "photo_url", r[11],
					"contact_info_private", Integer.parseInt(r[12]), "send_sms_authority", Integer.parseInt(r[13]),
					"person_id", r[1], "last_update_time", Long.parseLong(r[15]), "rank_order", String.valueOf(same.indexOf(r) + 1));
		}
		String[] user = find(rows("user"), r[2]);
		return json("relation_id", Integer.parseInt(r[1]), "user_id", r[2], "department_id", r[3], "position_name", r[4],
				"rank_order", r[5], "telno", r[6], "telnet", r[7], "deleteFlag", del,
				"email", user == null ? "" : user[8], "photo_path", user == null ? "" : user[11]);
	}

	private static String guid(String userId) {
		return UUID.nameUUIDFromBytes(("user:" + userId).getBytes(StandardCharsets.UTF_8)).toString();
	}

	// ------------------------------------------------------------------ 新闻、更新、页面、文件

	private String newsPage(Map<String, String> p) throws IOException {
		List<String[]> news = rows("news");
		int no = Math.max(1, intOf(p.get("pageNo"), 1)), size = Math.max(1, intOf(p.get("pageSize"), news.size()));
		List<String> data = new ArrayList<String>();
		for (int i = (no - 1) * size; i < Math.min(news.size(), no * size); i++) {
			String[] n = news.get(i);
			data.add(json("id", n[1], "title", n[2], "content", "/hphgNew/news/picture/" + n[3]));
		}
		return json("ReturnStatus", 1, "ReturnData", data, "totalCount", news.size());
	}

	/** 版本号,版本名;下载地址;是否必须更新;安装包日期;更新说明 */
	private String latestVersion(HttpExchange ex) throws IOException {
		String[] v = rows("version").get(0);
		File pkg = new File(dataDir, "appupdate/" + v[4]);
		String host = ex.getRequestHeaders().getFirst("Host");
		return v[1] + "," + v[2] + ";http://" + host + "/appupdate/" + v[4] + ";" + v[3] + ";"
				+ new java.text.SimpleDateFormat("yyyy-MM-dd").format(pkg.lastModified()) + ";" + v[5];
	}

	private void login(HttpExchange ex, Map<String, String> p) throws Exception {
		String id = p.getOrDefault("id", ""), time = p.getOrDefault("time", "");
		String[] user = find(rows("user"), id);
		if (user == null || !hex("SHA-1", id + "&" + time + "&guide").equals(p.get("key"))) {
			send(ex, 403, "text/html", html("校验失败", "<p>链接无效，请从应用重新进入。</p>"));
		} else {
			send(ex, 200, "text/html", html("局务系统", "<p>" + user[2] + "（" + id + "），欢迎登录。</p>"));
		}
	}

	private void photoDetail(HttpExchange ex, String id) throws IOException {
		for (String[] n : rows("news")) {
			if (n[1].equals(id)) {
				send(ex, 200, "text/html", html(n[2], "<img src=\"/hphgNew/news/picture/" + n[3] + "\"/><p>" + n[4] + "</p>"));
				return;
			}
		}
		send(ex, 404, "text/html", html("未找到", "<p>没有这条新闻：" + id + "</p>"));
	}

	/** 栏目页：新闻列表和可下载的文件 */
	private void page(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		StringBuilder sb = new StringBuilder("<ul>");
		for (String[] n : rows("news")) {
			sb.append("<li><a href=\"/hphgNew/html/photoDetail.html?id=").append(n[1]).append("\">").append(n[2]).append("</a></li>");
		}
		String[] files = new File(dataDir, "files").list();
		for (String f : files == null ? new String[0] : files) {
			sb.append("<li><a href=\"/files/").append(f).append("\">").append(f).append("</a></li>");
		}
		send(ex, 200, "text/html", html(path + (p.containsKey("page") ? " 第" + p.get("page") + "栏" : ""), sb + "</ul>"));
	}

	private void file(HttpExchange ex, File f, String attachment) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "no such file: " + f.getName());
			return;
		}
		if (attachment != null) {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + attachment + "\"");
		}
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".apk")
				? "application/vnd.android.package-archive" : n.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
		byte[] b = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	/** multipart 上传：保存每个文件，答复保存的文件名、大小和取回地址 */
	private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
		byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String sep = new String(boundary, StandardCharsets.ISO_8859_1);
		List<String> saved = new ArrayList<String>();
		uploadDir.mkdirs();
		for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			int fn = part.indexOf("filename=\"");
			if (head < 0 || fn < 0 || fn > head) continue;
			String name = new File(new String(part.substring(fn + 10, part.indexOf('"', fn + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName();
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			Files.write(new File(uploadDir, name).toPath(), bytes);
			System.out.println("UPLOAD " + name + " " + bytes.length + " bytes");
			saved.add(json("name", name, "size", bytes.length, "url", "/uploads/" + name));
		}
		send(ex, 200, "application/json", saved.isEmpty() ? json("result", -1, "msg", "没有文件")
				: json("result", 0, "msg", "上传成功", "files", saved));
	}

	// ------------------------------------------------------------------ 数据文件与格式

	private List<String[]> rows(String kind) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, "directory.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith(kind + "|")) {
				list.add(line.split("\\|", -1));
			}
		}
		return list;
	}

	private static String[] find(List<String[]> rows, String id) {
		for (String[] r : rows) {
			if (r[1].equals(id)) return r;
		}
		return null;
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.isEmpty() || !s.contains("=")) return map;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) map.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return map;
	}

	/** 键值交替；值为 String、数字或 List（已是 JSON 的元素） */
	@SuppressWarnings("unchecked")
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(kv[i].toString())).append(':');
			Object v = kv[i + 1];
			sb.append(v instanceof String ? quote((String) v) : v instanceof List ? "[" + String.join(",", (List<String>) v) + "]" : v);
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	private static String hex(String algorithm, String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
	}
}
