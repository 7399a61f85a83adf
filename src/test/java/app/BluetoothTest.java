package app;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import app.bluetooth.BluetoothClient;
import app.bluetooth.BluetoothManager;
import app.bluetooth.RfcommServer;
import app.bluetooth2.BluetoothSession;
import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.bluetooth2.UiListener;

/**
 * Two phones over BlueCove's emulated stack in one JVM: the game in MicroEmulator is one phone, the
 * other is the program's own BluetoothSession with RfcommServer or BluetoothClient on a second
 * stack, driven by the test (BlueCove's stack is per thread and new threads take the default, the
 * game's; so the other phone's transport runs on the test's stack thread). The transport's own
 * cases run RfcommServer or BluetoothClient on the default stack (the game's, which they leave
 * idle) and a plain JSR-82 phone on a stack of its own.
 */
public class BluetoothTest {
	interface Step {
		void run () throws Exception;
	}
	
	/** The other phone's screen: keeps what it receives. */
	static class Peer implements UiListener {
		Vector got = new Vector();
		public void onMessage (String message, int leftLabel, int rightLabel) {}
		public void onItems (String title, String[] items, int selected, int leftLabel, int rightLabel) {}
		public void onReceived (String data, int port) { got.addElement(data); }
		public void onText (String text) {}
		public void onConnection (int status) {}
		
		/** Waits for a received message that holds s. */
		boolean await (String s) throws Exception {
			for (int t = 0; t < 200; t++, Thread.sleep(50))
				for (int i = 0; i < got.size(); i++)
					if (((String) got.elementAt(i)).indexOf(s) >= 0) return true;
			return false;
		}
	}
	
	private Peer peer = new Peer();
	
	@BeforeClass
	public static void stacks () throws Exception {
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
	}
	
	private static void otherPhone (final Step s) throws Exception {
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run () {
				try {
					s.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private static boolean until (java.util.concurrent.Callable<Boolean> c) throws Exception {
		for (int t = 0; t < 300; t++, Thread.sleep(50))
			if (c.call()) return true;
		return false;
	}
	
	/** Sends s after its 2-byte length: the length and s's first two bytes, then the rest 300 ms later. */
	private static void sendInTwoParts (StreamConnection c, String s) throws Exception {
		java.io.OutputStream o = c.openOutputStream();
		byte[] b = s.getBytes();
		o.write(new byte[] {0, (byte) b.length, b[0], b[1]});
		o.flush();
		Thread.sleep(300);
		o.write(b, 2, b.length - 2);
		o.flush();
	}
	
	/**
	 * A phone offering the game's service that sends s in two parts on the link it takes and then
	 * hides from later searches; gives its address.
	 */
	private static String phone (final String s) throws Exception {
		final String[] address = new String[1];
		otherPhone(() -> {
			StreamConnectionNotifier n = (StreamConnectionNotifier) Connector.open("btspp://localhost:f0e0d0c0b0a090807060504030201000");
			address[0] = LocalDevice.getLocalDevice().getBluetoothAddress();
			StreamConnection c = n.acceptAndOpen();
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
			sendInTwoParts(c, s);
		});
		assertTrue(until(() -> address[0] != null));
		return address[0];
	}
	
	/** To the main menu and down to item i, which is chosen. */
	private static void menuItem (int i) throws Exception {
		Emu.toMainMenu();
		for (int k = 0; k < i; k++) Emu.press(-2);
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_BLUETOOTH, 3000));
	}
	
	@Test
	public void guestFindsTheHostJoinsAndPlaysItsBoard () throws Exception {
		final BluetoothSession host = new BluetoothSession(-1, peer, 0, null);
		otherPhone(() -> {
			BluetoothManager.getInstance().startServer("f0e0d0c0b0a090807060504030201000", host, host);
			Emu.setField(host, "connection", BluetoothManager.getInstance().getServer());
			((Runnable) BluetoothManager.getInstance().getServer()).run();
		});
		menuItem(4);
		final BluetoothSession guest = MahjongGame.session;
		assertTrue(until(() -> Emu.field(guest, "listState").equals(0)));
		assertEquals(1, ((Vector) Emu.field(guest, "devices")).size());
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_GAME, 10000));
		host.applyPendingState();
		assertEquals(1, host.getState());
		final MenuCanvas2 mc = MahjongGame.instance.canvas;
		assertFalse(mc.isHost);
		
		// the guest asks for the board until the host sends it
		assertTrue(peer.await("w.;"));
		StringBuilder rest = new StringBuilder();
		for (int i = 6; i < 72; i++) rest.append(i % 13 + 6).append(',');
		final String sent = "5,5,8,9,10,10," + rest;
		host.sendData("f." + sent + ";");
		assertTrue(until(() -> sent.equals(mc.textFormatter.gridToString(mc.board.grid))));
		assertTrue(until(() -> mc.boardReceived && mc.gameState == 50));
		
		// the guest's cursor and pick go to the host, (column, row) 0-based
		Emu.press(-2);
		Emu.press(-5);
		assertTrue(peer.await("m.1,1;"));
		assertTrue(peer.await("p.1,1;"));
		
		// the host's pick of a pair clears it here; its counts follow
		host.sendData("p.0,0;");
		host.sendData("p.0,1;");
		assertTrue(until(() -> mc.board.grid[1][1] == 0 && mc.board.grid[1][2] == 0 && mc.gameState == 50));
		// a pair with tiles above it: the host's score comes after this side's clear, with its
		// board before the fall and the cleared cells; the tiles fall here as on the host (down)
		host.sendData("p.0,4;");
		host.sendData("p.0,5;");
		assertTrue(until(() -> mc.board.grid[1][5] == 0 && mc.board.grid[1][6] == 0 && mc.gameState == 50));
		host.sendData("d.0,0,8,9,0,0," + rest + ";s.2;cs.4;v.2-1/5,1/6,;");
		final String fallen = "0,0,0,0,8,9," + rest;
		assertTrue(until(() -> fallen.equals(mc.textFormatter.gridToString(mc.board.grid))));
		// the host's item use, sent as type, row, column: it clears row 12 and column 6
		host.sendData("t.-1,12,6,;");
		assertTrue(until(() -> mc.board.grid[12][1] == 0 && mc.board.grid[2][6] == 0 && mc.gameState == 50));
		assertEquals(2, ((Integer) Emu.field(mc, "aiScore")).intValue());
		assertEquals(4, mc.pairCount);
		
		// the host's cursor is drawn from what m. carries
		host.sendData("m.3,2;");
		assertTrue(until(() -> mc.aiX == 3 && mc.aiY == 2));
		
		// the host won: a loss here; then the host leaves
		host.sendData("re.w;");
		assertTrue(until(() -> mc.gameState == 5));
		host.sendData("cl.;");
		Thread.sleep(300);
		host.stop();
		assertTrue(until(() -> mc.gameState == 10 && mc.subState == 6));
		Thread.sleep(1000);
		assertEquals(MahjongGame.STATE_GAME, MahjongGame.instance.state);
		Emu.press(-5);
		assertTrue(Emu.waitState(0, 3000));
	}
	
	@Test
	public void hostSendsItsBoardTakesTheGuestsItemAndShowsALostLink () throws Exception {
		menuItem(3);
		assertTrue(until(() -> MahjongGame.session.getState() == 3));
		final String address = LocalDevice.getLocalDevice().getBluetoothAddress();
		final BluetoothSession guest = new BluetoothSession(-2, peer, 0, null);
		otherPhone(() -> {
			BluetoothManager.getInstance().startClient(null, guest, guest, guest);
			BluetoothClient client = (BluetoothClient) BluetoothManager.getInstance().getClient();
			Emu.setField(guest, "connection", client);
			client.run();
			Vector d = (Vector) Emu.field(guest, "devices");
			for (int i = 0; i < d.size(); i++)
				if (((RemoteDevice) d.elementAt(i)).getBluetoothAddress().equals(address))
					Emu.setField(guest, "selectedIndex", Integer.valueOf(i));
			java.lang.reflect.Constructor c = Class.forName("app.bluetooth2.ServiceSearcher")
					.getDeclaredConstructor(BluetoothSession.class);
			c.setAccessible(true);
			((Runnable) c.newInstance(guest)).run();
		});
		assertTrue(Emu.waitState(MahjongGame.STATE_GAME, 20000));
		final MenuCanvas2 mc = MahjongGame.instance.canvas;
		assertTrue(mc.isHost);
		assertTrue(until(() -> mc.gameState == 50));
		guest.applyPendingState();
		
		// the board went out at the set-up
		assertTrue(peer.await("f." + mc.textFormatter.gridToString(mc.board.grid) + ";"));
		
		// after a first pick, the guest's pick (0-based) of an item is used on that cell
		mc.board.grid[1][1] = 7;
		mc.board.grid[3][2] = -1;
		guest.sendData("p.0,0;");
		assertTrue(peer.await("rp.1,1;"));
		guest.sendData("p.2,1;");
		assertTrue(peer.await("t.-1,3,2,;"));
		assertTrue(until(() -> mc.board.grid[3][6] <= 0 && mc.board.grid[7][2] <= 0));
		
		// the guest's phone goes away: the host shows the lost link, right soft leads to the menu
		guest.stop();
		assertTrue(Emu.waitState(MahjongGame.STATE_BLUETOOTH, 5000));
		assertTrue(until(() -> MahjongGame.session.getState() == 2));
		Emu.press(-7);
		assertTrue(Emu.waitState(12, 3000));
	}
	
	/** A server started a second time still takes a link, and a message whose bytes come in two parts. */
	@Test
	public void serverStartedAgainTakesAMessageThatComesInTwoParts () throws Exception {
		final BluetoothSession host = new BluetoothSession(-1, peer, 0, null);
		final RfcommServer server = new RfcommServer("f0e0d0c0b0a090807060504030201000", host, host);
		server.start();
		assertTrue(until(() -> Emu.field(server, "notifier") != null));
		server.start();
		assertTrue(until(() -> Emu.field(server, "notifier") != null));
		final String url = LocalDevice.getLocalDevice().getRecord((Connection) Emu.field(server, "notifier"))
				.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		otherPhone(() -> {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
			sendInTwoParts((StreamConnection) Connector.open(url), "hello");
		});
		assertTrue(peer.await("hello"));
		server.stop();
	}
	
	/** After a first link ends, connectTo a second phone joins that one and reads its message whole. */
	@Test
	public void clientJoinsTheSecondPhoneAfterTheFirstAndTakesMessagesInTwoParts () throws Exception {
		final String[] phones = {phone("one"), phone("two")};
		final BluetoothSession guest = new BluetoothSession(-2, peer, 0, null);
		final BluetoothClient client = new BluetoothClient(null, guest, guest, guest);
		client.run();
		Vector d = (Vector) Emu.field(guest, "devices");
		for (int p = 0; p < 2; p++) {
			Thread t = null;
			for (int i = 0; i < d.size(); i++) {
				final RemoteDevice rd = (RemoteDevice) d.elementAt(i);
				if (rd.getBluetoothAddress().equals(phones[p])) (t = new Thread(() -> client.connectTo(rd))).start();
			}
			assertTrue(peer.await(p == 0 ? "one" : "two"));
			client.stop();
			t.join(5000);
		}
	}
}
