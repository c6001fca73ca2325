package com.norsavia.optimizers.pso;

import java.io.Serializable;

/**
 * Helper object for storing the settings of the particle swarm optimizer.  Contains
 * singular values for each setting.
 */
public class PSOSettings implements Serializable
{
	/**
	 * Kept fixed so serialized forms lacking newer fields still deserialize. readResolve then
	 * supplies values for those fields.
	 */
	private static final long serialVersionUID = 1L;


    /** The default max evals. */
    public static final int DEFAULT_MAX_EVALS = 150000;

    /** The default population size. */
    public static final int DEFAULT_POP_SIZE = 620;

    /** The default max vel. */
    public static final double DEFAULT_MAX_VEL = 0.9;

    /** The default cv. */
    public static final double DEFAULT_CV = -0.21;

    /** The default cp. */
    public static final double DEFAULT_CP = 0.75;

    /** The default cg. */
    public static final double DEFAULT_CG = 2.18;

    /** The default swarm reset factor. */
    public static final double DEFAULT_SWARM_RESET_FACTOR = 0.46;

    /** The default random init vel. */
    public static final boolean DEFAULT_RANDOM_INIT_VEL = true;

    /** The default is auto stop. */
    public static final boolean DEFAULT_IS_AUTO_STOP = false;

    /** The default auto stop max distance. */
    public static final double DEFAULT_AUTO_STOP_MAX_DISTANCE = 0.01;

    /** The default auto stop fitness diff. */
    public static final double DEFAULT_AUTO_STOP_FITNESS_DIFF = 0.01;

    /** The Default Pareto population size (for multiobjective optimization). */
    public static final int DEFAULT_PARETO_POP_SIZE = 5000;

    /** The Default Pareto max vel (for multiobjective optimization). */
    public static final double DEFAULT_PARETO_MAX_VEL = 1;

    /** The Default Pareto cv (for multiobjective optimization). */
    public static final double DEFAULT_PARETO_CV = 0.066;

    /** The Default Pareto cp (for multiobjective optimization). */
    public static final double DEFAULT_PARETO_CP = -0.5;

    /** The Default Pareto cg (for multiobjective optimization). */
    public static final double DEFAULT_PARETO_CG = 2.7;
    
    /** Default Pareto Front size (for multiobjective optimization). */
    public static final int DEFAULT_PARETO_FRONT_SIZE = 250;

    /** Default objective space divisions (for multiobjective optimization). */
    public static final int DEFAULT_PARETO_OBJECTIVE_SPACE_DIVISIONS = 40;

    /** Default mutation rate (for multiobjective optimization). */
    public static final double DEFAULT_PARETO_MUTATION_RATE = 3.06;

    /** Default similarity threshold (for the multiobjective algorithm). */
    public static final double DEFAULT_PARETO_SIMILARITY_THRESHOLD = 0.0;

    /**
	 * Instantiates a new pSO settings.
	 */
    public PSOSettings()
    {
    	// no-op
    }


    /**
	 * Instantiates a new pSO settings.
	 * 
	 * @param populationSize the pop size
	 * @param maxEvals the max evals
	 * @param maxVel the max vel
	 * @param cv the cv
	 * @param cp the cp
	 * @param cg the cg
	 * @param resetFactor the swarm reset factor
	 * @param initRandomVelocity the rand init vel
	 * @param autoStopOnConvergence the auto stop
	 * @param autoStopMaxDistance the auto stop max dist
	 * @param autoStopFitnessDiff the auto stop fitness diff
	 */
    public PSOSettings(final int populationSize, final int maxEvals,
            final double maxVel, final double cv, final double cp,
            final double cg, final double resetFactor,
            final boolean initRandomVelocity, boolean autoStopOnConvergence, double autoStopMaxDistance,
            double autoStopFitnessDiff)
    {
        // Only these eleven settings come from arguments. Mutation rate, Pareto front size,
        // objective space divisions, similarity threshold and extra new-best checks keep their
        // field initializer values.
        this.popSize = populationSize;
        this.maxEvals = maxEvals;
        this.maxVel = maxVel;
        this.cv = cv;
        this.cp = cp;
        this.cg = cg;
        this.swarmResetFactor = resetFactor;
        this.randInitVel = initRandomVelocity;
        this.autoStopOnConvergence = autoStopOnConvergence;
        this.autoStopMaxDistance = autoStopMaxDistance;
        this.autoStopFitnessDiff = autoStopFitnessDiff;
    }

    /**
	 * Instantiates a new pSO settings.
	 * 
	 * @param old the old
	 */
    public PSOSettings(PSOSettings old)
    {
        // Every field is copied here, so a field added to the class must be added here too, or
        // copies quietly get its initializer value. Passing null throws NullPointerException.
        this.popSize = old.popSize;
        this.maxEvals = old.maxEvals;
        this.maxVel = old.maxVel;
        this.cv = old.cv;
        this.cp = old.cp;
        this.cg = old.cg;
        this.swarmResetFactor = old.swarmResetFactor;
        this.randInitVel = old.randInitVel;
        this.autoStopOnConvergence = old.autoStopOnConvergence;
        this.autoStopMaxDistance = old.autoStopMaxDistance;
        this.autoStopFitnessDiff = old.autoStopFitnessDiff;

        this.extraNewBestChecks = old.extraNewBestChecks;
        // Double is immutable, so sharing the boxed values with the source object is harmless.
        this.mutationRate = old.mutationRate;
        this.paretoFrontSize = old.paretoFrontSize;
        this.objectiveSpaceDivisions = old.objectiveSpaceDivisions;
        this.paretoSimilarityThreshold = old.paretoSimilarityThreshold;
    }


    /**
	 * Restore defaults.
	 * 
	 * @param paretoMode the multiobjective mode
	 */
    public void restoreDefaults(boolean paretoMode)
    {
        // maxEvals and extraNewBestChecks are not reset in either mode. In non-Pareto mode the
        // Pareto-only settings also keep their current values: front size, divisions, mutation
        // rate and similarity threshold.
        if (paretoMode)
        {
            this.popSize = DEFAULT_PARETO_POP_SIZE;
            this.maxVel = DEFAULT_PARETO_MAX_VEL;
            this.cv = DEFAULT_PARETO_CV;
            this.cp = DEFAULT_PARETO_CP;
            this.cg = DEFAULT_PARETO_CG;
            this.paretoFrontSize = DEFAULT_PARETO_FRONT_SIZE;
            // This gives 40 divisions, while a newly constructed object, or one deserialized
            // without this value, starts at 30.
            this.objectiveSpaceDivisions = DEFAULT_PARETO_OBJECTIVE_SPACE_DIVISIONS;
            this.mutationRate = DEFAULT_PARETO_MUTATION_RATE;
            this.paretoSimilarityThreshold = DEFAULT_PARETO_SIMILARITY_THRESHOLD;
        }
        else
        {
            this.popSize = DEFAULT_POP_SIZE;
            this.maxVel = DEFAULT_MAX_VEL;
            this.cv = DEFAULT_CV;
            this.cp = DEFAULT_CP;
            this.cg = DEFAULT_CG;
        }

        // These run after the mode-specific block and are the same in both modes.
        this.randInitVel = DEFAULT_RANDOM_INIT_VEL;
        this.swarmResetFactor = DEFAULT_SWARM_RESET_FACTOR;

        this.autoStopOnConvergence = DEFAULT_IS_AUTO_STOP;
        this.autoStopMaxDistance = DEFAULT_AUTO_STOP_MAX_DISTANCE;
        this.autoStopFitnessDiff = DEFAULT_AUTO_STOP_FITNESS_DIFF;
    }



    /** The pop size. */
    private int popSize = DEFAULT_POP_SIZE;

    /**
	 * Gets the pop size.
	 * 
	 * @return the pop size
	 */
    public int getPopSize()
    {
    	return popSize;
    }
    
    /**
	 * Sets the pop size.
	 * 
	 * @param popSize the new pop size
	 */
    public void setPopSize(int popSize)
    {
    	this.popSize = popSize;
    }

    /** The max evals. */
    private int maxEvals = DEFAULT_MAX_EVALS;

	/**
	 * Gets the max evals.
	 * 
	 * @return the max evals
	 */
	public int getMaxEvals()
	{
		return maxEvals;
	}
	
	/**
	 * Sets the max evals.
	 * 
	 * @param maxEvals the new max evals
	 */
	public void setMaxEvals(int maxEvals)
	{
		this.maxEvals = maxEvals;
	}

	/** The cg. */
	private double cg = DEFAULT_CG;

	/**
	 * Gets the cg.
	 * 
	 * @return the cg
	 */
	public double getCg()
	{
		return cg;
	}
	
	/**
	 * Sets the cg.
	 * 
	 * @param cg the new cg
	 */
	public void setCg(double cg)
	{
		this.cg = cg;
	}

	/** The cp. */
	private double cp = DEFAULT_CP;

	/**
	 * Gets the cp.
	 * 
	 * @return the cp
	 */
	public double getCp()
	{
		return cp;
	}
	
	/**
	 * Sets the cp.
	 * 
	 * @param cp the new cp
	 */
	public void setCp(double cp)
	{
		this.cp = cp;
	}
	
	/** The cv. */
	private double cv = DEFAULT_CV;

	/**
	 * Gets the cv.
	 * 
	 * @return the cv
	 */
	public double getCv()
	{
		return cv;
	}
	
	/**
	 * Sets the cv.
	 * 
	 * @param cv the new cv
	 */
	public void setCv(double cv)
	{
		this.cv = cv;
	}

	/** The max vel. */
	private double maxVel = DEFAULT_MAX_VEL;

	/**
	 * Gets the max vel.
	 * 
	 * @return the max vel
	 */
	public double getMaxVel()
	{
		return maxVel;
	}
	
	/**
	 * Sets the max vel.
	 * 
	 * @param maxVel the new max vel
	 */
	public void setMaxVel(double maxVel)
	{
		this.maxVel = maxVel;
	}

	/** The swarm reset factor. */
	private double swarmResetFactor = DEFAULT_SWARM_RESET_FACTOR;

	/**
	 * Gets the swarm reset factor.
	 * 
	 * @return the swarm reset factor
	 */
	public double getSwarmResetFactor()
	{
		return swarmResetFactor;
	}
	
	/**
	 * Sets the swarm reset factor.
	 * 
	 * @param swarmResetFactor the new swarm reset factor
	 */
	public void setSwarmResetFactor(double swarmResetFactor)
	{
		this.swarmResetFactor = swarmResetFactor;
	}
	
	/** The rand init vel. */
	private boolean randInitVel = DEFAULT_RANDOM_INIT_VEL;

	/**
	 * Checks if is rand init vel.
	 * 
	 * @return true, if is rand init vel
	 */
	public boolean isRandInitVel()
	{
		return randInitVel;
	}
	
	/**
	 * Sets the rand init vel.
	 * 
	 * @param randInitVel the new rand init vel
	 */
	public void setRandInitVel(boolean randInitVel)
	{
		this.randInitVel = randInitVel;
	}

	/** The auto stop on convergence. */
	private boolean autoStopOnConvergence = DEFAULT_IS_AUTO_STOP;

	/**
	 * Checks if is auto stop on convergence.
	 * 
	 * @return true, if is auto stop on convergence
	 */
	public boolean isAutoStopOnConvergence()
	{
		return autoStopOnConvergence;
	}
	
	/**
	 * Sets the auto stop on convergence.
	 * 
	 * @param autoStopOnConvergence the new auto stop on convergence
	 */
	public void setAutoStopOnConvergence(boolean autoStopOnConvergence)
	{
		this.autoStopOnConvergence = autoStopOnConvergence;
	}

	/** The auto stop max distance. */
	private double autoStopMaxDistance = DEFAULT_AUTO_STOP_MAX_DISTANCE;

	/**
	 * Gets the auto stop max distance.
	 * 
	 * @return the auto stop max distance
	 */
	public double getAutoStopMaxDistance()
	{
		return autoStopMaxDistance;
	}
	
	/**
	 * Sets the auto stop max distance.
	 * 
	 * @param autoStopMaxDistance the new auto stop max distance
	 */
	public void setAutoStopMaxDistance(double autoStopMaxDistance)
	{
		this.autoStopMaxDistance = autoStopMaxDistance;
	}

	/** The auto stop fitness diff. */
	private double autoStopFitnessDiff = DEFAULT_AUTO_STOP_FITNESS_DIFF;

	/**
	 * Gets the auto stop fitness diff.
	 * 
	 * @return the auto stop fitness diff
	 */
	public double getAutoStopFitnessDiff()
	{
		return autoStopFitnessDiff;
	}
	
	/**
	 * Sets the auto stop fitness diff.
	 * 
	 * @param autoStopFitnessDiff the new auto stop fitness diff
	 */
	public void setAutoStopFitnessDiff(double autoStopFitnessDiff)
	{
		this.autoStopFitnessDiff = autoStopFitnessDiff;
	}

	/** The pareto front size. */
	// / PARETO OPTIONS
    private int paretoFrontSize = DEFAULT_PARETO_FRONT_SIZE;

    /**
	 * Gets the pareto front size.
	 * 
	 * @return the pareto front size
	 */
    public int getParetoFrontSize()
    {
        return paretoFrontSize;
    }

    /**
	 * Sets the pareto front size.
	 * 
	 * @param paretoFrontSize the new pareto front size
	 */
    public void setParetoFrontSize(int paretoFrontSize)
    {
        this.paretoFrontSize = paretoFrontSize;
    }

    /** The objective space divisions. */
    private int objectiveSpaceDivisions = 30;

    /**
	 * Gets the objective space divisions.
	 * 
	 * @return the objective space divisions
	 */
    public int getObjectiveSpaceDivisions()
    {
        return objectiveSpaceDivisions;
    }

    /**
	 * Sets the objective space divisions.
	 * 
	 * @param objectiveSpaceDivisions the new objective space divisions
	 */
    public void setObjectiveSpaceDivisions(int objectiveSpaceDivisions)
    {
        this.objectiveSpaceDivisions = objectiveSpaceDivisions;
    }

    /**
	 * Fills in defaults for fields missing from older serialized forms.
	 * 
	 * @return the object
	 */
    public Object readResolve()
    {
        // Deserialization does not run field initializers, so fields absent from the stream arrive
        // as 0 or null. A value that was really serialized as 0 is also replaced: a saved front
        // size of 0 comes back as 250.
        if (paretoFrontSize == 0)
        {
            paretoFrontSize = DEFAULT_PARETO_FRONT_SIZE;
        }
        // Uses 30 to match the field initializer, not DEFAULT_PARETO_OBJECTIVE_SPACE_DIVISIONS
        // (40).
        if (objectiveSpaceDivisions == 0)
        {
            objectiveSpaceDivisions = 30;
        }

        // Because these two fields are Double, they arrive as null when absent. Unlike the int
        // fields, a saved 0.0 is therefore kept.
        if (mutationRate == null)
        {
            mutationRate = DEFAULT_PARETO_MUTATION_RATE;
        }

        if (this.paretoSimilarityThreshold == null)
        {
            this.paretoSimilarityThreshold = DEFAULT_PARETO_SIMILARITY_THRESHOLD;
        }

        // Returning this keeps the deserialized instance itself, now with its gaps filled.
        return this;
    }

    /** The mutation rate. */
    Double mutationRate = DEFAULT_PARETO_MUTATION_RATE;

    /**
	 * Gets the mutation rate.
	 * 
	 * @return the mutation rate
	 */
    public double getMutationRate()
    {
        // Auto-unboxing throws NullPointerException if mutationRate is null. readResolve prevents
        // that for deserialized objects.
        return mutationRate;
    }

    /**
	 * Sets the mutation rate.
	 * 
	 * @param mutationRate the new mutation rate
	 */
    public void setMutationRate(double mutationRate)
    {
        this.mutationRate = mutationRate;
    }

    /** The extra new best checks. */
    int extraNewBestChecks = 0;

    /**
	 * Gets the extra new best checks.
	 * 
	 * @return the extra new best checks
	 */
    public int getExtraNewBestChecks()
    {
        return extraNewBestChecks;
    }

    /**
	 * Sets the extra new best checks.
	 * 
	 * @param extraNewBestChecks the new extra new best checks
	 */
    public void setExtraNewBestChecks(int extraNewBestChecks)
    {
        this.extraNewBestChecks = extraNewBestChecks;
    }

    /**
     * The threshold that determines how different a particle must be to be
     * considered 'different' from the objective best.
     */
    Double paretoSimilarityThreshold = DEFAULT_PARETO_SIMILARITY_THRESHOLD;

    /**
     * Gets the pareto similarity threshold.
     * 
     * @return the pareto similarity threshold
     */
    public double getParetoSimilarityThreshold()
    {
        // Auto-unboxing; readResolve guarantees a non-null value after deserialization.
        return paretoSimilarityThreshold;
    }

    /**
     * Sets the pareto similarity threshold.
     * 
     * @param paretoSimilarityThreshold the new pareto similarity threshold
     */
    public void setParetoSimilarityThreshold(double paretoSimilarityThreshold)
    {
        this.paretoSimilarityThreshold = paretoSimilarityThreshold;
    }
}
