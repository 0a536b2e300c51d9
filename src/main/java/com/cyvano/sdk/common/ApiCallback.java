package com.cyvano.sdk.common;

/**
 * Result callback used by the SDK and by the game.
 */
public interface ApiCallback {
    void onSuccess(String msg);

    void onFailure(String errmsg, int errcode);
}
