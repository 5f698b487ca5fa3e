/*
 * Gson-mapped result whose code and msg read the JSON keys "z" and "b".
 */
package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class AuthResult {
    @SerializedName("z")
    public int code;
    @SerializedName("b")
    public String msg;
    public int frz;
    public int lmit;
    public int nrz;
    public int rz;
}
