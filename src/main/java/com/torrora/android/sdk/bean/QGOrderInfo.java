/*
 * Holds the order fields a game fills before calling pay. QuickGameManager.pay copies each into
 * the request under goodsId, subject, productOrderId, extrasParams and amount. It also passes
 * amount on to billing.
 */
package com.torrora.android.sdk.bean;

public class QGOrderInfo {
    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private String goodsId;
    /**
     * A double that stays 0.0 when never set; pay sends it unchanged to both the server and
     * billing.
     */
    private double amount;

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
