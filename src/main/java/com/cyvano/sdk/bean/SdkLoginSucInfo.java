/*
 * Turns the backend's login reply into a fixed D holder with uid, token and ext, which
 * SdkPlatformLogin keeps in SdkProxyUtils.
 */
package com.cyvano.sdk.bean;

import org.json.JSONObject;

/**
 * The backend's reply to a verified login: {"code":1,"msg":..,"d":{"uid","token","ext"}}.
 */
public class SdkLoginSucInfo {
    /**
     * Created with the object, so getD never returns null, even when the reply had no "d".
     */
    private final D d = new D();

    /**
     * Without a "d" object the three fields stay null; a "d" missing a key gives "" for that key,
     * because optString is used.
     */
    public static SdkLoginSucInfo build(JSONObject reply) {
        SdkLoginSucInfo info = new SdkLoginSucInfo();
        JSONObject d = reply.optJSONObject("d");
        if (d != null) {
            info.d.uid = d.optString("uid");
            info.d.token = d.optString("token");
            info.d.ext = d.optString("ext");
        }
        return info;
    }

    public D getD() {
        return d;
    }

    public static class D {
        private String uid;
        private String token;
        private String ext;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getExt() {
            return ext;
        }
    }
}
