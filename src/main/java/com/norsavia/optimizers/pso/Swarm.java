package com.norsavia.optimizers.pso;

import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.InvalidArgumentException;

import java.util.Arrays;

/**
 * Particle swarm that minimizes fitness, so lower is better throughout. It runs on its own thread,
 * and each trial updates one particle.
 */
public class Swarm implements ISwarm {

    protected final Eval eval;
    protected final Particle[] pop;
    protected volatile double bestFit;
    private final double bestPos[];
    private int bestMem;
    private int trial = 0;
    private Thread swarmThread;
    private volatile boolean timeToDie;
    private PSOSettings psoConf;
    private double resetFitnessDiff;
    public double autoStopFitnessDiff;
    public boolean converged;
    private int autoStopStalledCount;
    private final ISwarmUpdateListener listener;
    private double[] initialPosition;

    /**
     *
     * @param eval Various fitness evaluation functions
     * @throws InvalidArgumentException if the population size is not positive
     */
    public Swarm(Eval eval, double[] initialPosition, PSOSettings psoSettings, ISwarmUpdateListener listener) throws InvalidArgumentException {
        this(eval, initialPosition, psoSettings, listener, true);
    }

    public Swarm(Eval eval, double[] initialPosition, PSOSettings psoSettings, ISwarmUpdateListener listener, boolean initialize) throws InvalidArgumentException{
        // Checked before any field is set, so a zero or negative size never allocates an empty
        // population. getAvgFit and getWorstMem rely on at least one particle.
        if (psoSettings.getPopSize() <= 0) {
            throw new InvalidArgumentException("Population Size should be greater than 0");
        }

        this.eval = eval;
        this.psoConf = psoSettings;
        this.listener = listener;
        // The first evaluated particle always replaces this, because any finite fitness is less
        // than infinity.
        bestFit = Double.POSITIVE_INFINITY;
        bestPos = new double[eval.getDim()];
        if (initialPosition != null) {
            this.initialPosition = Arrays.copyOf(initialPosition, initialPosition.length);
        }
        pop = new Particle[psoConf.getPopSize()];
        if (initialize) {
            initialize();
        }
    }

    public void initialize() {
        initialize(true);
    }

    public void initialize(boolean getFitness) {
        // Only particle 0 is seeded with initialPosition, which may be null. The rest use the
        // other constructor.
        pop[0] = new Particle(eval, psoConf, 0, this.initialPosition, getFitness);
        updateBest(0);
        for (int i = 1; i < psoConf.getPopSize(); ++i) {
            pop[i] = new Particle(eval, psoConf, i, getFitness);
            updateBest(i);
        }
        double avgFit = getAvgFit();
        // The thresholds scale with the initial spread. For example, avg 10, best 2 and factor 0.1
        // give 0.8.
        resetFitnessDiff = (avgFit - bestFit) * psoConf.getSwarmResetFactor();
        autoStopFitnessDiff = (avgFit - bestFit) * psoConf.getAutoStopFitnessDiff();
    }

    @Override
    public int getPopSize() {
        return psoConf.getPopSize();
    }

    @Override
    public Particle getParticle(int idx) {
        return pop[idx];
    }

    @Override
    public Particle[] getParticles() {
        return pop;
    }

    @Override
    public double getBestFit() {
        return bestFit;
    }

    @Override
    public double[] getBestPos() {
        // Copies under the same lock updateBest writes with, so callers never see a half-copied
        // position.
        synchronized (bestPos) {
            return Arrays.copyOf(bestPos, bestPos.length);
        }
    }

    @Override
    public int getWorstMem() {
        // Highest fitness is worst. On ties the lowest index wins.
        double worstFit = pop[0].getFit();
        int worstMem = 0;
        for (int i = 1; i < pop.length; ++i) {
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

    /**
     * Start the population running in its own thread
     */
    @Override
    public synchronized void start() {
        if (swarmThread == null) {
            timeToDie = false;
            swarmThread = new Thread(this);
            swarmThread.setName("PSO");
            swarmThread.start();
        }
    }

    /**
     * Stop the thread running the swarm
     */
    @Override
    public void stop() {
        GriffinLogger.info("Swarm interrupted");
        timeToDie = true;
        if (swarmThread != null) {
            try {
                swarmThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. swarmThread stays set, so start() will not launch a
                // second thread.
                Thread.currentThread().interrupt();
                return;
            }
            swarmThread = null;
        }
    }

    /**
     * This is the execution loop of the swarm. Each trial, one particle is
     * selected and its new position is calculated.
     */
    @Override
    public void run() {
        int idx = 0;
        boolean checkReset = psoConf.getSwarmResetFactor() > 0.0;
        boolean checkAutoStop = psoConf.isAutoStopOnConvergence();
        // trial counts single-particle updates, not full passes over the swarm.
        while (!timeToDie && trial < psoConf.getMaxEvals()) {
            selectLeader();
            update(idx, trial);
            Thread.yield();
            idx++;
            idx = idx < psoConf.getPopSize() ? idx : 0;
            trial++;
            // The listener, reset and auto-stop checks run only once per full pass, after idx
            // wraps to 0.
            if (idx == 0) {
                if (listener != null) {
                    listener.swarmUpdated(this, trial, false);
                }
                if (checkReset) {
                    double avgFit = getAvgFit();
                    checkSwarmReset(avgFit, trial);
                    if (checkAutoStop) {
                        checkAutoStop(avgFit);
                    }
                } else if (checkAutoStop) {
                    double avgFit = getAvgFit();
                    checkAutoStop(avgFit);
                }
            }
            // interrupted() clears the flag. The loop exit is recorded in timeToDie instead.
            if (Thread.interrupted()) {
                timeToDie = true;
            }
        }
        if (listener != null) {
            listener.swarmUpdated(this, trial, true);
        }
    }

    /**
     * Compute the maximum difference in any dimension of any particle from the
     * best particle in that dimension.
     */
    @Override
    public double calcMaxDiffFromBest() {
        double maxDiff = 0.0;
        for (Particle mem : pop) {
            for (int j = 0; j < eval.getDim(); j++) {
                // Normalized by each dimension's range. For example, x 3, best 1 and range 0 to 10
                // give 0.2.
                double diff = (mem.getX()[j] - bestPos[j]) / (eval.getXMax(j) - eval.getXMin(j));
                maxDiff = Math.max(maxDiff, Math.abs(diff));
            }
        }
        return maxDiff;
    }

    /**
     * Compute the average fitness for all particles
     */
    @Override
    public double getAvgFit() {
        double avgFit = 0.0;
        int ct = 0;
        for (Particle member : pop) {
            avgFit += member.getFit();
            ct++;
        }
        return avgFit / ct;
    }

    /**
     * Empty hook. It runs before every particle update.
     */
    public void selectLeader() {
    }

    /**
     * Update the specified particle
     *
     * @param idx Particle index
     * @param iter Current trial/iteration number
     */
    protected void update(int idx, int iter) {
        pop[idx].update(bestPos, iter);
        // Unlocked pre-check to skip the lock. updateBest checks again while holding it.
        if (pop[idx].getFit() < bestFit) {
            updateBest(idx);
        }
    }

    /**
     * Update the best position if the specified particle is more fit than any
     * before it
     *
     * @param idx Particle index
     */
    protected synchronized void updateBest(int idx) {
        if (pop[idx].getFit() < bestFit) {
            bestMem = idx;
            bestFit = pop[idx].getFit();
            synchronized (bestPos) {
                System.arraycopy(pop[idx].getX(), 0, bestPos, 0, bestPos.length);
            }
            if (this.psoConf.getExtraNewBestChecks() > 0) {
                GriffinLogger.info("swarm new best fitness set to " + DoubleMath.Round(this.bestFit, 5));
            }
        }
    }

    /**
     * If the difference between the best fitness and average fitness is less
     * than some value, the swarm may be 'stuck'. Reset every particle except the
     * "Best" one
     *
     * @param avgFit Average fitness of the swarm
     * @param iter Trial/Iteration count
     */
    protected void checkSwarmReset(double avgFit, int iter) {
        if (avgFit - bestFit < resetFitnessDiff) {
            // Each reset shrinks the trigger to the current gap times the factor, so the next
            // reset needs a tighter swarm.
            resetFitnessDiff = (avgFit - bestFit) * psoConf.getSwarmResetFactor();
            for (int i = 0; i < psoConf.getPopSize(); i++) {
                if (i != bestMem) {
                    pop[i] = new Particle(eval, psoConf, i);
                }
                // Also runs for new particles, since a fresh random one may beat the current best.
                updateBest(i);
            }
        }
    }

    /**
     * Quit the run if the swarm has converged to a minimum
     *
     * @param avgFit Average fitness of the swarm
     */
    protected void checkAutoStop(double avgFit) {
        // When fitness has converged but positions are still spread, the threshold is divided by
        // 10 until it reaches 1e-6. After that, more than popSize further such checks end the run.
        if (avgFit - bestFit <= autoStopFitnessDiff) {
            double maxDiff = calcMaxDiffFromBest();
            if (maxDiff < psoConf.getAutoStopMaxDistance()) {
                timeToDie = true;
                converged = true;
            } else if (autoStopFitnessDiff > 1e-6) {
                /* reset and try for a smaller fitness difference */
                autoStopFitnessDiff /= 10;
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

    public Particle[] getPop() {
        return pop;
    }
}
