/*
 * Makes HTTP GET and form POST requests over HttpURLConnection. getString and postForm read the
 * whole body as UTF-8 text and pass the status and text to a StringCallback. getStream and
 * openStream return the body as a stream, which wrapStream inflates when its first byte looks like
 * a zlib header. postFormSync returns the body text, or null. Each callback method returns an
 * HttpConnectionResponse from its finally block. That response holds the connection, which is null
 * if the URL could not be opened.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public final class DefaultRequestClient implements RequestClient {

	public DefaultRequestClient() {
	}

	/**
	 * Sends a GET, reads the body one character at a time into a string and passes it with the
	 * status to onResponse. A SocketTimeoutException is caught before IOException because it is a
	 * subclass. It is reported as "Request time out", and every other IOException as "Request
	 * failed". That includes an error status, where getInputStream throws.
	 */
	public final HttpResponse getString(final String url, final int timeout,
			StringCallback stringcallback) {
		HttpURLConnection connection = null;
		int status;
		
		try {
			connection = (HttpURLConnection) (new URL(url)).openConnection();
			// The same value, in milliseconds, limits connecting and each read; 0 means no limit.
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// getResponseCode sends the request, so the status is known before the body is read.
			status = connection.getResponseCode();
			new StringBuilder("DefaultRequestClient: (string)(").append(status).append(") ").append(url);
			InputStream inputstream = connection.getInputStream();
			InputStreamReader inputstreamreader = new InputStreamReader(
					inputstream, "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(
					inputstreamreader);
			StringBuilder stringbuilder = new StringBuilder();
			int i = bufferedreader.read();

			// The reader decodes UTF-8, so each read returns one character, not one byte, until -1
			// marks the end of the stream.
			while (i != -1) {
				stringbuilder.append((char) i);
				i = bufferedreader.read();
			}

			bufferedreader.close();
			connection.disconnect();
			stringcallback.onResponse(status, stringbuilder.toString());
		} catch (SocketTimeoutException exception) {
			stringcallback.onFailure("Request time out", exception);
		} catch (IOException iow) {
			stringcallback.onFailure("Request failed", iow);
		} finally {
			// Returning here also discards anything thrown by the callbacks
			return new HttpConnectionResponse(connection);
		}
	}

	/**
	 * Unlike getString, this method neither reads nor closes the body. onResponse receives the
	 * stream, which may be inflated, and the open connection, so the callback must consume and
	 * close them. getInputStream runs before getResponseCode, so an error status goes to
	 * onFailure.
	 */
	public final HttpResponse getStream(String s, int i,
			StreamCallback streamcallback) {
		HttpURLConnection httpurlconnection = null;

		InputStream inputstream;
		try {
			httpurlconnection = (HttpURLConnection) (new URL(s)).openConnection();
			httpurlconnection.setConnectTimeout(i);
			httpurlconnection.setReadTimeout(i);
			inputstream = wrapStream(httpurlconnection.getInputStream());
			int status = httpurlconnection.getResponseCode();
			streamcallback.onResponse(status, inputstream, httpurlconnection);
		} catch (SocketTimeoutException sow) {
			streamcallback.onFailure(sow);
		} catch (IOException iow) {
			streamcallback.onFailure(iow);
		} finally {
			// Returning here also discards anything thrown by the callbacks
			return new HttpConnectionResponse(httpurlconnection);
		}
	}

	/**
	 * Works like getStream but uses a fixed 60000 ms timeout and no callback. Exceptions propagate
	 * to the caller, which owns the returned stream.
	 */
	public final InputStream openStream(String s) throws IOException {
		HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(s))
				.openConnection();
		httpurlconnection.setConnectTimeout(60000);
		httpurlconnection.setReadTimeout(60000);
		return wrapStream(httpurlconnection.getInputStream());
	}

	// Wraps the stream in an inflater when its first byte looks like a zlib header
	private static InputStream wrapStream(InputStream inputstream)
			throws IOException {
		// mark and reset need a stream that supports them, so any other stream is wrapped in a
		// BufferedInputStream.
		if (!inputstream.markSupported())
			inputstream = new BufferedInputStream(inputstream);
		// Peeks at one byte: mark(1), read and reset put it back, so the returned stream still
		// starts at its first byte. On an empty stream read gives -1, whose low four bits are 15,
		// so no inflater is added.
		inputstream.mark(1);
		int i = inputstream.read();
		inputstream.reset();
		// A zlib header's first byte holds compression method 8 in its low four bits. For example
		// 0x78 & 0xf is 8, so that stream is inflated.
		if ((i & 0xf) == 8) 
			inputstream = new InflaterInputStream(inputstream);
		return inputstream;
	}

	/**
	 * Sends a form POST and blocks until it returns the response body, or null on a timeout or any
	 * other IOException. Keys and values are appended as given, without URL encoding, and an empty
	 * map sends an empty body.
	 */
	public static String postFormSync(String s, HashMap<String, String> hashmap) {
		HttpURLConnection connection;

		String result;

		try {
			connection = (HttpURLConnection) (new URL(s)).openConnection();
			connection.disconnect();

			StringBuilder form = new StringBuilder();

			@SuppressWarnings("rawtypes")
			Iterator iterator = hashmap.entrySet().iterator();
			
			while (iterator.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iterator.next();						
				form.append(entry.getKey()).append('=')
						.append(entry.getValue());

				// An & is added only while more entries follow, so {a=1, b=2} gives a=1&b=2 with
				// no trailing separator. The pairs may also come out as b=2&a=1, because HashMap
				// order is not fixed.
				if (iterator.hasNext()){				
					form.append('&');				
				}
			}
			
			byte body[] = form.toString().getBytes();

			// Only a connect timeout of 60000 ms is set here; no read timeout is given.
			connection.setConnectTimeout(60000);
			connection.setRequestMethod("POST");
			// setDoOutput(true) must come before getOutputStream, otherwise HttpURLConnection
			// refuses to open the output stream.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream outputstream = connection.getOutputStream();
			outputstream.write(body);
			outputstream.close();
			// getInputStream throws on an error status, and that IOException leads to a null
			// result.
			InputStream inputstream = connection.getInputStream();
			connection.getResponseCode();
			InputStreamReader inputstreamreader = new InputStreamReader(
					inputstream, "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			StringBuilder response = new StringBuilder();

			int i = bufferedreader.read();

			while (i != -1) {
				response.append((char) i);
				i = bufferedreader.read();
			}

			bufferedreader.close();

			result = response.toString();
		} catch (SocketTimeoutException sow) {
			sow.toString();
			result = null;
		} catch (IOException iow) {
			iow.toString();
			result = null;
		}
		return result;
	}

	/**
	 * Sends the same request as postFormSync but passes the status and body to onResponse.
	 * Failures go to onFailure as "Request time out" or "Request failed".
	 */
	public final HttpResponse postForm(String s,
			HashMap<String, String> hashmap,
			StringCallback stringcallback) {

		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) (new URL(s)).openConnection();
			connection.disconnect();
			StringBuilder form = new StringBuilder();
			@SuppressWarnings("rawtypes")
			Iterator iterator = hashmap.entrySet().iterator();
			
			while (iterator.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iterator.next();				
				form.append(entry.getKey()).append('=')
						.append(entry.getValue());

				if (iterator.hasNext())
					form.append('&');
			}
			
			byte body[] = form.toString().getBytes();
			
			connection.setConnectTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream outputstream = connection.getOutputStream();
			outputstream.write(body);
			outputstream.close();
			InputStream inputstream = connection
					.getInputStream();
			// The status is read after getInputStream has succeeded, so only non-error statuses
			// reach onResponse.
			int status = connection.getResponseCode();
			InputStreamReader inputstreamreader = new InputStreamReader(
					inputstream, "UTF-8");
			BufferedReader bufferedreader = new BufferedReader(
					inputstreamreader);
			StringBuilder response = new StringBuilder();
			int i = bufferedreader.read();

			while (i != -1) {
				response.append((char) i);
				i = bufferedreader.read();
			}

			bufferedreader.close();
			stringcallback.onResponse(status, response.toString());
		} catch (SocketTimeoutException exception) {
			stringcallback.onFailure("Request time out", exception);
		} catch (IOException iow) {
			stringcallback.onFailure("Request failed", iow);
		} finally {
			// Returning here also discards anything thrown by the callbacks
			return new HttpConnectionResponse(connection);
		}
	}
}
