/*
 * Lets a swarm search only the model inputs not marked fixed, and scores each candidate by the
 * model's first two outputs scaled to their ranges. The constructor packs the free inputs' bounds
 * into arrays of length dim. getFinalInputValues expands a search vector back to a full input
 * vector, which getCosts passes to the model.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;

import java.util.Arrays;

/**
 * Evaluator for testing MOPSO with a Model.
 */
public class MOPSOTestModelEval implements Eval
{
	private final IModel model;
	private final double initialVals[];
	private final boolean fixedVals[];
	private int dim;
	private double[] freeInputMins;
	private double[] freeInputMaxs;

	/**
	 * Creates new eval object.
	 * @param model
	 * @param initialVals
	 * @param fixedVals
	 */
	public MOPSOTestModelEval( IModel model, double[] initialVals, boolean[] fixedVals )
	{
		this.model = model;
		this.initialVals = Arrays.copyOf( initialVals, initialVals.length );
		this.fixedVals = Arrays.copyOf( fixedVals, fixedVals.length );
		freeInputMins = new double[fixedVals.length];
		freeInputMaxs = new double[fixedVals.length];

		// Free inputs fill the bound arrays in order. For example, fixedVals {true, false, false}
		// gives dim 2, with input 1's bounds at 0 and input 2's at 1, before the arrays are
		// trimmed to dim.
		for( int i = 0; i < fixedVals.length; i++ ) {
			if( !fixedVals[i] ) {
				freeInputMins[dim] = model.getInputMins( i );
				freeInputMaxs[dim] = model.getInputMaxs( i );
				dim++;
			}
		}
		freeInputMins = Arrays.copyOf( freeInputMins, dim );
		freeInputMaxs = Arrays.copyOf( freeInputMaxs, dim );
	}

	@Override
	public double[] getCosts( double[] x )
	{
		double costs[] = new double[2];
		double x2[] = getFinalInputValues( x );

		try {
			double[] y = model.consult( x2, null );
			for( int i = 0; i < 2; i++ ) {
				double outputRange = model.getOutputMaxs( i ) - model.getOutputMins( i );
				// For example, min 10, max 30 and y 15 give 0.25.
				costs[i] = ( y[i] - model.getOutputMins( i ) ) / outputRange;
			}
		} catch( Exception ex ) {
			System.err.println( "error gettings costs: " + ex.getMessage() );
			// worst costs, dominated by every real solution
			Arrays.fill( costs, Double.MAX_VALUE );
		}

		return costs;
	}

	@Override
	public double[] getFinalInputValues( double[] x )
	{
		double[] ret = new double[initialVals.length];
		int ind = 0;
		// x must hold at least dim values. With fixedVals {true, false, false} the result is
		// [initialVals[0], x[0], x[1]].
		for( int i = 0; i < initialVals.length; i++ ) {
			if( !fixedVals[i] ) {
				ret[i] = x[ind];
				ind++;
			} else {
				ret[i] = initialVals[i];
			}
		}
		return ret;
	}

	@Override
	public int getDim()
	{
		return dim;
	}

	@Override
	public double getXMin( int index )
	{
		return freeInputMins[index];
	}

	@Override
	public double getXMax( int index )
	{
		return freeInputMaxs[index];
	}
}
