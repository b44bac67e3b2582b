/*
 * Lets the user act on radio tree nodes through right-click menus. The constructor registers this
 * controller as the tree's mouse listener and builds every popup once. On a popup trigger,
 * showPopup picks a menu from the clicked node's type and slot number and stores that node in the
 * shared node field. Every menu action reads that field, so each action applies to the node most
 * recently right-clicked. The address and bandwidth items open dialogs and write the result to the
 * model, and the card-type items replace a slot's card and notify the model.
 */
package com.draravik.aprisaxe.crossconnect.ui.tree;

import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FDLBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.nodes.MFBitDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.RadioNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.BandwidthDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.IPv4AddressDialogPanel;
import com.draravik.utils.ResourceFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * The controller for the radio view.
 */
public final class RadioViewController implements MouseListener {

	/**
	 * Obtain the Logger for this class.
	 */
	private static final java.util.logging.Logger LOGGER = 
		java.util.logging.Logger.getLogger(
				RadioViewController.class.getName());

	/**
	 * The radio view.
	 */
	private final RadioView radioView;

	/**
	 * The radio model.
	 */
	private final RadioViewModel radioModel;

	/**
	 * The connection node.
	 */
	private ConnectionTreeNode node = null;

	/**
	 * Root menu.
	 */
	private JPopupMenu rootMenu = null;

	/**
	 * SlotMenu.
	 */
	private JPopupMenu slotMenu = null;

	/**
	 * SlotH menu.
	 */
	private JPopupMenu slotHMenu = null;

	/**
	 * AuxSlot menu.
	 */
	private JPopupMenu auxSlotMenu = null;

	/**
	 * Inrefaces, Bricks, Loopbacks...
	 */
	private JPopupMenu nodeMenu = null;

	/**
	 * MF/DL bit menu.
	 */
	private JPopupMenu mfOrDlBitMenu = null;

	/**
	 * Constructor.
	 *
	 * @param view is the radio view.
	 * @param radio is the radio model.
	 */
	public RadioViewController(
			final RadioView view,
			final RadioViewModel radio) {
		radioView = view;
		radioModel = radio;
		// Registering here routes the tree's press, release and click events to showPopup.
		radioView.addTreeMouseListener(this);
		createPopups();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 * @param event.
	 */
	public void mouseClicked(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			showPopup(event);
		}
	}

	/**
	 * @param event is the mouse event.
	 */
	public void mouseEntered(MouseEvent event) {
	}

	/**
	 * @param event is the mouse event.
	 */
	public void mouseExited(final MouseEvent event) {
	}

	/**
	 * @param event is the mouse event.
	 */
	public void mousePressed(final MouseEvent event) {
		// The popup trigger is tested in mouseClicked, mousePressed and mouseReleased because
		// Swing platforms report the trigger on different events, some on press and others on
		// release.
		if (event.isPopupTrigger()) {
			showPopup(event);
		}
	}

	/**
	 * @param event is the mouse event.
	 */
	public void mouseReleased(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			showPopup(event);
		}
	}

	/**
	 * collapse the tree.
	 */
	public void collapseTree() {
		radioView.collapseTree();
	}

	/**
	 * expand tree.
	 */
	public void expandTree() {
		radioView.expandTree();
	}

	/**
	 * Shows a popup.
	 *
	 * @param event is the mouse event.
	 */
	private void showPopup(final MouseEvent event) {
		LOGGER.fine("Show popup : " + event);
		// The path is null when the point is not over any row; then no menu is shown and node
		// keeps its previous value.
		final TreePath path = radioView.getPathForLocation(
				event.getX(), event.getY());
		if (path != null) {
			// The cast assumes every tree node is a ConnectionTreeNode; any other node type would
			// throw ClassCastException here.
			node = (ConnectionTreeNode) path.getLastPathComponent();
			if (node instanceof RadioNodeDetails) {
				radioView.showTreePopup(rootMenu, event.getX(),
				    event.getY());
			} else if (node instanceof FDLBitDetails) {
				// FDL bit and MF bit nodes share the single delete menu.
				radioView.showTreePopup(mfOrDlBitMenu, event.getX(), event.getY());
			} else if (node instanceof MFBitDetails) {
				radioView.showTreePopup(mfOrDlBitMenu, event.getX(), event.getY());
			} else if (node instanceof SlotNodeDetails) {
				final SlotNodeDetails slotNode = (SlotNodeDetails) node;
				// The aux slot gets a reduced card list, slot H gets the list that includes PSC,
				// and every other slot gets the standard list.
				if (slotNode.getSlotNumber() == SlotNumber.AUX_SLOT) {
					radioView.showTreePopup(auxSlotMenu, event.getX(),
					    event.getY());
				} else if (slotNode.getSlotNumber() == SlotNumber.SLOT_H) {
					radioView.showTreePopup(slotHMenu, event.getX(),
					    event.getY());
				} else {
					radioView.showTreePopup(slotMenu, event.getX(),
					    event.getY());
				}
			} else if (node instanceof FramedE1T1Details) {
				// No popup for framed E1/T1 nodes.
			} else {
				// Any other node type, apart from framed E1/T1 nodes, gets the
				// delete-port-connections menu.
				radioView.showTreePopup(nodeMenu, event.getX(),
				    event.getY());
			}
		}
	}

	/**
	 * Sets the Address for the radio.
	 */
	public void setAddress() {
		// The address starts as the model's current value, so on cancel the same value is written
		// back; setRadioAddress is skipped only when it is null.
		String address = radioModel.getRadioAddress();
		final IPv4AddressDialogPanel addrPanel =
			new IPv4AddressDialogPanel(radioModel.getFrame(), radioModel.isLocal());
		addrPanel.setAddress(radioModel.getRadioAddress());
		addrPanel.showDialog();
		if (addrPanel.okPressedAndInputIsValid()) {
			address = addrPanel.getAddress();
			addrPanel.setVisible(false);
		} else {
			LOGGER.finer("User selected cancel");
		}

		if (address != null) {
			radioModel.setRadioAddress(address);
		}
	}

	/**
	 * Creates the popup menus.
	 */
	private void createPopups() {
		rootMenu = new JPopupMenu();
		final JMenuItem setAddressItem = UIFactory
				.makeMenuItem("popup.setAddress");
		setAddressItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				setAddress();
			}
		});
		rootMenu.add(setAddressItem);
		final JMenuItem setBandwidthItem = UIFactory.makeMenuItem("popup.setBandwidth");
		setBandwidthItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				// As with the address, cancelling leaves bandwidth at the current maximum, and
				// that value is still passed to setMaxBandwidth.
				int bandwidth = radioModel.getMaxBandwidth();
				final BandwidthDialogPanel bwPanel =
					new BandwidthDialogPanel(radioModel.getFrame(),
					    radioModel.isLocal());
				bwPanel.setBandwidth(bandwidth);
				bwPanel.showDialog();
				if (bwPanel.okPressedAndInputIsValid()) {
					bandwidth = bwPanel.getBandwidth();
					bwPanel.setVisible(false);
				} else {
					LOGGER.finer("User selected cancel");
				}
				try {
					radioModel.setMaxBandwidth(bandwidth);
				} catch (InsufficientBandwidthException ibe) {
					JOptionPane.showMessageDialog(radioModel.getFrame(),
					    ResourceFactory.translate("bandwidthTooLow"), "", JOptionPane.WARNING_MESSAGE);
				}
			}
		});

        // In mux-only mode the bandwidth item and its separator are left out, which matches the
        // view showing only the loopback bar in that mode.
        if (!ResourceFactory.isMuxOnly()) {
            rootMenu.add(setBandwidthItem);
            rootMenu.addSeparator();
        }

        final JMenuItem deleteTerminalItem =
                UIFactory.makeMenuItem("popup.deleteTerminalConnections");
        deleteTerminalItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Acts on the node stored by the last showPopup call, so the delete items here and
                // in the other menus depend on showPopup having run first.
                node.removeConnections();
            }
        });
		rootMenu.add(deleteTerminalItem);

		// The aux slot menu offers only QUAD_JET and NONE as card types.
		auxSlotMenu = new JPopupMenu();
		final JMenu typeMenu = UIFactory.makeMenu("popup.setType");
		typeMenu.add(makeCardItem(CardType.QUAD_JET));
		typeMenu.add(makeCardItem(CardType.NONE));
		auxSlotMenu.add(typeMenu);
		auxSlotMenu.addSeparator();
		final JMenuItem deleteCardItem = UIFactory
				.makeMenuItem("popup.deleteCardConnections");
		deleteCardItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				node.removeConnections();
			}
		});
		auxSlotMenu.add(deleteCardItem);
		slotMenu = createSlotMenu(false);
		// Slot H gets its own menu instance, built with the PSC option enabled.
		slotHMenu = createSlotMenu(true);
		nodeMenu = new JPopupMenu();
		final JMenuItem deletePortItem = UIFactory
				.makeMenuItem("popup.deletePortConnections");
		deletePortItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				node.removeConnections();
			}
		});
		nodeMenu.add(deletePortItem);
		mfOrDlBitMenu = new JPopupMenu();
		final JMenuItem deleteBitItem = UIFactory
				.makeMenuItem("popup.deletePortConnection");
		deleteBitItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				node.removeConnections();
			}
		});
		mfOrDlBitMenu.add(deleteBitItem);
	}

	/**
	 * Creates the Slot menu.
	 *
	 * @param psc
	 *            indicates if slot H is selected.
	 * @return slotMenu with psc.
	 */
	private JPopupMenu createSlotMenu(final boolean psc) {
		// Each call builds a new menu with its own card items, so slot and slot H menus share no
		// components.
		final JPopupMenu slotMenu = new JPopupMenu();
		final JMenu typeMenu = UIFactory.makeMenu("popup.setType");
		typeMenu.add(makeCardItem(CardType.QUAD_EIC));
		typeMenu.add(makeCardItem(CardType.QUAD_JET));
		typeMenu.addSeparator();
		typeMenu.add(makeCardItem(CardType.QUAD_FOURWIRE));
		typeMenu.add(makeCardItem(CardType.QUAD_V24));
		typeMenu.add(makeCardItem(CardType.QUAD_SYNC_V24));
		typeMenu.addSeparator();
		typeMenu.add(makeCardItem(CardType.DUAL_FXO));
		typeMenu.add(makeCardItem(CardType.DUAL_FXS));
		typeMenu.addSeparator();
		typeMenu.add(makeCardItem(CardType.HSS));
		// PSC is offered only when psc is true, which is only for the slot H menu.
		if (psc) {
			typeMenu.addSeparator();
			typeMenu.add(makeCardItem(CardType.PSC));
		}
		typeMenu.addSeparator();
		typeMenu.add(makeCardItem(CardType.NONE));
		slotMenu.add(typeMenu);
		slotMenu.addSeparator();
		final JMenuItem deleteCardItem = UIFactory
				.makeMenuItem("popup.deleteCardConnections");
		deleteCardItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				node.removeConnections();
			}
		});
		slotMenu.add(deleteCardItem);
		return slotMenu;
	}

	/**
	 * Generates an item for a menu.
	 *
	 * @param card is the card type to check against.
	 * @return menu item
	 */
	private JMenuItem makeCardItem(final CardType card) {
		// The card type's value is the resource key for the item label; the listener captures
		// card, so each item always applies one fixed type.
		final JMenuItem moItem = UIFactory.makeMenuItem(card.getValue());
		moItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				// The node is collapsed before any change, so its old children are not left
				// expanded while its structure is replaced.
				radioView.collapseNode(node);
				if (node instanceof SlotNodeDetails) {
					// Choosing the type the slot already has does nothing. Otherwise the old
					// connections are removed before the type is set, then the model and listeners
					// are told about the structure change and the model is marked changed. Nodes
					// that are not slots are only collapsed.
					if (((SlotNodeDetails) node).getCardType() != card) {
						((SlotNodeDetails) node).removeConnections();
						((SlotNodeDetails) node).setCardType(card);
						radioModel.nodeStructureChanged(node);
						node.fireNodeChanged();
						radioModel.setChanged(true);
					}
				}
			}
		});
		return moItem;
	}
}
