/*
 * Exercises the single-objective Swarm and Particle on the two-dimensional Sphere. The tests cover
 * convergence to the origin with a report each round, refusal of an empty population, early
 * auto-stop, and stopping from an interrupted thread without leaving a second worker. They also
 * check that extra new-best checks keep the worst cost and reject a falsely good move.
 */
package com.norsavia.optimizers.pso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.utils.InvalidArgumentException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SwarmTest {

	/** A caller's Eval: sum of squares over [-5, 5]^2 */
	static class Sphere implements Eval {
		public double[] getCosts(double[] x) {
			// Two costs, one per coordinate, so the same Eval also serves the multi-objective
			// tests.
			return new double[] { x[0] * x[0], x[1] * x[1] };
		}

		public int getDim() {
			return 2;
		}

		public double getXMin(int index) {
			return -5;
		}

		public double getXMax(int index) {
			return 5;
		}
	}

	@Test
	void runFindsTheMinimumAndReportsEachRound() throws Exception {
		PSOSettings settings = new PSOSettings(20, 4000, 0.9, -0.21, 0.75, 2.18, 0, true, false, 0, 0);
		List<Boolean> finished = new ArrayList<>();
		// The swarm starts from the given point (4, 4) rather than from null.
		Swarm swarm = new Swarm(new Sphere(), new double[] { 4, 4 }, settings, (s, trial, done) -> finished.add(done));
		swarm.run();

		// The trial count reaches exactly the evaluation budget.
		assertEquals(4000, swarm.getTrial());
		assertTrue(swarm.getBestFit() < 1e-3, "best " + swarm.getBestFit());
		assertTrue(Math.abs(swarm.getBestPos()[0]) < 0.05 && Math.abs(swarm.getBestPos()[1]) < 0.05);
		// one update per round of the population, then the final one
		assertEquals(4000 / 20 + 1, finished.size());
		assertTrue(finished.get(finished.size() - 1));
	}

	@Test
	void zeroPopulationIsRefused() {
		// A population of 0 must be refused by both Swarm and BatchSwarm.
		PSOSettings settings = new PSOSettings(0, 100, 0.9, -0.21, 0.75, 2.18, 0, true, false, 0, 0);
		assertThrows(InvalidArgumentException.class, () -> new Swarm(new Sphere(), null, settings, null));
		assertThrows(InvalidArgumentException.class,
				() -> new BatchSwarm(new QuadraticEval(new QuadraticModel(4)), null, settings, null));
	}

	@Test
	void autoStopEndsAConvergedRunEarly() throws Exception {
		PSOSettings settings = new PSOSettings(20, 1000000, 0.9, -0.21, 0.75, 2.18, 0, true, true, 0.01, 0.01);
		Swarm swarm = new Swarm(new Sphere(), null, settings, null);
		swarm.run();
		assertTrue(swarm.isConverged());
		assertTrue(swarm.getTrial() < 1000000);
		// After convergence, the spread of the particles around the best stays below the 0.01
		// threshold.
		assertTrue(swarm.calcMaxDiffFromBest() < 0.01);
	}

	@Test
	void interruptedStopKeepsTheInterruptAndAddsNoSecondWorker() throws Exception {
		// With an unlimited budget, the run can only end through stop().
		PSOSettings settings = new PSOSettings(10, Integer.MAX_VALUE, 0.9, -0.21, 0.75, 2.18, 0, true, false, 0, 0);
		for (ISwarm swarm : List.of(new Swarm(new Sphere(), null, settings, null),
				new BatchSwarm(new QuadraticEval(new QuadraticModel(10)), null, settings, null))) {
			swarm.start();
			// The test thread interrupts itself so that stop() is called while its interrupt flag
			// is set.
			Thread.currentThread().interrupt();
			swarm.stop();
			// Thread.interrupted() both checks that stop() kept the flag and clears it for the
			// next swarm.
			assertTrue(Thread.interrupted());
			// the first worker may still run: a start now must not add a second one
			swarm.start();
			swarm.stop();
			// After the second stop, no thread whose name contains "PSO" may remain.
			assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().contains("PSO")));
		}
	}

	@Test
	void extraChecksKeepTheWorstCostAndRejectAFalseBest() {
		// costs in the order they are asked for: the start and its two checks,
		// then a better-looking move whose two checks come out worse
		ArrayDeque<Double> costs = new ArrayDeque<>(Arrays.asList(5.0, 5.0, 6.0, 1.0, 9.0, 9.0));
		// Each cost request takes the next queued value; the lock keeps requests from several
		// threads in order.
		Eval noisy = new Sphere() {
			@Override
			public double getCost(double[] x) {
				synchronized (costs) {
					return costs.poll();
				}
			}
		};
		// A single particle, so every cost request in the test belongs to it.
		PSOSettings settings = new PSOSettings(1, 10, 0.9, -0.21, 0.75, 2.18, 0, true, false, 0, 0);
		settings.setExtraNewBestChecks(2);

		Particle particle = new Particle(noisy, settings, 0);
		// The start costs 5, and its checks give 5 and 6; the worst, 6, becomes the best fit.
		assertEquals(6.0, particle.getBestFit());
		particle.update(new double[] { 0, 0 }, 0);
		// The move first looks like 1, but its checks give 9 and 9: the fit becomes 9 and the best
		// stays at 6.
		assertEquals(9.0, particle.getFit());
		assertEquals(6.0, particle.getBestFit());
	}
}
