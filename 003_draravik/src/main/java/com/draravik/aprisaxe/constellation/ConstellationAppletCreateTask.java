package com.draravik.aprisaxe.constellation;

/**
 * Task for use in invoke and wait.
 */
class ConstellationAppletCreateTask implements Runnable {
	
	/** radio address */
	private final String radioAddress;
	
	/** display scale */
	private final double scale;
	
	/** applet */
	private final ConstellationApplet applet;
	
	/**
	 * Constructor stores params.
	 * @param applet main applet
	 * @param radioAddress radio address
	 * @param scale display scale
	 */
	ConstellationAppletCreateTask(ConstellationApplet applet, String radioAddress, double scale) {
		this.applet = applet;
		this.radioAddress = radioAddress;
		this.scale = scale;
	}
	
	/**
	 * Create interface.
	 */
	public void run() {
		// The applet, address and scale are captured so they can be handed to another thread. run
		// builds the applet's interface with them.
		ConstellationApplet.createInterface(applet, radioAddress, scale);
	}
}
