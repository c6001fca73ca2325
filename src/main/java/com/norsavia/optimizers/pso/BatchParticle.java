package com.norsavia.optimizers.pso;

import com.norsavia.utils.Randomizer;

import java.util.Arrays;

/**
 * A particle for the {@link BatchSwarm}. This particle differs from {@link Particle} in
 * that it handles position data and velocity updates internally, but it
 * does NOT perform fitness evaluations itself. Evaluation is
 * done in batch by the {@link BatchSwarm}.
 */
public class BatchParticle implements IParticle {
	protected final int index;
	protected final double[] x;
	protected final double[] p;
	protected final double[] v;
	protected final double[] maxV;
	protected double fit = Double.POSITIVE_INFINITY;
	protected double bestFit = Double.POSITIVE_INFINITY;
	protected final double cv;
	protected final double cp;
	protected final double cg;
	protected final double maxVelocity;
	protected final int dim;
	protected final Randomizer rnd;
	protected final Eval eval;
	protected final PSOSettings settings;

	public BatchParticle(final Eval eval, final PSOSettings settings, final int index) {
		this(eval, settings, index, null);
	}

	public BatchParticle(final Eval eval, final PSOSettings settings, final int index, final double[] position) {
		this.eval = eval;
		this.settings = settings;
		this.index = index;
		this.dim = eval.getDim();
		this.cv = settings.getCv();
		this.cp = settings.getCp();
		this.cg = settings.getCg();
		this.maxVelocity = settings.getMaxVel();
		this.rnd = new Randomizer();
		this.x = new double[dim];
		this.p = new double[dim];
		this.v = new double[dim];
		this.maxV = new double[dim];
		initialize(position);
	}

	private void initialize(final double[] position) {
		if (position == null) {
			eval.randomizeX(x);
		} else {
			System.arraycopy(position, 0, x, 0, dim);
		}

		for (int i = 0; i < dim; i++) {
			final double range = eval.getXMax(i) - eval.getXMin(i);
			maxV[i] = maxVelocity >= 0 ? range * maxVelocity : 1.0;
		}
		if (settings.isRandInitVel()) {
			for (int i = 0; i < dim; i++) {
				v[i] = rnd.Uniform(-maxV[i], maxV[i]);
			}
		} else {
			Arrays.fill(v, 0.0);
		}
		eval.adjustX(x);
		eval.limitX(x);
		System.arraycopy(x, 0, p, 0, dim);
		fit = Double.POSITIVE_INFINITY;
		bestFit = Double.POSITIVE_INFINITY;
	}

	public void reinitialize() {
		initialize(null);
	}

	/**
	 * Update the velocity and position based on the global best position.
	 */
	public void updatePosition(final double[] globalBest, final int iter) {
		for (int i = 0; i < dim; i++) {
			final double r1 = rnd.nextDouble();
			final double r2 = rnd.nextDouble();
			v[i] = cv * v[i] + (cp * r1) * (p[i] - x[i]) + (cg * r2) * (globalBest[i] - x[i]);
			v[i] = (v[i] < -maxV[i] ? -maxV[i] : (v[i] > maxV[i] ? maxV[i] : v[i]));
			x[i] += v[i];
		}
		mutate(iter);
		eval.adjustX(x);
		eval.limitX(x);
	}

	/**
	 * Apply the fitness calculated by the {@link BatchSwarm}.
	 */
	public void applyFitness(final double newFit) {
		fit = newFit;
		if (newFit <= bestFit) {
			bestFit = newFit;
			System.arraycopy(x, 0, p, 0, dim);
		}
	}

	protected void mutate(final int iter) {
		// To be implemented by subclasses if needed
	}

	@Override
	public double[] getX() {
		return x;
	}

	@Override
	public double getFit() {
		return fit;
	}

	@Override
	public double getBestFit() {
		return bestFit;
	}

	public double[] getBestPos() {
		return p;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return "fitness: " + fit + " best: " + bestFit + " x=" + Arrays.toString(x) + " p=" + Arrays.toString(p)
				+ " v=" + Arrays.toString(v) + " maxV=" + Arrays.toString(maxV);
	}
}
