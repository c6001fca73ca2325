/*
 * Stores copies of a cost vector and a position, and tests Pareto dominance between two members.
 * Costs from index 2 on are summed and added to each of the first two costs before comparing.
 */
package com.norsavia.optimizers.pso;

import java.util.Arrays;

/**
 * Class representing a member of the Pareto Front.
 *
 */
public class ParetoMember
{
	public double [] costs;
	public double [] position;
	
	public ParetoMember(double [] costsIn,double [] position)
	{		
		// Copies the arrays, so later changes to the caller's arrays do not alter this member.
		this.costs=Arrays.copyOf(costsIn,costsIn.length);
		this.position=Arrays.copyOf(position, position.length);
	}
	
	public ParetoMember(MOParticle p)
	{
		this(p.getCosts(),p.getX());
	}
	
	public double [] getCosts() {
		return costs;
	}

	/**
	 * Unlike the constructor, the setters keep the given array itself, not a copy.
	 */
	public void setCosts(double [] costs) {
		this.costs = costs;
	}

	public double [] getPosition() {
		return position;
	}

	public void setPosition(double [] position) {
		this.position = position;
	}	

	/**
	 * Return 1 if this member dominates otherMem, -1 if otherMem dominates this,
	 * and 0 otherwise
	 * 
	 * @param otherMem
	 * @return
	 */
	public int checkDominates(ParetoMember otherMem)
	{
		
		int meBetter=0;
		int otherBetter=0;
		double myAddedCost=0;
		// Only indices 0 and 1 are compared. For costs {1,2,3}, the extra sum is 3 and the
		// compared values are 4 and 5.
		for(int i=2;i<costs.length;i++)
			myAddedCost+=costs[i];
		double otherAddedCost=0;
		for(int i=2;i<otherMem.getCosts().length;i++)
			otherAddedCost+=otherMem.getCosts()[i];
		for(int j=0;j<2;j++)
		{
			double diff=costs[j]+myAddedCost-(otherMem.getCosts()[j]+otherAddedCost);
			if(diff<0)
				meBetter++;
			if(diff>0)
				otherBetter++;
		}
		// Returns 1 only if this member is better in at least one compared value and worse in
		// none. Equal values in both give 0.
		if(meBetter>0)
		{
			if(otherBetter==0)
				return 1;
		}
		else
		{
			if(otherBetter>0)
				return -1;
		}
		return 0;
	}
	
	/**
	 * Uses only the two particles, never this instance's own costs.
	 */
	public int checkDominates(MOParticle thisMem,MOParticle otherMem)
	{
		ParetoMember m1=new ParetoMember(thisMem);
		return m1.checkDominates(new ParetoMember(otherMem));
	}
	
	@Override
	public String toString()
	{
		return Arrays.toString(costs);
	}
}
