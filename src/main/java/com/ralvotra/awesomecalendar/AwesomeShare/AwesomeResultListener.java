/*
 * Callback through which HttpUtils reports each request's outcome to its caller.
 */
package com.ralvotra.awesomecalendar.AwesomeShare;

public interface AwesomeResultListener {
	public void onAwesomeResult(int command, int resultCode, int responseCode, String responseStr);
}
