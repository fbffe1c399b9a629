/*
 * A checked exception carrying its message plus either an integer error type or an extra string;
 * each constructor sets at most one of them.
 */
package com.zenvotec.framework.debug;

public class AppException extends Exception {
	

	public final static int HTTPOVERTIME = 1;//网络连接超时
	
	private static final long serialVersionUID = 1L;
	/**
	 * This stays 0 unless the int constructor supplies a value.
	 */
	private int error = 0;
	private String mExtra;
	
	public AppException(String msg){
		super(msg);
	}
	
	public AppException(String msg, int error){
		super(msg);
		this.error = error;
	}
	
	public AppException(String msg, String extra){
		super(msg);
		mExtra = extra;
	}
	
	public String getExtra() {
		return mExtra;
	}

	public int getType(){
		return error;
	}
}
