package com.tormevo.sanctuary.util;

/**
 * Parses attribute values; a null or unparsable value gives 0, or the given
 * default.
 */
public class Transformer {

	public static int parseInt(String value) {
		return parseInt(value, 0);
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value) {
		return parseLong(value, 0);
	}

	public static long parseLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
