/*
 * Callback receiving numeric error codes from the Bluetooth transports.
 */
package app.bluetooth;

public interface ErrorListener {
	public void onError(int code);    
}
