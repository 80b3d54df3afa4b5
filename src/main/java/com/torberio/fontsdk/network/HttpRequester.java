/*
 * HTTP helper for the font SDK with three entry points. postData sends a packet built by
 * FontDownloader through HttpURLConnection. request streams a GET or POST response body to a
 * StreamCallback, and fetchBytes reads a whole GET body into memory. The last two share the same
 * setup: they read the static FontConfig.defaultStatus to refuse the call (-1) or route through a
 * proxy (3 or 4), then apply FontConfig timeouts and buffer size. They also turn off automatic
 * redirects and follow 301/302 themselves by recursing on the Location header. Each call builds
 * its own DefaultHttpClient and shuts down its connection manager in finally, so nothing is shared
 * between calls.
 */
package com.torberio.fontsdk.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Build.VERSION;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.FontConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public final class HttpRequester {

	/**
	 * Used to build the posted packet and, on API levels below 13, to look up the proxy.
	 */
	private Context context;

	public HttpRequester(Context context) {
		this.context = context;
	}

	/**
	 * Returns "success" on HTTP 200 and null on any other status code; connection and write
	 * failures propagate as IOException.
	 */
	public final String postData(String urlPath, String server) throws IOException {
		String response = "";
		byte[] xml = FontDownloader.buildPacket(context, server);
		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(15 * 1000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Content-Length is taken from the packet's byte count, which the server must match
		// against the body written below.
		conn.setRequestProperty("Content-Length", String.valueOf(xml.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(xml);
		outStream.flush();
		outStream.close();
		// getResponseCode sends the request and waits for the reply, so the body must be fully
		// written and closed before this call.
		if (conn.getResponseCode() == 200) {
			InputStream inputstream = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(inputstream));
			StringBuffer sb = new StringBuffer();
			String temp = null;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			response = sb.toString();
			response = "success";
		} else {
			response = null;
		}
		return response;
	}

	/**
	 * Map entries in params are sent as request headers, not as query or form fields, for both GET
	 * and POST. Every failure, including a 404 and any exception thrown by the callback, reaches
	 * the caller as an HttpException.
	 */
	public final void request(String url, HashMap params, StreamCallback callback, boolean isGet) throws HttpException {
		// -1 in FontConfig.defaultStatus means no network, so the call fails before any client is
		// created.
		if(FontConfig.defaultStatus == -1){
			throw sneakyThrow(new HttpException("Http NoAvailable"));
		}
		HttpClient httpClient = null;
		try {
			HttpParams connParameters = new BasicHttpParams();
			// Only statuses 3 and 4 use a proxy; on API 13 and above it comes from the JVM
			// properties http.proxyHost and http.proxyPort.
			if (FontConfig.defaultStatus == 3 || FontConfig.defaultStatus == 4) {
				String host;
				int port;
				if (VERSION.SDK_INT >= 13) {
					host = System.getProperties().getProperty("http.proxyHost");
					try {
						port = Integer.parseInt(System.getProperties().getProperty("http.proxyPort"));
					} catch (NumberFormatException e) {
						// A missing or non-numeric port property makes parseInt throw, and port 80
						// is used instead.
						port = 80;
						e.printStackTrace();
					}
				} else {
					host = Proxy.getHost(this.context);
					port = Proxy.getPort(this.context);
				}
				// With no proxy host the request goes direct even in proxy mode.
				if (host != null) {
					HttpHost proxy = new HttpHost(host, port);
					connParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			HttpConnectionParams.setConnectionTimeout(connParameters, FontConfig.connectTimeout);
			HttpConnectionParams.setSoTimeout(connParameters, FontConfig.readTimeout);
			HttpConnectionParams.setSocketBufferSize(connParameters, FontConfig.bufferSize);
			// Redirects are turned off so that 301/302 reach the branch below, which follows them
			// with the same headers and callback.
			HttpClientParams.setRedirecting(connParameters, false);
			httpClient = new DefaultHttpClient(connParameters);
			HttpContext httpcontext = new BasicHttpContext();
			HttpResponse response = null;
			if (isGet) {
				HttpGet get = new HttpGet(url);
				if (params != null && params.size() > 0) {
					Set<String> keys = params.keySet();
					for (String key : keys) {
						String value = (String) params.get(key);
						get.addHeader(key, value);
					}
				}
				response = httpClient.execute(get, httpcontext);
			} else {
				HttpPost post = new HttpPost(url);
				if (params != null && params.size() > 0) {
					Set<String> keys = params.keySet();
					for (String key : keys) {
						String value = (String) params.get(key);
						post.addHeader(key, value);
					}
				}
				response = httpClient.execute(post, httpcontext);
			}
			// Both 200 and 206 hand the body to the callback; 206 lets range requests resume a
			// download.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// getContentLength gives a negative value when the server sends no length, and
				// that value is passed on unchanged.
				long totalByte = entity.getContentLength();
				entity.getContentEncoding();
				// The callback must read the stream before returning, because finally shuts down
				// the connection manager that backs it.
				callback.onResponse(is, totalByte);
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
				String location = response.getHeaders("location")[0].getValue();
				// The callback first gets a null stream with length -1 as a redirect signal, then
				// gets the real body from the recursive call.
				callback.onResponse(null, -1);
				request(location, params, callback, isGet);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				// Thrown as an IOException and caught below, so callers see it wrapped in an
				// HttpException carrying this message.
				throw new FileNotFoundException("'" + url + "' file not found");
			}
		} catch (SocketTimeoutException e) {
			throw sneakyThrow(new HttpException(e.getMessage()));
		} catch (IOException e) {
			throw sneakyThrow(new HttpException(e.getMessage()));
		} catch (Exception e) {
			// This broad catch also rewraps HttpExceptions raised by recursive redirect calls, so
			// their message is kept but their original type is lost.
			throw sneakyThrow(new HttpException(e.getMessage()));
		} finally {
			if (null != httpClient)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * GET only, with params sent as headers. Returns the whole body for 200, follows 301/302
	 * recursively, and returns null for any other status or an empty entity.
	 */
	public final byte[] fetchBytes(String url, HashMap params) throws HttpException {
		if (FontConfig.defaultStatus == -1) {
			throw sneakyThrow(new HttpException("Http NoAvailable"));
		}
		byte[] bytes = null;
		HttpClient httpClient = null;
		try {
			HttpParams connParameters = new BasicHttpParams();
			if (FontConfig.defaultStatus == 3 || FontConfig.defaultStatus == 4) {
				String host;
				int port;
				if (VERSION.SDK_INT >= 13) {
					host = System.getProperties().getProperty("http.proxyHost");
					try {
						port = Integer.parseInt(System.getProperties().getProperty("http.proxyPort"));
					} catch (NumberFormatException e) {
						port = 80;
						e.printStackTrace();
					}
				} else {
					host = Proxy.getHost(this.context);
					port = Proxy.getPort(this.context);
				}
				if (host != null) {
					HttpHost proxy = new HttpHost(host, port);
					connParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			HttpConnectionParams.setConnectionTimeout(connParameters, FontConfig.connectTimeout);
			HttpConnectionParams.setSoTimeout(connParameters, FontConfig.readTimeout);
			HttpConnectionParams.setSocketBufferSize(connParameters, FontConfig.bufferSize);
			HttpClientParams.setRedirecting(connParameters, false);
			httpClient = new DefaultHttpClient(connParameters);
			HttpContext httpcontext = new BasicHttpContext();
			HttpResponse response = null;
			HttpGet get = new HttpGet(url);
			if (params != null && params.size() > 0) {
				Set<String> keys = params.keySet();
				for (String key : keys) {
					String value = (String) params.get(key);
					get.addHeader(key, value);
				}
			}
			response = httpClient.execute(get, httpcontext);
			if (response != null) {
				// Unlike request, a 206 response is not accepted here and yields null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// EntityUtils reads the whole body into memory, so size is bounded only by
						// the response itself.
						bytes = EntityUtils.toByteArray(entity);
					}
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
					String location = response.getHeaders("location")[0].getValue();
					bytes = fetchBytes(location, params);
				}
			}
		} catch (SocketTimeoutException e) {
			throw sneakyThrow(new HttpException(e.getMessage()));
		} catch (IOException e) {
			throw sneakyThrow(new HttpException(e.getMessage()));
		} finally {
			if (null != httpClient)
				httpClient.getConnectionManager().shutdown();
		}
		return bytes;
	}

	// Throws a checked exception without declaring it on the caller.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets any Throwable leave without a throws clause; callers write
		// "throw sneakyThrow(...)" so the compiler sees the statement end there.
		throw (T) thrown;
	}

}
