/*
 * Copies a role JSON object into string fields for handing to the channel.
 */
package com.cyvano.sdk.bean;

import org.json.JSONObject;

/**
 * The game role last handed to the channel.
 */
public class SdkRoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;

    public static SdkRoleInfo build(JSONObject data) {
        SdkRoleInfo info = new SdkRoleInfo();
        info.roleId = data.optString("roleId");
        // The game's key is "userName", stored as roleName; numbers become text, so "roleLevel":1
        // gives "1", and a missing key gives "".
        info.roleName = data.optString("userName");
        info.roleLevel = data.optString("roleLevel");
        info.serverId = data.optString("serverId");
        info.serverName = data.optString("serverName");
        return info;
    }
}
