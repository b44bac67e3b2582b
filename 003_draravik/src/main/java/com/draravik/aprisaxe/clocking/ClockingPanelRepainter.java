package com.draravik.aprisaxe.clocking;

/**
 * Make sure panel is repainted on event thread
 */
class ClockingPanelRepainter implements Runnable {
	
	/** Main panel */
	private final ClockingPanel panel;
	
	/**
	 * Constructor
	 * @param newPanel new panel
	 */
	ClockingPanelRepainter(ClockingPanel newPanel) {
		this.panel = newPanel;
	}

	/**
	 * This only requests a repaint of the panel it was built with.
	 */
	public void run() {
		panel.repaint();
	}
}
