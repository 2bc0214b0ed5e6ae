/*
 * Checked exception that carries one BaseChangeExceptionType; its message text becomes the
 * exception message, and callers can branch on getType.
 */
package com.dalralix.zombiesrun2.exceptions;

public class BaseChangeException extends Exception{
	private static final long serialVersionUID = -2181750903376770587L;
	BaseChangeExceptionType type;
	
	public BaseChangeException(BaseChangeExceptionType type){
		super(type.getMsg());
		this.type = type;
	}
	
	public BaseChangeExceptionType getType(){
		return this.type;
	}
}
