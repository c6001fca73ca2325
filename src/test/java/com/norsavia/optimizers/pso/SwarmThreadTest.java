/*
 * Exercises SwarmThread and MOSwarmThread on the recording QuadraticModel with no batch support,
 * starting from INITIAL with the second input held. The held input must keep its initial value in
 * every consult, and the single objective must reach the lowest cost reachable while it is held.
 * The front must span only the two free inputs, and consults that throw must never give the best
 * point or a front member.
 */
package com.norsavia.optimizers.pso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SwarmThreadTest {

	/**
	 * FIXED holds the second input, so it keeps its INITIAL value of -3.
	 */
	private static final double[] INITIAL = { 2, -3, 4 };
	private static final boolean[] FIXED = { false, true, false };

	@Test
	void swarmThreadRunsTheModelWithFixedInputsHeld() throws Exception {
		QuadraticModel model = new QuadraticModel(0);
		SwarmThread thread = new SwarmThread(20, 2000, new double[] { 0.9, -0.21, 0.75, 2.18, 0 }, model, INITIAL,
				FIXED);
		thread.start();
		thread.join(30000);

		// The expected count is the budget plus one population, 2000 + 20.
		assertEquals(2000 + 20, model.consults.size());
		double lowest = Double.POSITIVE_INFINITY;
		// The loop walks a copy, because consult adds to consults and would change the list it
		// iterates over.
		for (double[] inputs : new ArrayList<>(model.consults)) {
			assertEquals(-3, inputs[1]);
			lowest = Math.min(lowest, model.consult(inputs, null)[0]);
		}
		// best reachable with the second input held at -3: (1-1)^2 + 16 + (1-1)^2
		assertEquals(16, lowest, 0.01);
	}

	@Test
	void moSwarmThreadBuildsAFrontOverTheFreeInputs() throws Exception {
		QuadraticModel model = new QuadraticModel(0);
		MOSwarmThread thread = new MOSwarmThread(model, INITIAL, FIXED, new double[] { 1, 0.4, 1, 1 }, 10, 1000, 50);
		thread.start();
		thread.join(30000);

		ParetoFront front = thread.getSwarm().getArchive();
		assertTrue(front.getMembers().size() > 1 && front.getMembers().size() <= 50);
		for (ParetoMember member : front.getMembers()) {
			assertEquals(2, member.getPosition().length);
			// normalised outputs, each with the held input's share: (-3 - 1)^2 and (-3 + 1)^2
			assertTrue(member.getCosts()[0] >= 16 / 108.0 && member.getCosts()[1] >= 4 / 108.0, member.toString());
			assertTrue(member.getCosts()[0] < 1 && member.getCosts()[1] < 1, member.toString());
		}
		// The last consult still carries all three inputs, with -3 kept in the held slot.
		double[] inputs = model.consults.get(model.consults.size() - 1);
		assertEquals(3, inputs.length);
		assertEquals(-3, inputs[1]);
	}

	@Test
	void failedConsultsCountAsTheWorstCosts() throws Exception {
		QuadraticModel model = new QuadraticModel(0) {
			@Override
			public synchronized double[] consult(double[] inputs, double[] outCosts) {
				// Inputs above 3 throw; the best must stay at or below 3 with fit 16 / 108, the
				// held input's share divided by the output maximum.
				if (inputs[0] > 3)
					throw new IllegalStateException("no result above 3");
				return super.consult(inputs, outCosts);
			}
		};
		SwarmThread thread = new SwarmThread(20, 2000, new double[] { 0.9, -0.21, 0.75, 2.18, 0 }, model, INITIAL,
				FIXED);
		thread.start();
		thread.join(30000);
		assertTrue(thread.swarm.getBestPos()[0] <= 3, "best at " + thread.swarm.getBestPos()[0]);
		assertEquals(16 / 108.0, thread.swarm.getBestFit(), 0.01);

		MOSwarmThread moThread = new MOSwarmThread(model, INITIAL, FIXED, new double[] { 1, 0.4, 1, 1 }, 10, 1000, 50);
		moThread.start();
		moThread.join(30000);
		for (ParetoMember member : moThread.getSwarm().getArchive().getMembers())
			assertTrue(member.getPosition()[0] <= 3, member.toString());
	}
}
