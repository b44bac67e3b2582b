package com.draravik.aprisaxe.crossconnect.ui.tree;

import com.draravik.aprisaxe.crossconnect.ui.BandwidthBar;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.dnd.TreeDragSource;
import com.draravik.aprisaxe.crossconnect.ui.dnd.TreeDropTarget;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTablePanel;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This is the top level tree structure for a radio.
 */
public final class RadioView extends JPanel
	implements PropertyChangeListener {
	/**
	 * Obtain the Logger for this class.
	 */
	private static final java.util.logging.Logger LOGGER = 
		java.util.logging.Logger.getLogger(RadioView.class.getName());

	/**
	 * Scrollbar block increment.
	 */
    private final int SCROLLBAR_BLOCK_INCREMENT = 300;

	/**
	 * Scrollbar unit increment.
	 */
    private final int SCROLLBAR_UNIT_INCREMENT = 15;
    
	/**
	 * The radio bandwidth panel.
	 */
	private final BandwidthBar radioBandwidth;
	
	/**
	 * The radio loopback bandwidth panel.
	 */
	private final BandwidthBar loopbackBandwidth;

	/**
	 * The radio this view listens to.
	 */
	private final RadioViewModel radioModel;

	/**
	 * The listener controller for this model.
	 */
	private final RadioViewController controller;

	/**
	 * The title of the view.
	 */
	private final String title;

	/**
	 * The Jtree view.
	 */
	private JTree radioTree;

	/**
	 * The scroll pane.
	 */
	private JScrollPane scroller;

	/**
	 * The panel containing the Jtree.
	 */
	private JPanel radioView;

	/**
	 * Constructor.
	 * @param radio is the radio view model.
	 */
	public RadioView(final RadioViewModel radio) {
		// initComponents must run before the controller is built, because the controller's
		// constructor adds itself as a mouse listener on radioTree, which is only created there.
		radioModel = radio;
		title = radioModel.getTitle();
		final int max = radioModel.getMaxBandwidth();
		radioBandwidth = new BandwidthBar( max , false);
		radioBandwidth.setToolTipText(radioBandwidth.getVerboseTooltip());
		
		// In mux-only mode the loopback bar's limit comes from the model; otherwise it is fixed at
		// 64 * 1024 = 65536.
		if (ResourceFactory.isMuxOnly()) {
			loopbackBandwidth = new BandwidthBar( radio.getMaxLoopbackBandwidth() , true);
		} else {
			loopbackBandwidth = new BandwidthBar( 64 * 1024, true);
		}
		loopbackBandwidth.setToolTipText(loopbackBandwidth.getVerboseTooltip());
		// The loopback bar is updated directly by the loopback table's property changes.
		radio.getLoopbackTable().addPropertyChangeListener(loopbackBandwidth);
		
		initComponents();
		controller = new RadioViewController(this, radio);
	}

	/**
	 * gets the controller associated with this model.
	 * @return controller
	 */
	public RadioViewController getController() {
		return controller;
	}

	/**
	 * @return radioModel.
	 */
	public RadioViewModel getRadioModel() {
		return radioModel;
	}
	
	/**
	 * 
	 * @return radioBandwidth.
	 */
	public BandwidthBar getRadioBar() {
		return radioBandwidth;
	}

	/**
	 * 
	 * @return loopbackBandwidth.
	 */
	public BandwidthBar getLoopbackBar() {
		return loopbackBandwidth;
	}
	
	/**
	 * Redraw the tree.
	 */
	void redrawTree() {
		// Runs later on the event dispatch thread. A NullPointerException is logged and swallowed,
		// so the tree may be left unexpanded.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					radioModel.reload();
					// Row 0 is the root; expanding it shows the first level.
					radioTree.expandRow(0);
				} catch (NullPointerException npe) {
					LOGGER.log(Level.WARNING, "Unexpected exception", npe);
				}
			}
		});
	}

	/**
	 * Close all the nodes in the tree below the first level.
	 */
	void collapseTree() {
		// Walks from the last row up to row 1. Collapsing a row only removes rows below it, so the
		// indexes still to visit stay valid. Row 0 is never collapsed, so the first level stays
		// visible.
		for (int count = radioTree.getRowCount() - 1; count >= 1; count--) {
			radioTree.collapseRow(count);
		}
	}

	/**
	 * expand the whole tree.
	 */
	void expandTree() {
		radioTree.expandRow(radioTree.getRowCount());
		// getRowCount is read on every pass, so rows revealed by an expansion are visited too and
		// nested levels open as well.
		for (int count = 0; count < radioTree.getRowCount(); count++) {
			radioTree.expandRow(count);
		}
	}

	/**
	 * Closes the specified node and all of its childen.
	 * @param node to close.
	 */
	void collapseNode(ConnectionTreeNode node) {
		TreePath path = new TreePath(node.getPath());
		radioTree.collapsePath(path);
	}

	/**
	 * Show the popup menu.
	 * @param menu to show.
	 * @param x location
	 * @param y location
	 */
	void showTreePopup(JPopupMenu menu, int x, int y) {
		menu.show(radioTree, x, y);
	}

	/**
	 * Adds a mouse listener.
	 * @param listener is the mousqe listener to add.
	 */
	void addTreeMouseListener(MouseListener listener) {
		LOGGER.fine("Add mouse listener : " + listener);
        radioTree.addMouseListener(listener);
	}

	/**
	 * Remove mouse listener.
	 * @param listener is mouse listener to remove.
	 */
	void removeTreeMouseListener(MouseListener listener) {
		LOGGER.fine("Remove mouse listener : " + listener);
		radioTree.removeMouseListener(listener);
	}

	/**
	 * Adds a tree selection listener.
	 * @param listener treeselection listener.
	 */
	void addTreeSelectionListener(TreeSelectionListener listener) {
		LOGGER.fine("Add tree selection listener : " + listener);
		radioTree.addTreeSelectionListener(listener);
	}

	/**
	 * removes a tree selelciton listener.
	 * @param listener treeselection listener.
	 */
	void removeTreeSelectionListener(TreeSelectionListener listener) {
		LOGGER.fine("Remove tree selection listener : " + listener);
		radioTree.removeTreeSelectionListener(listener);
	}

	/**
	 * Show the node and scroll the view to that location.
	 * @param node to show.
	 */
	void showNode(DefaultMutableTreeNode node) {
		TreeNode[] nodes = node.getPath();
		TreePath path = new TreePath(nodes);
		radioTree.scrollPathToVisible(path);
		// Adds to the current selection rather than replacing it.
		radioTree.addSelectionPath(path);
	}

	/**
	 * Finds the path for the specified location.
	 * @param x is the location on x axis.
	 * @param y is hte location on y axis hwere path is expected.
	 * @return path for location.
	 */
	TreePath getPathForLocation(int x, int y) {
		return radioTree.getPathForLocation(x, y);
	}

	/**
	 * @param evt is the method to notify about changes in the model.
	 */
	public void propertyChange(PropertyChangeEvent  evt) {
		// Only MAX_BANDWIDTH is forwarded to the loopback bar, as a new event with this view as
		// source and a null old value. The new value must be an Integer; a null value throws here.
		if ("MAX_BANDWIDTH".equals(evt.getPropertyName())) {
				Integer val = (Integer)evt.getNewValue();
				Integer newInt = new Integer(val.intValue());
				PropertyChangeEvent event = new PropertyChangeEvent(
						this, "MAX_BANDWIDTH", null, newInt);
				loopbackBandwidth.propertyChange(event);
		}

	}
	
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		final JPanel radioBandwidthPanel = 
			createBandwidthPanel();
		
		setLayout(new BorderLayout());
		radioView = new JPanel();
		
		// The casts below require radioTree to be a RadioTree, and the editor for
		// FramedE1T1Details to be a TimeslotTablePanel.
		radioTree = new RadioTree( radioModel );
		radioTree.setCellRenderer(new CCCellRenderer(radioModel));

		final CCNodeEditor nodeEditor = new CCNodeEditor( radioModel );
		radioTree.setCellEditor( nodeEditor );

		final TreeDragSource dragSource = new TreeDragSource( (RadioTree) radioTree, 
				DnDConstants.ACTION_LINK );
		
		@SuppressWarnings("unused")
		final TreeDropTarget dropTarget = new TreeDropTarget( (RadioTree) radioTree, 
				(TimeslotTablePanel) nodeEditor.getEditor( FramedE1T1Details.class));
		// A 1x1 grid makes the scroll pane fill radioView. The non-opaque view and viewport let
		// the parent background show through.
		radioView.setLayout(new GridLayout(1, 1));
		radioView.setOpaque(false);
		final GridBagConstraints treeConstraints = new GridBagConstraints();
		treeConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		treeConstraints.fill = GridBagConstraints.NONE;
		treeConstraints.gridx = 0;
		treeConstraints.gridy = 0;
		treeConstraints.weightx = 1;
		treeConstraints.insets = new Insets(20, 20, 0, 0);
		radioTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		scroller = new JScrollPane(radioTree);
		scroller.setBorder(BorderFactory.createEtchedBorder());
		scroller.getViewport().setOpaque(false);
		scroller.setOpaque(false);
		// Setting these on the JScrollPane's scroll bar overrides the increments the tree would
		// otherwise supply: one unit step moves 15 pixels and one block step moves 300.
		scroller.getVerticalScrollBar().setBlockIncrement( SCROLLBAR_BLOCK_INCREMENT );
		scroller.getVerticalScrollBar().setUnitIncrement( SCROLLBAR_UNIT_INCREMENT );
		radioView.add(scroller);
		add(radioView, BorderLayout.CENTER);
		add(radioBandwidthPanel, BorderLayout.SOUTH);
	}

	/**
	 * Creates the bandwidth panel.
	 *
	 * @return bandwidthPanel
	 */
	private JPanel createBandwidthPanel() {
		final JPanel radioBandwidthPanel = new JPanel();
		radioBandwidthPanel.setLayout(new GridBagLayout());

		radioBandwidthPanel.setBorder(BorderFactory.createEtchedBorder());

		// In mux-only mode the radio bar is created but never shown; only the loopback bar
		// appears.
		if (!ResourceFactory.isMuxOnly()) {
			addBandwidth(radioBandwidthPanel, "radioBandwidth", radioBandwidth);
		}
		addBandwidth(radioBandwidthPanel, "loopbackBandwidth", loopbackBandwidth);
		
		return radioBandwidthPanel;
	}

	/**
	 * Add bandwidth to panel.
	 * @param panel to add to.
	 * @param name is te bandwidth's name.
	 * @param bw is the bandwidth bar.
	 */
	private void addBandwidth(final JPanel panel, final String name,
	    final BandwidthBar bw) {
		final JLabel bwLabel = UIFactory.makeLabel(name);
		// gridx and gridy stay RELATIVE, so each call appends its label and bar to the same row.
		// The label has weight 0 and does not grow, while the bars share the extra width.
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		gbc.insets = new Insets(0, 8, 0, 8);
		panel.add(bwLabel, gbc);
		gbc.weightx = 1;
		gbc.insets = new Insets(1, 8, 1, 8);
		panel.add(bw, gbc);
	}

	/**
	 * @return the title of the view.
	 */
	public String toString() {
		// The title is read once in the constructor, so later changes in the model are not
		// reflected here.
		return title;
	}

}
