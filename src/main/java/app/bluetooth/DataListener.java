/*
 * Callback for each received frame's payload and for numeric status codes.
 */
package app.bluetooth;

public interface DataListener {
    public void onData(byte[] data);
    public void onStatus(int code);    
}
