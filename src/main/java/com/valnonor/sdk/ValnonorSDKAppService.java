package com.valnonor.sdk;

/**
 * The SDK's shared state. The game sets the signed-in user and its game id after sign-in.
 */
public class ValnonorSDKAppService {

    /**
     * null until the game sets it after sign-in; ApiClient then sends its username with every
     * request.
     */
    public static User currentUser;
    public static String gameId;
    public static boolean isLogin;
    public static boolean isSwitchUser;
    public static boolean isQuickLogin;
    /**
     * Starts true. FloatWindowManager re-adds the ball after the user centre closes only while
     * this stays true.
     */
    public static boolean floatEnabled = true;
    public static boolean waitDialogShowing;
    // 1 once the server has confirmed the payment RocketWaitDialog waits for
    public static int confirmStatus;

    public static class User {
        public String username;
        public String id;
    }
}
