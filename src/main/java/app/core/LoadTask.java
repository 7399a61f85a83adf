package app.core;

import app.bluetooth2.LoadingScreen;

/**
 * The loading thread started by LoadingScreen.startLoad.
 */
public class LoadTask implements Runnable {
	
	public LoadTask() {
	}
	
	public void run() {
		LoadingScreen.loadByThread();
		LoadingScreen.stopLoad();
	}
	
}
