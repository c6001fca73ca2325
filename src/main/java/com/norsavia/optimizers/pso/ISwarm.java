package com.norsavia.optimizers.pso;

public interface ISwarm extends Runnable {
	/** Start the optimization algorithm on a new thread */
	public void start();

	/** Interrupt the optimization thread */
	public void stop();

	@Override
	public void run();

	public int getPopSize();

	public int getTrial();

	public double getBestFit();

	public double[] getBestPos();

	public double getAvgFit();

	public int getWorstMem();

	public double calcMaxDiffFromBest();

	public boolean isConverged();

	public IParticle getParticle(int i);

	public IParticle[] getParticles();
}
