package com.norsavia.optimizers.pso.visualize;

import com.norsavia.optimizers.pso.Eval;
import com.norsavia.utils.ui.ColorGradient;

import java.awt.image.BufferedImage;

/**
 * SolutionSpace
 * 
 * This is the example cost function used in the visual experiment. It's a 2D matrix
 * of discreet values, that when displayed, behaves like the solution space of a
 * 2D function.
 * 
 * Valleys and peaks may be added to this non-tradintional solution space with
 * the available draw methods.
 * 
 */
public class SolutionSpace extends BufferedImage implements Eval {
		
	double minCost = 0.1;
	double maxCost = 100.0;
	
	/**
	 * (100.0 - 0.1) / 2 = 49.95, so one peak drawn after a reset brings the center to 99.9, just
	 * under maxCost.
	 */
	double middleCost = (maxCost - minCost) / 2.0;	
	
	// Amplitude of gaussians drawn in the solution space
	double gaussianAmplitude = middleCost;
	
	double costMatrix[][];
	
	ColorGradient heatMap; 
	
	public SolutionSpace(int dimx, int dimy) {
		super(dimx, dimy, BufferedImage.TYPE_INT_RGB);
		costMatrix = new double[dimx][dimy];		
		heatMap = ColorGradient.getHeatMap(minCost, maxCost);
		
		// The heat map must be set before this, because reset redraws the image.
		reset();		
	}
	
    /**
     * Resets the matrix to the middle cost and redraws
     */	
	public void reset() {
		int dimx = this.getWidth();
		int dimy = this.getHeight();
				
		for(int i = 0; i < dimx; i++) 
			for(int j = 0; j < dimy; j++)
				costMatrix[i][j] = middleCost; 
				
		updateImage();
	}
	
    /**
     * Update the image with the colors from the costMatrix
     */		
	private void updateImage() {
		int dimx = this.getWidth();
		int dimy = this.getHeight();
		
		for(int i = 0; i < dimx; i++) 
			for(int j = 0; j < dimy; j++) 
				this.setRGB(i, j, heatMap.valueToColor(costMatrix[i][j]).getRGB());
	}
		
    /**
     * Adds either a gaussian valley or peak in the specified area
     * @param x x-coordinate
     * @param y y-coordinate
     * @param dimx x dimension of area
     * @param dimy y dimension of area
     * @param peak true to add a peak, false to add a valley
     */
	public void drawGaussian(int x, int y, int dimx, int dimy, boolean peak) {
		// Starting at zero clips an area that begins left of or above the image. A dimx or dimy of
		// zero or less draws nothing, so the divisions below never see a zero.
		for(int i = Math.max(x, 0); i < x + dimx && i < this.getWidth(); i++)
			for(int j = Math.max(y, 0); j < y + dimy && j < this.getHeight(); j++) {
				// Maps the area onto -100..100, so its center gets 0. With a spread of 50 the bell
				// drops to exp(-4), about 2%, at the area's corners.
				double x2 = ((double)(i - x) / dimx) * 200.0 - 100.0;
				double y2 = ((double)(j - y) / dimy) * 200.0 - 100.0;
				double diff = gaussian(x2, y2, gaussianAmplitude, 0, 0, 50, 50);
				
				if(peak) {
					costMatrix[i][j] += diff;
					// Clamping keeps every cost inside the heat map's minCost..maxCost range.
					if(costMatrix[i][j] > maxCost)
						costMatrix[i][j] = maxCost;
				}
				else {
					costMatrix[i][j] -= diff;
					if(costMatrix[i][j] < minCost)
						costMatrix[i][j] = minCost;
				}				
			}
		
		updateImage();
	}
	
    /**
     * Returns a gaussian bell cost at specified coordinates
     * @param x x-coordinate
     * @param y y-coordinate
     * @param a amplitude of the bell
     * @param xo "true" x-coordinate
     * @param yo "true" y-coordinate
     * @param dx x-dimension spread
     * @param dy y-dimension spread
     * @return value of the bell at the given coordinates
     */	
	private double gaussian(double x, double y, double a, double xo, double yo, double dx, double dy) {
		double tmp = Math.pow(x - xo, 2) / (2 * Math.pow(dx, 2)) + Math.pow(y - yo, 2) / (2 * Math.pow(dy, 2));
		return a * Math.exp(-tmp);
	}
	
	/**
	 * Returns the cost at the specified x location
	 * @param x position in the solution space
	 * @return the cost, or Double.MAX_VALUE outside the space
	 */
	public double getCost(double x[]) {		
		// The cast truncates toward zero, so -0.5 becomes 0 and counts as inside.
		int i = (int)x[0];
		int j = (int)x[1];
		
		if(i >= 0 && i < this.getWidth() && j >= 0 && j < this.getHeight()) {
			return costMatrix[i][j];
		}
		else {
			return Double.MAX_VALUE;
		}
	}

	public int getDim() {
		return 2;
	}

	public double getXMin(int dim) {
		return 0;
	}

	/**
	 * A value equal to this bound truncates to the width or height, which getCost treats as
	 * outside.
	 */
	public double getXMax(int dim) {
		return dim == 0 ? this.getWidth() : this.getHeight();
	}

	@Override
	public int getObjectiveType(int objective) {
		return 1;
	}

	@Override
	public int getObjectiveDim() {
		return 1;
	}

	@Override
	public double[] getCosts(double[] x) {
		return new double[] {getCost(x)};
	}
}
