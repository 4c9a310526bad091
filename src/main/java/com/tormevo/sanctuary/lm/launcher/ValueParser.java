package com.tormevo.sanctuary.lm.launcher;

/**
 * Each parser returns -1 (false for booleans) for null or unparsable input instead of throwing.
 */
public class ValueParser {

	public static double parseDouble(String value) {

		double result = -1;

		if (value != null) {
			try {
				result = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				// do nothing
			}
		}

		return result;

	}

	public static long parseLong(String value) {

		long result = -1;

		if (value != null) {
			try {
				result = Long.parseLong(value);
			} catch (NumberFormatException e) {
				// do nothing
			}
		}

		return result;

	}

	public static int parseInt(String value) {

		int result = -1;

		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// do nothing
			}
		}

		return result;

	}

	public static boolean parseBoolean(String value) {

		boolean result = false;

		if (value != null) {
			// Only "true", in any case, gives true.
			result = new Boolean(value).booleanValue();
		}

		return result;

	}

	public static double parseDoubleOrDefault(String value,
			double defaultValue) {
		double result = parseDouble(value);
		// -1 doubles as the failure marker, so the input "-1" also yields the default. For
		// example, parseIntOrDefault("-1", 6) returns 6.
		if (result == -1) {
			return defaultValue;
		} else {
			return result;
		}
	}

	public static long parseLongOrDefault(String value, long defaultValue) {
		long result = parseLong(value);
		if (result == -1) {
			return defaultValue;
		} else {
			return result;
		}
	}

	public static int parseIntOrDefault(String value, int defaultValue) {
		int result = parseInt(value);
		if (result == -1) {
			return defaultValue;
		} else {
			return result;
		}
	}
}
