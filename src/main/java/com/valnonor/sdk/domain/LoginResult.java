/*
 * Gson-mapped login response: annotated fields read short JSON keys such as "z", "b" and "sid",
 * and the rest are read under their own field names by default.
 */
package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName("z")
    public int code;
    @SerializedName("b")
    public String username;
    @SerializedName("x")
    public String msg;
    @SerializedName("sid")
    public String severid;
    @SerializedName("d")
    public String sign;
    @SerializedName("c")
    public String password;
    @SerializedName("e")
    public String logintime;
    public int uid;
    public int frz;
    public int lmit;
    public int nrz;
    public int rz;
    public String qdurl;
}
