package app.bluetooth2;

import app.bluetooth.BluetoothClient;

import javax.bluetooth.RemoteDevice;

class ServiceSearcher
    implements Runnable {
  
  /** owner */
  private final BluetoothSession owner;
  
  ServiceSearcher (BluetoothSession owner) {
    this.owner = owner;
  }
  
  /**
   * Shows a search message, connects to the device at the selected list index, then requests state
   * 12. It blocks for as long as connectTo takes.
   */
  public void run () {
    BluetoothSession.setListState(owner, 2);
    BluetoothSession.setMessages(owner, new String[1]);
    BluetoothSession.getMessages(owner)[0] = "正在查找服务...";
    ( (BluetoothClient) BluetoothSession.getConnection(owner)).connectTo( (RemoteDevice)
        BluetoothSession.getDevices(owner).elementAt(BluetoothSession.getSelectedIndex(owner)));
    BluetoothSession.getScreen(owner);
    MahjongGame.requestState(12);
  }
}
