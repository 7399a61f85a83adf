/*
 * Bluetooth client transport: start() runs a device inquiry on a background thread and passes each
 * found device to the DeviceListener. connectTo() then searches a chosen device for services
 * matching the shared UUID list, opens a stream to the first record with a URL, and reads frames
 * on the caller's thread until stop(). Frames in both directions are a 2-byte big-endian length
 * followed by the payload. Discovery callbacks hand their results back through the services
 * vector, the searched flag, and the serviceLock and object monitors.
 */
package app.bluetooth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class BluetoothClient implements Transport, Runnable, DiscoveryListener
{
	private DiscoveryAgent agent;
  	/**
  	 * Static, so every constructor call replaces the UUID list searched by all instances.
  	 */
  	private static UUID[] uuids = null;
  	private Vector services = new Vector();
  
  	private StreamConnection connection			= null;
  	private DataInputStream input;
  	private DataOutputStream output;
  	/**
  	 * Counts consecutive read failures; a complete frame resets it, and the sixth failure in a row
  	 * stops the connection.
  	 */
  	private int failCount						= 0;
  	
    private Object serviceLock 					= new Object();
    private boolean searched					= false;
    private boolean running						= true;
    
    private static boolean enabled      		 = true;
    private DataListener listener 			     = null;
    private ErrorListener errorListener;
    private DeviceListener deviceListener;
    
    private Thread thread;
    
    private LocalDevice localDevice;
    
    /**
     * Held while a frame is written, so concurrent send calls cannot interleave their headers and
     * payloads.
     */
    Object sendLock;
    
    /**
     * Holds the last payload passed to send, decoded as UTF-8 and shared by all instances.
     */
    public static String lastSent            	 = "";
    public static String lastMessage           	 = "";
    
    
	public BluetoothClient(UUID[] uuids, DataListener listener, ErrorListener errorListener, DeviceListener deviceListener)
	{
		this.errorListener=errorListener;
		this.deviceListener=deviceListener;
		thread = null;
		localDevice = null;
		sendLock = new Object();
		if (uuids == null)
	  	{
	    	BluetoothClient.uuids = new UUID[2];
	    	BluetoothClient.uuids[0] = new UUID(0x1101); // Serial Port Profile
	    	BluetoothClient.uuids[1] = new UUID(0x0003); // RFCOMM
	  	}
	  	else
	  	{
	   		BluetoothClient.uuids = uuids;			    
	  	}
		
		this.listener = listener;		    
	}
	

	
	public void send(byte[] data) throws IOException
	{
		lastMessage = new String(data,"UTF-8");
		
		try
		{
			synchronized (sendLock)
			{
				lastSent = 	new String(data,"UTF-8"); 
				
	    		// 2-byte big-endian length header followed by the payload
	    		byte[] header = new byte[2];
	    		// Only the low 16 bits of the length fit in the header: a 300-byte payload gives
	    		// header 0x01 0x2C.
	    		header[0] = (byte)(data.length >> 8);
	    		header[1] = (byte)(data.length & 0xFF);
	    		
	    		output.write(header);
	    		output.write(data);        
	    		output.flush();
			}
		}
		catch (IOException e) 
		{
			throw e;
		}
		catch (RuntimeException e)
		{
	 		// A RuntimeException, such as writing before connectTo has opened output, is printed
	 		// rather than thrown.
	 		e.printStackTrace();
		}         
	}
	

	private void readMessage()
	{
		try
		{
   			byte[] header = new byte[2];                 	
   			input.readFully(header);
   			int read = header.length;
   			// Bytes are signed, so negative values are shifted into 0..255: header 0x01 0xF4 reads
   			// as 1 and -12, becomes 1 and 244, and gives a 500-byte payload.
   			int n0 = header[0]<0?header[0]+256:header[0];
   			int n1 = header[1]<0?header[1]+256:header[1];
   			byte[] message = new byte[n0*256+n1];
   			
   			input.readFully(message);
   			
  				
  			if (read > 0)
  			{
  				failCount = 0;	        	
  				
  		  		listener.onData(message);
  			}
  			else
  			{
  				failCount++;
  				if (failCount > 5)
				{
					listener.onStatus(4);
					stop();
				}
  			}
   		}
    	catch (IOException e) 
		{
			// After six IOExceptions in a row, the listener gets status 4 and stop() closes the
			// connection.
			failCount++;
			if (failCount > 5)
			{
				listener.onStatus(4);
				stop();
			}
		}
   		catch (RuntimeException  e) 
   			{
   		 		e.printStackTrace();
   			}
    		
	}
    
	public void start()
	{
		// Only one discovery thread runs at a time; stop() clears thread so that start() can run
		// again.
		if (thread == null)
		{			        
			running = true;
			        
			thread = new Thread(this);
			thread.start();
		}
	}   	
    
	public void stop()
	{
		// Clearing running ends the connectTo read loop once the current readMessage returns.
		running = false;
		
		try
		{
			if (output != null)
  			{	        	
				output.close();
  		  		output=null;
  			}
  		  		
  			if (input != null)
  			{	        		
  				input.close();        		
  				input = null;
  			}
  			
  			running = false;
  			
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
				
			System.gc();
		}
		catch (Exception e)
		{
			// IGNORE
		}
	    
		thread = null;
	}
	
	
	/**
	 * Discovery thread: after the API and local device checks, it starts a general inquiry, then
	 * parks on this object's monitor until inquiryCompleted notifies it, and then the thread ends.
	 */
	public void run()
	{
		// Check that BT API is installed.
    	try 
    	{
        	Class.forName("javax.bluetooth.RemoteDevice");
     	} 
    	catch (ClassNotFoundException e) 
    	{
    		errorListener.onError(2);
    		e.printStackTrace();
    		return;
     	}
    	
  		localDevice = null;
    	try {
    		localDevice = LocalDevice.getLocalDevice();
    	} catch (BluetoothStateException e) {
    		errorListener.onError(0);    		
    		e.printStackTrace();
    		return;
    	}
			// agent is set only here, so connectTo and cancelDiscovery need this line to have run
			// first.
			agent = localDevice.getDiscoveryAgent();
			try {
				agent.startInquiry(DiscoveryAgent.GIAC, this);
			} catch (BluetoothStateException ex) {
				errorListener.onError(11);
				return;
			}
		synchronized (this) {
			try {
				wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 public void cancelDiscovery()
	   {

	          agent.cancelInquiry(this);

	    }

  	/**
  	 * Blocks the calling thread through the service search and then for the whole connection,
  	 * returning only on failure or after running is cleared.
  	 */
  	public void connectTo(javax.bluetooth.RemoteDevice rd) 
  	{  
  		running = true;
  		services.removeAllElements();
  		// Reset first, so a flag left over from an earlier search cannot release the wait below.
  		searched = false;
    	try 
    	{
        	this.agent.searchServices(null, uuids, rd, this);
   		} 
    	catch (BluetoothStateException e) 
    	{
    		e.printStackTrace();
    		errorListener.onError(10);
    		return;
    	} 
    	catch (RuntimeException e) 
    	{
    		e.printStackTrace();
    		errorListener.onError(10);
    		return;
   		}
  
    	synchronized (serviceLock) 
    	{
	    	try 
	    	{
	    		while (!searched)
	    			serviceLock.wait();
	    	} 
	    	catch (InterruptedException e) 
	    	{
	    		e.printStackTrace();
	    	}
    	}
  
    	// Just to check how many services I have found
    	if (services.size() == 0) 
    	{
    		errorListener.onError(5);
    		return;
    	}
  
		// Use the first service record that yields a connection URL
		String connectionURL = null;
		int n = 0;  
		// With three records where only the second gives a URL, the loop breaks at n = 1; if none
		// gives a URL, n ends equal to the size.
		for (; n < services.size(); n++) 
	    {
	    	ServiceRecord sr = (ServiceRecord) services.elementAt(n);
	    	if (sr != null) 
	    	{
		    	connectionURL = sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
				if (connectionURL != null) 
				{
	    			break;
	      		}
	    	}
	    }  
	    if (n==services.size())
	    {
	    	errorListener.onError(7);
	    	return;
	    }
		
		// Connect to the device with the obtained connection url.
		try 
		{
			connection = (StreamConnection) Connector.open(connectionURL);
			input = connection.openDataInputStream();
			output = connection.openDataOutputStream();    		
		} 
		catch (Exception e) 
		{
  			e.printStackTrace();
  			stop();
			errorListener.onError(11);
  			return;
		}
    
		listener.onStatus(1);    			    	
		
		// Two zero bytes are sent right after connecting, framed on the wire as 0x00 0x02 0x00
		// 0x00.
		byte[] m = new byte[2];
		for (int i=0; i<m.length; i++)
			m[i] = 0;
		
		try
		{
			 send(m);
		}
	  	catch (IOException e)
		{
			 // do not care
			  e.printStackTrace();
		}
	
    
    	while (running)
    	{
    		// There is a connection: keep reading until stopped
    		readMessage();    				
  		}
	}
		  

	
	// Called for each device found: passed on to the device listener
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) 
	{
  		deviceListener.onDeviceFound(btDevice);
  	}

 	// Collects the service records found
	public void servicesDiscovered(int arg0, ServiceRecord[] records)
	{
  		System.out.println("get server");
		  for (int i = 0; i < records.length; i++) 
		  {
		    this.services.addElement(records[i]);            
		  }  
	}

	// When the inquiry is finished, wakes the waiting thread and reports it
	public void inquiryCompleted(int code) 
	{
  		System.out.println("start inquiry completed");
  		switch(code) 
		{
    	} 
		System.out.println("complete inquary ");
		synchronized(this) 
		{ 
			notify(); 
		}
		// Every inquiry completion, whatever its code, reaches the ErrorListener as code 9.
		errorListener.onError(9);    		

	}
	
	// when a service search is finished, notify the blocking object
	public void serviceSearchCompleted(int transID, int respCode) 
	{
  		System.out.println("complete service Search");
  		switch (respCode) 
		{
  		}
		synchronized (serviceLock) 
		{
			// Set under serviceLock before notifyAll, so connectTo's while loop sees the flag when
			// it wakes.
			searched = true;
			serviceLock.notifyAll();    	
			System.out.println("共发现" + services.size() + "个服务\n");
		}
	}
	  
}
