/*
 * Defines a test problem whose points have three coordinates, each bounded to [-5, 5], and
 * computes three cost values for each point.
 */
package com.norsavia.optimizers.pso;

public class MOPSOTestEval implements Eval
{
	public MOPSOTestEval()
	{}

	public int getDim()
	{
		return 3;
	}

	public double getXMax( int i )
	{
		return 5.0;
	}

	public double getXMin( int i )
	{
		return -5.0;
	}

	public int getObjectiveDim()
	{
		return 3;
	}

	public double[] getCosts( double[] x )
	{
		double c1 = 0.0;
		for( int i = 0; i < x.length - 1; i++ ) {
			// Adjacent coordinate pairs are summed, so three coordinates give two terms, each -10
			// at the origin.
			c1 = c1 + ( -10.0 * Math.exp( -0.2 * Math.sqrt( x[i] * x[i] + x[i + 1] * x[i + 1] ) ) );
		}

		double c2 = 0.0;
		for( int i = 0; i < x.length; i++ ) {
			c2 = c2 + ( Math.pow( Math.abs( x[i] ), 0.8 ) + 5.0 * Math.sin( x[i] * x[i] * x[i] ) );
		}

		return new double[] { c1, c2, 0 };
	}
}
