/*
 * One HTTP request to the chat server. Form fields make a form POST, a body makes a JSON POST,
 * and neither makes a GET. execute blocks and returns the reply's text whatever the status, or
 * null when no reply came.
 */
package com.calretix.imparty2.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;

public class HttpRequest {

	private final String url;
	/**
	 * Only one header is kept: a second addHeader replaces the first.
	 */
	private Header header;
	private StringBuilder form;
	private String body;

	public HttpRequest(String url) {
		this.url = url;
	}

	/**
	 * A null header, as before sign-in, sends no header.
	 */
	public void addHeader(Header header) {
		this.header = header;
	}

	public void addParam(String name, String value) {
		try {
			// The first parameter starts the form, and each later one is preceded by '&'. Example:
			// addParam("a", "x y") then addParam("b", null) gives "a=x+y&b=".
			if (form == null) {
				form = new StringBuilder();
			} else {
				form.append('&');
			}
			form.append(URLEncoder.encode(name, "UTF-8")).append('=');
			form.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String execute() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (header != null) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			String payload = null;
			// When both a body and form fields are set, the body wins and the fields are not sent.
			if (body != null) {
				payload = body;
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			} else if (form != null) {
				payload = form.toString();
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			if (payload != null) {
				byte[] bytes = payload.getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// The exact byte count is given before writing, so Content-Length is sent and the
				// payload is not buffered.
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			// For a status of 400 or more, the error stream is read so the server's error text is
			// still returned. It can be null when the reply has no body, hence the null check.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) return null;
			return readText(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Reads to the end, closes the stream even on failure and decodes the bytes as UTF-8.
	 * FileDownloader.send uses it for upload replies.
	 */
	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}
}
