/*
 * Builds and sends one HTTP request from a base URL and an ordered parameter list. request(method)
 * first lets a subclass add parameters through onPreRequest. It then puts the URL-encoded query
 * after the URL for GET or in the form body for POST, and reads the whole body as UTF-8.
 * Parameters stay in the list until clearParam, so a reused client sends them again.
 */
package vn.alvirix.util.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one request to a URL with its parameters, as a query (GET) or a form body (POST), and
 * gives back the response body.
 */
public class CustomHttpClient {
	public enum RequestMethod {
		GET, POST
	}

	private static final int TIMEOUT = 30000;

	/**
	 * Kept in insertion order, with duplicate names allowed; getParam returns the first value for
	 * a name.
	 */
	protected ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	private String url;

	public CustomHttpClient(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public String getParam(String name) {
		for (NameValuePair p : params) {
			if (p.getName() != null && p.getName().equals(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	public void clearParam() {
		params.clear();
	}

	/** The URL with the parameters URL-encoded as its query. */
	public String getUrl() throws UnsupportedEncodingException {
		String query = getQuery();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private String getQuery() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair p : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			// A null value still sends its name, as "name=" with nothing after it.
			query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			if (p.getValue() != null) {
				query.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}

	/** Called before the request is built, so a subclass can add its last parameters. */
	protected void onPreRequest(RequestMethod method) {
	}

	public String request() throws IOException {
		return request(RequestMethod.GET);
	}

	/** Returns the response body without its trailing line break. */
	public String request(RequestMethod method) throws IOException {
		// Runs before getUrl or getQuery is called, so parameters a subclass adds here appear in
		// this request.
		onPreRequest(method);
		HttpURLConnection conn;
		if (method == RequestMethod.POST) {
			// POST connects to the bare URL; its parameters go only into the body written below.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		} else {
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (method == RequestMethod.POST) {
				OutputStream os = conn.getOutputStream();
				os.write(getQuery().getBytes("UTF-8"));
				os.close();
			}
			// For an error status of 400 or more, getInputStream throws IOException, which leaves
			// this method after the finally block has closed the connection.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) >= 0) {
				body.write(buffer, 0, n);
			}
			is.close();
			String result = body.toString("UTF-8");
			// Strips every trailing CR and LF, so "ok\r\n" becomes "ok"; line breaks inside the
			// body are kept.
			while (result.endsWith("\n") || result.endsWith("\r")) {
				result = result.substring(0, result.length() - 1);
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}
}
