package com.garririx.sdk;

/**
 * The game's recharge request, read from its JSON.
 */
public class RechargeInfo {
    public String orderId;
    public String productId;
    public String productName;
    public String notifyUrl;
    public String extData;
    public int buyNum;
    public int presentNum;
    public int price;
}
