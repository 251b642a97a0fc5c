// Stand-in for the MID Server's extension API exception for bad parameters.
package com.snc.automation_common.mid.extension.api;

public class InvalidExtensionParameterException extends Exception {
	public InvalidExtensionParameterException(String message) {
		super(message);
	}
}
