/*
 * Multi-objective particle swarm: after the base swarm builds its population, each particle is
 * rewrapped as an MOParticle sharing one Pareto archive, the archive is seeded from them, and a
 * random archive member becomes the leader every particle moves toward.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.utils.InvalidArgumentException;

public class MOSwarm extends Swarm {
	private final ParetoFront archive;
	private final PSOSettings settings;
	private ParetoMember currentLeader;

	public MOSwarm(final Eval eval,
			final double[] initialPosition,
			final PSOSettings settings,
			final ISwarmUpdateListener listener) throws InvalidArgumentException {
		this(eval, initialPosition, settings, listener, true);
	}

	public MOSwarm(final Eval eval,
			final double[] initialPosition,
			final PSOSettings settings,
			final ISwarmUpdateListener listener,
			final boolean init) throws InvalidArgumentException {
		// Passing false skips initialization here, because initialize needs archive and settings,
		// which are assigned only below.
		super(eval, initialPosition, settings, listener, false);
		this.settings = settings;
		this.archive = new ParetoFront(eval, this.settings);
		if (init)
			initialize();
	}

	@Override
	public void initialize() {
		super.initialize(false);
		for (int i = 0; i < pop.length; i++) {
			pop[i] = new MOParticle(pop[i], archive, settings);
		}
		// The front is seeded after wrapping, so selectLeader draws from MOParticle members.
		archive.initializeFront(pop);
		selectLeader();
	}

	@Override
	protected void checkSwarmReset(double avgFit, int iter) {
		// Disabled
	}

	@Override
	protected void checkAutoStop(double avgFit) {
		// Disabled
	}

	/**
	 * Returns the Pareto archive
	 */
	public ParetoFront getArchive() {
		return archive;
	}

	/*
	 * Selects a new leader for the swarm
	 */
	@Override
	public void selectLeader() {
		currentLeader = archive.selectRandomCubeMember();
	}

	/*
	 * Updates a particle based on the leader position
	 */
	@Override
	protected void update(final int idx, final int iter) {
		// Needs a leader, so initialize or selectLeader must run first.
		pop[idx].update(currentLeader.getPosition(), iter);
		if (pop[idx].getFit() < getBestFit())
			updateBest(idx);
	}

	public MOParticle getMember(int i) {
		return (MOParticle) pop[i];
	}
}
