/*
 * RFCOMM server transport: start() spawns a thread that makes the local device discoverable, opens
 * a notifier on the btspp URL built from the channel, and blocks until a client connects. It then
 * hides the device, reports status 1, and reads 2-byte big-endian length-prefixed frames every 100
 * ms, passing each payload to the DataListener. stop() closes the streams, connection and notifier
 * and clears both loop flags, so one call ends the read loop and the accept loop together.
 */
package app.bluetooth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class RfcommServer implements Transport, Runnable 
{
	private StreamConnection connection				= null;
    private LocalDevice localDevice 				= null;
	private DataOutputStream output;
	private DataInputStream input;
    /**
     * Ends the accept loop; it is set by stop() and cleared by start().
     */
    private boolean stopped 						= false;
    private StreamConnectionNotifier notifier;
    private String url								= "btspp://localhost:" +
										              "F0E0D0C0B0A000908070605040302010" + 
										              ";authenticate=false;encrypt=false;name=RFCOMM Server";
    private int failCount							= 0;    
    private boolean running 						= true;
    
    private static boolean enabled       			= true;  
    private DataListener listener  					= null;
    private ErrorListener errorListener;
    
    private Thread thread							= null;
    
    public static String lastMessage                = "";
    
    
    public RfcommServer(String channel, DataListener listener,ErrorListener errorListener)
    {
    	this.listener = listener;
    	this.errorListener=errorListener;

	    // Overwrites the field's initial URL, so the channel string decides where the notifier
	    // listens.
	    url = "btspp://localhost:"+channel+ ";authenticate=false;encrypt=false;name=RFCOMM Server";
    }
	

	public void send(byte[] data) throws IOException
 	{
  		try 
  		{
  			// 2-byte big-endian length header followed by the payload
    		byte[] header = new byte[2];
    		// Only the low 16 bits of the length fit, so a 70000-byte payload would be announced
    		// as 4464.
    		header[0] = (byte)(data.length >> 8);
    		header[1] = (byte)(data.length & 0xFF);
    		
    		output.write(header);
    		output.write(data);        
    		output.flush();
    	}
    	catch (IOException e) 
    	{
    		throw e;
    	}
    	catch (RuntimeException e)
    	{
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
  		// Header 0x00 0x2C gives a 44-byte payload; negative bytes are shifted into 0..255.
  		int n0 = header[0]<0?header[0]+256:header[0];
  		int n1 = header[1]<0?header[1]+256:header[1];
  		byte[] message = new byte[n0*256+n1];
  		
  		input.readFully(message);
  		
  		if (read > 0)
  		{
			failCount = 0;	        	
			
			// Stored as UTF-8 text in the static lastMessage before the listener gets the raw
			// bytes.
			lastMessage = new String(message,"UTF-8");
			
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
		// The sixth IOException in a row reports status 4 and calls stop(), which also ends run().
		failCount++;
		if (failCount > 5)
		{
			listener.onStatus(4);
			stop();
		}
	}
   	catch (RuntimeException e) 
	{
  		e.printStackTrace();
	}
	  	
   }
    
	public void start()
	{
		// An existing thread is stopped, and this thread sleeps half a second before the flags are
		// reset and a new thread starts.
		if (thread != null)
		{
			stop();
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();        			
			}        		
		}
		    
		running = true;
		stopped = false;
			    
		thread = new Thread(this);
			
		thread.start();
	}
   	
    
	public void stop()
	{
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

  			stopped = true;
  			
  			running = false;
  			
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
			
			// Closing the notifier means a later start() opens a fresh one in run().
			if (notifier != null)
			{
				notifier.close();
				notifier = null;
			}
				
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	    
		thread = null;
	}
 
	public void run()
	{
		// Check that BT API is installed.
    	try 
    	{
        	Class.forName("javax.bluetooth.LocalDevice");
     	} 
    	catch (ClassNotFoundException e) 
    	{
    		errorListener.onError(2);
    		e.printStackTrace();
    		return;
     	}
    
   		// Get the default local device and make it discoverable
    	try 
     	{
    		// Any failure getting or configuring the local device reports code 0 and ends the
    		// thread.
    		localDevice = LocalDevice.getLocalDevice();
        	localDevice.setDiscoverable(DiscoveryAgent.GIAC);
     	} 
     	catch (Exception ex) 
     	{
     		errorListener.onError(0);
    		return;
     	}
    
    	// Creates a notifier and starts listening for client connection
     	try 
     	{
      		notifier = (StreamConnectionNotifier) Connector.open(url);
       	} 
     	catch (Exception e) 
     	{
    	  	e.printStackTrace();
      		errorListener.onError(10);
      		return;
     	}
    
      	// Accept connections until stopped
     	while (!stopped) 
     	{
     		try
     		{
      			localDevice.setDiscoverable(DiscoveryAgent.GIAC);        			
      			connection = notifier.acceptAndOpen();
      			output = connection.openDataOutputStream();
      			input = connection.openDataInputStream();
     		}
   			catch (IOException e) 
   			{
   				e.printStackTrace();
      			stop();
      			errorListener.onError(11);
      			// stop() has just set stopped, so continue fails the loop test and the thread
      			// ends.
      			continue;
     		}
   			
     		try
     		{
         		// Hides the device while a client is connected; a failure here is printed and the
         		// connection is kept.
         		localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
     		}
     		catch (BluetoothStateException e)
     		{
     			e.printStackTrace();
     		}
			
    		listener.onStatus(1);
    		
     		// Only stop() clears running, and it sets stopped too, so leaving this loop also
     		// leaves the accept loop.
     		while (running)
   			{
   				// There is a connection, read messages to get data
   				readMessage();    					
   				
   				try
   				{	    				
   					Thread.sleep(100);
    			}
   				catch  (InterruptedException e) 
				{
    				e.printStackTrace();    			
   				}
     		}
     	}
   }
			
}
