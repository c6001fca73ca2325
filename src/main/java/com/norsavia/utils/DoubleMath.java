package com.norsavia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numeric helpers on doubles and double arrays.
 */
public class DoubleMath {

	/**
	 * Sum of all values of the array.
	 */
	public static double Sum(final double[] values) {
		double sum = 0;
		for (double value : values)
			sum += value;
		return sum;
	}

	/**
	 * Rounds the value to the given number of decimals.
	 */
	public static double Round(final double value, final int decimals) {
		if (!Double.isFinite(value))
			return value;
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Returns a new array of the values rounded to the given number of decimals.
	 */
	public static double[] RoundArray(final double[] values, final int decimals) {
		double[] rounded = new double[values.length];
		for (int i = 0; i < values.length; i++)
			rounded[i] = Round(values[i], decimals);
		return rounded;
	}
}
