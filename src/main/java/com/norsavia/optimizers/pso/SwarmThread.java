/*
 * Runs one particle swarm optimization of a model on its own thread, with settings built in the
 * constructor and the swarm built when the thread starts. Inputs flagged as fixed are reset to
 * their initial values at each adjustment, and failures are printed rather than rethrown.
 */
package com.norsavia.optimizers.pso;

import com.norsavia.models.IModel;

import java.util.Arrays;

public class SwarmThread extends Thread {

    /**
     * Stays null until run() builds the swarm.
     */
    Swarm swarm = null;
    IModel model;
    double[] initVals;
    boolean[] fixedVals;
    PSOSettings psoSettings;

    public SwarmThread(int pop, int evals, double[] x, IModel model, double initVals[], boolean fixedVals[]) {
        this.model = model;
        this.initVals = initVals;
        this.fixedVals = fixedVals;
        // x needs at least five entries.
        psoSettings = new PSOSettings(pop, evals, x[0], x[1], x[2], x[3], x[4], true, false,0, 0);
    }

    @Override
    public void run() {
        try {
            swarm = new Swarm(new PSOTestModelEval(model) {
                @Override
                public void adjustX(double[] x) {
                    // fixed inputs stay at their initial values
                    for (int i = 0; i < x.length; i++) {
                        // fixedVals and initVals need at least x.length entries.
                        if (fixedVals[i]) {
                            x[i] = initVals[i];
                        }
                    }
                }
            }, null, psoSettings, null);
            swarm.run();
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
            System.out.println(Arrays.toString(ex.getStackTrace()));
        }
    }
}
