/*
 * Holds one server's host, certificate key-store stream and password. AppState.loadCertForUrl
 * matches the host case-insensitively against a URL's host and hands the stream and password to
 * the SSL setup.
 */
package com.cn.solvetec.Util;

import java.io.InputStream;

public class EnvServerConfig {

    private String host = "";
    private InputStream stream;
    private char[] password;

    public String getHost(){
        return host;
    }

    public InputStream getStream(){
        return stream;
    }

    public char[] getPassword(){
        return password;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public void setPassword(char[] cs) {
        this.password = cs;
    }

}
