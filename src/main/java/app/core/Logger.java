/*
 * Prints console messages; a tag and its value are joined by a colon and a space.
 */
package app.core;

/**
 * Log lines for the console.
 */
public class Logger {
	
	public static void log(String msg) {
		System.out.println(msg);
	}
	
	public static void log(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}
	
	public static void log(String tag, int value) {
		System.out.println(tag + ": " + value);
	}
	
	/**
	 * Prints the exception's text line first, then its stack trace.
	 */
	public static void log(Exception e) {
		System.out.println(e.toString());
		e.printStackTrace();
	}
	
}
