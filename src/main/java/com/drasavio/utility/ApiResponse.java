/*
 * Holds a service reply's error code and message as public, mutable fields.
 */
package com.drasavio.utility;

public class ApiResponse {
	public String errorCode;
	public String errorMessage;

	public ApiResponse(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
