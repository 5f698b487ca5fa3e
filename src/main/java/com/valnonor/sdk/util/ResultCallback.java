package com.valnonor.sdk.util;

/**
 * Result of a request, delivered on the main thread. A failure goes to onFailure, which hands it
 * to onError unless a caller overrides it.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T result);

    public void onFailure(Exception e) {
        // Overriding onError alone is enough to see every failure that reaches onFailure.
        onError(e);
    }

    public void onError(Exception e) {
        Logger.msg(e.getLocalizedMessage());
    }
}
