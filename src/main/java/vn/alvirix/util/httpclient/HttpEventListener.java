/*
 * Callback pair for HTTP results, tagged with the request's session id.
 */
package vn.alvirix.util.httpclient;

public interface HttpEventListener {
	public void onReceiveSuccess(int statusCode, int sessionId, String response);

	public void onReceiveFailure(int errorCode, int sessionId, String response);
}
