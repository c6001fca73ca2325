/*
 * Runs particle swarm optimization in which each iteration moves every particle in parallel, packs
 * all positions into one flat input buffer, and consults the model either once or in chunks of at
 * most maxBatchSize rows. Each particle's slice of the flat output is then turned into a cost by
 * the evaluator. After every evaluation the global best is rebuilt from the particles' personal
 * bests. The reset and auto-stop thresholds come from the gap between average and best fitness
 * measured in initialize(), so initialize() must run before run(); the constructor calls it unless
 * initialize is false.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;
import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.InvalidArgumentException;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * A Batch-based Particle Swarm Optimization algorithm. This variant supports models
 * that have batch capability ({@link IModel}s that override the
 * {@code consult(double[] inputs, double[] outCosts)} API).
 *
 * <p>
 * Important: this implementation evaluates the entire population in a single
 * batched call when possible. It issues one model consult when the population
 * size does not exceed {@link IModel#getBatchConsultMaxSize()}, and splits the
 * population into chunks otherwise.
 */
public class BatchSwarm implements ISwarm {

	protected final BatchEval eval;
	protected final IModel model;
	protected final BatchParticle[] pop;
	protected final int numInputs;
	protected final int numOutputs;
	protected final int maxBatchSize;
	/**
	 * Volatile because other threads may read it through getBestFit() while the worker thread
	 * updates it.
	 */
	protected volatile double bestFit;
	/**
	 * Guarded by its own monitor, and getBestPos() hands out only copies of it.
	 */
	private final double[] bestPos;
	private int bestMem;
	/**
	 * Counts evaluations, not iterations: it grows by pop.length on each loop pass and is compared
	 * against getMaxEvals().
	 */
	private int trial = 0;
	private Thread swarmThread;

	private volatile boolean timeToDie;

	private final PSOSettings psoConf;
	/**
	 * Threshold on the gap between average and best fitness; it shrinks after every reset.
	 */
	private double resetFitnessDiff;
	public double autoStopFitnessDiff;
	public boolean converged;
	private int autoStopStalledCount;
	private final IBatchSwarmUpdateListener listener;
	private double[] initialPosition;
	/**
	 * Row-major buffer: particle i owns indices i*numInputs up to (i+1)*numInputs. It is allocated
	 * once and reused on every evaluation.
	 */
	private final double[] batchInputs;
	private final double[] batchOutputs;

	public BatchSwarm(final BatchEval eval, final double[] initialPosition, final PSOSettings psoSettings,
			final IBatchSwarmUpdateListener listener) throws Exception {
		this(eval, initialPosition, psoSettings, listener, true);
	}

	public BatchSwarm(final BatchEval eval, final double[] initialPosition, final PSOSettings psoSettings,
			final IBatchSwarmUpdateListener listener, final boolean initialize) throws Exception {
		if (psoSettings.getPopSize() <= 0) {
			throw new InvalidArgumentException("Population Size should be greater than 0");
		}

		this.eval = eval;
		this.psoConf = psoSettings;
		this.listener = listener;

		this.model = eval.getModel();
		if (model == null) {
			throw new InvalidArgumentException(
					"BatchSwarm requires an evaluator backed by a model, but getModel() returned null.");
		}

		if (!model.isBatchConsultSupported()) {
			throw new InvalidArgumentException("BatchSwarm requires a model that supports batch consult, but '"
					+ model.getName() + "' does not. Use Swarm for models without batch consult.");
		}

		this.numInputs = model.getNumInputs();
		this.numOutputs = model.getNumOutputs();
		// A declared max size of less than 1 is meaningless; any non-positive
		// value is treated as 1.
		this.maxBatchSize = Math.max(1, model.getBatchConsultMaxSize());

		bestFit = Double.POSITIVE_INFINITY;
		bestPos = new double[eval.getDim()];

		if (initialPosition != null) {
			// Only particle 0 starts from this position; the others start at random positions.
			this.initialPosition = Arrays.copyOf(initialPosition, initialPosition.length);
		}

		pop = new BatchParticle[this.psoConf.getPopSize()];
		batchInputs = new double[pop.length * numInputs];
		batchOutputs = new double[pop.length * numOutputs];

		if (initialize) {
			initialize();
		}
	}

	public final void initialize() throws Exception {
		for (int i = 0; i < pop.length; i++) {
			pop[i] = new BatchParticle(eval, psoConf, i, i == 0 ? initialPosition : null);
		}
		evaluatePopulation();
		updateGlobalBest();
		double avgFit = getAvgFit();
		// Example: avgFit 10, bestFit 2, reset factor 0.1 gives a reset once the gap falls below
		// 0.8.
		resetFitnessDiff = (avgFit - bestFit) * psoConf.getSwarmResetFactor();
		autoStopFitnessDiff = (avgFit - bestFit) * psoConf.getAutoStopFitnessDiff();
	}

	@Override
	public int getPopSize() {
		return psoConf.getPopSize();
	}

	@Override
	public BatchParticle getParticle(final int idx) {
		return pop[idx];
	}

	@Override
	public BatchParticle[] getParticles() {
		return pop;
	}

	public BatchParticle[] getPop() {
		return pop;
	}

	@Override
	public double getBestFit() {
		return bestFit;
	}

	@Override
	public double[] getBestPos() {
		// Copying under the lock means a reader never sees a half-written best position while
		// updateGlobalBest() copies into it.
		synchronized (bestPos) {
			return Arrays.copyOf(bestPos, bestPos.length);
		}
	}

	@Override
	public int getWorstMem() {
		double worstFit = pop[0].getFit();
		int worstMem = 0;
		// Strict comparison, so on ties the lowest index is kept as the worst member.
		for (int i = 1; i < pop.length; i++) {
			if (pop[i].getFit() > worstFit) {
				worstFit = pop[i].getFit();
				worstMem = i;
			}
		}
		return worstMem;
	}

	@Override
	public int getTrial() {
		return trial;
	}

	@Override
	public boolean isConverged() {
		return converged;
	}

	@Override
	public synchronized void start() {
		// Does nothing while a worker reference is held, so repeated calls start only one thread.
		if (swarmThread == null) {
			timeToDie = false;
			swarmThread = new Thread(this);
			swarmThread.setName("BatchPSO");
			swarmThread.start();
		}
	}

	@Override
	public void stop() {
		GriffinLogger.info("BatchSwarm interrupted");
		timeToDie = true;
		if (swarmThread != null) {
			try {
				// Waits for the loop to notice timeToDie, which may include finishing the current
				// batch evaluation.
				swarmThread.join();
			} catch (InterruptedException e) {
				// keep the worker's reference: it still runs until it sees timeToDie
				Thread.currentThread().interrupt();
				return;
			}
			swarmThread = null;
		}
	}

	@Override
	public void run() {
		boolean checkReset = (psoConf.getSwarmResetFactor() > 0.0);
		boolean checkAutoStop = psoConf.isAutoStopOnConvergence();
		while (!timeToDie && trial < psoConf.getMaxEvals()) {
			selectLeader();
			// A snapshot copy, so the parallel updates all read the same global best even if it
			// changes.
			final double[] globalBest = getBestPos();
			final int iter = trial;
			// Each particle writes only its own x and v and uses its own Randomizer.
			IntStream.range(0, pop.length).parallel().forEach(i -> pop[i].updatePosition(globalBest, iter));

			try {
				evaluatePopulation();
			} catch (final Exception ex) {
				GriffinLogger.error("BatchSwarm: batch evaluation failed, stopping. " + ex.getMessage(), ex);
				timeToDie = true;
				break;
			}

			updateGlobalBest();
			// Example: pop 20 and maxEvals 1000 give 50 loop passes.
			trial += pop.length;
			if (listener != null) {
				listener.swarmUpdated(this, trial, false);
			}
			double avgFit = getAvgFit();
			if (checkReset) {
				checkSwarmReset(avgFit, trial);
			}
			if (checkAutoStop) {
				checkAutoStop(avgFit);
			}
			// Thread.interrupted() also clears the interrupt flag.
			if (Thread.interrupted()) {
				timeToDie = true;
			}
		}
		// The final notification with true is sent on every exit path, including after a failed
		// evaluation.
		if (listener != null) {
			listener.swarmUpdated(this, trial, true);
		}
	}

	protected void evaluatePopulation() throws Exception {
		final int n = pop.length;
		// Fill batch input buffer for each particle.
		IntStream.range(0, n).parallel()
				.forEach(i -> eval.fillModelInputs(pop[i].getX(), batchInputs, i * numInputs));

		if (n <= maxBatchSize) {
			final double[] out = model.consult(batchInputs, null);
			validateConsultOutput(out, n);
			System.arraycopy(out, 0, batchOutputs, 0, n * numOutputs);
		} else {
			// Example: n=10 and maxBatchSize 4 give chunks at start 0, 4 and 8 with 4, 4 and 2
			// rows; outputs land at start*numOutputs.
			for (int start = 0; start < n; start += maxBatchSize) {
				final int rows = Math.min(maxBatchSize, n - start);
				// The slice is copied because consult takes a whole array holding only this
				// chunk's rows.
				final double[] chunkIn = Arrays.copyOfRange(batchInputs, start * numInputs,
																						 (start + rows) * numInputs);
				final double[] out = model.consult(chunkIn, null);
				validateConsultOutput(out, rows);
				System.arraycopy(out, 0, batchOutputs, start * numOutputs, rows * numOutputs);
			}
		}

		// Apply costs and fitness for each particle
		IntStream.range(0, n).parallel().forEach(
			i -> pop[i].applyFitness(eval.cost(pop[i].getX(), batchOutputs, i * numOutputs)));
	}

	private void validateConsultOutput(final double[] out, final int rows) throws Exception {
		final int expected = rows * numOutputs;
		// Checked before arraycopy, so a wrong size stops with a clear message instead of an array
		// exception.
		if (out == null || out.length != expected) {
			throw new Exception("BatchSwarm: batch consult returned unexpected output size. Expected " + expected + " "
					+ "but got " + (out == null ? "null" : String.valueOf(out.length)) + ".");
		}
	}

	@Override
	public double calcMaxDiffFromBest() {
		double maxDiff = 0.0;
		for (BatchParticle mem : pop) {
			double[] x = mem.getX();
			for (int j = 0; j < eval.getDim(); j++) {
				// Normalized by each dimension's range: a range of 10 and a distance of 2 give
				// 0.2.
				double diff = (x[j] - bestPos[j]) / (eval.getXMax(j) - eval.getXMin(j));
				maxDiff = Math.max(maxDiff, Math.abs(diff));
			}
		}
		return maxDiff;
	}

	@Override
	public double getAvgFit() {
		double avgFit = 0.0;
		for (BatchParticle member : pop) {
			avgFit += member.getFit();
		}
		// Becomes infinite if any particle still holds its initial POSITIVE_INFINITY fitness.
		return avgFit / pop.length;
	}

	public void selectLeader() {
		// Base BatchSwarm does not use a leader
	}

	protected synchronized void updateGlobalBest() {
		boolean improved = false;
		for (int i = 0; i < pop.length; i++) {
			// Strict comparison keeps the earlier best on ties; bestMem is the particle that
			// checkSwarmReset spares.
			if (pop[i].getBestFit() < bestFit) {
				bestMem = i;
				bestFit = pop[i].getBestFit();
				synchronized (bestPos) {
					System.arraycopy(pop[i].getBestPos(), 0, bestPos, 0, bestPos.length);
					improved = true;
				}
			}
		}
		if (improved && psoConf.getExtraNewBestChecks() > 0) {
			GriffinLogger.info("batch swarm new best fitness set to " + DoubleMath.Round(bestFit, 5));
		}
	}

	protected void checkSwarmReset(double avgFit, int iter) {
		if ((avgFit - bestFit) < resetFitnessDiff) {
			// The threshold is recomputed from the current gap. Example: gap 0.5 with factor 0.1
			// gives a new threshold of 0.05.
			resetFitnessDiff = (avgFit - bestFit) * psoConf.getSwarmResetFactor();
			for (int i = 0; i < pop.length; i++) {
				if (i != bestMem) {
					pop[i].reinitialize();
				}
			}
			try {
				// Reinitialized particles have infinite fitness until they are evaluated again
				// here.
				evaluatePopulation();
			} catch (Exception ex) {
				GriffinLogger.error("BatchSwarm: batch evaluation failed after swarm reset, stopping. " + ex.getMessage(),
						ex);
				timeToDie = true;
				return;
			}
			updateGlobalBest();
		}
	}

	protected void checkAutoStop(double avgFit) {
		if ((avgFit - bestFit) <= autoStopFitnessDiff) {
			// Convergence requires both a small fitness gap and every particle within
			// getAutoStopMaxDistance of the best, as a fraction of each range.
			if (calcMaxDiffFromBest() < psoConf.getAutoStopMaxDistance()) {
				timeToDie = true;
				converged = true;
			} else if (autoStopFitnessDiff > 1e-6) {
				// While the threshold is above 1e-6 it is tightened tenfold; after that, stalled
				// checks are counted, and more than popSize of them ends the run as converged.
				autoStopFitnessDiff /= 10.0;
				autoStopStalledCount = 0;
			} else {
				autoStopStalledCount++;
				if (autoStopStalledCount > psoConf.getPopSize()) {
					timeToDie = true;
					converged = true;
				}
			}
		}
	}
}
