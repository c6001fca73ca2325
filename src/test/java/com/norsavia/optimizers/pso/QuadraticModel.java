/*
 * Test model whose consult reads its input as rows of three and sums into rows of two outputs,
 * recording each call. consult is synchronized, so calls from different threads append to the
 * record one at a time. The constructor's batch size sets the batch limit, and a size of zero
 * turns batch support off.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller's model for the tests: three inputs in [-5, 5], outputs
 * sum((x - 1)^2) and sum((x + 1)^2), one row per input row. Records every
 * consult.
 */
class QuadraticModel implements IModel {

	final int batchMaxSize;
	final List<double[]> consults = new ArrayList<>();

	QuadraticModel(int batchMaxSize) {
		this.batchMaxSize = batchMaxSize;
	}

	public String getName() {
		return "quadratic";
	}

	public int getNumInputs() {
		return 3;
	}

	public int getNumOutputs() {
		return 2;
	}

	public double getInputMins(int index) {
		return -5;
	}

	public double getInputMaxs(int index) {
		return 5;
	}

	public double getOutputMins(int index) {
		return 0;
	}

	public double getOutputMaxs(int index) {
		return 108;
	}

	public String[] getOutputNames() {
		return new String[] { "a", "b" };
	}

	public synchronized double[] consult(double[] inputs, double[] outCosts) {
		// The record stores a copy, so later changes the caller makes to its array do not change
		// what the tests inspect.
		consults.add(inputs.clone());
		// Input index i belongs to row i / 3, whose two outputs start at i / 3 * 2; for 12 inputs
		// that gives 4 rows and 8 outputs, and i = 4 adds into out[2] and out[3].
		double[] out = new double[inputs.length / 3 * 2];
		for (int i = 0; i < inputs.length; i++) {
			out[i / 3 * 2] += (inputs[i] - 1) * (inputs[i] - 1);
			out[i / 3 * 2 + 1] += (inputs[i] + 1) * (inputs[i] + 1);
		}
		return out;
	}

	@Override
	public boolean isBatchConsultSupported() {
		return batchMaxSize > 0;
	}

	@Override
	public int getBatchConsultMaxSize() {
		return batchMaxSize;
	}
}
