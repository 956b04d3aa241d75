package push;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the push server that the app's native library netcore connects to (port 8899,
 * the PUSH_PORT of src/main/jni/netcore.c; host from -Dcaltador.host). Each packet is a 4-byte
 * big-endian length and then a flat JSON object with action and packetID. It answers login 5 with
 * 1005 (returnCode 1 and success "<userID>#<deviceDes>", or -1 without a userID), ping 1 with 1001
 * (-105 before a login on that connection), status reply 39 with 1039, takes logout 6, and prints
 * every packet it receives. The operator sends a system message (3001) to a logged-in user.
 *
 * Run: java stubs/push/PushServer.java [port]
 * Console: send <userID> <title> <body...>  |  users  |  quit
 */
public class PushServer {

	public static final int PORT = 8899;

	private final int port;
	private ServerSocket serverSocket;
	private Thread acceptor;
	/** userID -> connection of the logged-in user */
	private final Map<String, Client> users = new ConcurrentHashMap<String, Client>();
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** every packet received, as its JSON text */
	public final List<String> received = new CopyOnWriteArrayList<String>();

	public PushServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		server.start();
		System.out.println("push server on port " + server.port + "; commands: send <userID> <title> <body>, users, quit");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null) {
			String[] parts = line.trim().split("\\s+", 4);
			if (parts[0].equals("send") && parts.length == 4) {
				System.out.println(server.sendSystemMessage(parts[1], parts[2], parts[3]) ? "sent" : "user " + parts[1] + " is not logged in");
			} else if (parts[0].equals("users")) {
				System.out.println(server.users.keySet());
			} else if (parts[0].equals("quit")) {
				break;
			} else if (!parts[0].isEmpty()) {
				System.out.println("commands: send <userID> <title> <body>, users, quit");
			}
		}
		server.stop();
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
		acceptor = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Client client = new Client(serverSocket.accept());
						clients.add(client);
						new Thread(new Runnable() {
							public void run() {
								client.serve();
							}
						}, "push-client").start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "push-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** closes the listening socket (its port is free on return) and every connection */
	public void stop() throws Exception {
		serverSocket.close();
		acceptor.join();
		for (Client c : clients) {
			c.close();
		}
	}

	/** sends a system message (3001) to a logged-in user; false when the user is not logged in */
	public boolean sendSystemMessage(String userID, String title, String body) {
		Client client = users.get(userID);
		if (client == null) {
			return false;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("action", 3001);
		m.put("packetID", System.currentTimeMillis());
		m.put("messageTitle", title);
		m.put("messageBody", body);
		m.put("senderUserID", "system");
		m.put("trans_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return client.send(m);
	}

	private class Client {
		final Socket socket;
		DataOutputStream out;
		String userID;

		Client(Socket socket) {
			this.socket = socket;
		}

		void serve() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				while (true) {
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					String json = new String(body, StandardCharsets.UTF_8);
					System.out.println("received: " + json);
					received.add(json);
					answer(parse(json));
				}
			} catch (IOException e) {
				System.out.println("connection closed" + (userID != null ? ": " + userID : ""));
			} finally {
				close();
			}
		}

		void answer(Map<String, String> p) {
			int action = Integer.parseInt(p.get("action"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("action", action + 1000);
			m.put("packetID", Long.parseLong(p.get("packetID")));
			switch (action) {
			case 5:
				String id = p.get("userID");
				if (id == null || id.isEmpty()) {
					m.put("returnCode", -1);
					m.put("error", "no userID");
				} else {
					userID = id;
					users.put(id, this);
					m.put("returnCode", 1);
					m.put("success", id + "#" + p.get("deviceDes"));
				}
				break;
			case 1:
				m.put("returnCode", userID != null ? 1 : -105);
				break;
			case 39:
				m.put("returnCode", 1);
				break;
			case 6:
				if (userID != null) {
					users.remove(userID, this);
				}
				System.out.println("logout: " + userID);
				userID = null;
				return;
			default:
				System.out.println("unknown action " + action);
				return;
			}
			send(m);
		}

		synchronized boolean send(Map<String, Object> m) {
			try {
				byte[] body = toJson(m).getBytes(StandardCharsets.UTF_8);
				out.writeInt(body.length);
				out.write(body);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			if (userID != null) {
				users.remove(userID, this);
			}
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static final Pattern PAIR = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\]]+)");

	/** the top-level values of a flat JSON object, as text */
	static Map<String, String> parse(String json) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		Matcher matcher = PAIR.matcher(json);
		while (matcher.find()) {
			m.put(matcher.group(1), matcher.group(3) != null ? unescape(matcher.group(3)) : matcher.group(2).trim());
		}
		return m;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 'r') {
					c = '\r';
				} else if (c == 't') {
					c = '\t';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	static String toJson(Map<String, Object> m) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append('"').append(e.getKey()).append("\":");
			Object v = e.getValue();
			if (v instanceof String) {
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
				sb.append(v);
			}
		}
		return sb.append('}').toString();
	}
}
