/*
 * Callback receiving a batch swarm, trial number and finished flag.
 */
package com.norsavia.optimizers.pso;

public interface IBatchSwarmUpdateListener {
	void swarmUpdated(BatchSwarm swarm, int trial, boolean finished);
}
