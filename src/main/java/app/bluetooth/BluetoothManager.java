/*
 * Lazily created singleton holding at most one RfcommServer and one BluetoothClient; each start
 * method stops and replaces the previous instance.
 */
package app.bluetooth;

import javax.bluetooth.UUID;

// a SINGLETON
public class BluetoothManager {
    private static BluetoothManager instance = null;
    
    private RfcommServer server = null;
    private BluetoothClient client = null;
    
    // Returns the shared instance, creating it on first use
    public synchronized static BluetoothManager getInstance() {
        // The check runs inside the synchronized method, so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }
    
    /**
     * This only constructs the server; it runs after getServer().start(), and getServer returns
     * null before any startServer call.
     */
    public void startServer(String channel, DataListener dl,ErrorListener el) {
    	if (server != null) {
    		server.stop();
    		server=null;
    	}
    	server=new RfcommServer(channel,dl,el);        
    }
     
    public void startClient(UUID[] uuids, DataListener listener, ErrorListener errorListener,DeviceListener deviceListener) {
     	if (client != null) {
    		client.stop();
    		client=null;
    	}
    	client=new BluetoothClient(uuids,listener,errorListener,deviceListener);        
    }
    
    public Transport getServer() {
    	return server;
    }
    
    public Transport getClient() {
    	return client;
    }
    
}
