/*
 * Swing panel that shows a model's local and remote radio views side by side in a one-row,
 * two-column grid. In mux-only mode only the local view is added, though both views are still
 * built.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.aprisaxe.crossconnect.ui.tree.RadioView;
import com.draravik.utils.ResourceFactory;

import java.awt.GridLayout;

import javax.swing.JPanel;

final class CrossConnectPanel extends JPanel {

	private final RadioView localTerminal;
	private final RadioView remoteTerminal;

	CrossConnectPanel(CrossConnectModel model) {
		super();
		localTerminal = new RadioView(model.getLocalModel());
		remoteTerminal = new RadioView(model.getRemoteModel());
		initComponents();
	}

	RadioView getLocalView() {
		return localTerminal;
	}

	RadioView getRemoteView() {
		return remoteTerminal;
	}

	private void initComponents() {
		setLayout(new GridLayout(1, 2));
		add(localTerminal);
		if (!ResourceFactory.isMuxOnly()) {
			add(remoteTerminal);
		}
	}
}
