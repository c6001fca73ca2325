package com.norsavia.models;

/**
 * A model that maps inputs to outputs. The library's caller implements it; the
 * optimizers run on it.
 */
public interface IModel {

	public String getName();

	public int getNumInputs();

	public int getNumOutputs();

	public double getInputMins(int index);

	public double getInputMaxs(int index);

	public double getOutputMins(int index);

	public double getOutputMaxs(int index);

	public String[] getOutputNames();

	/**
	 * Evaluates the model. One row of inputs gives one row of outputs; a model
	 * that supports batch consult takes n rows of inputs laid end to end and
	 * returns n rows of outputs the same way.
	 *
	 * @param inputs   the input rows
	 * @param outCosts optional costs of the outputs, may be null
	 * @return the output rows
	 */
	public double[] consult(double[] inputs, double[] outCosts) throws Exception;

	/**
	 * Batch-capable models override this to return true.
	 */
	default public boolean isBatchConsultSupported() {
		return false;
	}

	/**
	 * The most rows that one batch consult takes.
	 */
	default public int getBatchConsultMaxSize() {
		return 1;
	}
}
