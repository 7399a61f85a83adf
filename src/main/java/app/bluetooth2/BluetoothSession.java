/*
 * Runs a two-player Bluetooth session as either server (mode -1) or client (mode -2), as a small
 * state machine driven by paint. Bluetooth callbacks only record a pending state, and
 * applyPendingState later copies it into the live state, so state changes take effect between
 * frames. In state 0, paint calls start, which opens the transport and queues state 3 (server
 * waiting) or 4 (client device list). Connection status moves the session to 1 (connected, the
 * only state where sendData sends) or 2 (message shown, back key leaves). Received bytes are
 * decoded as UTF-8 and handed to the UiListener.
 */
package app.bluetooth2;

import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Graphics;

import app.bluetooth.BluetoothClient;
import app.bluetooth.BluetoothManager;
import app.bluetooth.DataListener;
import app.bluetooth.DeviceListener;
import app.bluetooth.ErrorListener;
import app.bluetooth.Transport;
import app.core.GameCanvas;
import app.core.Logger;

public class BluetoothSession implements DeviceListener, DataListener, ErrorListener {
	/**
	 * Current screen state: 0 not started, 1 connected, 2 error or disconnect message, 3 server
	 * waiting, 4 client device list.
	 */
	private int state;
	/**
	 * Next state to apply; -1 means nothing is queued.
	 */
	private int pendingState;
	private int previousState;
	public int mode;
	private MahjongGame screen;
	private Vector devices;
	private int selectedIndex;
	private String[] messages;
	public UiListener view = null;
	private int port = 0;
	private Transport connection = null;
	public static String lastReceived = "";
	public int errorCode;
	private String statusText = "";
	/**
	 * Client list phase: 1 while discovery runs, 0 when it has ended, 2 while a message from
	 * messages is shown.
	 */
	private int listState = 0;
	/**
	 * Display names kept index-aligned with devices; it stays null until the first device is
	 * found.
	 */
	private String[] deviceNames = null;

	public BluetoothSession(int mode, UiListener view, int port,
			MahjongGame screen) {
		this.view = view;
		this.pendingState = -1;
		this.previousState = -1;
		this.mode = mode;
		this.port = port;
		this.screen = screen;

		resetState();
	}

	/**
	 * Only client mode rebuilds the device list, so a server session keeps its fields across
	 * resets.
	 */
	private void resetState() {
		this.state = 0;

		if (this.mode == -2) {
			this.devices = new Vector(5, 5);
			this.listState = 1;
			this.selectedIndex = 0;
			this.messages = null;
			this.listState = 1;

			this.connection = null;
		}
	}

	public void start() {
		resetState();
		// 如果是服务器
		if (this.mode == -1) {
			setPendingState(3);

			this.statusText = "正在等待客户端连接...";
			BluetoothManager.getInstance().startServer(
					"f0e0d0c0b0a090807060504030201000", this, this);
			// The transport is fetched only after startServer, which creates it, and is then
			// started.
			this.connection = BluetoothManager.getInstance().getServer();
			this.connection.start();
		}
		// 如果是客户端，则开启搜索设备事务流程
		else {
			// 状态变为4
			setPendingState(4);
			this.listState = 1;
			BluetoothManager.getInstance().startClient(null, this, this, this);
			this.connection = BluetoothManager.getInstance().getClient();
			this.connection.start();
		}
	}

	/**
	 * Leaves state at 0, so a later paint would call start again unless the caller switches
	 * screens, as the callers here do with requestState(12).
	 */
	public void stop() {
		if (this.connection != null) {
			this.connection.stop();
			this.connection = null;
		}
		this.state = 0;
	}

	/**
	 * Does nothing when no state is queued. For example, pending 4 with state 0 makes previous 0,
	 * state 4 and pending -1.
	 */
	public void applyPendingState() {
		if (this.pendingState < 0) {
			return;
		}
		this.previousState = this.state;
		this.state = this.pendingState;
		this.pendingState = -1;
		syncPreviousState();
		// Entering state 0 reinitialises the client device fields.
		switch (this.state) {
		case 0:
			resetState();
		default:
		}
	}

	private void syncPreviousState() {
		switch (this.previousState) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		}
	}

	/**
	 * Also polls the current key code each frame, so input handling happens here rather than in a
	 * key event.
	 */
	public void paint(Graphics graphics) {
		switch (this.state) {
		case 0:
			start();
			break;
		case 1:
			this.view.onMessage(this.statusText, -1, -1);
			break;
		case 2:
			this.view.onMessage(this.statusText, -1, 4);
			// The back key stops the session and asks the game for state 12.
			switch (MahjongGame.mapKeyCode(GameCanvas.keyCode)) {
			case -7:
				this.stop();
				MahjongGame.requestState(12);
			}
			break;
		case 3:
			this.view.onMessage(this.statusText, 3, -1);
			switch (GameCanvas.keyCode) {
			case -7:
				this.stop();
				MahjongGame.requestState(12);
			}
			break;
		case 4:
			paintDeviceList(graphics);
		}
	}

	/**
	 * The last two onItems arguments are 3 while searching or showing a message, 5 and 4 when
	 * discovery has finished with devices, and 4 alone when none were found.
	 */
	private void paintDeviceList(Graphics graphics) {
		String title = "";
		int i = -1;
		int j = -1;
		if (this.listState == 1) {
			title = "正在搜索设备";
		} else if (this.devices.size() == 0) {
			title = "没有发现蓝牙设备";
		} else {
			title = "设备列表";
		}

		if ((this.listState == 1) || (this.listState == 2)) {
			i = 3;
		}
		if (this.listState == 0) {
			if (this.devices.size() > 0) {
				i = 5;
			}
			j = 4;
		}

		this.view.onItems(title, this.deviceNames, this.selectedIndex, i, j);

		// Only the first message line is passed to the view.
		if ((this.messages != null) && (this.messages.length > 0)) {
			String message = this.messages[0];
			this.view.onText(message);
		}
		handleKeys();
	}

	private void handleKeys() {
		switch (MahjongGame.mapKeyCode(GameCanvas.keyCode)) {
		case -7:
			// After discovery, the transport is stopped directly and the connection field is left
			// set. During a search, stop() clears it instead.
			if (this.listState == 0)
				try {
					((BluetoothClient) this.connection).cancelDiscovery();
					this.connection.stop();
					MahjongGame.requestState(12);
				} catch (Exception e) {
					e.printStackTrace();
				}
			else {
				stop();
				MahjongGame.requestState(12);
			}
			break;
		case -2:
			// Selection is clamped to the list: with 3 devices it moves down only while it is
			// below 2.
			if (this.selectedIndex < this.devices.size() - 1)
				this.selectedIndex += 1;
			break;
		case -1:
			if (this.selectedIndex > 0)
				this.selectedIndex -= 1;
			break;
		case -6:
		case -5:
		case 53:
			// Select cancels a running search, starts a service search on a new thread when
			// devices exist, or dismisses a shown message.
			if (this.listState == 1)
				((BluetoothClient) this.connection).cancelDiscovery();
			else if ((this.listState == 0) && (this.devices.size() > 0))
				new Thread(new ServiceSearcher(this)).start();
			else if (this.listState == 2) {
				this.listState = 0;
				this.messages = null;
			}
			break;
		}

	}

	private void setPendingState(int pendingState) {
		this.pendingState = pendingState;
	}

	/**
	 * Keeps the latest decoded text in the static lastReceived and forwards it with this session's
	 * port. Decoding errors are only printed.
	 */
	public void onData(byte[] data) {
		try {
			String str = new String(data, "UTF-8");
			lastReceived = str;
			this.view.onReceived(str, this.port);
		} catch (Exception e) {
			System.out.println("rec data err:" + this.mode);
			e.printStackTrace();
		}
	}

	/**
	 * Status 1 queues the connected state and status 4 queues state 2. Other codes are ignored.
	 */
	public void onStatus(int status) {
		if (status == 1) {
			Logger.log("LLLLLLLLLLLL");
			this.statusText = "连接成功";
			setPendingState(1);
			this.view.onConnection(1);
		} else if (status == 4) {
			this.statusText = "连接中断";
			setPendingState(2);
			this.view.onConnection(0);
		}
	}

	/**
	 * The same code can mean different things per mode: 10 is a service start failure on the
	 * server but a service search failure on the client.
	 */
	public void onError(int code) {
		if (this.mode == -1) {
			this.errorCode = code;
			switch (code) {
			case 0:
				this.statusText = "开启蓝牙失败，请确保您的蓝牙已开启";
				setPendingState(2);
				break;
			case 2:
				this.statusText = "您的手机不支持蓝牙";
				setPendingState(2);
				break;
			case 10:
				this.statusText = "开启蓝牙服务失败";
				setPendingState(2);
				break;
			case 11:
				this.statusText = "创建IO流失败";
				System.out.println("创建IO流失败");
				setPendingState(2);
				break;
			default:
				// Any unlisted server code keeps the session in the waiting state 3.
				this.statusText = "正在等待客户端接入";
				setPendingState(3);
				break;
			}
		}
		if (this.mode == -2) {
			this.errorCode = code;
			switch (code) {
			case 0:
				this.statusText = "开启蓝牙失败，请确保您的蓝牙已开启";
				setPendingState(2);
				break;
			case 2:
				this.statusText = "您的手机不支持蓝牙";
				setPendingState(2);
				break;
			case 5:
				this.statusText = "没有发现相关服务，连接失败";
				setPendingState(2);
				break;
			case 12:
				this.statusText = "启动设备搜索错误";
				setPendingState(2);
				break;
			case 10:
				this.statusText = "启动服务搜索错误";
				setPendingState(2);
				break;
			case 11:
				this.statusText = "创建IO流失败";
				setPendingState(2);
				break;
			// Falls through into case 9, so the device names are refreshed after the message is
			// set.
			case 7:
				this.statusText = "服务中没有发现可用的url";
				setPendingState(2);
				// 继续刷新设备名称
			case 9:
				this.listState = 0;
				try {
					for (int i = 0; i < this.devices.size(); i++) {
						// Friendly names replace the addresses shown during discovery; the false
						// argument asks the device stack for a name rather than forcing a new
						// lookup.
						this.deviceNames[i] = ((RemoteDevice) this.devices
								.elementAt(i)).getFriendlyName(false);
					}
				} catch (Exception e) {
					System.out.println("add device error!");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Every client error ends the search phase, whatever the code.
			this.listState = 0;
		}
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Data is dropped silently unless the session is in state 1.
	 */
	public void sendData(String data) {
		Logger.log("sendData", data);
		if (this.state == 1)
			try {
				this.connection.send(data.getBytes("UTF-8"));
			} catch (Exception e) {
				System.out.println("send data error!");
				e.printStackTrace();
			}
	}

	// 发现一个设备
	public void onDeviceFound(RemoteDevice device) {
		this.devices.addElement(device);
		try {
			// The whole name array is rebuilt on each discovery so it always matches devices in
			// length.
			this.deviceNames = new String[this.devices.size()];
			for (int i = 0; i < this.devices.size(); i++) {
				this.deviceNames[i] = ((RemoteDevice) this.devices
						.elementAt(i)).getBluetoothAddress();
				if (this.deviceNames[i] == null)
					this.deviceNames[i] = (i + "");
			}
		} catch (Exception e) {
			System.out.println("add device error!");
			e.printStackTrace();
		}
	}

	/**
	 * Static accessors let other classes in the package read and set this session's private
	 * fields.
	 */
	static int setListState(BluetoothSession session, int listState) {
		session.listState = listState;
		return listState;
	}

	static String[] setMessages(BluetoothSession session, String[] messages) {
		session.messages = messages;
		return messages;
	}

	static String[] getMessages(BluetoothSession session) {
		return session.messages;
	}

	static int getSelectedIndex(BluetoothSession session) {
		return session.selectedIndex;
	}

	static Vector getDevices(BluetoothSession session) {
		return session.devices;
	}

	static Transport getConnection(BluetoothSession session) {
		return session.connection;
	}

	static MahjongGame getScreen(BluetoothSession session) {
		return session.screen;
	}
}
