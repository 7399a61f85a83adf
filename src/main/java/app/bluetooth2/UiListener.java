/*
 * Callbacks a UI implements to show messages or selectable item lists with soft-key labels,
 * received data, text and connection status.
 */
package app.bluetooth2;

/**
 * UI callback interface.
 */
public interface UiListener {

	public void onMessage (String message, int leftLabel, int rightLabel);
	
	public void onItems (String title, String[] items, int selected, int leftLabel, int rightLabel);
	
	public void onReceived (String data, int port);
	
	public void onText (String text);
	
	public void onConnection (int status);
	
	
}
