/*
 * Builds an SSLContext whose trust managers come from a key store read from the given stream and
 * password. It publishes the context in the static sslContext and caches it in
 * AppState.sslContextCache, keyed by the stream object. AppState.initSsl reads sslContext after a
 * true result to install its socket factory.
 */
package com.cn.solvetec.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslContextLoader {
	public static SSLContext sslContext = null;
	public boolean initSslContext(InputStream inputStream, char[] password) {

		try {
			Logger.debug("SSLCustomSocketFactory", "getSocketFactory");

			if (inputStream == null || password == null) {
				Logger.error("SSLCustomSocketFactory",
						"InputStream is null");

				return false;
			} else {
				KeyStore keystore = KeyStore.getInstance(KeyStore
						.getDefaultType());

				// The key is the stream instance itself, so a repeat call with the same stream
				// reuses the context without reading that stream, which was closed on the first
				// load.
				if (!AppState.sslContextCache.isEmpty()) {
					Logger.debug("SSLCustomSocketFactory",
							"Map is not empty>>>size:"
									+ AppState.sslContextCache.size());
					if (AppState.sslContextCache.keySet().contains(
							inputStream)) {
						Logger.debug("SSLCustomSocketFactory",
								"mSslContext exist");
						sslContext = AppState.sslContextCache.get(inputStream);
						return true;
					}
				}

				Logger.debug("SSLCustomSocketFactory", "load ins");
				try {
					keystore.load(inputStream, password);
				} catch (NullPointerException e) {
					e.printStackTrace();
					return false;
				} finally {
					// Closed whether loading succeeded or failed.
					if (inputStream != null)
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				sslContext = SSLContext.getInstance("SSL");
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance("X509");
				trustManagerFactory.init(keystore);
				TrustManager[] arrayOfTrustManager = trustManagerFactory
						.getTrustManagers();

				sslContext.init(null, arrayOfTrustManager, null);

				AppState.sslContextCache.put(inputStream, sslContext);
			}
			return true;
		} catch (Throwable th) {
			Logger.error("SSLCustomSocketFactory",
					th.getMessage());
			th.printStackTrace();
			return false;
		}

	}
}
