/*
 * Carries the name of the user who left to logoutSuccess.
 */
package com.valnonor.sdk.domain;

public class LogoutcallBack {
    public String username;
}
