/*
 * Runs the multi-objective swarm once on MOPSOTestEval and prints the population's costs and the
 * archive's front before and after the run, each block as "name = [ ... ];" so the output reads as
 * matrix assignments, along with front sizes and run time. Only costs[0] and costs[1] are printed,
 * so the evaluator must give at least two objectives.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.utils.InvalidArgumentException;

/**
 * Runs a test of MOPSO using the MOPSOTestEval.
 */
public class MOPSOTest
{
	static MOPSOTest test = new MOPSOTest();

	public static void main( String[] args )
	{
		test.run();
	}

	private void run()
	{
		int frontSize = 250;
		int objDiv = 40;

		Eval eval = new MOPSOTestEval();

		PSOSettings psos = new PSOSettings( 10, 100, 1, 0.4, 1, 1, 0, false, false, 0, 0 );

		// Both values go onto the settings before the swarm is built from them.
		psos.setObjectiveSpaceDivisions( objDiv );
		psos.setParetoFrontSize( frontSize );
		try {

			MOSwarm swarm = new MOSwarm( eval, null, psos, null );

			System.out.println( "initPop = [" );
			for( int i = 0; i < swarm.pop.length; i++ ) {
				double costs[] = swarm.getMember( i ).getCosts();
				System.out.println( costs[0] + " " + costs[1] );
			}
			System.out.println( "];\n\n" );
			System.out.println( "initFront = [" );
			System.out.println( swarm.getArchive().printFront( 0 ) );
			System.out.println( "];\n\n" );

			System.out.println( "initFrontSize = " + swarm.getArchive().getMembers().size() );
			long start = System.nanoTime();
			swarm.run();

			// Nanoseconds to seconds, e.g. 2,500,000,000 ns gives 2.5.
			double timeElapsed = ( System.nanoTime() - start ) / 1000000000.0;
			System.out.println( "timeElapsed = " + timeElapsed + "\n" );
			System.out.println( "finalPop = [" );
			for( int i = 0; i < swarm.pop.length; i++ ) {
				double costs[] = swarm.getMember( i ).getCosts();
				System.out.println( costs[0] + " " + costs[1] );
			}
			System.out.println( "];\n\n" );
			System.out.println( "finalFront = [" );
			System.out.println( swarm.getArchive().printFront( 0 ) );
			System.out.println( "];\n\n" );

			System.out.println( "finalFrontSize = " + swarm.getArchive().getMembers().size() );

		} catch( InvalidArgumentException ex ) {
			System.err.print( ex );
		}

	}
}
