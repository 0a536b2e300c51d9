/*
 * Plain holder that the game fills and SdkPlatformCreateOrder copies field by field into the order
 * request, sending every field except queryId.
 */
package com.cyvano.sdk.bean;

/**
 * A purchase as the game describes it; amount is in cents, queryId is the platform order id.
 */
public class PayInfo {
    private String propId;
    private String propName;
    private String propDesc;
    /**
     * An Integer, so it can stay null; JSONObject.put with a null value removes the key, so an
     * unset amount is left out of the create request.
     */
    private Integer amount;
    private String cpOrderSn;
    private String attach;
    /**
     * Not read by SdkPlatformCreateOrder, so setting it has no effect on order creation.
     */
    private String queryId;

    public String getPropId() {
        return propId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropDesc() {
        return propDesc;
    }

    public void setPropDesc(String propDesc) {
        this.propDesc = propDesc;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getCpOrderSn() {
        return cpOrderSn;
    }

    public void setCpOrderSn(String cpOrderSn) {
        this.cpOrderSn = cpOrderSn;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example amount=null when setAmount was never called.
        return "PayInfo{propId=" + propId + ", propName=" + propName + ", propDesc=" + propDesc
                + ", amount=" + amount + ", cpOrderSn=" + cpOrderSn + ", attach=" + attach
                + ", queryId=" + queryId + "}";
    }
}
