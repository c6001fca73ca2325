package com.norsavia.optimizers.pso;

import com.norsavia.utils.BackgroundTaskExecutor;
import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.Randomizer;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Class representing a single particle in the swarm.
 * 
 *
 */
public class Particle implements IParticle
{
	protected int index;
	protected double [] x;
	/**
	 * p is copied from x at each new best and q receives the previous p; lower fitness is better.
	 */
	protected double [] p;
	protected double [] q;
	protected double [] v;
	protected double fit;
	protected double bestFit;
	protected double lastBestFit;
	protected double [] maxV;
	protected double cp;
	protected double cg;
	protected double cv;
	protected double maxVelocity;
	protected Randomizer rnd;
	protected Eval eval;
	protected PSOSettings settings;
	
	public Particle(Eval eval,PSOSettings psoSettings,int index)
	{
		this(eval,psoSettings,index,null,true);
	}
	
	public Particle(Eval eval,PSOSettings psoSettings,int index,boolean getFitness)
	{
		this(eval,psoSettings,index,null,getFitness);
	}
	
	public Particle(Eval eval,PSOSettings psoSettings,int index,double [] position)
	{
		this(eval,psoSettings,index,position,true);
	}
	

	/**
	 * Initialize a new particle
	 * 
	 * @param eval Eval object
	 * @param psoSettings PSOSettings object
	 * @param index index of particle in swarm array
	 * @param position initial position, set to null to randomize
	 * @param getFitness true to use Eval to determine fitness of initial position, false otherwise
	 */
	public Particle(Eval eval,PSOSettings psoSettings,int index,double [] position,boolean getFitness)
	{
		this.eval=eval;
		this.settings=psoSettings;
		this.index=index;
		maxV=new double[eval.getDim()];
		cv=psoSettings.getCv();
		cp=psoSettings.getCp();
		cg=psoSettings.getCg();
		maxVelocity=psoSettings.getMaxVel();

		rnd=new Randomizer();

		x=new double[eval.getDim()];
		p=new double[eval.getDim()];
		q=new double[eval.getDim()];
		v=new double[eval.getDim()];
		// Starting at positive infinity means the first finite fitness is always accepted as the
		// best.
		bestFit=Double.POSITIVE_INFINITY;
		// A given position is copied, so the caller's array is not shared.
		if(position==null)
			eval.randomizeX(x);
		else
			x=Arrays.copyOf(position, position.length);
		
		// p and q take the position before adjustX and limitX. They receive the bounded position
		// only once updateBestPos accepts it.
		System.arraycopy(x,0,p,0,eval.getDim());
		System.arraycopy(x,0,q,0,eval.getDim());
		// maxV is the range times maxVelocity for each dimension; a range of 20 and 0.1 give 2. A
		// negative maxVelocity gives 1 in every dimension.
		for(int i=0;i<eval.getDim();i++)
		{
			double range=eval.getXMax(i)-eval.getXMin(i);
			if(maxVelocity>=0)
				maxV[i] = range*maxVelocity;
			else
				maxV[i] = 1;
		}

		if(psoSettings.isRandInitVel())
			for(int i=0;i<eval.getDim();i++)
				v[i]=rnd.Uniform(-maxV[i],maxV[i]);
		else
			for(int i=0;i<eval.getDim();i++)
				v[i]=0;
		
		//make sure particle conforms to eval bounds
		eval.adjustX(x);
		eval.limitX(x);
		if(getFitness)
			updateFitness();
	}	
	
	/* (non-Javadoc)
	 * @see com.norsavia.optimizers.pso.IParticle#getX()
	 */
	@Override
	public double[] getX()
	{
		return x;
	}
	
	/**
	 * Copies into the existing array, so pos needs at least x.length entries. Velocity is
	 * untouched and no bounds are applied.
	 */
	public void setX(double [] pos)
	{
		System.arraycopy(pos,0,x,0,x.length);
		this.fit=eval.getCost(x);
		updateBestPos();
	}
	
	/* (non-Javadoc)
	 * @see com.norsavia.optimizers.pso.IParticle#getFit()
	 */
	@Override
	public double getFit()
	{
		return fit;
	}
	
	/* (non-Javadoc)
	 * @see com.norsavia.optimizers.pso.IParticle#getBestFit()
	 */
	@Override
	public double getBestFit()
	{
		return bestFit;
	}
	
	/**
	 * Get the index of the particle in the swarm array
	 * @return
	 */
	@Override
	public int getIndex()
	{
		return index;
	}

	/**
	 * Update the position of the particle using standard velocity updating equations.
	 * @param globalBest global best position
	 * @param iter iteration count
	 */
	public void update(double [] globalBest,int iter)
	{
		for(int i=0;i<eval.getDim();i++)
		{
			double r1=rnd.nextDouble();
			double r2=rnd.nextDouble();
			// r1 and r2 are drawn per dimension, and the velocity is clamped to ±maxV before the
			// move.
			v[i]=cv*v[i] + cp*r1*(p[i] - x[i]) + cg*r2*(globalBest[i] - x[i]);
			v[i]=v[i]<-maxV[i]?-maxV[i]:v[i]>maxV[i]?maxV[i]:v[i]; 
			x[i]+=v[i];
		}
		// The mutation runs before adjustX and limitX, so its result is brought back into bounds
		// too.
		mutate(iter);
		eval.adjustX(x);
		eval.limitX(x);
		updateFitness();
	}

	protected void updateFitness()
	{
		fit=eval.getCost(x);
		updateBestPos();
	}
	
	/**
	 * Runnable class for additional checks of new best position
	 *
	 */
	class ConfirmNewBest implements Runnable
	{
		/**
		 * completed stays false if the evaluation throws, so that run is ignored. Each task
		 * receives the particle's live x array, which must not change until every future has
		 * finished; the waiting loop in confirmNewBest ensures this.
		 */
		volatile boolean completed=false;
		double [] x;
		double cost;
		public ConfirmNewBest(double [] x)
		{
			this.x=x;
		}
		@Override
		public void run()
		{
			cost=eval.getCost(x);
			completed=true;
			
		}
		
	}
	
	/**
	 * Re-evaluates the current position in parallel and raises fit to the worst cost seen. The
	 * position counts as a new best only if that worst cost is still no higher than bestFit. fit
	 * keeps the raised value even when rejected.
	 */
	protected boolean confirmNewBest()
	{
		if(settings.getExtraNewBestChecks()>0)
		{			
			GriffinLogger.info("checking new particle best fitness starting at "+fit);
			//run more checks of the same particle to make sure it is really the best.

			ConfirmNewBest [] tasks=new ConfirmNewBest[settings.getExtraNewBestChecks()];
			Future<?> [] taskFutures=new Future[settings.getExtraNewBestChecks()];
			ExecutorService threadPool=BackgroundTaskExecutor.getInstance();
			for(int i=0;i<settings.getExtraNewBestChecks();i++)
			{
				tasks[i]=new ConfirmNewBest(getX());
				taskFutures[i]=threadPool.submit(tasks[i]);
			}
			//keep the worst cost of all of the completed runs
			for(int i=0;i<settings.getExtraNewBestChecks();i++)
			{
				try
				{
					taskFutures[i].get();
				}
				catch(InterruptedException | ExecutionException e)
				{
					// Restores the interrupt flag; the loop still goes on to the remaining tasks.
					if(e instanceof InterruptedException) Thread.currentThread().interrupt();
				}
				if(tasks[i].completed)
				{
					if(tasks[i].cost>fit)
					{
						fit=tasks[i].cost;
					}
				}
			}
			if(fit>bestFit)
			{
				GriffinLogger.info(DoubleMath.Round(fit,5)+" worse than best, not replacing");
				return false;
			}
			else
			{
				GriffinLogger.info("particle new best fitness set to "+fit);
			}
				
		}
		return true;
	}
	
	protected void updateBestPos()
	{
		// Equal fitness is accepted, which moves p to the latest of equally good positions.
		if(fit<=bestFit)
		{
			if(!confirmNewBest())
				return;
			lastBestFit=bestFit;
			// q must take the old p before p is overwritten.
			System.arraycopy(p,0,q,0,p.length);
			bestFit=fit;
			System.arraycopy(x,0,p,0,x.length);
			
		}
	}
	
	/**
	 * Function to override to modify particle position modification
	 * @param iter iteration
	 */
	protected void mutate(int iter)
	{
		
	}
	
	@Override
	public String toString()
	{
		return "fitness: "+fit+" best: "+bestFit+" x="+Arrays.toString(x)+" p="+Arrays.toString(p)+" v="+Arrays.toString(v)+" maxV="+Arrays.toString(maxV);
	}
}
