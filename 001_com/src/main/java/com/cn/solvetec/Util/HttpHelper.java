/*
 * Posts a request body over plain HTTP and returns the response text, carrying a session cookie
 * between calls through the inherited cookieValue field. getInstance keeps a single shared object
 * in the inherited instance field. send calls request and then strips CR LF pairs from the text.
 * request sets fixed headers, adds any stored cookie and writes the body as UTF-8. It reads the
 * reply, unzipping gzip, and returns null for any status other than 200 or for any exception.
 */
package com.cn.solvetec.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpHelper extends AppState {
    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private HttpHelper() {
    }

    /**
     * Creates the object when the shared instance is not an HttpHelper (none yet, or the
     * HttpsHelper that HttpsHelper.getInstance left there) and hands back that same object on every
     * later call.
     */
    public static CookieHolder getInstance() {
        Logger.debug("http","------------http---"+instance);
        if (!(instance instanceof HttpHelper)) {
            instance = new HttpHelper();
        }

        return instance;
    }

    @Override
    public String request(String url, String xml) {

        Logger.debug("httpHelper","dohttp:"+url+","+xml);
        HttpURLConnection connection = null;
        InputStream entity = null;
        try {

            URL httpUrl = new URL(url);
            connection = (HttpURLConnection)httpUrl.openConnection();
            
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            
            // If either 30-second limit runs out, the exception is caught below and the result is
            // null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("xface-Version", "1.5.9953");
            connection.setRequestProperty("CONTENT-TYPE", "application/x-www-form-urlencoded");
            connection.setRequestProperty("xface-UserId", "000000000000000");
            connection.setRequestProperty("xface-Agent", "w480h800");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; CIBA)");
            connection.setRequestProperty("User-Agent-Backup", "Android;DeviceId:bravo HTC Desire;");
            
            // An empty cookie is treated the same as no cookie, so no empty Cookie header is sent.
            if(cookieValue != null && !cookieValue.equals("")){
            	Logger.debug("httpHelper","mCookie-------");
            	connection.setRequestProperty("Cookie", cookieValue);
            }
            
            connection.connect();

            OutputStream stream = connection.getOutputStream();
            // The body is always sent as UTF-8; a null xml throws here and the call returns null.
            stream.write(xml.getBytes("UTF-8"));
            stream.flush();
            stream.close();

            // The response code is read only after the output stream is closed, because reading it
            // ends the request phase of the connection.
            int resCode = connection.getResponseCode();          
            Map<String, List<String>> headers;
            headers = connection.getHeaderFields();
            // HttpURLConnection lists the status line under a null key, so one log entry has the
            // key "null".
            for (String key : headers.keySet()) {
                List<String> values = headers.get(key);
                int valuecount = values.size();
                for (int j = 0; j < valuecount; j++) {
                	Logger.debug("httpHelper","key:"+key+">>>value i:"+j+">>>"+values.get(j));
                }
            }
           
            Logger.debug("httpHelper","resCode:"+resCode);
            // Only 200 gets its body read; any other status, 204 included, returns null.
            if (resCode == HttpURLConnection.HTTP_OK) {
            	if(headers.containsKey("Set-Cookie")) {
            	    // If the server sends several Set-Cookie headers, getHeaderField returns only
            	    // the last one, and its whole value, attributes included, is later sent back
            	    // as the Cookie header.
            	    cookieValue = connection.getHeaderField("Set-Cookie");
            	    Logger.debug("httpHelper","mCookie：");
            	}
            	
                startCookie();
                entity = connection.getInputStream();
                if (entity == null) {
                    return null;
                }
                
                String outputString;
                
                String contentEncoding = connection.getContentEncoding();
                Logger.debug("httpHelper","contentEncoding:"+contentEncoding);
                // Only an exact lowercase "gzip" triggers decompression; any other encoding is
                // read as raw bytes.
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    GZIPInputStream gzin = new GZIPInputStream(entity);
                    ByteArrayOutputStream byte_output = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int len;
                    // The body is copied in 1 KB chunks until read returns -1, so the whole
                    // response is held in memory.
                    while ((len = gzin.read(buff)) != -1) {
                        byte_output.write(buff, 0, len);
                    }
                    byte[] byte_array = byte_output.toByteArray();
                    byte_output.close();
                    gzin.close();
                    entity.close();

                    // The bytes are decoded as UTF-8 whatever charset the response declares.
                    outputString = new String(byte_array, "utf-8");
                } else {
                	Logger.debug("httpHelper","-----entity.getContentLength()----"+connection.getContentLength());
                    ByteArrayOutputStream byte_output = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = entity.read(buff)) != -1) {
                        byte_output.write(buff, 0, len);
                    }
                    byte[] byte_array = byte_output.toByteArray();
                    byte_output.close();
                    entity.close();

                    outputString = new String(byte_array, "utf-8");
                }

                return outputString;
            } else {
                return null;
            }
        } catch(Exception e) {  
        	e.printStackTrace();
        } finally {
            // This cleanup runs on every path, the early null returns and the exception path
            // included.
            if (entity != null) {
                try {
                    entity.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
        
    }

    @Override
    public String send(String url, String data){
    	String strRespXml = null;
        Logger.debug("httpHelper","url==http="+url);
        strRespXml = request(url, data);
        // null is passed through, so callers can tell a failure apart from an empty reply.
        if (strRespXml == null) {
            return strRespXml;
        }

        if (strRespXml.length() > 0) {
        	Logger.debug("httpHelper","strRespXml:"+strRespXml);
            // replaceAll matches the CR LF pair only, so "<a>\r\n<b/>\r\n</a>" becomes
            // "<a><b/></a>", while a lone "\n" or "\r" stays.
            strRespXml = strRespXml.replaceAll("\r\n", "");
        }
        return strRespXml;
    }

}
