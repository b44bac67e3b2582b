package com.draravik.aprisaxe.constellation;

import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMActionContext;
import com.draravik.wbm.WBMApplet;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Applet that plots the I/Q constellation and the SNR of the local or remote radio, with
 * Start, Stop and Clear buttons.
 */
public final class ConstellationApplet extends WBMApplet implements WBMActionContext {

	/** Display component */
	private ConstellationPanel view = null;

	/** Controller */
	private ConstellationController controller = null;

	/** start button */
	private JButton startButton = null;

	/** stop button */
	private JButton stopButton = null;

	/** default scale */
	private static final double DEFAULT_SCALE = 0.0625;  // 1/16th

	/** Logger */
	private static final Logger LOGGER =
		Logger.getLogger(ConstellationApplet.class.getName());

	/**
	 * Constructor for constellation applet
	 */
	public ConstellationApplet() {
		super("AprisaXEResources", Locale.ENGLISH);
	}

	/**
	 * Initialise applet: REMOTE selects the remote radio, SCALE the display scale.
	 */
	public void init() {
		try {
			super.init();

			final String sourceAddress;
			if (getBooleanValue("REMOTE")) {
				LOGGER.fine("Accessing remote terminal");
				sourceAddress = "REMOTE";
			} else {
				sourceAddress = null;
			}

			String scaleString = getParameter("SCALE");
			final double scale;
			if (scaleString != null) {
				scale = Double.parseDouble(scaleString);
			} else {
				scale = DEFAULT_SCALE;
			}

			SwingUtilities.invokeAndWait(
				new ConstellationAppletCreateTask(this, sourceAddress, scale));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception initialising applet", e);
		}
	}

	/**
	 * Called when the applet is stopped: polling ends and the radio's counters are unfrozen.
	 */
	public void stop() {
		super.stop();
		if (controller != null) {
			controller.stop();
		}
	}

	/**
	 * Not needed but must be implemented
	 */
	public String getMenuName() {
		return null;
	}

	/**
	 * Create the user interface. Must be run from event thread.
	 * @param applet the applet to fill
	 * @param source the source address passed to the controller
	 * @param scale display scale
	 */
	static void createInterface(final ConstellationApplet applet, String source, double scale) {
		applet.view = new ConstellationPanel(scale);
		Container contentPane = applet.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		contentPane.add(applet.view, gbc);
		applet.controller = new ConstellationController(applet.view, applet.getRadioAddress(), source);

		applet.startButton = new JButton(
			ResourceFactory.translate("com.draravik.aprisaxe.constStartItem"));
		applet.startButton.addActionListener(new ConstellationAppletConfirmListener(applet));

		applet.stopButton = new JButton(
			ResourceFactory.translate("com.draravik.aprisaxe.constStopItem"));
		applet.stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applet.controller.stop();
				applet.stopButton.setEnabled(false);
				applet.startButton.setEnabled(true);
			}
		});
		applet.stopButton.setEnabled(false);

		JButton clearButton = new JButton(
			ResourceFactory.translate("com.draravik.aprisaxe.constClearItem"));
		clearButton.addActionListener(applet.controller);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(applet.startButton);
		buttonPanel.add(applet.stopButton);
		buttonPanel.add(clearButton);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(10, 0, 0, 0);
		contentPane.add(buttonPanel, gbc);
	}

	/**
	 * @param applet the applet
	 * @return its controller
	 */
	static ConstellationController getController(ConstellationApplet applet) {
		return applet.controller;
	}

	/**
	 * @param applet the applet
	 * @return its stop button
	 */
	static JButton getStopButton(ConstellationApplet applet) {
		return applet.stopButton;
	}

	/**
	 * @param applet the applet
	 * @return its start button
	 */
	static JButton getStartButton(ConstellationApplet applet) {
		return applet.startButton;
	}
}
