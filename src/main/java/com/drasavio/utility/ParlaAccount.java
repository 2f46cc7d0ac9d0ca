/*
 * Plain public holder filled from a getuserextensions reply; the test expects extenssionNumbers to
 * be null when that reply carries no errorcode.
 */
package com.drasavio.utility;

import java.util.ArrayList;

/** Index-aligned lists of the account's SIP extensions. */
public class ParlaAccount {
	public String responseErrorCode;
	public ArrayList<String> extenssionNumbers;
	public ArrayList<String> extenssionName;
	public ArrayList<String> password;
	public ArrayList<String> serviceType;
}
