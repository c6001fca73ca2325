/*
 * Runs three optimizers on one small test model and prints what each found. TwoTargetModel counts
 * its consults and keeps the lowest first output it has returned, both under its own lock. Each
 * run gets a fresh model, so its numbers cover that run alone. A BatchSwarm is driven through an
 * anonymous BatchEval whose cost is the first output. Then a SwarmThread and an MOSwarmThread run
 * with the second input held fixed, and each is joined before its results are read.
 */
import com.norsavia.models.IModel;
import com.norsavia.optimizers.pso.BatchEval;
import com.norsavia.optimizers.pso.BatchSwarm;
import com.norsavia.optimizers.pso.MOSwarmThread;
import com.norsavia.optimizers.pso.PSOSettings;
import com.norsavia.optimizers.pso.ParetoFront;
import com.norsavia.optimizers.pso.SwarmThread;

import java.util.Arrays;

/**
 * Runs the optimizers on a model of the caller's own.
 *
 * Build first (mvn -B verify), then: java -cp target/classes examples/ModelExample.java
 */
public class ModelExample {

	/**
	 * A small model: three inputs in [0, 10], outputs the distances squared to
	 * the points (2, 2, 2) and (8, 8, 8). It takes up to 8 rows per consult.
	 */
	static class TwoTargetModel implements IModel {
		/**
		 * Incremented once per consult call, whatever the number of rows in it.
		 */
		int consults;
		/**
		 * Starts at positive infinity so the first row seen always lowers it.
		 */
		double lowestFirstOutput = Double.POSITIVE_INFINITY;

		public String getName() {
			return "two targets";
		}

		public int getNumInputs() {
			return 3;
		}

		public int getNumOutputs() {
			return 2;
		}

		public double getInputMins(int index) {
			return 0;
		}

		public double getInputMaxs(int index) {
			return 10;
		}

		public double getOutputMins(int index) {
			return 0;
		}

		public double getOutputMaxs(int index) {
			return 192;
		}

		public String[] getOutputNames() {
			return new String[] { "to (2,2,2)", "to (8,8,8)" };
		}

		public synchronized double[] consult(double[] inputs, double[] outCosts) {
			consults++;
			// Each row is three inputs and gives two outputs, so 2 rows (6 inputs) give 4 outputs;
			// i / 3 * 2 is where input i's output row starts, e.g. i = 4 adds to out[2] and
			// out[3]. The input length must be a multiple of 3.
			double[] out = new double[inputs.length / 3 * 2];
			for (int i = 0; i < inputs.length; i++) {
				out[i / 3 * 2] += (inputs[i] - 2) * (inputs[i] - 2);
				out[i / 3 * 2 + 1] += (inputs[i] - 8) * (inputs[i] - 8);
			}
			// Only the even slots hold first outputs, one per row.
			for (int row = 0; row < out.length; row += 2)
				lowestFirstOutput = Math.min(lowestFirstOutput, out[row]);
			return out;
		}

		@Override
		public boolean isBatchConsultSupported() {
			return true;
		}

		@Override
		public int getBatchConsultMaxSize() {
			return 8;
		}
	}

	public static void main(String[] args) throws Exception {
		// BatchSwarm: 20 particles, consulted in batches of up to 8 rows
		TwoTargetModel batchModel = new TwoTargetModel();
		BatchEval eval = new BatchEval() {
			public IModel getModel() {
				return batchModel;
			}

			public double cost(double[] position, double[] out, int outOffset) {
				// The cost is the first output of the row that starts at outOffset, the squared
				// distance to (2, 2, 2).
				return out[outOffset];
			}

			public double[] getCosts(double[] position) {
				throw new UnsupportedOperationException("evaluated in batches");
			}

			public int getDim() {
				return batchModel.getNumInputs();
			}

			public double getXMin(int index) {
				return batchModel.getInputMins(index);
			}

			public double getXMax(int index) {
				return batchModel.getInputMaxs(index);
			}
		};
		PSOSettings settings = new PSOSettings(20, 4000, 0.9, -0.21, 0.75, 2.18, 0, true, false, 0, 0);
		BatchSwarm batchSwarm = new BatchSwarm(eval, null, settings, null);
		batchSwarm.run();
		System.out.println("BatchSwarm: best fitness " + batchSwarm.getBestFit() + " at "
				+ Arrays.toString(batchSwarm.getBestPos()) + " after " + batchModel.consults + " consults");

		// the threads hold the second input at its initial value of 5
		double[] initialValues = { 5, 5, 5 };
		// With the second input held at 5, the lowest first output reachable is 9, at (2, 5, 2).
		boolean[] fixedInputs = { false, true, false };

		TwoTargetModel doeModel = new TwoTargetModel();
		SwarmThread swarmThread = new SwarmThread(20, 2000, new double[] { 0.9, -0.21, 0.75, 2.18, 0 }, doeModel,
				initialValues, fixedInputs);
		swarmThread.start();
		// Joining before the print means the counts are read after the thread's last consult.
		swarmThread.join();
		System.out.println("SwarmThread: the model was consulted " + doeModel.consults
				+ " times, its lowest first output " + doeModel.lowestFirstOutput);

		MOSwarmThread moSwarmThread = new MOSwarmThread(new TwoTargetModel(), initialValues, fixedInputs,
				new double[] { 1, 0.4, 1, 1 }, 20, 2000, 50);
		moSwarmThread.start();
		moSwarmThread.join();
		ParetoFront front = moSwarmThread.getSwarm().getArchive();
		System.out.println("MOSwarmThread: front of " + front.getMembers().size() + " members, balanced solution at free inputs "
				+ Arrays.toString(front.getBalancedSolution().getPosition()) + " with costs "
				+ front.getBalancedSolution());
	}
}
