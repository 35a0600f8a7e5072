/*
 * Concrete checked exception that passes an integer error code up to its abstract parent.
 */
package com.calvetix.common.exception;

public class CalveTixBuisinessException extends CalveTixException{

	public CalveTixBuisinessException(int errorCode) {
		super(errorCode);
	}
}
