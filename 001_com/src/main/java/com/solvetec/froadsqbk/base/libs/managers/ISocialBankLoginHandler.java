package com.solvetec.froadsqbk.base.libs.managers;

/**
 * The host's login, registered under key 2.
 */
public interface ISocialBankLoginHandler extends ISocialBankHandler {

    /** The logged-in user's data as JSON, or "" when nobody is logged in. */
    String getJointLoginData();

    boolean forceLogin();

    Class<?> getJointLoginActivity();

    void jointLogout();

    boolean onLoginResult();
}
