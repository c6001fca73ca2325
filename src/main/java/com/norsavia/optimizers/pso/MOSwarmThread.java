/*
 * Runs a multi-objective swarm over a model on its own thread, searching only non-fixed inputs
 * through MOPSOTestModelEval. getSwarm returns null until run has built the swarm.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;

import java.util.Arrays;

/**
 * Background MOSwarm thread
 */
public class MOSwarmThread extends Thread
{

	private MOSwarm swarm = null;
	private IModel model;
	private double[] initialVals;
	private boolean[] fixedVals;
	private PSOSettings psoSettings;

	public MOSwarmThread( IModel model, double[] initialVals, boolean[] fixedVals, double[] x, int popSize, int evals, int maxFrontSize )
	{
		this.model = model;
		this.initialVals = Arrays.copyOf( initialVals, initialVals.length );
		this.fixedVals = Arrays.copyOf( fixedVals, fixedVals.length );
		// x must hold at least four values, all passed to the settings.
		this.psoSettings = new PSOSettings( popSize, evals, x[0], x[1], x[2], x[3], 0, true, false, 0, 0 );
		this.psoSettings.setParetoFrontSize( maxFrontSize );
	}

	@Override
	public void run()
	{
		try {
			swarm = new MOSwarm( new MOPSOTestModelEval( model, initialVals, fixedVals ), null, psoSettings, null, true );
			swarm.run();
		} catch( Exception ex ) {
			System.err.println( "error running MOSwarmThread: " + ex.getMessage() );
			ex.printStackTrace( System.err );
		}
	}

	public MOSwarm getSwarm()
	{
		return swarm;
	}
}
