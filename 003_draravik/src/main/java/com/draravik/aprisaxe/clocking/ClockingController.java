package com.draravik.aprisaxe.clocking;

import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Reads the clock source and manual override from the radio on start and on Reset, sets them on
 * Apply, and polls the external clock statuses while the source is external.
 */
public final class ClockingController implements ActionListener {

	/** the clock source object */
	private static final String SOURCE = "aprisaXEClockingSource";

	/** the manual override object */
	private static final String MANUAL_OVERRIDE = "aprisaXEClockingManualOverride";

	/** status poll interval, ms */
	private static final int POLL_INTERVAL = 2000;

	/** Logger */
	private static final Logger LOGGER =
		Logger.getLogger(ClockingController.class.getName());

	/** the view */
	private final ClockingPanel panel;

	/** sender to the radio */
	private final SynchronousSender sender;

	/** the agent: the radio itself or REMOTE */
	private final String agentAddress;

	/** external clock status poller */
	private final Timer poller;

	/**
	 * Constructor
	 * @param panel the view
	 * @param radioHostPort the radio's host and port
	 * @param source REMOTE, or null for the radio itself
	 */
	public ClockingController(ClockingPanel panel, String radioHostPort, String source) {
		this.panel = panel;
		this.sender = new SimpleRequestSender(radioHostPort, "http://");
		this.agentAddress = (source == null) ? "127.0.0.1" : source;
		this.poller = new Timer(POLL_INTERVAL, new ClockingControllerAction(this));
	}

	/**
	 * Reads the radio's values.
	 */
	public void start() {
		readValues();
	}

	/**
	 * Stops the status poller.
	 */
	public void stop() {
		poller.stop();
	}

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {
		if ("Reset Button".equals(e.getActionCommand())) {
			readValues();
		} else if ("Apply Button".equals(e.getActionCommand())) {
			applyValues();
		}
	}

	/**
	 * @param controller the controller
	 * @return its view
	 */
	static ClockingPanel getPanel(ClockingController controller) {
		return controller.panel;
	}

	/**
	 * @param controller the controller
	 * @return its status poller
	 */
	static Timer getPoller(ClockingController controller) {
		return controller.poller;
	}

	/**
	 * Reads one object of the radio.
	 * @param controller the controller
	 * @param object the object name, suffix 0
	 * @return its value, or null when the radio does not give it
	 */
	static String readStatus(ClockingController controller, String object) {
		HttpSnmpRequest request = HttpSnmpRequest.createGetRequest();
		Binding binding = VariableBinding.createNullBinding(object, "0");
		request.addBinding(binding);
		SnmpResponse response = controller.send(request);
		return response == null ? null : response.getBinding(binding).getValue();
	}

	/**
	 * Shows the radio's source and override; polls the statuses while the source is external.
	 */
	private void readValues() {
		String source = readStatus(this, SOURCE);
		String override = readStatus(this, MANUAL_OVERRIDE);
		if (source != null) {
			panel.setClkSrcGUIValue(source);
		}
		if (override != null) {
			panel.setManualOverrideGUIValue(override);
		}
		if ("externalClock".equals(source)) {
			poller.start();
		}
		SwingUtilities.invokeLater(new ClockingPanelRepainter(panel));
	}

	/**
	 * Sets the chosen source and override on the radio, then reads them back.
	 */
	private void applyValues() {
		HttpSnmpRequest request = HttpSnmpRequest.createSetRequest();
		request.addBinding(new VariableBinding(SOURCE, "0", panel.getClkSrcGUIValue()));
		request.addBinding(new VariableBinding(MANUAL_OVERRIDE, "0", panel.getManualOverrideGUIValue()));
		send(request);
		readValues();
	}

	/**
	 * @return the answer, or null when the radio gives an error or none
	 */
	private SnmpResponse send(HttpSnmpRequest request) {
		try {
			SnmpResponse response = sender.sendSynchRequest(request, agentAddress);
			if (response != null && response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
				return response;
			}
			LOGGER.info("Clocking request failed : " + response);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Clocking request failed", e);
		}
		return null;
	}
}
