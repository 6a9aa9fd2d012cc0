/*
 * Returns the pull reply unchanged, since it already arrives as JSON text.
 */
package com.lm.utils;

/**
 * Turns the pull reply into JSON text. The protocol carries the JSON as it is.
 */
public class DataCodeUtil {

	public static String dataDeCode(String data) {
		return data;
	}
}
