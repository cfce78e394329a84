package com.galratix.asdk.api;

import com.galratix.asdk.core.DmmSdkCore;

import java.io.IOException;
import java.net.Socket;
import java.security.InvalidParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Base class that wraps DMM REST services implementation details 
 * using discrete API calls
 *
 */
public abstract class DmmApi {

	private static DmmBatchApi DMM_BATCH_API;

	private static DmmRequestApi DMM_REQUEST_API;

	private HttpClient httpClient;

	private OAuthConsumer consumer;

	/**
	 * Default Constructor
	 */
	protected DmmApi() {
		// Each instance gets its own consumer, and signRequest uses only that one.
		this.consumer = DmmSdkCore.newConsumer();
		initialize();
	}

	/**
	 * Initialize with the HttpClient; outside the production release setup,
	 * HTTPS checks the server certificate against the platform's trusted ones and its host name
	 */
	private void initialize() {
		httpClient = DmmSdk.getDefaultHttpClient();
		final String environment = DmmSdk.getSettings().getEnvironment();
		final String developmentMode = DmmSdk.getSettings().getDevelopmentMode();
		// The custom HTTPS scheme is registered unless the environment is "prod" and the mode is
		// "release" together. In that one case the default client's HTTPS handling is left as it
		// is.
		if (!"prod".equals(environment) ||
				!"release".equals(developmentMode)) {
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null creates an empty store. It only satisfies the superclass
				// constructor, since sockets are made from sslContext below.
				trustStore.load(null, null);

				SSLSocketFactory socketFactory = new UncertifiedSSLSocketFactory(trustStore);
				socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				Scheme httpsScheme = new Scheme("https", socketFactory, 443);
				// Registering under "https" replaces any scheme of that name on this client's
				// connection manager, on port 443.
				httpClient.getConnectionManager().getSchemeRegistry().register(httpsScheme);
			} catch (Exception e) {
				// Any key store or TLS setup failure aborts construction of the API instance.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Gets the instance of DMM batch API.
	 * 
	 * @return the DMM batch api instance
	 */
	public static DmmBatchApi getBatchApi() {
		// Created on first call and shared until clearDmmApi() drops it.
		if (DMM_BATCH_API == null) {
			DMM_BATCH_API = new DmmBatchApi();
		}
		return DMM_BATCH_API;
	}

	/**
	 * Gets the instance of DMM request api
	 * 
	 * @return the DMM Request api instance
	 */
	public static DmmRequestApi getRequestApi() {
		// Created on first call and shared. After clearRequestApi() or clearDmmApi() the next call
		// builds a fresh one with a new consumer and client.
		if (DMM_REQUEST_API == null) {
			DMM_REQUEST_API = new DmmRequestApi();
		}
		return DMM_REQUEST_API;
	}

	/**
	 * Clears the DMM Request Api
	 */
	public static void clearRequestApi() {
		// Only the request API is dropped; the batch API instance is kept.
		DMM_REQUEST_API = null;
	}

	/**
	 * Clears all DMM API
	 */
	public static void clearDmmApi() {
		DMM_BATCH_API = null;
		DMM_REQUEST_API = null;
	}

	/**
	 * Generates HTTP GET, POST, DELETE or PUT request
	 * 
	 * @param requestMethod request method
	 * @param endpoint request url
	 * @return HTTP request
	 */
	public HttpRequestBase newHttpRequest(String requestMethod, String endpoint) {
		HttpRequestBase httpRequest;
		// Matching ignores case, so "Get" and "GET" both work. A null method throws
		// NullPointerException here.
		if (requestMethod.equalsIgnoreCase("get")) {
			httpRequest = new HttpGet(endpoint);
		} else if (requestMethod.equalsIgnoreCase("post")) {
			httpRequest = new HttpPost(endpoint);
		} else if (requestMethod.equalsIgnoreCase("delete")) {
			httpRequest = new HttpDelete(endpoint);
		} else if (requestMethod.equalsIgnoreCase("put")) {
			httpRequest = new HttpPut(endpoint);
		} else {
			throw new InvalidParameterException();
		}
		return httpRequest;
	}

	/**
	 * Signs HTTP GET, POST, DELETE or PUT request <br>
	 * 
	 * @param request
	 *            HTTP request
	 */
	public void signRequest(HttpRequestBase request) {
		try {
			// Signs the request in place. The three signpost failures are rethrown unchecked.
			consumer.sign(request);
		} catch (OAuthMessageSignerException e) {
			throw new RuntimeException(e);
		} catch (OAuthExpectationFailedException e) {
			throw new RuntimeException(e);
		} catch (OAuthCommunicationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gets the HttpClient used by this instance
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Sets the HttpClient implementation that is going to be used by this instance
	 * 
	 * @param httpClient the httpClient to set
	 */
	public void setHttpClient(HttpClient httpClient) {
		// A replacement client is used as given: the HTTPS scheme registered in initialize()
		// applies only to the original client.
		if (httpClient == null) {
			throw new InvalidParameterException();
		}
		this.httpClient = httpClient;
	}

	/**
	 * Gets the OAuth consumer instance for the request
	 * 
	 * @return the consumer
	 */
	protected OAuthConsumer getConsumer() {
		return consumer;
	}

	/**
	 * SSL socket factory over the platform's trusted certificates
	 */
	private static class UncertifiedSSLSocketFactory extends SSLSocketFactory {

		private SSLContext sslContext = SSLContext.getInstance("TLS");

		/**
		 * Constructor
		 * @param truststore
		 * @throws NoSuchAlgorithmException
		 * @throws KeyManagementException
		 * @throws KeyStoreException
		 * @throws UnrecoverableKeyException
		 */
		public UncertifiedSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Null arguments mean the platform's default key managers, trust managers and random
			// source.
			sslContext.init(null, null, null);
		}

		/**
		 * Creates the socket
		 * @param socket the socket instance
		 * @param host the host to connect to
		 * @param port the port to connect to
		 * @param autoClose the auto close flag for the socket
		 * @return the newly created SSL socket
		 * @throws IOException
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Sockets come from sslContext, not from the superclass's empty store. The host name
			// is checked right after creation; on a mismatch verify throws and the socket is not
			// returned.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		/**
		 * Creates a new socket instance
		 * @return the newly created socket
		 * @throws IOException
		 */
		@Override
		public Socket createSocket() throws IOException {
			// Unconnected socket from the same TLS context as the layered overload.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
