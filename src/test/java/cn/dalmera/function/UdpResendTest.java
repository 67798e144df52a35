/*
 * Robolectric tests that drive DalmeRaUDP and ReceiverUDP against real loopback sockets on free
 * ports. A silent peer receives exactly three copies, and the handler then gets one message with
 * what 2 that names the command and the port. Ten queued messages each arrive once, in queue
 * order, and each gets an answer; afterwards the process's open-descriptor count returns to within
 * two of where it started. ReceiverUDP sends on every call and records three tries against port 0.
 */
package cn.dalmera.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DalmeRaUDP gives up on a silent peer after its tries and tells the handler which send it was, and
 * sends its queue once each, in turn; ReceiverUDP sends more than once and gives up in the end.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpResendTest {

	@Test
	public void silentPeerIsTriedMaxSendCountTimesThenReported() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Stores a copy, because the Message passed in is recycled once it has been
				// handled.
				got.add(Message.obtain(msg));
			}
		};
		try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
			DalmeRaUDP udp = new DalmeRaUDP(RuntimeEnvironment.getApplication(), 3, handler);
			// The three receives below expect three tries for this command.
			udp.sendMessage(new SendMessageInfo("", "sysinfo", "127.0.0.1", silent.getLocalPort()).setDelayTime(300));
			silent.setSoTimeout(3000);
			for (int i = 0; i < 3; i++) {
				DatagramPacket p = new DatagramPacket(new byte[64], 64);
				silent.receive(p);
				assertEquals("sysinfo", new String(p.getData(), 0, p.getLength(), "UTF-8"));
			}
			long end = System.currentTimeMillis() + 3000;
			while (got.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				// The main looper handles messages here only when it is idled, so the test pumps
				// it until the report arrives or 3 s pass.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Half a second of silence shows there is no fourth try.
			silent.setSoTimeout(500);
			try {
				silent.receive(new DatagramPacket(new byte[64], 64));
				throw new AssertionError("a fourth try");
			} catch (SocketTimeoutException expected) {
			}
		}
		assertEquals(1, got.size());
		Bundle b = got.get(0).getData();
		assertEquals(2, got.get(0).what);
		assertEquals("sysinfo", b.getString("cmd"));
		assertTrue(b.getInt("port") > 0);
	}

	private static int openFiles() {
		// Counts this process's open file descriptors through Linux's /proc.
		return new File("/proc/self/fd").list().length;
	}

	private static String receive(DatagramSocket peer) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[64], 64);
		peer.receive(p);
		// Answers each datagram with "ok" to the sender's address, as a live peer would.
		peer.send(new DatagramPacket("ok".getBytes("UTF-8"), 2, p.getSocketAddress()));
		return new String(p.getData(), 0, p.getLength(), "UTF-8");
	}

	@Test
	public void queuedMessagesGoOnceEachInTurnWithoutAHandlerAndLeaveNoSocketOpen() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
			peer.setSoTimeout(3000);
			int before = openFiles();
			DalmeRaUDP udp = new DalmeRaUDP(RuntimeEnvironment.getApplication(), 3, null);
			for (int i = 0; i < 10; i++) {
				udp.sendMessage(new SendMessageInfo("", "m" + i, "127.0.0.1", peer.getLocalPort()));
			}
			for (int i = 0; i < 10; i++) {
				assertEquals("m" + i, receive(peer));
			}
			long end = System.currentTimeMillis() + 3000;
			// Allows two descriptors above the starting count and waits up to 3 s for the sockets
			// to close.
			while (openFiles() > before + 2 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue(openFiles() <= before + 2);
		}
	}

	@Test
	public void receiverSendsOnEachCallAndStopsAfterThreeFailedTries() throws Exception {
		ReceiverUDP receiver = new ReceiverUDP();
		try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
			peer.setSoTimeout(3000);
			receiver.Send(new SendMessageInfo("", "first", "127.0.0.1", peer.getLocalPort()));
			assertEquals("first", receive(peer));
			receiver.Send(new SendMessageInfo("", "second", "127.0.0.1", peer.getLocalPort()));
			assertEquals("second", receive(peer));
		}
		// nothing can be sent to port 0
		SendMessageInfo refused = new SendMessageInfo("", "third", "127.0.0.1", 0);
		receiver.Send(refused);
		// Gives the background tries time to run out.
		Thread.sleep(4500);
		assertEquals(3, refused.getSendCount());
	}
}
