package com.draravik.aprisaxe.clocking;

import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMActionContext;
import com.draravik.wbm.WBMApplet;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class describes the ClockingApplet
 */
public final class ClockingApplet extends WBMApplet implements WBMActionContext {

	/** Display component */
	private ClockingPanel view = null;

	/** Controller */
	private ClockingController controller = null;

	/** reset button */
	private JButton resetButton = null;

	/** apply button */
	private JButton applyButton = null;

	/** default scale */
	private static final double DEFAULT_SCALE = 0.0625;  // 1/16th

	/** HSD scale */
	private static final double HSD_SCALE = 0.03125;  // 1/32nd

	/**
	 * Constructor for clock applet
	 */
	public ClockingApplet() {
		// The resource bundle name and locale are passed to WBMApplet before any translate() call
		// below runs.
		super("AprisaXEResources", Locale.ENGLISH);
	}

	/**
	 * Called when the applet is started
	 */
	public void start() {
		super.start();

		// init creates the controller and the buttons. The buttons start disabled and are enabled
		// only after the controller has been started. If init failed they do not exist.
		if (controller == null) {
			return;
		}
		controller.start();

		resetButton.setEnabled(true);
		applyButton.setEnabled(true);
	}

	/**
	 * Called when the applet is stopped
	 */
	public void stop() {
		super.stop();

		// stop controller thread
		if (controller != null) {
			controller.stop();
		}
	}

	/**
	 * Initialise applet
	 */
	public void init() {
		try {
			super.init();

			final String sourceAddress;
			// The REMOTE parameter makes the controller address the remote terminal. Otherwise
			// null is passed as the source.
			if (getBooleanValue("REMOTE")) {
				LOGGER.fine("Accessing remote terminal");
				sourceAddress = "REMOTE";
			} else {
				sourceAddress = null;
			}

			// get the scale
			String scaleString = getParameter("SCALE");
			final double scale;
			// A missing SCALE uses 1/16. A malformed one throws, the catch below logs it, and the
			// interface is never built.
			if (scaleString != null) {
				scale = Double.parseDouble(scaleString);
			} else {
				scale = DEFAULT_SCALE;
			}

			// Swing components must be built on the event thread. invokeAndWait blocks, so view,
			// controller and buttons exist before init returns.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					createInterface(sourceAddress, scale);
				}
			});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception initialising applet", e);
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
	 * @param name the source address passed to the controller
	 * @param argScale display scale
	 */
	private void createInterface(String name, double argScale) {
		try {
			// If the system look and feel cannot be set, the failure is logged and the default
			// look is kept.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to set look and feel", e);
		}

		// These defaults are set before any component is created, so the new labels and buttons
		// pick them up.
		Font labelFont = new Font("SansSerif", Font.PLAIN, 11);
		UIManager.put("Label.font", labelFont);
		UIManager.put("Button.font", labelFont);

		String theColour =
			ResourceFactory.translate("com.draravik.aprisaxe.constellationBackground");
		if(theColour != null)
		{
			// The resource holds an RGB value in hex, e.g. "336699" gives 0x336699. A non-hex
			// value throws, which ends the interface build and is logged by init.
			int theColNum = Integer.parseInt(theColour, 16);
			Color theColour2 = new Color(theColNum);

			UIManager.put("Panel.background", theColour2);
			UIManager.put("Label.background", theColour2);
			UIManager.put("Button.background", theColour2);
			UIManager.put("OptionPane.background", theColour2);
			UIManager.put("RadioButton.background", theColour2);
		}

		view = new ClockingPanel(argScale);
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		contentPane.add(view, gbc);
		// The controller is the action listener for both buttons, so it must be created before
		// them.
		controller = new ClockingController(view, getRadioAddress(), name);

		JPanel buttonPanel = new JPanel();
		resetButton = new JButton(
			ResourceFactory.translate("com.draravik.aprisaxe.clkResetItem"));
		resetButton.setActionCommand( "Reset Button" );
		resetButton.addActionListener(controller);
		resetButton.setPreferredSize(new Dimension(62, 21));

		applyButton = new JButton(
			ResourceFactory.translate("com.draravik.aprisaxe.clkApplyItem"));
		applyButton.setActionCommand( "Apply Button" );
		applyButton.addActionListener(controller);
		applyButton.setPreferredSize(new Dimension(62, 21));

		buttonPanel.add( resetButton );
		buttonPanel.add( applyButton );

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(10,0,0,0);
		contentPane.add(buttonPanel, gbc);
	
		// The buttons stay disabled until start() has started the controller.
		resetButton.setEnabled(false);
		applyButton.setEnabled(false);
	}
}
