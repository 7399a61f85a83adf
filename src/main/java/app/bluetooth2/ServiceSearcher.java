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
   * Shows a search message and connects to the device at the selected list index. It blocks for as
   * long as connectTo takes; how the link ended (a failure, the other phone leaving, a lost link)
   * the session's screen or the round shows, and those lead back to state 12.
   */
  public void run () {
    BluetoothSession.setListState(owner, 2);
    BluetoothSession.setMessages(owner, new String[1]);
    BluetoothSession.getMessages(owner)[0] = "正在查找服务...";
    ( (BluetoothClient) BluetoothSession.getConnection(owner)).connectTo( (RemoteDevice)
        BluetoothSession.getDevices(owner).elementAt(BluetoothSession.getSelectedIndex(owner)));
    BluetoothSession.getScreen(owner);
  }
}
