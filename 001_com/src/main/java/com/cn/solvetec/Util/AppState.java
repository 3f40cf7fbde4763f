/*
 * Sets up process-wide HTTPS for HttpsURLConnection and keeps a session cookie. prepareHttps runs
 * three steps in order. First, loadCertForUrl copies the certificate stream and password for the
 * URL's host from certList into certStream and certPassword. Next, initSsl turns them into the
 * default SSL socket factory, or, with checking off, installs a context built on trustManager.
 * Last, verifyServerCert opens a probe connection on a new thread while the caller waits on
 * verifyLock. All fields are static, so every instance and thread shares them.
 */
package com.cn.solvetec.Util;

import android.os.Build;

import java.io.InputStream;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class AppState implements CookieHolder{
	protected static AppState instance = null;
	protected static HttpCookie cookie;
	protected static String cookieValue = "";
	protected static long cookieTimeout = 10 * 60 * 1000;
	protected static long cookieStart = 0;
	
	///////////////////////////////////////////////////////////////////////////////////
	// below are codes for https
	public static HashMap<InputStream, SSLContext> sslContextCache = new HashMap<InputStream, SSLContext>();
	public static ArrayList<EnvServerConfig> certList = null; // 证书列表
	public static String httpsCerError = "HttpsCerError";
	/**
	 * Set by initSsl; while it is false, verifyServerCert fails without connecting.
	 */
	public static boolean sslReady = false;
	public static boolean updateCancelled = false; // 用户取消了应用更新
	public static boolean updating = false; // 正在检查更新
	public static boolean dataLoaded = false; // 更新检查的数据已加载

	public static InputStream certStream;// 当前服务器证书流
	public static char[] certPassword;// 当前服务器证书的密码
	public static boolean hasVerifyCer = false;// 是否校验证书 若是则加载证书流

	/**
	 * verifyServerCert clears verifyDone under this lock; the probe thread sets it and notifies.
	 */
	private static Object verifyLock = new Object();
	private static boolean verifyDone = false;

	/**
	 * Captured at class load, before initSsl replaces the default, so the branch without
	 * per-server certificates can restore the platform hostname check.
	 */
	private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * A null KeyStore makes the factory use the system trust store; this returns its first
	 * X509TrustManager, or throws if there is none.
	 */
	private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new KeyStoreException("No X509TrustManager available");
	}

	/**
	 * Shared across threads: verifyServerCert resets it to true before each run, and the trust
	 * manager and probe thread only ever clear it.
	 */
	private static boolean verifyResult = true;
	/**
	 * Logs the server's first certificate, then leaves the decision to the platform trust manager.
	 * Any failure clears verifyResult and surfaces as a CertificateException, which aborts the
	 * handshake.
	 */
	private static X509TrustManager trustManager = new X509TrustManager() {

		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {

		}

		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {
			try {
				X509Certificate certData = arg0[0];
				Logger.error("Abstracthttp", "certData: " + certData.toString());
				Logger.error("Abstracthttp", "authType: " + arg1);
				Logger.error("Abstracthttp", "Encoded: " + ByteHexUtil.toHex(certData.getEncoded()));
				Logger.error("Abstracthttp", "KeyEncoded: " + ByteHexUtil.toHex(certData.getPublicKey().getEncoded()));
				Logger.error("Abstracthttp", "getSignature: "+ByteHexUtil.toHex(certData.getSignature()));
			} catch (Exception e) {
				e.printStackTrace();
				verifyResult = false;
			}

			try {
				platformTrustManager().checkServerTrusted(arg0, arg1);
			} catch (CertificateException e) {
				verifyResult = false;
				throw e;
			} catch (GeneralSecurityException e) {
				verifyResult = false;
				throw new CertificateException(e);
			} finally {
				synchronized (verifyLock) {
					Logger.debug("Abstracthttp", "unlock");
					verifyLock.notifyAll();
				}
			}

		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			Logger.debug("Abstracthttp", "getAcceptedIssuers..");
			return null;
		}
	};

	/**
	 * 
	 * @param url
	 * @return 设置服务器证书 加在当前服务器对应的证书流
	 */
	protected static boolean loadCertForUrl(String url){
		Logger.debug("Abstracthttp", "setHttpsCerInfo>>>hasVerifyCer:" + hasVerifyCer);
		try {
			// With checking off there is nothing to select, so it reports success and leaves
			// certStream and certPassword as they are.
			if(hasVerifyCer){
				if(certList == null || certList.isEmpty()){
					certStream = null;
					certPassword = null;
					return false;
				}
			}else {
				return true;
			}
			
			String hostStr = getUrlHost(url);
			Logger.debug("Abstracthttp", "hostStr:" + hostStr);
			EnvServerConfig cerItem = null;
			boolean isExist = false;
			// The scan is linear, and the first case-insensitive match wins, so later duplicate
			// hosts are ignored.
			for (int i = 0, size = certList.size(); i < size; i++) {
				cerItem = certList.get(i);
				if (cerItem.getHost().equalsIgnoreCase(hostStr)) {
					isExist = true;
					break;
				}
			}
			Logger.debug("Abstracthttp", "cer isExist:" + isExist);
			// isExist is needed because after a full scan with no match, cerItem still holds the
			// last entry.
			if (isExist) {
				certStream = cerItem.getStream();
				certPassword = cerItem.getPassword();
				return true;
			} else {
				certStream = null;
				certPassword = null;
				return false;
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			certStream = null;
			certPassword = null;
			return false;
		}
	}

	/**
	 * @param url
	 *            验证服务器证书
	 */
	public static boolean verifyServerCert(final String url) {
		Logger.debug("Abstracthttp", "verifyCer");
		if (!url.startsWith("https")) {
			verifyResult = true;
			return verifyResult;
		}
		verifyResult = true;
		// With checking off, loadCertForUrl returns true, so the probe still runs, against the
		// trustManager context that initSsl installed.
		if(!loadCertForUrl(url)){
			verifyResult = false;
			return verifyResult;
		}
		if(!sslReady){
			verifyResult = false;
			return verifyResult;
		}
		// Reset before the thread starts so the wait below can't see a true left over from an
		// earlier call.
		synchronized (verifyLock) {
			verifyDone = false;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					URL connUrl = new URL(url);
					HttpsURLConnection conn = (HttpsURLConnection) connUrl
							.openConnection();
					conn.connect();
					conn.disconnect();
				} catch (SSLHandshakeException e) {
					Logger.error("Abstracthttp", "SSLHandshakeException");
					e.printStackTrace();
					verifyResult = false;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// Reached after success or any caught exception, so the waiting caller is released
				// once the attempt ends.
				synchronized (verifyLock) {
					verifyDone = true;
					Logger.debug("Abstracthttp", "unlock");
					verifyLock.notifyAll();
				}
			}

		}).start();

		try {
			synchronized (verifyLock) {
				Logger.debug("Abstracthttp", "lock");
				// The loop keeps waiting through the trust manager's notifyAll, which fires
				// mid-handshake before verifyDone is set, and through spurious wakeups.
				while (!verifyDone) {
					verifyLock.wait();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.debug("Abstracthttp", "return isVerSuccess:" + verifyResult);
		return verifyResult;
	}

	/**
	 * 
	 * @param url
	 * @return host 获取网站的主机头
	 * @throws MalformedURLException
	 */
	public static String getUrlHost(String url) throws MalformedURLException {
		Logger.debug("Abstracthttp", "getUrlHost");
		String re = "";// 默认值
		if (!url.contains("https://")) {
			Logger.error("Abstracthttp", "url dnot content https");
		} else {
			URL originUrl = new URL(url);
			String getHost = originUrl.getHost();
			Logger.debug("Abstracthttp", "getHost:" + getHost);
			if (url.contains(getHost + ":")) {
				int index1 = url.indexOf(getHost);
				int index2 = url.indexOf("/", index1);
				Logger.debug("Abstracthttp", "index1:" + index1 + ">>>index2:"
						+ index2);
				if (index2 > 8) {
					getHost = url.substring(8, index2);
				} else {
					getHost = url.substring(8);
				}
				re = getHost;
				Logger.debug("Abstracthttp", "getHost2:" + getHost);
			} else {
				re = getHost;
			}
		}

		return re;
	}

	/**
	 * Installs defaults for every later HttpsURLConnection; the certificate branch reads
	 * certStream and certPassword, so loadCertForUrl must run first.
	 */
	protected static void initSsl() {
		SSLContext sslcontext = null;
		Logger.debug("Abstracthttp", "initHttpsCer");

		// Below API level 14, per-server certificates are switched off whatever the flag says.
		if (Build.VERSION.SDK_INT < 14) {
			hasVerifyCer = false;
		}
		Logger.debug("Abstracthttp", "hasVerifyCer:"+hasVerifyCer);
		if(hasVerifyCer){
			// If loading fails, the previous default socket factory stays, and sslReady false
			// makes verifyServerCert fail.
			sslReady = new SslContextLoader().initSslContext(certStream, certPassword);
			if(sslReady){
				Logger.debug("Abstracthttp", "sslContext init success");
				HttpsURLConnection.setDefaultSSLSocketFactory(SslContextLoader.sslContext.getSocketFactory());
			}
			HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		}else{
			try {
				sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, new X509TrustManager[] { trustManager },
						new SecureRandom());
				sslReady = true;
			} catch (GeneralSecurityException e2) {
				e2.printStackTrace();
				sslReady = false;
			}
			if(sslcontext != null){
				HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
						.getSocketFactory());
			}
			HttpsURLConnection.setDefaultHostnameVerifier(platformHostnameVerifier);
		}
	
	}

	/**
	 * The first result is ignored because verifyServerCert calls loadCertForUrl again and acts on
	 * it.
	 */
	public static boolean prepareHttps(String url) {
		loadCertForUrl(url);
		initSsl();
		return verifyServerCert(url);
	}

	@Override
		public void clearCookie() {
			if (cookieValue != null) {
				cookieValue = null;
			}
			if (cookie != null) {
				cookie = null;
			}
		}

	/**
	 * cookieValue is returned whenever it is non-null; cookie is read only after cookieValue has
	 * been cleared, and its value is then cached.
	 */
	@Override
	public String getCookie() {
		if (cookieValue != null) 
		{
			Logger.error("Abstracthttp", "getCookie>>>mCookie");
			return cookieValue;
		}
		if (cookie != null) 
		{
			cookieValue = cookie.getValue();
			return cookieValue;
		}
		return null;
	}

	@Override
	public String send(String url, String strContent)
			throws SocketTimeoutException {
		return null;
	}

	public String request(String urlPath, String message)
			throws SocketTimeoutException {
		return null;
	}

	@Override
	public void startCookie() {
		cookieStart = System.currentTimeMillis();
		Logger.error("Abstracthttp", "-----cookieStart=" + cookieStart);
	}
}
