package com.norsavia.optimizers.pso;

import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.GriffinLogger;

import java.util.Arrays;

public class MOParticle extends Particle {
	ParetoFront archive;
	private double[] costs;
	private ParetoMember bestPos;

	public MOParticle(final Eval eval, final PSOSettings settings, final int index, final ParetoFront archive) {
		super(eval, settings, index);
		this.archive = archive;
		costs = eval.getCosts(x);
		this.bestPos = new ParetoMember(this);
	}

	public MOParticle(final Particle src, final ParetoFront archive, final PSOSettings settings) {
		// Passes false and then copies each field, so the new particle shares no arrays with src.
		super(src.eval, settings, src.index, src.getX(), false);
		bestFit = src.bestFit;
		cg = src.cg;
		cp = src.cp;
		cv = src.cv;
		eval = src.eval;
		fit = src.fit;
		maxV = src.maxV;
		maxVelocity = src.maxVelocity;
		p = Arrays.copyOf(src.p, src.p.length);
		q = Arrays.copyOf(src.q, src.q.length);
		v = Arrays.copyOf(src.v, src.v.length);
		x = Arrays.copyOf(src.x, src.x.length);

		this.settings = settings;
		this.archive = archive;
		costs = eval.getCosts(x);
		this.bestPos = new ParetoMember(this);
		validateNewBest();
	}

	public double[] getCosts() {
		return costs;
	}

	/**
	 * Returns a single cost component i
	 */
	public double getCost(final int i) {
		return costs[i];
	}

	public void setCosts(final double[] costs) {
		this.costs = costs;
	}

	public ParetoMember getBestPos() {
		return bestPos;
	}

	public void setBestPos() {
		this.bestPos = new ParetoMember(this);
	}

	/**
	 * Updates the particle fitness. Updates best position via updateBestPos().
	 * Overrides default implementation.
	 */
	@Override
	public void updateFitness() {
		costs = eval.getCosts(x);
		// fit is the scalar sum of costs. bestFit tracks its minimum separately from the Pareto
		// best.
		fit = DoubleMath.Sum(costs);
		updateBestPos();
	}

	class MOConfirmNewBest extends Thread {
		volatile boolean completed = false;
		double[] x;
		Thread[] threads;
		double[] costs;

		public MOConfirmNewBest(final double[] x, final Thread[] threads) {
			this.x = x;
			this.threads = threads;
		}

		@Override
		public void run() {
			this.costs = eval.getCosts(x);
			completed = true;
		}
	}

	/**
	 * Evaluates the costs for the current position multiple times in parallel
	 * and keeps the highest value of each cost component. Returns the dominance
	 * status of the resulting position against the best position, or -2 if no
	 * extra checks are configured.
	 */
	protected int validateNewBest() {
		if (settings.getExtraNewBestChecks() > 0) {
			MOConfirmNewBest[] threads = new MOConfirmNewBest[settings.getExtraNewBestChecks()];
			for (int i = 0; i < settings.getExtraNewBestChecks(); i++) {
				threads[i] = new MOConfirmNewBest(getX(), threads);
				threads[i].start();
			}
			for (int i = 0; i < settings.getExtraNewBestChecks(); i++) {
				try {
					threads[i].join();
				} catch (final InterruptedException ex) {
					// Restoring the flag makes any later join throw at once, so the remaining
					// checks are used only if they had already completed.
					Thread.currentThread().interrupt();
				}
				if (threads[i].completed) {
					for (int j = 0; j < costs.length; j++)
						costs[j] = Math.max(costs[j], threads[i].costs[j]);
				}
			}
			ParetoMember thisPos = new ParetoMember(this);
			return thisPos.checkDominates(bestPos);
		} else
			return -2;
	}

	/**
	 * Updates the best position based on the following rules: </br>
	 * 
	 * (1) If the new position dominates Pbest, it becomes the new Pbest and is
	 * offered to the archive. </br>
	 * (2) If the new position and Pbest are mutually non-dominated, it becomes
	 * the new Pbest with probability 0.5 and is offered to the archive. </br>
	 * (3) Otherwise the new position is discarded. </br>
	 * 
	 */
	@Override
	protected void updateBestPos() {
		if (fit < bestFit)
			bestFit = fit;
		ParetoMember thisPos = new ParetoMember(this);
		int dominantStatus = thisPos.checkDominates(bestPos);
		// Status 1 means dominates and 0 means mutual non-dominance. Only these are re-checked
		// with the pessimistic costs.
		if (dominantStatus >= 0 && settings.getExtraNewBestChecks() > 0) {
			GriffinLogger.info("checking new local best with "
					+ (dominantStatus == 0 ? " mutual non-dominance" : " dominance"));
			dominantStatus = validateNewBest();
			// Rebuilt because validateNewBest may have raised costs.
			thisPos = new ParetoMember(this);
			GriffinLogger.info("after validation costs are " + Arrays.toString(DoubleMath.RoundArray(costs, 5)) + " with "
					+ (dominantStatus == 0 ? " mutual non-dominance" : " dominance"));
		}
		// mutually non dominant
		if (dominantStatus == 0) {
			if (rnd.nextDouble() < 0.5) {
				updateBestPosValues(thisPos);
			}
			// Offered to the archive even when the coin flip keeps the old best.
			archive.checkInsertParetoMember(thisPos);
		} // new solution dominates best position
		else if (dominantStatus == 1) {
			updateBestPosValues(thisPos);
			archive.checkInsertParetoMember(thisPos);

		}
	}

	/**
	 * Updates both the best Pareto member and the best position values.
	 */
	private void updateBestPosValues(final ParetoMember thisPos) {
		bestPos = thisPos;
		// Copied so later moves of x cannot change the stored best.
		p = Arrays.copyOf(thisPos.getPosition(), thisPos.getPosition().length);
	}

	/**
	 * Mutates the particle with a probability and range that shrink as the
	 * iterations progress.
	 */
	@Override
	public void mutate(final int iter) {
		// The probability and range shrink over time. With mutationRate 0.5 the exponent is 10, so
		// halfway through maxEvals the limit is 0.5^10 ≈ 0.001. At iter 0 it is 1.
		double limit = Math.pow(1 - iter / (double) settings.getMaxEvals(), 5.0 / settings.getMutationRate());
		if (rnd.nextDouble() < limit) {
			// mutates a random dimension of the particle
			int dim = (int) (rnd.nextDouble() * eval.getDim());
			double mutRange = (eval.getXMax(dim) - eval.getXMin(dim)) * limit;
			// Clamped so a mutation never leaves the dimension's bounds.
			double lb = Math.max(eval.getXMin(dim), x[dim] - mutRange);
			double ub = Math.min(eval.getXMax(dim), x[dim] + mutRange);
			double newVal = rnd.Uniform(lb, ub);
			x[dim] = newVal;
		}
	}

}
