/*
 * One static flag shared across the whole process, starting false.
 */
package com.drasavio.utility;

public class MyAsyncTask {
	/** Set by SendData.sendPhone once the service hands out a new number. */
	public static boolean isGotNewNumber = false;
}
