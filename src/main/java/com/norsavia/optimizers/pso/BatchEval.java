package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;

/**
 * Extension of {@link Eval} for batch-capable models. Adds methods to support
 * building batch-friendly input arrays and calculating costs from batch
 * outputs.
 */
public interface BatchEval extends Eval {

	/**
	 * Get the batch-capable model used by this evaluator.
	 */
	public IModel getModel();

	/**
	 * Fill the model input values for a single particle position into the
	 * destination array at the given offset. Implementations must ensure the
	 * writes are thread-safe when used inside parallel loops.
	 */
	default public void fillModelInputs(final double[] position, final double[] dest, final int destOffset) {
		System.arraycopy(position, 0, dest, destOffset, position.length);
	}

	/**
	 * Convert model outputs for a particle into a single scalar cost value.
	 * 
	 * @param position The current position of the particle.
	 * @param out      The flat output array containing the model output for all
	 *                 particles.
	 * @param outOffset The offset in {@code out} where this particle's outputs
	 *                  begin.
	 */
	public double cost(final double[] position, final double[] out, final int outOffset);

}
