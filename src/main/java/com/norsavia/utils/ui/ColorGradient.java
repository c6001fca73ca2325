package com.norsavia.utils.ui;

import java.awt.Color;

/**
 * Maps values of a range to colors.
 */
public class ColorGradient {

	private final double min;
	private final double max;

	private ColorGradient(final double min, final double max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Gradient from blue (cool) at min to red (hot) at max.
	 */
	public static ColorGradient getHeatMap(final double min, final double max) {
		return new ColorGradient(min, max);
	}

	/**
	 * Color of the value, clamped to the range of the gradient.
	 */
	public Color valueToColor(final double value) {
		double t = Math.min(Math.max((value - min) / (max - min), 0.0), 1.0);
		return Color.getHSBColor((float) ((1.0 - t) * 2.0 / 3.0), 1.0f, 1.0f);
	}
}
