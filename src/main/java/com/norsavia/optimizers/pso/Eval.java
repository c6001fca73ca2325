package com.norsavia.optimizers.pso;

import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.Randomizer;

public interface Eval {

	/**
	 * Randomizes the inputs. Does not actually evaluate the function. But for
	 * functions depending on other computations, this function can be overwritten
	 * to trigger other calculations.
	 */
	default public void randomizeX(final double[] x) {
		Randomizer rnd = Randomizer.getInstance();
		for (int i = 0; i < getDim(); i++)
			x[i] = rnd.Uniform(getXMin(i), getXMax(i));
		adjustX(x);
	}

	/**
	 * If implementation is multi objective, this should be overwritten to return
	 * the number of objectives.
	 */
	default public int getObjectiveDim() {
		return 1;
	}

	/**
	 * Get the type of the cost at index i.
	 */
	default public int getObjectiveType(int i) {
		return 0;
	}

	/**
	 * Returns the final x used by this objective implementation, considering all
	 * translations done by adjustX and limitX.
	 */
	default public double[] getFinalInputValues(final double[] x) {
		return x;
	}

	public double[] getCosts(final double[] positions);

	/**
	 * Get a single objective cost
	 */
	default public double getCost(final double[] x) {
		return DoubleMath.Sum(getCosts(x));
	}

	public int getDim();

	public double getXMin(final int index);

	public double getXMax(final int index);

	/**
	 * Adjust the given x before evaluation
	 */
	default public void adjustX(final double[] x) {
	}

	/**
	 * Trims any values less than minimum or greater than max x
	 */
	default public void limitX(final double[] x) {
		for (int i = 0; i < getDim(); i++) {
			x[i] = Math.min(Math.max(x[i], getXMin(i)), getXMax(i));
		}
	}
}
