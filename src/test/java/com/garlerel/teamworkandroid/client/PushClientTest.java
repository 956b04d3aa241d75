/*
 * Runs the push client (TeamworkAndroidAPI, HuangpuPushService, NewConnection) against a local
 * PushServer: sign-in, ping, logout, system messages, boot start, rejected login, reconnect, frame
 * parsing, send order with timeouts and packet JSON. Robolectric does not start services by
 * itself, so await() repeatedly hands queued start-service intents to one ServiceController-built
 * HuangpuPushService, idles the main looper and sleeps until the condition holds. setUp clears the
 * static connection, the packet queues and the stored config, and tearDown stops the connection
 * and the server. received() finds the first JSON the server recorded for an action.
 */
package com.garlerel.teamworkandroid.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;
import com.garlerel.teamworkandroid.client.handler.LoginDefaultHandler;
import com.garlerel.teamworkandroid.client.handler.ReplyMessageStatusDefaultHandler;
import com.garlerel.teamworkandroid.client.handler.receive.ReceiveRelpyMessageStatusHandler;
import com.garlerel.teamworkandroid.client.packet.BasePacket;
import com.garlerel.teamworkandroid.client.packet.LoginPacket;
import com.garlerel.teamworkandroid.client.packet.PingPacket;
import com.garlerel.teamworkandroid.client.packet.ReplyMessageStatusPacket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import push.PushServer;

/** The push client against the push server stand-in, on this machine (caltador.host). */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {
	private Application app;
	private PushServer server;
	private ServiceController<HuangpuPushService> service;
	/** held here: handlers keep their UI Handler only weakly */
	private Handler ui;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The service, the connection and the config keep static state; clearing it here stops one
		// test's queues, connection or stored user from leaking into the next.
		NewConnection.context = null;
		HuangpuPushService.mConnection = null;
		HuangpuPushService.sendingQueue.clear();
		HuangpuPushService.waitingPacket.clear();
		HuangpuPushService.pausePacket.clear();
		PushConfig.clearData();
		server = new PushServer(PushServer.PORT);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		if (HuangpuPushService.mConnection != null) {
			HuangpuPushService.mConnection.stop();
		}
		server.stop();
	}

	/** Runs the main looper and hands each started-service intent to the service, until cond holds. */
	private void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			// Fails the test once 10 seconds pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				// The service is built and created once, from the first intent; later intents only
				// run startCommand on the same instance.
				if (service == null) {
					service = Robolectric.buildService(HuangpuPushService.class, i).create();
				}
				service.withIntent(i).startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private boolean loggedIn() {
		return HuangpuPushService.mConnection != null
				&& HuangpuPushService.mConnection.getChannelStatus() == NewConnection.CHANNEL_LOGIN;
	}

	private String received(String action) {
		for (String s : server.received) {
			// The comma after the action prevents prefix clashes: "5" matches {"action":5, but not
			// {"action":59,. This relies on action being the first key, which the packet test
			// checks.
			if (s.startsWith("{\"action\":" + action + ",")) {
				return s;
			}
		}
		return null;
	}

	private AtomicInteger signIn(String userID) throws Exception {
		final AtomicInteger result = new AtomicInteger();
		LoginDefaultHandler login = new LoginDefaultHandler();
		login.setWFUiHandler(ui = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// result stays 0 until the login handler reports, so 0 means no answer yet.
				result.set(msg.arg1);
			}
		});
		new TeamworkAndroidAPI(app).userLogin(userID, "张三", login);
		// A failure returns as soon as it is reported; a success also waits for the channel to
		// reach CHANNEL_LOGIN.
		await(() -> result.get() != 0 && (result.get() != ActionHandler.SUCCESS || loggedIn()));
		return result;
	}

	@Test
	public void signInLogsInPingsAndLogsOut() throws Exception {
		assertEquals(ActionHandler.SUCCESS, signIn("u1").get());
		// Action 5 is the login packet, as the serialisation test shows.
		String login = received("5");
		assertTrue(login, login.contains("\"userID\":\"u1\",\"userName\":\"张三\",\"deviceDes\":\"android"));
		assertEquals("u1", PushConfig.getUserID(app));

		// Sends a ping (action 1); the wait below also needs its reply, which empties
		// waitingPacket.
		HuangpuPushService.mConnection.keepAlive();
		await(() -> received("1") != null && HuangpuPushService.waitingPacket.isEmpty() && loggedIn());

		new TeamworkAndroidAPI(app).userLogout();
		// Logging out sends action 6, drops the static connection and makes the service stop
		// itself; the stored user id then reads as empty.
		await(() -> received("6") != null && HuangpuPushService.mConnection == null
				&& shadowOf(service.get()).isStoppedBySelf());
		assertEquals("", PushConfig.getUserID(app));
	}

	@Test
	public void systemMessageIsAcknowledgedAndEndsInANotification() throws Exception {
		signIn("u1");
		// The server pushes a system message to u1. The client must acknowledge it with action 39
		// and status 10 and post a notification with the same title and text.
		assertTrue(server.sendSystemMessage("u1", "通知", "下午三点开会"));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		await(() -> !shadowOf(nm).getAllNotifications().isEmpty() && received("39") != null
				&& HuangpuPushService.waitingPacket.isEmpty());
		assertTrue(received("39").contains("\"status\":10"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("通知", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("下午三点开会", n.extras.getString(Notification.EXTRA_TEXT));
		// 消息内容只发给本应用
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> (app.getPackageName() + ".receivemessage")
				.equals(i.getAction()) && app.getPackageName().equals(i.getPackage())));
	}

	@Test
	public void bootBroadcastStartsTheServiceWhichLogsInTheStoredUser() throws Exception {
		PushConfig.setUserID(app, "u2");
		PushConfig.setUserName(app, "李四");
		// With a stored user and the started flag set, the boot broadcast alone must bring up the
		// service and log in u2 with the stored name.
		PushConfig.setStartedFlag(app, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		await(() -> received("5") != null && loggedIn());
		assertTrue(received("5").contains("\"userID\":\"u2\",\"userName\":\"李四\""));
	}

	@Test
	public void wrongLoginAnswerStopsTheChannel() throws Exception {
		assertEquals(ActionHandler.FAIL, signIn("").get());
		Field fd = NewConnection.class.getDeclaredField("socketFD");
		fd.setAccessible(true);
		// socketFD is private, so it is read by reflection; the wait ends when it drops to 0 after
		// the rejected login.
		await(() -> ((AtomicInteger) fd.get(HuangpuPushService.mConnection)).get() == 0);
		assertEquals(NewConnection.PASSWORD_ERROR, HuangpuPushService.mConnection.getChannelStatus());
	}

	@Test
	public void droppedConnectionIsReconnectedAndLogsInAgain() throws Exception {
		signIn("u1");
		// Restarting the server on the same port drops the socket; the client must reconnect on
		// its own and repeat the login with the stored user.
		server.stop();
		server = new PushServer(PushServer.PORT);
		server.start();
		await(() -> received("5") != null && loggedIn());
		assertTrue(received("5").contains("\"userID\":\"u1\",\"userName\":\"张三\""));
	}

	/**
	 * Each body is framed as a 4-byte big-endian length, from DataOutputStream.writeInt, followed
	 * by its UTF-8 bytes.
	 */
	private static byte[] frames(String... bodies) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		for (String b : bodies) {
			out.writeInt(b.getBytes("utf-8").length);
			out.write(b.getBytes("utf-8"));
		}
		return bos.toByteArray();
	}

	private static BasePacket waiting(BasePacket p, long id) {
		p.packetID = id;
		// Adds the packet to the list of packets awaiting an answer, which the connection clears
		// as replies arrive.
		HuangpuPushService.waitingPacket.add(p);
		return p;
	}

	@Test
	public void severalBodiesInOneReadAreMatchedByActionAndPacketID() throws Exception {
		NewConnection.setContext(app);
		NewConnection c = new NewConnection();
		waiting(new ReplyMessageStatusPacket(), 7);
		BasePacket open = waiting(new ReplyMessageStatusPacket(), 8);
		waiting(new ReplyMessageStatusPacket(), 9);
		waiting(new PingPacket(), 1);
		waiting(new PingPacket(), 2);
		// Three bodies arrive in one buffer. The 1039 bodies remove only the reply-status packets
		// with packetID 7 and 9, leaving 8, while the 1001 body removes both pings although its
		// packetID 99 matches neither. A fully consumed buffer gives 1.
		assertEquals(1, c.recvPushHead(frames("{\"action\":1039,\"packetID\":7}", "{\"action\":1039,\"packetID\":9}",
				"{\"action\":1001,\"packetID\":99,\"returnCode\":1}")));
		assertEquals(Arrays.asList(open), HuangpuPushService.waitingPacket);
		assertEquals(NewConnection.CHANNEL_LOGIN, c.channelStatus.get());
		// A header announcing 9 bytes with only one byte after it gives -1.
		assertEquals(-1, c.recvPushHead(new byte[] { 0, 0, 0, 9, '{' }));
	}

	@Test
	public void loginGoesFirstAndAnUnansweredPacketTimesOut() throws Exception {
		Field timeout = BasePacket.class.getDeclaredField("TIMEOUT_VALUE");
		timeout.setAccessible(true);
		// TIMEOUT_VALUE is static, so it is lowered to 200 for a quick timeout and set back to
		// 30000 in finally so later tests are unaffected.
		timeout.set(null, 200);
		try {
			final AtomicInteger code = new AtomicInteger();
			ReplyMessageStatusDefaultHandler h = new ReplyMessageStatusDefaultHandler();
			h.setWFUiHandler(ui = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					code.set(((ActionHandler) msg.obj).returnCode);
				}
			});
			ReplyMessageStatusPacket reply = new ReplyMessageStatusPacket();
			new TeamworkAndroidAPI(app).replyMessageStatus(reply, h);
			LoginPacket login = new LoginPacket();
			HuangpuPushService.addSendingPacket(app, login);
			// Although the reply was queued first, the login packet is handed out ahead of it.
			assertSame(login, HuangpuPushService.removeFirstSendingPacket());
			assertSame(reply, HuangpuPushService.removeFirstSendingPacket());
			// The reply was taken off the queue and never answered, so its handler must report
			// SEND_FAIL once the shortened timeout passes; the loop gives up after 5 seconds.
			long end = System.currentTimeMillis() + 5000;
			while (code.get() == 0 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals(ActionHandler.SEND_FAIL, code.get());
		} finally {
			timeout.set(null, 30000);
		}
	}

	@Test
	public void packetsPutActionFirstAndHandlersReadTheirFields() throws Exception {
		long[] ids = new long[1000]; // 同一毫秒里取的号也各不相同
		for (int i = 0; i < ids.length; i++) {
			ids[i] = HuangpuPushService.getNextPacketID();
		}
		assertEquals(ids.length, Arrays.stream(ids).distinct().count());
		LoginPacket login = new LoginPacket();
		login.packetID = 3;
		login.setUserID("u1");
		login.callbackObject = new LoginDefaultHandler();
		// The action comes first, then packetID; the unset user name does not appear in the JSON.
		assertEquals("{\"action\":5,\"packetID\":3,\"userID\":\"u1\",\"deviceDes\":\"android\",\"channelStatus\":1}",
				new String(login.getSendByte(), "utf-8"));
		ReceiveRelpyMessageStatusHandler h = new ReceiveRelpyMessageStatusHandler();
		// status arrives as a string and still parses as 10, and originPacketIDs is read into a
		// Long array.
		h.jo = new JSONObject("{\"action\":39,\"packetID\":4,\"status\":\"10\",\"sendUserID\":12,\"originPacketIDs\":[5,6]}");
		h.action = 39;
		h.parse();
		assertEquals(10, h.getStatus());
		assertEquals(12, h.getSendUserID());
		assertEquals(4, h.packetID);
		assertArrayEquals(new Long[] { 5L, 6L }, h.getOriginPacketIDs());
	}
}
