/* Stand-in for the Xiaomi game center SDK's purchase description. */
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Holds purchase name, order id, user info and amount via setters.
 */
public class MiBuyInfo {
    public String purchaseName;
    public String cpOrderId;
    public String cpUserInfo;
    public int amount;

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
