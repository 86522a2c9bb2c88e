/*
 * Checked exception for a missing method, created with a default message or a caller-supplied one.
 */
package com.htc.hdk.base;

public class HdkNoSuchMethodException extends Exception{
    public HdkNoSuchMethodException(){
	super("No such method in HDK-base.");
    }
    public HdkNoSuchMethodException(String detailMessage) {
	super(detailMessage);
    }
	
}
