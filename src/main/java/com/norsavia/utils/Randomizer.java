package com.norsavia.utils;

import java.util.Random;

/**
 * Source of uniform random numbers for the optimizers.
 */
public class Randomizer {

	private static final Randomizer instance = new Randomizer();

	private final Random random = new Random();

	/**
	 * Returns the shared instance.
	 */
	public static Randomizer getInstance() {
		return instance;
	}

	/**
	 * Returns a uniform value in [0, 1).
	 */
	public double nextDouble() {
		return random.nextDouble();
	}

	/**
	 * Returns a uniform value in [lo, hi).
	 */
	public double Uniform(final double lo, final double hi) {
		return lo + (hi - lo) * random.nextDouble();
	}
}
