/*
 * Posts data over HTTPS and returns the response text, sharing the cookie and instance fields it
 * inherits. send first calls verifyServerCert on the URL and returns httpsCerError when that check
 * fails. Otherwise request passes the call to postRequest. postRequest sends any stored cookie,
 * stores a new Set-Cookie value and reads the body, either gzip-compressed or line by line. A
 * SocketTimeoutException is the only failure that reaches callers.
 */
package com.cn.solvetec.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class HttpsHelper extends AppState{
	private final static TrustManager[] trustManagers = null;
	 
	/**
	 * The verifier logs a comparison with config.hostName and then returns the platform default
	 * verifier's result unchanged, so the comparison affects only the log.
	 */
	private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			Logger.error( "httpsHelper","hostname:-- "+hostname+">>>config.HostName="+config.hostName+">>>equals:"+hostname.equalsIgnoreCase(config.hostName));
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

    private HttpsHelper() {
        initSsl();
    }
    

    private String postRequest(String url, String data) throws SocketTimeoutException {

      
        StringBuffer readStringbuffer = new StringBuffer();
        String request = "";
        BufferedReader in = null;
        HttpsURLConnection urlCon = null;
        try 
        {
            URL postURL = new URL(url);
            urlCon = (HttpsURLConnection) postURL.openConnection();
            // The verifier is set on this connection only, not as the process-wide default.
            urlCon.setHostnameVerifier(this.hostnameVerifier);
            Logger.error( "httpsHelper","----------------url="+postURL.toString());
            
            urlCon.addRequestProperty("Accept-Encoding", "gzip");
            urlCon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; CIBA)");
            // An empty cookie string is still sent, unlike in the plain HTTP helper.
            if(cookieValue != null){
            	Logger.error("httpsHelper","run>>>mCookie:");
            	urlCon.addRequestProperty("Cookie", cookieValue);
            }
            
            // The connect limit is 15 seconds and the read limit 60; when either runs out, the
            // exception is passed on to the caller.
            urlCon.setReadTimeout(60000);
            urlCon.setConnectTimeout(15000);
            urlCon.setDoInput(true);
            // No request method is set, and setDoOutput(true) makes HttpURLConnection use POST.
            urlCon.setDoOutput(true);
            
            // The writer uses the platform default charset, not an explicit UTF-8.
            OutputStreamWriter writer = new OutputStreamWriter(urlCon.getOutputStream());
            writer.write(data);
            writer.flush();
            writer.close();
  
            Logger.error( "httpsHelper","urlCon.getContentEncoding()=="+urlCon.getContentEncoding()+">>>getResponseCode=="+urlCon.getResponseCode());
            // The status code is only logged; for a 4xx or 5xx reply getInputStream throws
            // IOException, which is caught below, so the result is "".
            String content = urlCon.getContentEncoding();
            // Any Set-Cookie header replaces the stored cookie, whatever the status.
            if(urlCon.getHeaderField("Set-Cookie") != null){
            	cookieValue = urlCon.getHeaderField("Set-Cookie");
        	    Logger.error("httpsHelper","-----mCookie=");
        	}
            
            if(content != null && content.equals("gzip")){
            	GZIPInputStream gzin = new GZIPInputStream(urlCon.getInputStream());
                ByteArrayOutputStream byte_output = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len;
                while ((len = gzin.read(buff)) != -1) {
                    byte_output.write(buff, 0, len);
                }
                byte[] byte_array = byte_output.toByteArray();
                byte_output.close();
                gzin.close();
                
                // Compressed bodies are decoded as UTF-8, while the line reader below uses the
                // platform default charset.
                return new String(byte_array, "utf-8");
            }
            else{
            	in = new BufferedReader( new InputStreamReader(urlCon.getInputStream()));
	            try {
	                while (true) {
	                    String line = in.readLine();
	                    if (line == null) {
	                        break;
	                    }
	                    System.out.print(line);
	                    // readLine drops line endings, so "a\nb" arrives as "ab".
	                    request += line;
	                }
	            } catch (Exception e1) {
	                // A failure partway through the read discards the text collected so far.
	                Logger.infoWithThrowable( "httpsHelper","Ignoring exception while reading result", e1);
	                request = "";
	            }
            }
            

        } 
        
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (SocketTimeoutException e)
        {
            e.printStackTrace();
            // Only a timeout reaches the caller. Every other failure returns "".
            throw e;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } 
        finally {        	
	        // The finally block also runs after the gzip return, so the connection is closed there
	        // too.
	        if(in != null){
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if (urlCon != null) {
	            urlCon.disconnect();
	        }
        }
        return request;
    }


    public static CookieHolder getInstance() {
    	Logger.error( "httpsHelper","----https------getInstance--"+instance);
        // Each call builds a new helper, running initSsl again, and replaces the shared instance,
        // so nothing is reused between calls.
        instance = new HttpsHelper();

        return instance;
    }

    @Override
    public String request(String url, String xml) throws SocketTimeoutException {
    	String receive = postRequest(url, xml);
    	return receive;
    }

   @Override
    public String send(String url, String data) throws SocketTimeoutException{
       String strRespXml = null;
       Logger.error("httpsHelper","send2Server>>>url==https="+url);
       // A failed check returns at once and request is never called.
       boolean verCerRes = verifyServerCert(url);
       Logger.debug("httpsHelper","verCerRes:"+verCerRes);
       
       if (!verCerRes) {
           return httpsCerError;
       }
       strRespXml = request(url, data);
       
       return strRespXml;
   }
}
