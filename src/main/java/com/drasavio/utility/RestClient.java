/*
 * Sends one form-encoded HTTP GET or POST and keeps the reply body as text. Callers add parameters
 * with AddParam, then call Execute, then read getResponse. Nothing in the class clears the
 * parameter string, so each request needs a fresh instance.
 */
package com.drasavio.utility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RestClient {
	public enum RequestMethod {
		GET, POST
	}

	private String mUrl;
	private StringBuilder mParams = new StringBuilder();
	private String mResponse = null;

	/** The system property service.url, when set, replaces the given URL. */
	public RestClient(String url) {
		mUrl = System.getProperty("service.url", url);
	}

	public void AddParam(String name, String value) {
		// Pairs are joined with '&', and a null value becomes empty, so AddParam("a", null) adds
		// "a=".
		if (mParams.length() > 0)
			mParams.append('&');
		mParams.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	public void Execute(RequestMethod method) throws Exception {
		String query = mParams.toString();
		// GET appends the query after '?', even when it is empty. POST sends the query as the body
		// instead.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				method == RequestMethod.GET ? mUrl + "?" + query : mUrl).openConnection();
		try {
			connection.setRequestMethod(method.name());
			if (method == RequestMethod.POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(query.getBytes(StandardCharsets.UTF_8));
				}
			}
			// For an error status getInputStream throws, so Execute exits and mResponse keeps its
			// earlier value.
			try (InputStream in = connection.getInputStream()) {
				mResponse = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			connection.disconnect();
		}
	}

	/** The reply's body, or null where the request failed. */
	public String getResponse() {
		return mResponse;
	}
}
