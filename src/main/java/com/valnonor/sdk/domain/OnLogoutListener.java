package com.valnonor.sdk.domain;

/**
 * The game's listener for the user leaving from the user centre (switch user).
 */
public interface OnLogoutListener {
    /**
     * Reached through FloatWindowManager.logoutSuccess, which passes the callback straight on.
     */
    void logoutSuccess(LogoutcallBack callBack);
}
