/*
 * Abstract checked exception base that holds an integer error code, set once in the constructor
 * and read through getErrorCode.
 */
package com.calvetix.common.exception;

public abstract class CalveTixException extends Exception {
	
	private int errorCode;
	
	public CalveTixException(int errorCode){
		this.errorCode = errorCode;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
}
