/*
 * Callback receiving a swarm, trial number and finished flag.
 */
package com.norsavia.optimizers.pso;

public interface ISwarmUpdateListener {
	void swarmUpdated(Swarm swarm, int trial, boolean finished);
}
