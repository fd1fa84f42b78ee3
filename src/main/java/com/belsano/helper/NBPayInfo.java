/*
 * Holds one recharge order (order id, goods id, amount, name, description, unit, counts and two
 * extra strings) as plain mutable fields with getters and setters, and prints itself by
 * reflection.
 */
package com.belsano.helper;

import java.lang.reflect.Field;

/**
 * 充值订单类
 */
public class NBPayInfo {

	/**
	 * The order id, goods id and amount have no default, so they read as null, null and 0 until
	 * set; the text fields start as empty strings.
	 */
	private String 		mCpOrderId;
	private String		mGoodsId; 
	private int    		mOrderAmount; 
	private String 		mGoodsName	= ""; 
	private String 		mGoodsDesc 	= ""; 
	private String 		mUnitName 	= "";
	/**
	 * Both counts start at 1, so an order that never sets them counts as a single item.
	 */
	private int    		mGoodsNum 	= 1;
	private int    		mGoinNum	= 1;
	private String 		mCpExtra 	= ""; 
	private String 		mSdkExtra 	= ""; 

	
	public NBPayInfo() {
		super();
	}
		
	public String  getCpExtra() {
		return mCpExtra;
	}
	public String  getCpOrderId() {
		return mCpOrderId;
	}
	public int     getGoinNum() {
		return mGoinNum;
	}
	public String  getGoodsDesc() {
		return mGoodsDesc;
	}
	public String  getGoodsId() {
		return mGoodsId;
	}
	public String  getGoodsName() {
		return mGoodsName;
	}
	public int     getGoodsNum() {
		return mGoodsNum;
	}
	public int     getOrderAmount() {
		return mOrderAmount;
	}
	public String  getSdkExtra() {
		return mSdkExtra;
	}
	public String  getUnitName() {
		return mUnitName;
	}
	public void setCpExtra(String cpExtra) {
		this.mCpExtra = cpExtra;
	}
	public void setCpOrderId(String cpOrderId) {
		this.mCpOrderId = cpOrderId;
	}
	public void setGoinNum(int goinNum) {
		this.mGoinNum = goinNum;
	}
	public void setGoodsDesc(String goodsDesc) {
		this.mGoodsDesc = goodsDesc;
	}
	public void setGoodsId(String goodsId) {
		this.mGoodsId = goodsId;
	}
	public void setGoodsName(String goodsName) {
		this.mGoodsName = goodsName;
	}
	public void setGoodsNum(int goodsNum) {
		this.mGoodsNum = goodsNum;
	}
	public void setOrderAmount(int orderAmount) {
		this.mOrderAmount = orderAmount;
	}
	public void setSdkExtra(String sdkExtra) {
		this.mSdkExtra = sdkExtra;
	}
	public void setUnitName(String unitName) {
		this.mUnitName = unitName;
	}
	
	@Override
	public String toString () {
		// Returned only if reflection throws, so callers always get a string.
		String error   = "NBPayInfo.class toString() Exception";
		try{
			// Reading private fields through Field.get works here because the calling class is the
			// fields' own class; the order follows getDeclaredFields, which the JVM does not
			// promise.
			Field[] fields = this.getClass().getDeclaredFields();
			String info = "NBPayInfo:{";
			// Each field adds "name:value," and null prints as "null", giving for example
			// "NBPayInfo:{mCpOrderId:null,mGoodsId:null,...,}" with a comma before the closing
			// brace.
			for(int i = 0; i < fields.length; i++) {
				info += fields[i].getName();
				info += ":";
				info += fields[i].get(this);
				info += ",";
			}
			info += "}";
			return info;
		}catch(Exception e){}
	
		return error;
	}
}
