package com.norsavia.utils.text;

/**
 * Text formatting helpers.
 */
public class TextUtils {

	/**
	 * Formats the value as short text with four significant digits, in
	 * scientific notation for very large or small values.
	 */
	public static String FormatDouble(final double value) {
		return String.format("%.4g", value);
	}
}
