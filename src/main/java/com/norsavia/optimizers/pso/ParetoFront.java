package com.norsavia.optimizers.pso;

import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.Randomizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that represents the set of non-dominated solutions
 */
public class ParetoFront
{
	private final Dimension [] dims;
	private final HashMap<String,Sector> sectors;
	private final ArrayList<ParetoMember> members;
	private final PSOSettings settings;
	private final Randomizer rand;
	private boolean updateWheel=false;
	private double [] wheelValues;
	private String [] wheelKeys;
	private int objectiveDim;
	private boolean updateGrid=false;
	private boolean updatingGrid=false;
	private double similarityThreshold;
	
	/**
	 * dims stay null until repopulateSectors runs, so one of the initializeFront methods must be
	 * called before checkInsertParetoMember.
	 */
	public ParetoFront(Eval eval,PSOSettings settings)
	{

		this.settings=settings;
		this.objectiveDim=eval.getObjectiveDim();
		dims = new Dimension[objectiveDim];
		sectors=new HashMap<String,Sector>();
		members=new ArrayList<>();
		rand=new Randomizer();
		this.similarityThreshold=settings.getParetoSimilarityThreshold();
	}
	
	/**
	 * Members are added unfiltered; repopulateSectors then drops dominated ones and builds the
	 * grid.
	 */
	public void initializeFront(Particle [] swarm)
	{
		for(Particle member:swarm)
			members.add(new ParetoMember((MOParticle)member));
		repopulateSectors();
	}
	
	public void initializeFront(ParetoMember [] initMem)
	{
		for(ParetoMember member:initMem)
			members.add(member);
		repopulateSectors();

	}
	
	/**
	 * Rejects near-duplicates and dominated candidates and removes every member the candidate
	 * dominates. When the front is full, it replaces a member of the most crowded sector only if
	 * that sector holds more members than the candidate's own.
	 */
	public void checkInsertParetoMember(ParetoMember newMember)
	{
		// addMember and removeMember set this to request a regrid, which checkUpdateGrid performs
		// once at the end.
		updateGrid=false;
		if(members.isEmpty())
		{
			if(addMember(newMember))
				checkUpdateGrid();
			return;
		}

		boolean addMember=false;
		//check if this one should even be added first
		//check if it's within the _objective space_ of a front member
		if(isInFront(newMember))
			//new member is nearly the same as another member
			return;

		//check if it's dominated by or dominates a member of the front
		int i=0;
		// i advances only when nothing was removed, since a removal shifts the next member into
		// slot i.
		while(i<members.size())
		{
			ParetoMember member=members.get(i);
			int newMemberDominates=newMember.checkDominates(member);
			if(newMemberDominates==-1)
				//new member is dominated by another member
				return;
			if(newMemberDominates==1)
			{
				//removal shifts the next member into this index
				removeMember(member);
				addMember=true;
				continue;
			}
			i++;
		}

		if(addMember)
		{
			if(!addMember(newMember))
				return;
		}
		else
		{
			if(members.size()<settings.getParetoFrontSize())
			{
				//nothing else is in obj. space, have room in front, add member
				if(!addMember(newMember))
					return;
			}
			else
			{
				//nothing is dominated by new member, but it isn't obviously redundant
				//find most crowded sector, replace one member with new one if required
				Sector mostCrowded=null;
				int mostCrowdedSize=0;
				Sector newMemberSector=getSector(newMember);
				int newMemberCrowdSize=newMemberSector!=null?newMemberSector.members.size():0;
				for(Map.Entry<String,Sector> entry : sectors.entrySet())
				{
					if(entry.getValue().members.size()>mostCrowdedSize)
					{
						mostCrowdedSize=entry.getValue().members.size();
						mostCrowded=entry.getValue();
					}
				}
				// The comparison is strict, so on a tie the front is left unchanged. mostCrowded
				// is non-null here because mostCrowdedSize exceeds zero.
				if(mostCrowdedSize>newMemberCrowdSize)
				{
					//remove the first member of the most crowded sector
					ParetoMember memberToRemove=mostCrowded.members.get(0);
					removeMember(memberToRemove);
					if(!addMember(newMember))
						return;
				}
			}
		}
		checkUpdateGrid();
	}
	
	/**
	 * add member to front and corresponding sector, return true if this should be part of front
	 * @param member
	 */
	private boolean addMember(ParetoMember member)
	{
		this.updateWheel=true;
		members.add(member);
		int[] sectorKey=getSectorKey(member.getCosts());
		// When the costs fall outside the current grid, the member stays in the front without a
		// sector and a regrid is requested. updatingGrid blocks that request while
		// repopulateSectors is itself reinserting, which would otherwise recurse.
		if(!isValidSectorKey(sectorKey))
		{
			updateGrid=!updatingGrid;
			return true;
		}
		String sectorKeyString=Arrays.toString(sectorKey);
		Sector sector=sectors.get(sectorKeyString);
		if(sector==null)
		{
			//sector not found, create a new one
			sector=new Sector();
			sector.members.add(member);
			sectors.put(sectorKeyString,sector);
		}
		else
		{
			if(!sector.members.contains(member))
				sector.members.add(member);
		}
		return true;
	}
	
	/**
	 * Two members match when every objective with a nonzero grid span differs by less than
	 * similarityThreshold times that span. For example, a span of 10 and a threshold of 0.01 means
	 * within 0.1. If all spans are zero, nothing matches.
	 */
	private boolean isInFront(ParetoMember member)
	{
		boolean foundMatch=false;
		for(ParetoMember m:members)
		{
			//check if this value is the same within a tolerance
			int numToCheck=0;
			int numMatch=0;
			for(int i=0;i<objectiveDim;i++)
			{
				double range=this.dims[i].max-this.dims[i].min;
				//some objectives could be identical for all members
				if(range>0)
				{
					numToCheck++;
					if((Math.abs(m.getCosts()[i]-member.getCosts()[i]))/range<similarityThreshold)
						numMatch++;
				}
			}
			if(numToCheck>0&&numToCheck==numMatch)
				foundMatch=true;
			if(foundMatch)
				break;
		}
		return foundMatch;
	}
	
	private void removeMember(ParetoMember member)
	{
		this.updateWheel=true;
		members.remove(member);
		// The key is recomputed from the current grid, so after a regrid it may not name the
		// sector the member was filed under.
		int[] sectorKey=getSectorKey(member.getCosts());
		String sectorKeyString=Arrays.toString(sectorKey);
		Sector sector=sectors.get(sectorKeyString);
		if(sector==null)
		{
			//sector not found, it's ok to not check sectors because they are based on a grid population
			//that might have changed
			return;
		}
		else
		{
			sector.members.remove(member);
			if(sector.members.isEmpty())
			{
				sectors.remove(sectorKeyString);
				//is it an empty edge sector?  if so, update the grid
				int upperLimit=settings.getObjectiveSpaceDivisions()-1;
				for(int i=0;i<objectiveDim;i++)
				{
					if(sectorKey[i]==0||sectorKey[i]==upperLimit)
					{
						updateGrid=!updatingGrid;
						return;
					}
				}
			}
		}
	}
	
	//check if we need to repopulate the grid
	private void checkUpdateGrid()
	{
		if(updateGrid)
			repopulateSectors();
		updateGrid=false;
	}

	//cost of the given objective plus the sum of all objectives beyond the first two
	private static double effectiveCost(ParetoMember mem,int objIndex)
	{
		double added=0;
		double [] c=mem.getCosts();
		// Example: costs [2,3,1,4] give 7 for objective 0 and 8 for objective 1.
		for(int k=2;k<c.length;k++)
			added+=c[k];
		return c[objIndex]+added;
	}
	
	/**
	 * Rebuilds the front from scratch. It keeps only members non-dominated on the two effective
	 * costs, resets each dimension's bounds to the survivors' range, then reinserts them so that
	 * near-duplicates and the size limit apply again.
	 */
	private void repopulateSectors()
	{
		updatingGrid=true;
		members.sort((a,b)->{
			double diff=effectiveCost(a,0)-effectiveCost(b,0);
			if(diff<0)
				return -1;
			if(diff>0)
				return 1;
			
			diff=effectiveCost(a,1)-effectiveCost(b,1);
			if(diff<0)
				return -1;
			if(diff>0)
				return 1;
			return 0;
		});

		ArrayList<ParetoMember> nonDominated = new ArrayList<ParetoMember>(members.size());
		
		double minEffB=Double.POSITIVE_INFINITY;
		// After sorting by effective cost 0 then 1, a member survives only if its effective cost 1
		// is strictly below every earlier one. Of exact duplicates, only the first is kept.
		for(ParetoMember mem:members)
		{
			double effB=effectiveCost(mem, 1);
			if(effB<minEffB)
			{
				nonDominated.add(mem);
				minEffB=effB;
			}
		}
		members.clear();
		members.addAll(nonDominated);

		for(int dim=0;dim<objectiveDim;dim++)
		{
			double min=Double.POSITIVE_INFINITY;
			double max=Double.NEGATIVE_INFINITY;
			for(ParetoMember mem:members)
			{
				if(mem.getCosts()[dim]<min)
					min=mem.getCosts()[dim];
				if(mem.getCosts()[dim]>max)
					max=mem.getCosts()[dim];
			}
			// Padding is 1/divisions of the range, split over both ends. With min 0, max 100 and
			// 10 divisions, the bounds become -5 to 105 and each sector is 11 wide.
			dims[dim]=new Dimension(min,max,1.0/settings.getObjectiveSpaceDivisions(),settings.getObjectiveSpaceDivisions());
		}
		//repopulate
		ArrayList<ParetoMember> oldMembers=new ArrayList<ParetoMember>(members);
		members.clear();
		sectors.clear();
		// updatingGrid is still true, so these insertions cannot trigger a nested regrid.
		for(ParetoMember mem:oldMembers)
			checkInsertParetoMember(mem);
		updatingGrid=false;
		
	}
	
	private Sector getSector(ParetoMember member)
	{
		return sectors.get(Arrays.toString(getSectorKey(member.getCosts())));
	}
	
	private int[] getSectorKey(double [] costs)
	{
		int [] key=new int[objectiveDim];
		for(int i=0;i<key.length;i++)
			key[i]=dims[i].getSectorIndex(costs[i]);
		return key;
	}
	
	private String getSectorKeyString(double [] costs)
	{
		return Arrays.toString(getSectorKey(costs));
	}
	
	private boolean isValidSectorKey(int [] key)
	{
		for(int val:key)
		{
			if(val<0)
				return false;
			if(val>=settings.getObjectiveSpaceDivisions())
				return false;
		}
		return true;
	}
	
	/**
	 * Roulette selection weighted by 1/sector size favours sparse sectors, then a uniform pick is
	 * made inside the chosen sector. The binary search looks for ind with wheelValues[ind] < spin
	 * < wheelValues[ind+1]. max starts at length-2 so ind+1 stays in range, and the loop is capped
	 * at 100 steps.
	 */
	public ParetoMember selectRandomCubeMember()
	{

		updateWheel();
		double spin=rand.nextDouble();
		int ind=0;
		int c1=0;
		double min=0;
		double max=wheelValues.length-2;
		//binary search for selection
		try
		{
			while(c1++<100)
			{
				double indD=(min+max)/2.0;
				ind=(int)Math.round(indD);
				if(spin>wheelValues[ind])
				{
					//make sure we're not equal to the next one (which may be equal)
					//or out of bounds
					if(spin<wheelValues[ind+1])
					{
						//found the one
						break;
					}
					min=indD;
				}
				else
					max=indD;
	
			}
			ArrayList<ParetoMember> tmpMem=sectors.get(wheelKeys[ind]).members;
			ind=(int)(rand.nextDouble()*tmpMem.size());
			return tmpMem.get(ind);
		}
		catch(Exception ex)
		{
			// Any failure, including an empty sector map, falls back to a uniform pick over all
			// members; only an empty front throws.
			System.err.println("error selecting leader: "+ex.getMessage());
			ex.printStackTrace(System.err);
			System.err.println(Arrays.toString(wheelKeys)+" "+min+" "+max+" "+ind+" "+c1);
			if(!members.isEmpty())
				return members.get((int)(rand.nextDouble()*members.size()));
			else
				throw new IllegalStateException("Cannot select leader from empty Pareto front",ex);
		}
	}
	
	/**
	 * The wheel is rebuilt only after a member was added or removed. Example: sectors of sizes 1
	 * and 3 give weights 1 and 1/3, total 4/3, so the normalised cumulative values are [0, 0.75,
	 * 1] and the first sector is drawn 75% of the time.
	 */
	private void updateWheel()
	{
		if(!updateWheel)
			return;
		updateWheel=false;
		wheelValues=new double[sectors.size()+1];
		wheelKeys=new String[sectors.size()];
		double total=0;
		int ind=1;
		// Key order follows the HashMap iteration, and wheelKeys[i] owns the interval from
		// wheelValues[i] to wheelValues[i+1].
		for(Map.Entry<String,Sector> entry : sectors.entrySet())
		{
			int sectorSize=entry.getValue().members.size();
			wheelValues[ind]=1.0/sectorSize;
			wheelKeys[ind-1]=entry.getKey();
			total+=wheelValues[ind];
			ind++;
		}
		
		
		//make cumulative
		for(int i=1;i<wheelValues.length;i++)
			wheelValues[i]+=wheelValues[i-1];
		
		//normalize
		for(int i=0;i<wheelValues.length;i++)
			wheelValues[i]/=total;
	}
	
	/**
	 * Returns the member closest, in range-normalised space of the first two objectives, to the
	 * midpoint of the two extremes when sorted by objective 0. For example, extremes (0,10) and
	 * (10,0) give a target of (5,5). The front must not be empty.
	 */
	public ParetoMember getBalancedSolution()
	{
		//get the extremes
		ArrayList<ParetoMember> tmp=getSortedParetoMembers(0);
		
		//weighted average of all values
		double [] midPt=new double[2];
		for(int i=0;i<2;i++)
		{
			double d=1;
			midPt[i]=tmp.get(0).costs[i]/d;
			double dTot=1/d;
			midPt[i]+=tmp.get(tmp.size()-1).costs[i]/d;
			dTot+=1/d;
			for(int j=1;j<tmp.size()-1;j++)
			{
				midPt[i]+=tmp.get(j).costs[i]/d;
				dTot+=1/d;
			}
			midPt[i]/=dTot;
		}
		double rangeX=tmp.get(0).costs[0]+tmp.get(tmp.size()-1).costs[0];
		double rangeY=tmp.get(0).costs[1]+tmp.get(tmp.size()-1).costs[1];
		double midX=rangeX/2;
		double midY=rangeY/2;
		// The Double.MIN_VALUE floor keeps the division defined when both extremes share a value.
		rangeX=Math.max(Math.abs(tmp.get(tmp.size()-1).costs[0]-tmp.get(0).costs[0]),Double.MIN_VALUE);
		rangeY=Math.max(Math.abs(tmp.get(tmp.size()-1).costs[1]-tmp.get(0).costs[1]),Double.MIN_VALUE);
		double bestD=Double.POSITIVE_INFINITY;
		int bestI=-1;
		for(int i=0;i<tmp.size();i++)
		{
			double dx=(midX-tmp.get(i).costs[0])/rangeX;
			double dy=(midY-tmp.get(i).costs[1])/rangeY;
			
			double d=dx*dx+dy*dy;
			if(d<bestD)
			{
				bestD=d;
				bestI=i;
			}
		}
		return tmp.get(bestI);
	}
	
	/**
	 * An emphasis of 1 targets the lowest cost in objective tInd and 0 targets the highest. Min 2,
	 * max 10 and emphasis 0.25 give a target of 8. Ties keep the lower-cost member, and the front
	 * must not be empty.
	 */
	public ParetoMember getManuallyDefinedSolution(double emphasis,int tInd)
	{
		//find members on both edges, and pick the one closest to the target cost between them
		ArrayList<ParetoMember> tmp=getSortedParetoMembers(tInd);
		double min=tmp.get(0).getCosts()[tInd];
		double max=tmp.get(tmp.size()-1).getCosts()[tInd];
		double targetCost=min+(max-min)*(1-emphasis);
		int ind=0;
		double costDiff=Math.abs(tmp.get(ind).getCosts()[tInd]-targetCost);
		for(int i=1;i<tmp.size();i++)
		{
			double thisCostDiff=Math.abs(tmp.get(i).getCosts()[tInd]-targetCost);
			if(thisCostDiff<costDiff)
			{
				costDiff=thisCostDiff;
				ind=i;
			}
			
		}
		
		return tmp.get(ind);
	}
	
	
	/**
	 * Sorts a shallow copy in ascending order of objective tInd; the front's own order is
	 * unchanged.
	 */
	public ArrayList<ParetoMember> getSortedParetoMembers(int tInd)
	{
		Comparator<ParetoMember> cmp=(ParetoMember a,ParetoMember b)->{
			if(a.getCosts()[tInd]<b.getCosts()[tInd]) return -1;
			if(a.getCosts()[tInd]>b.getCosts()[tInd]) return 1;
			return 0;
		};
		ArrayList<ParetoMember> tmp=(ArrayList<ParetoMember>) members.clone();
		Collections.sort(tmp,cmp);
		return tmp;
	}
	
	/**
	 * Returns the sample standard deviation of each member's Manhattan distance to its nearest
	 * neighbour over the first two objectives. It needs at least two members for a finite result.
	 */
	public double getSpacing()
	{
		//find mean of closest member in objective space
		double [] d=new double[members.size()];
		double meanD=0;
		double dtmp;
		for(int i=0;i<members.size();i++)
		{
			d[i]=Double.POSITIVE_INFINITY;
			for(int j=0;j<members.size();j++)
				if(j!=i)
				{
					dtmp=Math.abs(members.get(i).getCosts()[0]-members.get(j).getCosts()[0])
					+
					Math.abs(members.get(i).getCosts()[1]-members.get(j).getCosts()[1]);
					if(dtmp<d[i])
						d[i]=dtmp;
				}
			meanD+=d[i];
		}
		meanD/=d.length;
		
		//std dev
		double sumD=0;
		for(double delta:d)
		{
			delta=meanD-delta;
			sumD+=delta*delta;
		}
		sumD/=(members.size()-1);
		sumD=Math.sqrt(sumD);
		return sumD;
		
	}

	//specifically for 2 objectives maximum
	
	public int getUniqueCount(double e)
	{
		// Counts the members left after greedily dropping any that lies strictly within e of
		// another remaining member in both of the first two objectives. Three mutually close
		// members leave one.
		ArrayList<ParetoMember> tmp=(ArrayList<ParetoMember>) members.clone();
		ParetoMember m1,m2;
		for(int ind=0;ind<tmp.size();)
		{
			m1=tmp.get(ind);
			boolean remove=false;
			for(int i=0;i<tmp.size();i++)
				if(i!=ind)
				{
					m2=tmp.get(i);
					if(Math.abs(m1.getCosts()[0]-m2.getCosts()[0])<e
					&&	Math.abs(m1.getCosts()[1]-m2.getCosts()[1])<e)
					{
						remove=true;
						break;
					}
				}
			if(remove)
			{
				
				tmp.remove(ind);
				//same element index
			}
			else
			{
				ind++;
				//look at next one
			}
		}
		return tmp.size();
	}
	
	private class Dimension
	{
		public double min,max,interval;
		int division;
		public Dimension()
		{
			min=0;max=1;interval=1;
		}
		public Dimension(double minIn,double maxIn,double padding,int divisions)
		{
			double range=maxIn-minIn;
			min=minIn- range*padding/2.0;
			max=maxIn+ range*padding/2.0;
			interval=(max-min)/divisions;
		}
		/**
		 * Values outside the padded bounds give an index below 0 or at least divisions, and
		 * isValidSectorKey rejects those keys.
		 */
		public int getSectorIndex(double x)
		{
			return (int)Math.floor((x-min)/interval);
		}
	}
	
	private class Sector
	{
		private final ArrayList<ParetoMember> members;
		public Sector()
		{
			members= new ArrayList<>();
		}
	}
	
	/**
	 * Returns the live list, so changes made through it bypass the sectors and the selection
	 * wheel.
	 */
	public ArrayList<ParetoMember> getMembers()
	{
		return members;
	}
	
	public String getFrontObjectivePositions()
	{
		String s="Pareto front objective space positions:\n";
		for(ParetoMember mem:members)
			s+=Arrays.toString(mem.getCosts())+"\n";
		return s;
	}
	
	public String printFront(int ind)
	{
		StringBuilder s=new StringBuilder();
		for(ParetoMember mem:getSortedParetoMembers(ind))
			s.append(Arrays.toString(DoubleMath.RoundArray(mem.getCosts(),5))+" "+Arrays.toString(DoubleMath.RoundArray(mem.getPosition(), 5))+"\n");
		return s.toString();
	}
}
