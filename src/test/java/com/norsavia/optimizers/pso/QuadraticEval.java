/*
 * Adapts a model to BatchEval for the tests. The dimension and bounds come from the model's
 * inputs, and a particle's cost is the first output of its row in a batch result. getCosts throws,
 * so any single-point evaluation path makes a test fail.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;

/**
 * A caller's BatchEval: the model's first output is the cost.
 */
class QuadraticEval implements BatchEval {

	final IModel model;

	QuadraticEval(IModel model) {
		this.model = model;
	}

	public IModel getModel() {
		return model;
	}

	/**
	 * out holds consecutive rows of the model's outputs; outOffset is the start of this particle's
	 * row.
	 */
	public double cost(double[] position, double[] out, int outOffset) {
		return out[outOffset];
	}

	public double[] getCosts(double[] positions) {
		throw new UnsupportedOperationException("evaluated in batch");
	}

	public int getDim() {
		return model.getNumInputs();
	}

	public double getXMin(int index) {
		return model.getInputMins(index);
	}

	public double getXMax(int index) {
		return model.getInputMaxs(index);
	}
}
