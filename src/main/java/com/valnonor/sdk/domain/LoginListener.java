/*
 * Callback that hands over a login user name and token.
 */
package com.valnonor.sdk.domain;

public interface LoginListener {
    public void onLogin(String loginUserName, String loginToken);
}
