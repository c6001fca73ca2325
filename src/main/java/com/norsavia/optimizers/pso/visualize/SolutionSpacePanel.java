package com.norsavia.optimizers.pso.visualize;

import com.norsavia.optimizers.pso.Particle;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * SolutionSpacePanel
 * 
 * Component to represent the 2D solution space and provide user interaction
 * while actively running a particle swarm experiment. Also monitors mouse
 * actions to draw peaks and valleys, which affect the actual cost function.
 * 
 */
public class SolutionSpacePanel extends Component {
	
	private static final int NO_ACTION = 0;
	private static final int DRAW_VALLEY_ACTION = 1;
	private static final int DRAW_PEAK_ACTION = 2;
	
	int currentAction = NO_ACTION;
	
	SolutionSpace solutionSpace;	
	
	Point actionStartPoint;
	Point actionEndPoint;
	
	Particle particles[] = null;
	
	JLabel statusLabel;
	
	/**
	 * Constructs a SolutionSpacePanel which monitors mouse actions on top
	 * of a SolutionSpace.
	 * 
	 * @param solutionSpace the solution space to display and edit
	 * @param statusLabel label showing instructions for the current action
	 */
	public SolutionSpacePanel(SolutionSpace solutionSpace, JLabel statusLabel) {		
		this.solutionSpace = solutionSpace;		
		this.statusLabel = statusLabel;
		
		setPreferredSize(new Dimension(solutionSpace.getWidth(), solutionSpace.getHeight()));
		
		// Listen for mouse drags to perform the selected draw action
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				actionStartPoint = e.getPoint(); 
			}
			
			public void mouseReleased(MouseEvent e) {			
				actionEndPoint = e.getPoint();
				
				int x = Math.min(actionStartPoint.x, actionEndPoint.x);
				int y = Math.min(actionStartPoint.y, actionEndPoint.y);
				int xmax = Math.max(actionStartPoint.x, actionEndPoint.x);
				int ymax = Math.max(actionStartPoint.y, actionEndPoint.y);
								
				if(currentAction == DRAW_PEAK_ACTION) {
					SolutionSpacePanel.this.solutionSpace.drawGaussian(x, y, xmax-x, ymax-y, true);
				}
				else if(currentAction == DRAW_VALLEY_ACTION) {
					SolutionSpacePanel.this.solutionSpace.drawGaussian(x, y, xmax-x, ymax-y, false);
				}
				
				currentAction = NO_ACTION;
				
				statusLabel.setText("");
				SolutionSpacePanel.this.repaint();
				SolutionSpacePanel.this.setCursor(Cursor.getDefaultCursor());
			}
		});
	
	}
	
	public void paint(Graphics g) {
		super.paint(g);		
		g.drawImage(this.solutionSpace, 0, 0, this);
	
		if(particles == null)
			return;
		
		for(Particle p : particles) {
			double[] pos = p.getX();
			int x = (int) pos[0];
			int y = (int) pos[1];
			
			if(x < 0)
				x = 0;
			else if(x > this.getWidth())
				x = this.getWidth();
			
			if(y < 0)
				y = 0;
			else if(y > this.getHeight())
				y = this.getHeight();
			
			g.fillRect(x, y, 4, 4);
		}
	}
	
    /**
     * Called when user presses the button for selecting the draw peak
     * action.
     */
	public void startDrawPeak() {
		currentAction = DRAW_PEAK_ACTION;	
		this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		statusLabel.setText("Click and drag mouse to select peak region");

		repaint();
	}
	
    /**
     * Called when user presses the button for selecting the draw valley
     * action.
     */
	public void startDrawValley() {
		currentAction = DRAW_VALLEY_ACTION;
		this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		statusLabel.setText("Click and drag mouse to select valley region");
		repaint();
	}
	
    /**
     * Resets the solution space and redraws the panel
     */
	public void reset() {
		solutionSpace.reset();
		particles = null;
		repaint();
	}
	
    /**
     * Displays the current positions of a set of particles on top of the
     * solution space.
     * 
     * @param particles the particles to display
     */
	public void setParticles(Particle[] particles) {
		this.particles = particles;
	}
}
