package com.norsavia.optimizers.pso;

/**
 * Common interface for particles in the swarm, supporting both
 * evaluator-backed ({@link Particle}) and batch-evaluator
 * ({@link BatchParticle}) variants.
 */
public interface IParticle {

	/** Current position in the search space. */
	public double[] getX();

	/** Current cost / fitness value. */
	public double getFit();

	/** Best cost seen so far by this particle. */
	public double getBestFit();

	/** Index of this particle within the swarm population. */
	public int getIndex();

}
