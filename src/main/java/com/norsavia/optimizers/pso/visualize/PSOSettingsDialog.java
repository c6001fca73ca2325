/*
 * Builds a modal dialog with a spinner for each numeric PSO setting and a check box for auto stop,
 * all seeded from the given settings object. The caller shows it and then reads getResult. OK
 * commits each spinner's edited text, writes all eight values back into that same settings object
 * and sets the result to 0. Cancel and the window's close button only dispose it, leaving the
 * result at 1 and the settings untouched.
 */
package com.norsavia.optimizers.pso.visualize;

import com.norsavia.optimizers.pso.PSOSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * PSOSettingsDialog
 * 
 * Modal dialog that shows and edits the settings the PSO Test Tool runs with.
 * OK writes the values into the given settings and gives a result of 0; Cancel
 * or closing the window leaves the settings as they were.
 */
public class PSOSettingsDialog extends JDialog {

	private final PSOSettings settings;
	/**
	 * Stays 1 unless accept runs; getResult reads it after the modal dialog closes.
	 */
	private int result = 1;

	private final JSpinner popSizeSpinner;
	private final JSpinner maxEvalsSpinner;
	private final JSpinner maxVelSpinner;
	private final JSpinner cvSpinner;
	private final JSpinner cpSpinner;
	private final JSpinner cgSpinner;
	private final JSpinner resetFactorSpinner;
	private final JCheckBox autoStopCheckBox;

	public PSOSettingsDialog(Frame owner, PSOSettings settings) {
		super(owner, "PSO Settings", true);
		this.settings = settings;

		// Zero rows lets the grid grow; each addSpinner call fills one row with a label and its
		// spinner, and the check box takes a row alone.
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 8, 4));
		fieldsPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		popSizeSpinner = addSpinner(fieldsPanel, "Population Size:", settings.getPopSize(), 10);
		maxEvalsSpinner = addSpinner(fieldsPanel, "Max Evaluations:", settings.getMaxEvals(), 1000);
		maxVelSpinner = addSpinner(fieldsPanel, "Max Velocity:", settings.getMaxVel(), 0.01);
		cvSpinner = addSpinner(fieldsPanel, "Cv:", settings.getCv(), 0.01);
		cpSpinner = addSpinner(fieldsPanel, "Cp:", settings.getCp(), 0.01);
		cgSpinner = addSpinner(fieldsPanel, "Cg:", settings.getCg(), 0.01);
		resetFactorSpinner = addSpinner(fieldsPanel, "Swarm Reset Factor:", settings.getSwarmResetFactor(), 0.01);
		autoStopCheckBox = new JCheckBox("Auto Stop on Convergence", settings.isAutoStopOnConvergence());
		fieldsPanel.add(autoStopCheckBox);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(evt -> accept());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(evt -> dispose());
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);

		getContentPane().add(fieldsPanel, BorderLayout.CENTER);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		// Pressing Enter runs accept, the same as clicking OK.
		getRootPane().setDefaultButton(okButton);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Sizing comes before placement so the dialog is centered on the owner at its final size.
		pack();
		setLocationRelativeTo(owner);
	}

	private static JSpinner addSpinner(JPanel panel, String label, Number value, Number step) {
		// The null bounds leave the spinner with no minimum or maximum; the step sets how far the
		// arrows move it, e.g. 10 for population size.
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, null, null, step));
		panel.add(new JLabel(label));
		panel.add(spinner);
		return spinner;
	}

	/**
	 * Writes the edited values into the settings and closes the dialog
	 */
	private void accept() {
		JSpinner[] spinners = { popSizeSpinner, maxEvalsSpinner, maxVelSpinner, cvSpinner, cpSpinner, cgSpinner,
				resetFactorSpinner };
		for (JSpinner spinner : spinners) {
			try {
				// Typed text that has not yet been committed is only in the editor; without this
				// step getValue would return the value from before the edit.
				spinner.commitEdit();
			} catch (ParseException ex) {
				// keeps the last valid value
			}
		}
		// intValue drops any fraction of the spinner's value.
		settings.setPopSize(((Number) popSizeSpinner.getValue()).intValue());
		settings.setMaxEvals(((Number) maxEvalsSpinner.getValue()).intValue());
		settings.setMaxVel(((Number) maxVelSpinner.getValue()).doubleValue());
		settings.setCv(((Number) cvSpinner.getValue()).doubleValue());
		settings.setCp(((Number) cpSpinner.getValue()).doubleValue());
		settings.setCg(((Number) cgSpinner.getValue()).doubleValue());
		settings.setSwarmResetFactor(((Number) resetFactorSpinner.getValue()).doubleValue());
		settings.setAutoStopOnConvergence(autoStopCheckBox.isSelected());
		result = 0;
		dispose();
	}

	/**
	 * @return 0 if the settings were accepted, non-zero otherwise
	 */
	public int getResult() {
		return result;
	}
}
