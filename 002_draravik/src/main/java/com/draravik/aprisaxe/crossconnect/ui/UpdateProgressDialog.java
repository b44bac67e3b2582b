/*
 * Shows a fixed-size progress dialog with a message label, a horizontal progress bar and one
 * button, stacked in three rows, for callers that drive a long operation. Callers set the bar's
 * maximum and current value as work proceeds, change the label and button text by translated
 * resource keys, and attach or detach listeners on the button. When built with the wait-cursor
 * flag, showing the dialog switches its cursor to a wait cursor and hiding it restores the
 * default.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.utils.ResourceFactory;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public final class UpdateProgressDialog extends JDialog {

	private JProgressBar progressBar = null;
	private JLabel textLabel = null;
	private JButton cancelButton = null;
	/**
	 * Fixed at construction; when false, setVisible leaves the cursor untouched.
	 */
	private final boolean useWaitCursor;
	
	private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	public UpdateProgressDialog(JFrame owner) {
		this(owner, "configuring", true);
	}

	public UpdateProgressDialog(JFrame owner, String text) {
		this(owner, text, true);
	}

	public UpdateProgressDialog(JFrame owner, String text, boolean displayWaitCursor) {
		super(owner);
		useWaitCursor = displayWaitCursor;
		initComponents(text);
		setLocationRelativeTo(owner);
		setResizable(false);
		progressBar.setValue(0);
	}

	public void setMaxValue(int newMax) {
		progressBar.setMaximum(newMax);
	}

	public void setCurrentValue(int newValue) {
		progressBar.setValue(newValue);
	}
	
	public void setText(String key) {
		textLabel.setText(ResourceFactory.translate(key));
	}
	
	public void setText(String key, Object args[]) {
		textLabel.setText(ResourceFactory.translate(key, args));
	}
	
	/**
	 * The superclass call comes first, and the cursor is changed only when the wait-cursor flag
	 * was given.
	 */
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		if (useWaitCursor) {
			if (isVisible)
				setCursor(waitCursor);
			else
				setCursor(defaultCursor);
		}
	}

	public void addCancelListener(ActionListener al) {
		cancelButton.addActionListener(al);
	}

	public void setButtonText(String key) {
		cancelButton.setText(ResourceFactory.translate(key));
	}
	
	/**
	 * Detaches the given listener from the button; it is the counterpart of addCancelListener.
	 */
	public void addRemoveListener(ActionListener al) {
		cancelButton.removeActionListener(al);
	}

	private void initComponents(String labelText) {
		textLabel = UIFactory.makeLabel(labelText);
		progressBar = new JProgressBar();

		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(8, 8, 8, 8);
		pane.add(textLabel, gbc);
		// The label took the first cell, and the bar goes below it in row 1 with the same 8-pixel
		// insets and horizontal fill.
		gbc.gridx = 0;
		gbc.gridy = 1;
		pane.add(progressBar, gbc);

		cancelButton = new JButton(ResourceFactory.translate("cancel"));

		gbc.gridx = 0;
		gbc.gridy = 2;
		// The button keeps its preferred width and sits centred in row 2 rather than stretching
		// like the rows above.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		pane.add(cancelButton, gbc);

		// Sizes the dialog to fit the three rows. Text changed later needs another pack to resize,
		// as the pollers do after setting their text.
		pack();
	}
}
