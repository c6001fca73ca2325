/*
 * Exercises BatchSwarm on the recording QuadraticModel through QuadraticEval. The tests check that
 * the population is consulted in chunks no larger than the model's batch size and that a model
 * without batch support is refused at construction. A wrong number of outputs must fail the start
 * or end a running search, and auto-stop must end a converged run. Progress callbacks record the
 * reported trial or the done flag, so the tests can check what a run reports as it goes.
 */
package com.norsavia.optimizers.pso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.utils.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BatchSwarmTest {

	/**
	 * Only the population and the evaluation budget vary between tests; the auto-stop flag and its
	 * two thresholds, the last three arguments, are left false and zero.
	 */
	private static PSOSettings settings(int pop, int evals) {
		return new PSOSettings(pop, evals, 0.9, -0.21, 0.75, 2.18, 0, true, false, 0, 0);
	}

	@Test
	void runEvaluatesThePopulationInChunksOfTheModelsBatchSize() throws Exception {
		// A batch size of 4 splits the 10 particles into rows of 4, 4 and 2.
		QuadraticModel model = new QuadraticModel(4);
		List<Integer> trials = new ArrayList<>();
		BatchSwarm swarm = new BatchSwarm(new QuadraticEval(model), null, settings(10, 3000),
				(s, trial, done) -> trials.add(trial));
		swarm.run();

		// 10 particles as rows of 4, 4 and 2, for the start and 300 steps
		assertEquals(301 * 3, model.consults.size());
		// Each row holds the model's 3 inputs, so a chunk of 4 particles is 4 × 3 = 12 doubles and
		// the last chunk of 2 is 6.
		assertEquals(12, model.consults.get(0).length);
		assertEquals(12, model.consults.get(1).length);
		assertEquals(6, model.consults.get(2).length);
		assertEquals(3000, swarm.getTrial());
		// The first progress report comes with one population's worth of trials, 10.
		assertEquals(10, trials.get(0));
		assertTrue(swarm.getBestFit() < 1e-2, "best " + swarm.getBestFit());
		for (double x : swarm.getBestPos())
			assertTrue(Math.abs(x - 1) < 0.1, "x " + x);
	}

	@Test
	void modelWithoutBatchConsultIsRefused() {
		// A batch size of 0 makes isBatchConsultSupported false, so the constructor throws and
		// names the model in its message.
		InvalidArgumentException ex = assertThrows(InvalidArgumentException.class,
				() -> new BatchSwarm(new QuadraticEval(new QuadraticModel(0)), null, settings(10, 100), null));
		assertTrue(ex.getMessage().contains("'quadratic' does not"));
	}

	@Test
	void wrongNumberOfOutputsFailsTheStartAndStopsARun() throws Exception {
		// With batch size 20 the whole population of 10 goes in one consult, which should return
		// 10 rows × 2 outputs = 20 values; 3 makes the first evaluation fail.
		QuadraticModel shortStart = new QuadraticModel(20) {
			@Override
			public synchronized double[] consult(double[] inputs, double[] outCosts) {
				return new double[3];
			}
		};
		Exception ex = assertThrows(Exception.class,
				() -> new BatchSwarm(new QuadraticEval(shortStart), null, settings(10, 100), null));
		assertTrue(ex.getMessage().contains("Expected 20 but got 3"), ex.getMessage());

		QuadraticModel shortLater = new QuadraticModel(20) {
			@Override
			public synchronized double[] consult(double[] inputs, double[] outCosts) {
				double[] out = super.consult(inputs, outCosts);
				// The record is added before this check, so the first two consults (the start and
				// one step) return real rows and the third returns null.
				return consults.size() < 3 ? out : null;
			}
		};
		List<Boolean> finished = new ArrayList<>();
		BatchSwarm swarm = new BatchSwarm(new QuadraticEval(shortLater), null, settings(10, 1000),
				(s, trial, done) -> finished.add(done));
		swarm.run();
		assertEquals(3, shortLater.consults.size());
		// One progress report before the failure, then the final report with done set.
		assertEquals(List.of(false, true), finished);
	}

	@Test
	void autoStopEndsAConvergedBatchRun() throws Exception {
		// The budget is large enough that the run can end early only through auto-stop.
		PSOSettings settings = new PSOSettings(10, 1000000, 0.9, -0.21, 0.75, 2.18, 0, true, true, 0.01, 0.01);
		BatchSwarm swarm = new BatchSwarm(new QuadraticEval(new QuadraticModel(10)), null, settings, null);
		swarm.run();
		assertTrue(swarm.isConverged());
		assertTrue(swarm.getTrial() < 1000000);
	}
}
