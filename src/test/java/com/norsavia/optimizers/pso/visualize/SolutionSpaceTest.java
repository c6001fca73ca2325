/*
 * Runs the Test Tool's swarm headless on a drawn SolutionSpace and checks how the space draws and
 * costs. The swarm must settle in the drawn valley. Colors must be hotter on peaks and cooler in
 * valleys, a point outside the space must cost Double.MAX_VALUE, and reset must restore the flat
 * drawing.
 */
package com.norsavia.optimizers.pso.visualize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.optimizers.pso.PSOSettings;
import com.norsavia.optimizers.pso.Swarm;
import com.norsavia.utils.text.TextUtils;

import java.awt.Color;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The PSO Test Tool's run, headless: the frame's swarm on its solution space.
 */
class SolutionSpaceTest {

	@Test
	void toolsSwarmSettlesInTheDrawnValley() throws Exception {
		SolutionSpace solution = new SolutionSpace(200, 150);
		// The last argument true draws a peak and false a valley, as the color test shows; this
		// valley spans 120 to 180 by 60 to 120, so its centre is (150, 90), where the best is
		// expected.
		solution.drawGaussian(120, 60, 60, 60, false);
		solution.drawGaussian(10, 10, 60, 60, true);

		PSOSettings settings = new PSOSettings();
		settings.setPopSize(30);
		settings.setMaxEvals(6000);
		CountDownLatch complete = new CountDownLatch(1);
		// start() runs the swarm on another thread; the callback releases the latch on the final,
		// done report.
		Swarm swarm = new Swarm(solution, null, settings, (s, trial, done) -> {
			if (done)
				complete.countDown();
		});
		swarm.start();
		assertTrue(complete.await(30, TimeUnit.SECONDS));

		assertEquals(6000, swarm.getTrial());
		double[] best = swarm.getBestPos();
		assertTrue(best[0] >= 140 && best[0] < 160 && best[1] >= 80 && best[1] < 100, best[0] + ", " + best[1]);
		assertTrue(swarm.getBestFit() < 1);
	}

	@Test
	void spaceIsDrawnCoolInValleysHotOnPeaksAndCostsMostOutside() {
		SolutionSpace solution = new SolutionSpace(100, 100);
		solution.drawGaussian(0, 0, 40, 40, true);
		solution.drawGaussian(60, 60, 40, 40, false);
		Color peak = new Color(solution.getRGB(20, 20));
		Color flat = new Color(solution.getRGB(50, 50));
		Color valley = new Color(solution.getRGB(80, 80));
		// Red rises from flat ground to the peak, and blue rises from flat ground to the valley.
		assertTrue(peak.getRed() > flat.getRed() && flat.getBlue() < valley.getBlue(), peak + " " + flat + " " + valley);
		assertTrue(solution.getCost(new double[] { 20, 20 }) > solution.getCost(new double[] { 50, 50 }));

		// x = 100 lies outside a space 100 wide, whose points run from 0 to 99.
		assertEquals(Double.MAX_VALUE, solution.getCost(new double[] { 100, 50 }));
		assertTrue(TextUtils.FormatDouble(Double.MAX_VALUE).length() <= 12);

		solution.reset();
		// After reset, the former peak point has the flat color again.
		assertEquals(flat, new Color(solution.getRGB(20, 20)));
	}
}
