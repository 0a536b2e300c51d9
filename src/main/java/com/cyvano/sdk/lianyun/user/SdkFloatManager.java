package com.cyvano.sdk.lianyun.user;

import com.cyvano.sdk.common.LogUtil;

/**
 * Where the channel's float button sits, and whether it shows.
 */
public class SdkFloatManager {
    public int x;
    public int y;
    public boolean shown;

    public void setFloatViewXY(int x, int y) {
        this.x = x;
        this.y = y;
        shown = true;
    }

    public void removeFloatView() {
        shown = false;
        LogUtil.i("float view removed");
    }
}
