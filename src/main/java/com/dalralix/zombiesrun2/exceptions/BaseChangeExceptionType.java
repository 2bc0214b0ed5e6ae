/*
 * Fixed reasons why a base change can fail, each paired with the user-facing text that
 * BaseChangeException passes to Exception as its message.
 */
package com.dalralix.zombiesrun2.exceptions;

public enum BaseChangeExceptionType {
	NOTENOUGHSUPPLIES("Not enough supplies to build"),
	NOTENOUGHMATERIALS("Not enough materials to build"), 
	NOTENOUGHSPACE("Not enough space to build"),
	FMLERROR("FML error"),
	NOMOREUPGRADELEVELS("No more upgrade levels on this building"),
	CANNOTDEMOLISH("You cannot demolish this building"),
	OVERPOPULATED("You cannot build this building");
	
	private String msg;
	
	BaseChangeExceptionType(String msg){
		this.msg = msg;
	}
	
	public String getMsg(){
		return msg;
	}
}
