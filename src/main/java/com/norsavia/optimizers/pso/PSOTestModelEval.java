package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;

/**
 * Simple wrapper class to allow the PSO directly to run model DOEs
 */
public class PSOTestModelEval implements Eval {

	IModel model;

	/**
	 * Instantiates a new pSO test model eval.
	 * 
	 * @param model the model
	 */
	public PSOTestModelEval(IModel model) {
		this.model = model;
	}

	/*
	 * (non-Javadoc)
	 * @see Eval#getCost(double[])
	 */
	@Override
	public double getCost(double[] x) {
		double cost;
		
		// Any exception from the model call or the scaling becomes the fixed cost 999999, so one
		// failing point does not abort the run.
		try {
			// Cost is the first model output divided by that output's maximum. For example, an
			// output of 50 with a maximum of 200 gives 0.25. Other outputs are ignored.
			cost = model.consult(x, null)[0] / model.getOutputMaxs(0);
		} catch (Exception ex) {
			// penalty cost when the model cannot be evaluated
			cost = 999999;
		}
			
		return cost;
	}

	/*
	 * (non-Javadoc)
	 * @see Eval#getDim()
	 */
	@Override
	public int getDim() {
		return model.getNumInputs();
	}

	/*
	 * (non-Javadoc)
	 * @see Eval#getXMin(int)
	 */
	@Override
	public double getXMin(int index) {
		return model.getInputMins(index);
	}

	/*
	 * (non-Javadoc)
	 * @see Eval#getXMax(int)
	 */
	@Override
	public double getXMax(int index) {
		return model.getInputMaxs(index);
	}

	/*
	 * (non-Javadoc)
	 * @see Eval#getObjectiveType(int)
	 */
	@Override
	public int getObjectiveType(int i) {
		// Returns the same objective type for every index. i is not checked against
		// getObjectiveDim.
		return 2;
	}

	/**
	 * Gets the objective dim.
	 * 
	 * @return the objective dim
	 */
	@Override
	public int getObjectiveDim() {
		return model.getOutputNames().length;
	}

    /**
	 * Gets the costs.
	 * 
	 * @param x the x
	 * @return the costs
	 */
    @Override
    public double[] getCosts(double[] x)
    {
        // Just wrap normal cost with a single array
        return new double[] {getCost(x)};
    }

}
