package app.bluetooth2;

/**
 * UI callback interface.
 */
public interface UiListener {

	public void onAction (String message, int action, int action2);
	
	public void onItems (String title, String[] items, int action, int action2, int action3);
	
	public void onChoice (String message, int action);
	
	public void onText (String text);
	
	/**
	 * Declared without public, but interface methods are public anyway.
	 */
	void onKeyPressed (int keyCode);
	
	
}
