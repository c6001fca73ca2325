package com.norsavia.optimizers.pso;

/**
 * Settings class for multi-objective PSO.
 */
public class MOPSOSettings extends PSOSettings
{
	private int paretoFrontSize;

	/**
	 * @return size of pareto front (max size)
	 */
	public int getParetoFrontSize()
	{
		return paretoFrontSize;
	}

	/**
	 * Set maximum and default size of pareto front to store in archive.
	 * 
	 * @param paretoFrontSize
	 */
	public void setParetoFrontSize( int paretoFrontSize )
	{
		this.paretoFrontSize = paretoFrontSize;
	}

	// Number of divisions in each objective direction
	private int objectiveSpaceDivisions;

	/**
	 * @return number of divisions in each objective space direction
	 */
	public int getObjectiveSpaceDivisions()
	{
		return objectiveSpaceDivisions;
	}

	/**
	 * Set number of divisions in each objective space direction
	 * 
	 * @param objectiveSpaceDivisions
	 */
	public void setObjectiveSpaceDivisions( int objectiveSpaceDivisions )
	{
		this.objectiveSpaceDivisions = objectiveSpaceDivisions;
	}

	// Percentage of swarm to mutate each iteration
	private double mutationRate;

	/**
	 * @return percentage of swarm to mutate each iteration
	 */
	public double getMutationRate()
	{
		return mutationRate;
	}

	/**
	 * Set percentage of swarm to mutate each iteration
	 * 
	 * @param mutationRate
	 */
	public void setMutationRate( double mutationRate )
	{
		this.mutationRate = mutationRate;
	}

	// Dimensions of Objective Space
	private int objectiveSpaceDimensions;

	/**
	 * @return dimensions of Objective Space
	 */
	public int getObjectiveSpaceDimensions()
	{
		return objectiveSpaceDimensions;
	}

	/**
	 * Set Objective Space dimensions
	 * 
	 * @param objectiveSpaceDimensions
	 */
	public void setObjectiveSpaceDimensions( int objectiveSpaceDimensions )
	{
		this.objectiveSpaceDimensions = objectiveSpaceDimensions;
	}

	/**
	 * Creates a new MOPSOSettings object with the given parameters.
	 * 
	 * @param settings
	 *          - PSOSettings to base MOPSOSettings on.
	 * @param eval
	 *          - Evaluator to use to get objective space dimensions.
	 */
	public MOPSOSettings( PSOSettings settings, Eval eval )
	{
		// Only eval is read beyond super(settings); the four fields below start from fixed values,
		// not from anything set on the settings passed in.
		super( settings );
		this.paretoFrontSize = DEFAULT_PARETO_FRONT_SIZE;
		// Divisions apply per objective axis, so with two objectives the grid has 30 * 30 = 900
		// cells.
		this.objectiveSpaceDivisions = 30;
		this.mutationRate = 1.0;

		// Read once here, so eval must not be null and its objective count must not change
		// afterwards.
		this.objectiveSpaceDimensions = eval.getObjectiveDim();
	}
}
