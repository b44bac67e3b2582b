package com.draravik.aprisaxe.constellation;

import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SimpleRequestSender;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.wbm.WBMApplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Polls constellation data from the radio and feeds it to the display.
 */
final class ConstellationController implements Runnable, ActionListener {

	/** True when running */
	private volatile boolean running = false;

	/** The thread currently allowed to poll */
	private volatile Thread pollThread;

	/** request for data */
	private final HttpSnmpRequest request; 

	/** request for name */
	private final HttpSnmpRequest typeRequest; 
	
	/** view to update */
	private final ConstellationPanel view;
	
	/**
	 * Sender
	 */
	private final SynchronousSender sender;

	/** An array to reuse for data */
	private final int[] byteArray;

	/** Indicates if the radio is protected */
	private boolean protStatus;

	/** the value returned by 'aprisaXETerminalEquipmentType' for protected radio */
	private static final String AXE_PROTECTED_RADIO = "axeProtRadio";

	/** the value returned by 'aprisaXETerminalEquipmentType' for protected switch */
	private static final String AXE_PROTECTED_SWITCH = "axeProtSwitch";

	/** Agent address */
	private final String agentAddress;

	/** Type Binding */
	private static final Binding typeBinding = VariableBinding.createNullBinding(
		"aprisaXETerminalEquipmentType",
		"0");
	
	/** SNR Binding */
	private static final Binding snrBinding = VariableBinding.createNullBinding(
		"aprisaXEModemSNR");
	
	/** IQ Data Binding */
	private static final Binding iqBinding = VariableBinding.createNullBinding(
		"aprisaXEModemIQData");

	/** Freeze Binding */
	private static final Binding freezeBinding = new VariableBinding(
		"aprisaXEErrorCounterCommand",
		"0",
		"freezeCounters");
	
	/** Unfreeze Binding */
	private static final Binding unfreezeBinding = new VariableBinding(
		"aprisaXEErrorCounterCommand",
		"0",
		"unfreezeCounters");

	/** Number of points to use for moving average */
	private static final int POINTS = 200;

	/** Image refresh rate */
	private static final int IMAGE_REFRESH = 2;

	/** Debug mode if true */
	private static final boolean DEBUG = false;

	/** Logger */
	private static final Logger LOGGER = 
		Logger.getLogger(ConstellationController.class.getName());

	/**
	 * Constructor
	 * @param panel constellation panel
	 * @param host host to talk to
	 * @param source agent address, or a local/remote selector
	 */
	ConstellationController(ConstellationPanel panel, String host, String source) {
		this.view = panel;

		byteArray = new int[2 * POINTS];

		request = HttpSnmpRequest.createGetRequest();
		request.addBinding(iqBinding);
		request.addBinding(snrBinding);
		
		typeRequest = HttpSnmpRequest.createGetRequest();
		typeRequest.addBinding(typeBinding);
		
		sender = new SimpleRequestSender(host, "http://");

		// A null source or SD_LOCAL polls 127.0.0.1. REMOTE or SD_REMOTE polls the remote
		// terminal. Any other value is used as the agent address itself.
		boolean isSDLocal = (source == null) ||  (source.equals("SD_LOCAL"));
		boolean isRemote = !isSDLocal && (source.equals("REMOTE") || source.equals("SD_REMOTE")); 

		if(isSDLocal) {
	        agentAddress = "127.0.0.1";
		} else if (isRemote) {
	        agentAddress = "REMOTE";
		} else {
			agentAddress = source;
		}

		//get the equty type to know if it is protected.
		try {
			// Only axeProtSwitch or axeProtRadio count as protected. An SNMP error or any
			// exception leaves the radio treated as unprotected, so start() will try to freeze its
			// counters.
			SnmpResponse typeResponse = sender.sendSynchRequest(typeRequest,
					agentAddress);
			boolean isProtcted = 
					typeResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR;
			if (isProtcted) {
				Binding typeBinding = typeResponse.getBinding(
						ConstellationController.typeBinding);
				isProtcted = AXE_PROTECTED_SWITCH.equals(typeBinding.getValue()) 
						|| AXE_PROTECTED_RADIO.equals(typeBinding.getValue());
			}
			protStatus = isProtcted;
		} catch (Exception e) {
			protStatus = false;
			LOGGER.log(Level.FINE, "Failed to equipment type, " +
					"assuming unprotected", e);
		}
	}

	/** {@inheritDoc} */
	public void run() {
		// refreshCount carries over between polls, so a repaint is queued every fourth point
		// however many points each response holds.
		int refreshCount = 0;
		int grainNumber = 0;
		double oldSnr = 0.0;
		int numPoints = 0;
		long startTime = System.currentTimeMillis();
		while (running && pollThread == Thread.currentThread()) {
			try {
				SnmpResponse response = sender.sendSynchRequest(
						request, 
						agentAddress);
	
				// A response with an error status is logged and the loop polls again at once,
				// without the pause used after exceptions.
				if (response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
					Binding iqBinding = response.getBinding(
						ConstellationController.iqBinding);
					int[] bytes = getBytes(iqBinding);
				
					for (int i = 0; i < bytes.length; i+= 2) {
						numPoints++;
						view.addPoint(bytes[i], bytes[i + 1]);
						if (refreshCount > IMAGE_REFRESH) {
							refreshCount = 0;
	
	
							// The repaint is posted to the event thread instead of running on this
							// polling thread.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									LOGGER.fine("Repaint constellation display");
									view.repaint();
								}
							});
							if (DEBUG) {
								long endTime = System.currentTimeMillis();
								LOGGER.info("Generating constellation[" +
										numPoints + "] in " + (endTime - startTime) + 
									"ms");
								startTime = endTime;
							}

						} else {
							refreshCount++;
						}
					}
	
					Binding snrBinding = response.getBinding(
						ConstellationController.snrBinding);
	
					String snrValue = snrBinding.getValue();
					// This turns a value such as ".75" into "0.75". An empty value throws here and
					// ends in the catch below.
					if (snrValue.charAt(0) == '.') {
						snrValue = '0' + snrValue;
					}
					double snr = Double.parseDouble(snrValue);
	
					if (DEBUG) {
						if (oldSnr != snr) {
							long endTime = System.currentTimeMillis();
							LOGGER.info("Generating constellation in " +
									(endTime - startTime) + "ms");
							startTime = endTime;
							LOGGER.info("New SNR: " + snrValue + ":" + snr);
							oldSnr = snr;
						}
					}
	
					view.setSnr(snr);
				} else {
					LOGGER.info("Failed to read constellation data");
				}
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "Failed to read constellation data", e);
	
				// This pauses before the next attempt so a failing request is not repeated in a
				// tight loop.
				WBMApplet.delay(5 * 2000);
			}
		}
	}
	
	/**
	 * Start reading constellation data
	 */
	public void start() {
		LOGGER.fine("Start polling constellation data");

		HttpSnmpRequest freezeRequest = HttpSnmpRequest.createSetRequest();
		freezeRequest.addBinding(freezeBinding);

		try {
			boolean success = true;
			// Protected equipment is polled without freezing. Otherwise the error counters are
			// frozen first, and polling starts only if the freeze succeeds.
			if (!protStatus) {
				SnmpResponse response = sender.sendSynchRequest(freezeRequest,
						agentAddress);
				if (response != null
						&& response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
					LOGGER.info("Counters are now frozen");
				} else {
					success = false;
					LOGGER.warning("Failed to freeze counters");
				}
			}

			if (success) {
				running = true;
				// only start the polling thread if the counters are frozen.
				pollThread = new Thread(this);
				pollThread.start();
			}
		} catch (IOException e) {
			// After an IOException, running stays false and no thread is started.
			LOGGER.warning("Failed to freeze counters");
		}		
	}
	
	/**
	 * Stop reading constellation data
	 */
	public void stop() {
		LOGGER.info("Stop polling constellation data");

		// Only a running controller unfreezes. Clearing running lets the poll loop end after its
		// current request.
		if (running) {
			running = false;
			HttpSnmpRequest unfreezeRequest = HttpSnmpRequest.createSetRequest();
			unfreezeRequest.addBinding(unfreezeBinding);
			try {
				if (!protStatus) {
					SnmpResponse response = sender.sendSynchRequest(unfreezeRequest,
							agentAddress);
					
					if (response != null
							&& response.getErrorStatus() == SnmpErrorStatus.NO_ERROR) {
						LOGGER.info("Counters are now unfrozen");
					} else {
						LOGGER.warning("Failed to unfreeze counters");
					}
				}		
			} catch (IOException e) {
				LOGGER.warning("Failed to unfreeze counters");
			}
		}
	}

	/**
	 * Will clear data from the display.
	 * @param e the action event for clearing data.
	 */
	public void actionPerformed(ActionEvent e) {
		// Accumulated points and counts are cleared while polling carries on.
		view.clear();
	}

    /**
     * This method efficiently translates a binding value into a pair of
     * integers for constellation plotting.  The binding value is assumed to
     * be hexadecimal digits and colons.
     * @param binding the binding holding the data
     * @return the I and Q components, interleaved
     */
    private int[] getBytes(Binding binding) {
        String value = binding.getValue();
        int[] byteArray = this.byteArray;
        try {
            String[] bytes = value.split (":");
            for (int i = 0; i < bytes.length; i++) {
                // Each colon-separated field is hex masked to 12 bits, e.g. "1fff" gives 0xfff =
                // 4095. Values therefore stay within 0..4095, matching the panel's 4096-wide box.
                byteArray[i] = 0xfff & Integer.parseInt (bytes[i], 16);
            }
        }
        catch (NumberFormatException ex) {
            // Leave the rest of the buffer unchanged
        }        
        return byteArray;
    }
    

}
