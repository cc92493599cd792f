package com.zalmetor;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Blocking JSON over HTTP(S) for AsyncTasks: GET a JSON object, or POST a JSON body and read the
 * reply text. HTTPS is checked against the JVM's default trust store. The reply body is used
 * whatever the status code, since the servers put their "success"/"message" in error replies too.
 */
public class JSONparser {

	private static final String DEFAULT_TAG = "JSONparser";
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int SOCKET_TIMEOUT_MS = 60000;

	private static CloseableHttpClient httpClient;

	Context context;
	/** Log tag naming the caller's request family (e.g. "zalmetor_placebet", "zalmetor_chat"). */
	String tag;

	public JSONparser() {
		this(null, DEFAULT_TAG);
	}

	public JSONparser(Context context) {
		this(context, DEFAULT_TAG);
	}

	public JSONparser(Context context, String tag) {
		this.context = context;
		this.tag = tag == null ? DEFAULT_TAG : tag;
	}

	private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
			.setConnectTimeout(CONNECT_TIMEOUT_MS)
			.setConnectionRequestTimeout(CONNECT_TIMEOUT_MS)
			.setSocketTimeout(SOCKET_TIMEOUT_MS)
			.build();

	private static synchronized CloseableHttpClient getHttpClient() {
		if (httpClient == null) {
			// Own socket factories: the Android runtime carries old copies of some
			// org.apache.http.conn.ssl classes, which break HttpClient's SSLConnectionSocketFactory.
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", new DefaultTlsSocketFactory())
					.build();
			PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
			connectionManager.setDefaultMaxPerRoute(10);
			connectionManager.setMaxTotal(40);
			httpClient = HttpClients.custom()
					.setConnectionManager(connectionManager)
					.setDefaultRequestConfig(REQUEST_CONFIG)
					.build();
		}
		return httpClient;
	}

	/**
	 * TLS over the JVM's default SSLContext (default trust store), with the host name checked
	 * against the server's certificate during the handshake.
	 */
	private static class DefaultTlsSocketFactory implements LayeredConnectionSocketFactory {

		private SSLSocketFactory factory() throws IOException {
			try {
				return SSLContext.getDefault().getSocketFactory();
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			try {
				sock.connect(remoteAddress, connectTimeout);
			} catch (IOException e) {
				sock.close();
				throw e;
			}
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket sslSocket = (SSLSocket) factory().createSocket(socket, target, port, true);
			SSLParameters params = sslSocket.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(params);
			try {
				sslSocket.startHandshake();
			} catch (IOException e) {
				sslSocket.close();
				throw e;
			}
			return sslSocket;
		}
	}

	/** Runs the request and reads the body as text, whatever the status code. */
	private String execute(HttpRequestBase request, String method, String url) throws IOException {
		request.setConfig(REQUEST_CONFIG);
		request.setHeader("Accept", "application/json");
		try (CloseableHttpResponse response = getHttpClient().execute(request)) {
			HttpEntity entity = response.getEntity();
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			Log.d(tag, method + " " + forLog(url) + " -> " + response.getStatusLine().getStatusCode());
			return body;
		} catch (LinkageError e) {
			// a failure path of HttpClient hit one of the runtime's old org.apache.http classes
			throw new IOException(method + " " + forLog(url) + " failed", e);
		}
	}

	/** The URL without its query, so tokens stay out of the log. */
	private static String forLog(String url) {
		return url == null ? "null" : url.split("\\?")[0];
	}

	/**
	 * GETs the URL and parses the reply as a JSON object.
	 *
	 * @return the object, or null when the request fails or the reply is not a JSON object
	 */
	public JSONObject getJSONFromUrl(String url) {
		HttpGet get;
		try {
			get = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			Log.e(tag, "Bad URL " + forLog(url), e);
			return null;
		}
		String body;
		try {
			body = execute(get, "GET", url);
		} catch (IOException e) {
			Log.e(tag, "GET " + forLog(url) + " failed: " + e);
			return null;
		} catch (RuntimeException e) {
			Log.e(tag, "GET " + forLog(url) + " failed: " + e);
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			Log.e(tag, "GET " + forLog(url) + ": reply is not a JSON object");
			return null;
		}
	}

	/**
	 * POSTs the object as a JSON body.
	 *
	 * @return the reply body text (an empty reply gives "")
	 */
	public String setJSONtourl(JSONObject jsonObject, String url) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		String json = jsonObject == null ? "{}" : jsonObject.toString();
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return execute(post, "POST", url);
	}
}
