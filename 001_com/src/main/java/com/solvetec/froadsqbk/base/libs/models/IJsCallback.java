package com.solvetec.froadsqbk.base.libs.models;

/**
 * The web page's host: runs a "javascript:..." callback in its page.
 */
public interface IJsCallback {

    void onResponseJs(String js);
}
