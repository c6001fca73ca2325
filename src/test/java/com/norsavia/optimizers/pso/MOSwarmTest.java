/*
 * Exercises the multi-objective swarm and its Pareto front. It covers a full MOSwarm run on
 * MOPSOTestEval, interrupting Swarm and MOSwarm while extra new-best checks run on another thread,
 * the MOPSOTest printout, ParetoMember dominance, and ParetoFront insertion and queries. The front
 * helper builds a front from hand-picked cost pairs, so each query's expected pick can be read
 * directly from the costs.
 */
package com.norsavia.optimizers.pso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class MOSwarmTest {

	/**
	 * Shared settings: 10 particles, 40 objective space divisions and a front capped at 250
	 * members; tests raise the budget as they need.
	 */
	private static PSOSettings frontSettings() {
		PSOSettings settings = new PSOSettings(10, 100, 1, 0.4, 1, 1, 0, false, false, 0, 0);
		settings.setObjectiveSpaceDivisions(40);
		settings.setParetoFrontSize(250);
		return settings;
	}

	private static ParetoFront front(double[]... costs) {
		// Sphere only supplies the Eval the front constructor takes; the members' costs come from
		// the arguments, each with its index as both position coordinates.
		ParetoFront front = new ParetoFront(new SwarmTest.Sphere(), frontSettings());
		ParetoMember[] members = new ParetoMember[costs.length];
		for (int i = 0; i < costs.length; i++)
			members[i] = new ParetoMember(costs[i], new double[] { i, i });
		front.initializeFront(members);
		return front;
	}

	@Test
	void runKeepsAMutuallyNonDominatedFront() throws Exception {
		PSOSettings settings = frontSettings();
		settings.setMaxEvals(2000);
		MOSwarm swarm = new MOSwarm(new MOPSOTestEval(), null, settings, null);
		swarm.run();

		List<ParetoMember> members = swarm.getArchive().getMembers();
		assertTrue(members.size() > 1 && members.size() <= 250);
		// Every ordered pair, a member with itself included, must compare as 0: neither dominates
		// the other.
		for (ParetoMember a : members)
			for (ParetoMember b : members)
				assertEquals(0, a.checkDominates(b), a + " against " + b);
		// no particle's costs dominate a member of the front
		for (int i = 0; i < swarm.getPopSize(); i++)
			for (ParetoMember m : members)
				assertNotEquals(1, new ParetoMember(swarm.getMember(i)).checkDominates(m));
		// The balanced solution must be one of the front's own members.
		assertTrue(members.contains(swarm.getArchive().getBalancedSolution()));
	}

	@Test
	void interruptDuringExtraChecksEndsTheRun() throws Exception {
		PSOSettings settings = frontSettings();
		settings.setMaxEvals(Integer.MAX_VALUE);
		settings.setExtraNewBestChecks(2);
		// The same scenario runs for Swarm first, then MOSwarm.
		for (boolean multiObjective : new boolean[] { false, true }) {
			CountDownLatch checking = new CountDownLatch(1);
			// A one-element array lets the anonymous Eval read the worker, which is only assigned
			// after the swarm is built.
			Thread[] worker = new Thread[1];
			// the checks, run beside the swarm's thread, take a while
			Eval slowChecks = new SwarmTest.Sphere() {
				@Override
				public double[] getCosts(double[] x) {
					// Costs asked for from a thread other than the worker are taken as the extra
					// checks; the first releases the latch and each sleeps 50 ms, so the interrupt
					// lands while checks are under way. Before the worker exists, no sleep
					// happens.
					if (worker[0] != null && Thread.currentThread() != worker[0]) {
						checking.countDown();
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
					return super.getCosts(x);
				}
			};
			Swarm swarm = multiObjective ? new MOSwarm(slowChecks, null, settings, null)
					: new Swarm(slowChecks, null, settings, null);
			worker[0] = new Thread(swarm);
			worker[0].start();
			checking.await();
			worker[0].interrupt();
			worker[0].join(5000);
			// Liveness is sampled before stop(), so the interrupt alone must have ended the thread
			// within the 5 s wait.
			boolean stopped = !worker[0].isAlive();
			swarm.stop();
			assertTrue(stopped, multiObjective ? "MOSwarm" : "Swarm");
		}
	}

	@Test
	void mopsoTestPrintsPopulationsAndFronts() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main's output is captured in a buffer; the finally block restores System.out even if
		// main throws.
		System.setOut(new PrintStream(printed));
		try {
			MOPSOTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		for (String part : new String[] { "initPop = [", "initFront = [", "finalPop = [", "finalFront = [" })
			assertTrue(text.contains(part), part);
		// With (?s) the pattern spans newlines and the whole text is replaced by the digits after
		// "finalFrontSize = "; if that text is absent, nothing is replaced and parseInt throws.
		String size = text.replaceAll("(?s).*finalFrontSize = (\\d+).*", "$1");
		assertTrue(Integer.parseInt(size) > 0);
	}

	@Test
	void dominanceComparesTheFirstTwoCostsWithTheRestAddedToBoth() {
		// 1 means the caller dominates, -1 that it is dominated, 0 neither. Against (1, 1): (2, 1)
		// is worse in the first cost, so 1; (0, 0) is better in both, so -1; (0, 2) trades one
		// cost for the other, so 0; an equal pair gives 0.
		ParetoMember m = new ParetoMember(new double[] { 1, 1 }, new double[] { 0 });
		assertEquals(1, m.checkDominates(new ParetoMember(new double[] { 2, 1 }, new double[] { 0 })));
		assertEquals(-1, m.checkDominates(new ParetoMember(new double[] { 0, 0 }, new double[] { 0 })));
		assertEquals(0, m.checkDominates(new ParetoMember(new double[] { 0, 2 }, new double[] { 0 })));
		assertEquals(0, m.checkDominates(new ParetoMember(new double[] { 1, 1 }, new double[] { 0 })));
		// a third cost is added to each of the first two
		ParetoMember withExtra = new ParetoMember(new double[] { 0, 0, 3 }, new double[] { 0 });
		// (0, 0, 3) becomes (3, 3) once the third cost is added, which (1, 1) dominates.
		assertEquals(1, m.checkDominates(withExtra));
	}

	@Test
	void frontAdmitsOnlyNonDominatedMembersAndDropsThoseTheyDominate() {
		// (3, 3) is dominated by (2, 2) and left out, so 3 of the 4 are kept.
		ParetoFront front = front(new double[] { 0, 4 }, new double[] { 2, 2 }, new double[] { 4, 0 },
				new double[] { 3, 3 });
		assertEquals(3, front.getMembers().size());

		// (2.5, 2.5) is dominated by (2, 2) and rejected.
		front.checkInsertParetoMember(new ParetoMember(new double[] { 2.5, 2.5 }, new double[] { 9, 9 }));
		assertEquals(3, front.getMembers().size());

		ParetoMember better = new ParetoMember(new double[] { 1, 1 }, new double[] { 9, 9 });
		// (1, 1) dominates (2, 2), which is dropped, leaving (0, 4), (1, 1) and (4, 0).
		front.checkInsertParetoMember(better);
		assertEquals(3, front.getMembers().size());
		assertTrue(front.getMembers().contains(better));
		assertTrue(front.getMembers().stream().noneMatch(m -> m.getCosts()[0] == 2));
	}

	@Test
	void frontQueriesPickTheBalancedAndTheEmphasisedMembers() {
		ParetoFront front = front(new double[] { 4, 0 }, new double[] { 0, 4 }, new double[] { 2, 2 },
				new double[] { 1, 3 });
		// Sorting on cost index 1 gives second costs 0, 2, 3, 4 in ascending order.
		List<ParetoMember> sorted = front.getSortedParetoMembers(1);
		assertEquals(0, sorted.get(0).getCosts()[1]);
		assertEquals(4, sorted.get(3).getCosts()[1]);

		assertEquals(2, front.getBalancedSolution().getCosts()[0]);
		// each objective is scaled by the spread of the extremes, not by their sum
		ParetoFront offset = front(new double[] { 100, 2 }, new double[] { 105, 1.5 }, new double[] { 108, 1 },
				new double[] { 110, 0 });
		// Scaled by each objective's spread (100 to 110 and 0 to 2), 105 maps to (0.5, 0.75), 108
		// to (0.8, 0.5), and the two ends to (0, 1) and (1, 0); 105 is the expected pick.
		assertEquals(105, offset.getBalancedSolution().getCosts()[0]);
		// a front of one member, with no spread, has it as its balanced solution
		assertEquals(2, front(new double[] { 0, 2 }).getBalancedSolution().getCosts()[1]);
		// A first argument of 1 picks the member lowest in the first cost, (0, 4); 0 picks the
		// lowest in the second, (4, 0); 0.7 picks (1, 3), between them.
		assertEquals(0, front.getManuallyDefinedSolution(1, 0).getCosts()[0]);
		assertEquals(4, front.getManuallyDefinedSolution(0, 0).getCosts()[0]);
		assertEquals(1, front.getManuallyDefinedSolution(0.7, 0).getCosts()[0]);
	}
}
