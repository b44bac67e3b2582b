/*
 * Builds and holds the Swing tree model for one radio's cross-connect view: a root radio node with
 * an Ethernet node and card-slot nodes, plus three cross-connect tables (the main table passed in,
 * a loopback table and a CAS selection table). Change and property events from the nodes flow back
 * into this model. It then marks itself changed, updates the controller's title and toolbar, and
 * queues tree refreshes on the event thread. The same nodes and tables feed the XML export, the
 * HTML-style configuration report and the check for cross-connects whose slot card types no longer
 * match. The local flag decides whether the source or the destination end of a main-table
 * cross-connect belongs to this radio.
 */
package com.draravik.aprisaxe.crossconnect.ui.tree;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.CasSelectionTable;
import com.draravik.aprisaxe.crossconnect.model.SimpleCrossConnectTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectionImpl;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectController;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectFrame;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.RadioNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.IPAddressUtilities;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model whose root is a RadioNodeDetails. It listens to its own nodes as a ChangeListener for
 * node state changes and as a PropertyChangeListener for slot bandwidth, deletion and structure
 * events, and it publishes its address and bandwidth changes through a PropertyChangeSupport.
 */
public final class RadioViewModel
		extends DefaultTreeModel
		implements PropertyChangeListener, ChangeListener
{
	public static final String ADDRESS_PROPERTY = "radioAddress";
	public static final String MAX_BANDWIDTH_PROPERTY = "maxBandwidth";

	/**
	 * Read once in the constructor from the resource maxMuxModeLoopbackBandwidth; it caps the
	 * loopback table only in mux-only mode, otherwise that table gets 65536.
	 */
	private int maxLoopbackBandwidth;

	private final String title;
	
	/**
	 * Map of SlotNumber -> SlotNode 
	 * Also contains an entry for the Ethernet node.
	 */
	private final Map nodes;
	/**
	 * Flag that determines which elements this model shows.
	 * if true, the model shows the data for the local card,
	 * if false, the model shows the data for the corresponding remote card.
	 */
	private final boolean local;
	/**
	 * The root node.
	 */
	private RadioNodeDetails radioNode;
	/**
	 * Limit is 65536, or maxLoopbackBandwidth when mux-only, both at construction and after each
	 * setMaxBandwidth call.
	 */
	private CCTable loopbackTable;
	private CCTable crossConnections;
	/**
	 * setMaxBandwidth sets its limit to 0; deletions, removeCrossConnection and clear() reach it
	 * alongside the loopback table.
	 */
	private CCTable casSelectionTable;

	private final CrossConnectFrame frame;
	private CrossConnectController controller;
	
	private JTree tree;
	
	/**
	 * Unsaved-change flag, written through setChanged so the controller's title, save button and
	 * upload state follow it; the constructor resets it to false after building the default nodes.
	 */
	private boolean changed = false;
	
	public static final String RADIO = "radio";
	public static final String ADDRESS = "address";
	
	/**
	 * Static, so a value set through setRemotePort on any instance is seen by every instance,
	 * local and remote alike.
	 */
	private static String remotePort = null;
	/**
	 * Ports are numbered from 1, so port p sits at array index p-1 in portDescriptions and in
	 * every connectionCache.
	 */
	private static final int MAX_PORTS_PER_CARD = 4;
	
	/**
	 * Report-only caches, rebuilt by each writeConfiguration call: main-table entries keyed by
	 * this radio's end, loopback and CAS entries keyed by source, and non-loopback entries of
	 * those tables keyed by destination.
	 */
	connectionCache sourceConnections;
	connectionCache loopbackConnections;
	connectionCache loopbackDestConnections;
	/**
	 * Per slot index and port index, the port description last recorded by cacheConnections;
	 * writeConfiguration appends it after the port number.
	 */
	String[][] portDescriptions;
	
	private static final String sep = System.getProperty("line.separator");
	private static final Logger LOGGER = Logger.getLogger(
		RadioViewModel.class.getName());
	
	/**
	 * Created last, after createDefaultModel, so nothing in the constructor fires property events
	 * through it.
	 */
	private PropertyChangeSupport propertySupport;
	
	public RadioViewModel(CrossConnectFrame frame, String title,
		boolean local, CCTable crossConnections)
	{
		super(new RadioNodeDetails(title));
		this.frame = frame;
		this.title = title;
		this.local = local;
		this.crossConnections = crossConnections;
		// Integer.parseInt throws NumberFormatException unless the translated resource holds a
		// plain integer.
		maxLoopbackBandwidth = Integer.parseInt(
			ResourceFactory.translate("maxMuxModeLoopbackBandwidth"));
		radioNode = (RadioNodeDetails)this.getRoot();
		// Registering on the root lets its own changes reach stateChanged and refresh the tree.
		radioNode.addChangeListener(this);
		// LinkedHashMap keeps insertion order, so toXml and writeConfiguration visit the Ethernet
		// entry first and then the slots in creation order.
		nodes = new LinkedHashMap(10);
		if (!ResourceFactory.isMuxOnly()) {
			loopbackTable = new SimpleCrossConnectTable(65536);
		} else {
			loopbackTable = new SimpleCrossConnectTable(maxLoopbackBandwidth);
		}
		casSelectionTable = new CasSelectionTable();
		// createDefaultModel calls clear() on the loopback and CAS tables, so both must exist
		// before it runs.
		createDefaultModel();
		changed = false;
		propertySupport = new PropertyChangeSupport(this);
	}
	
	public void
	setTree(JTree tree)
	{
		this.tree = tree;
	}
	
	public void
	setController(CrossConnectController controller)
	{
		this.controller = controller;
	}
	
	public CrossConnectController
	getController()
	{
		return controller;
	}
	
	public CrossConnectFrame
	getFrame()
	{
		return frame;
	}
	
	public void
	setRemotePort(String remotePort)
	{
		this.remotePort = remotePort;
	}
	
	public String
	getRemotePort()
	{
		return remotePort;
	}
	
	public int
	getMaxBandwidth()
	{
		// Only the main table's limit is returned; the loopback limit is kept separately in
		// maxLoopbackBandwidth.
		return crossConnections.getMaxBandwidth();
	}
	
	public int
	getMaxLoopbackBandwidth()
	{
		return maxLoopbackBandwidth;
	}
	
	public void
	setMaxBandwidth(int maxBandwidth)
		throws InsufficientBandwidthException
	{
		// The old value is given as -1, so the event fires for any new value except -1. Listeners
		// hear the new value only after crossConnections takes it; if crossConnections throws
		// InsufficientBandwidthException, no event fires. If it throws, the loopback and CAS tables keep their
		// previous limits.
		crossConnections.setMaxBandwidth(maxBandwidth);
		propertySupport.firePropertyChange(
			MAX_BANDWIDTH_PROPERTY,
			-1,
			maxBandwidth);
		// Runs only after the main table has accepted the new value, using the same mux-only rule
		// as the constructor.
		if (!ResourceFactory.isMuxOnly()) {
			loopbackTable.setMaxBandwidth(65536);
		} else {
			loopbackTable.setMaxBandwidth(maxLoopbackBandwidth);
		}
		casSelectionTable.setMaxBandwidth(0);
	}
	
	public String
	getRadioAddress()
	{
		return radioNode.getRadioAddress();
	}
	
	public String
	getTitle()
	{
		return title;
	}
	
	public void
	setRadioAddress(String address)
	{
		LOGGER.fine("Setting radio address : " + address);
		// An address that fails the check is ignored: no event fires and the root keeps its old
		// address.
		if (IPAddressUtilities.isValidIPv4Address(address))
		{
			// Listeners receive the address as given, with old value null, before the root stores
			// the trimmed form; so the event fires for every valid address, and a listener calling
			// getRadioAddress during it still reads the old value.
			propertySupport.firePropertyChange(
				ADDRESS_PROPERTY,
				null,
				address);
			radioNode.setRadioAddress(
				IPAddressUtilities.trimValidIPv4Address(address));
		}
	}
	
	public final void
	addPropertyChangeListener(PropertyChangeListener l)
	{
		propertySupport.addPropertyChangeListener(l);
	}
	
	public void
	setRadioName(String name)
	{
		LOGGER.fine("Setting radio name : " + name);
		radioNode.setRadioName(name);
	}
	
	public CCTable
	getLoopbackTable()
	{
		return loopbackTable;
	}
	
	public CCTable
	getCasSelectionTable()
	{
		return casSelectionTable;
	}
	
	public CCTable
	getCrossConnections()
	{
		return this.crossConnections;
	}
	/**
	 * Handles a state change from a node of the tree.
	 * @param e The event.
	 */
	public void
	stateChanged(ChangeEvent e)
	{
		LOGGER.finer("Change Event : " + e);
		// Only Ethernet node changes mark the model changed; slot nodes report their edits through
		// propertyChange instead.
		if (e.getSource() instanceof EthernetNodeDetails)
		{
			setChanged(true);
		}
		// The refresh is queued on the Swing event thread, so it runs after the current event
		// finishes whichever thread raised it.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void
				run()
				{
                    nodeChanged((TreeNode)e.getSource());
				}
			}
		);
	}
	
	/**
	 * Handles property change events from the SlotNode children.
	 * @param evt The event.
	 */
	public void
	propertyChange(final PropertyChangeEvent evt)
	{
		// Names are matched as plain strings: bandwidth only marks the model changed, Deleted
		// removes a connection by ID, and Changed marks it changed and reloads the source node's
		// subtree.
		if (evt.getPropertyName().equals("bandwidth"))
		{
			setChanged(true);
		}
		if (evt.getPropertyName().equals("Deleted"))
		{
			LOGGER.fine("Deleted : " + evt);
			// The ID travels as the event's old value and is removed from all three tables, since
			// the connection may sit in any of them.
			Integer connectionID = (Integer)evt.getOldValue();
			crossConnections.remove(connectionID);
			loopbackTable.remove(connectionID);
			casSelectionTable.remove(connectionID);
		}
		else if (evt.getPropertyName().equals("Changed"))
		{
			setChanged(true);
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void
					run()
					{
						try
						{
							// nodeStructureChanged reloads everything below the source node, so
							// added or removed children appear; exceptions are printed so the
							// queued task ends normally.
							nodeStructureChanged((TreeNode)(evt.getSource()));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			);
		}
	}
	

	public void
	removeCrossConnection(int connectionID)
	{

		// Same three-table removal as the Deleted event, for callers holding only the ID; the
		// changed flag is left as it was.
		crossConnections.remove(connectionID);
		loopbackTable.remove(connectionID);
		casSelectionTable.remove(connectionID);
	}
	
	/**
	 * Clears the loopback and CAS selection tables.
	 */
	public void
	clear()
	{
		// The main cross-connect table is not touched here.
		loopbackTable.clear();
		casSelectionTable.clear();
	}
	
	public boolean
	isChanged()
	{
		return changed;
	}
	
	public void
	setChanged(boolean changed)
	{
		this.changed = changed;
		// Controller updates run only once a controller is set and reports that it cares about
		// changes; the root refresh below is queued either way.
		if ((controller != null) &&
			controller.weCareAboutChanges())
		{
			controller.refreshTitleBarText();
			// The save button follows controller.getModel().isChanged(), not the flag just set
			// here.
			if (controller.getModel().isChanged())
			{
				controller.setToolbarButtonToWarning(
					controller.getSaveButton(),
					"reasonUnsavedChanges");
			}
			else
			{
				controller.setToolbarButtonToNormal(
					controller.getSaveButton());
			}
			// A new change resets both upload flags and refreshes the upload button; clearing the
			// flag leaves the upload state alone.
			if (changed)
			{
				controller.setUploadedLocal(false);
				controller.setUploadedRemote(false);
				controller.updateUploadButtonStatus();
			}
		}
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void
				run()
				{
					nodeChanged(radioNode);
				}
			}
		);
	}

	public String
	toXml()
	{
		// Writes an indented radio element with the root address as attribute, then each slot
		// node's XML, then every loopback and CAS entry, then the closing tag; the instanceof
		// check skips the Ethernet node, and the main table is not written.
		StringBuffer buffer = new StringBuffer("    <");
		buffer.append(RADIO);
		buffer.append(' ');
		buffer.append(ADDRESS);
		buffer.append("=\"");
		// StringBuffer appends a null address as the text null.
		buffer.append(radioNode.getRadioAddress());
		buffer.append("\" >");
		buffer.append(sep);
		for (Iterator iterator = nodes.values().iterator();
			iterator.hasNext();)
		{
			Object node = iterator.next();
			if (node instanceof SlotNodeDetails)
			{
				SlotNodeDetails nodeDetails = (SlotNodeDetails)node;
				buffer.append(nodeDetails.toXml());
				buffer.append(sep);
			}
		}
		for (Iterator iterator = loopbackTable.iterator();
			iterator.hasNext();)
		{
			CrossConnection crossConnection = (CrossConnection)iterator.next();
			buffer.append(crossConnection.toXML(false));
			buffer.append(sep);
		}
		for (Iterator iterator = casSelectionTable.iterator();
		iterator.hasNext();)
		{
			CrossConnection crossConnection = (CrossConnection)iterator.next();
			buffer.append(crossConnection.toXML(false));
			buffer.append(sep);
		}
		buffer.append("    </");
		buffer.append(RADIO);
		buffer.append('>');
		return buffer.toString();
	}
	
	/**
	 * Sets the <code>CardType</code> for the specified slot.
	 * @param slotNumber The slot to set the type for.
	 * @param cardType The type of card.
	 */
	public void
	setSlotDetails(SlotNumber slotNumber, CardType cardType,
		boolean setChangedFlag)
	{
		// Only an existing slot whose type actually changes is touched; the same type or an
		// unmapped slot changes nothing.
		SlotNodeDetails slotNodeDetails = (SlotNodeDetails)nodes.get(slotNumber);
		if (slotNodeDetails != null && slotNodeDetails.getCardType() != cardType)
		{
			// Existing connections are removed before the new type is set, and the node is redrawn
			// at once on the calling thread.
			slotNodeDetails.removeConnections();
			slotNodeDetails.setCardType(cardType);
			nodeChanged(slotNodeDetails);
			if (setChangedFlag)
			{
				setChanged(true);
			}
		}
	}
	
	public SlotNodeDetails
	getSlotDetails(SlotNumber slotNumber)
	{
		return (SlotNodeDetails)nodes.get(slotNumber); 
	}
	
	public EthernetNodeDetails
	getEthernetDetails()
	{
		// The Ethernet node is returned even in mux-only mode, where it is kept in the map but not
		// added to the tree.
		return (EthernetNodeDetails)(nodes.get(SlotNumber.ETHERNET));
	}

	/**
	 * Convenience method to determine whether this model contains the
	 * local radio cross connect table or the remote radio cross connect table.
	 * @return Returns a value indicating if this model represents a local radio.
	 */
	public boolean
	isLocal()
	{
		return local;
	}

	public void
	createDefaultModel()
	{
		// The nodes map is not cleared, but each put replaces the entry for its slot, so repeated
		// calls keep one node per key.
		clear();
		radioNode.removeAllChildren();
		ConnectionTreeNode slotNode;
		
		slotNode = new EthernetNodeDetails();
		slotNode.addChangeListener(this);
		// In mux-only mode the Ethernet node is stored in the map but not shown in the tree.
		if (!ResourceFactory.isMuxOnly()) {
			radioNode.add(slotNode);
		}
		nodes.put(SlotNumber.ETHERNET, slotNode);

		createSlotNode(SlotNumber.SLOT_A);
		createSlotNode(SlotNumber.SLOT_B);
		createSlotNode(SlotNumber.SLOT_C);
		createSlotNode(SlotNumber.SLOT_D);
		createSlotNode(SlotNumber.SLOT_E);
		createSlotNode(SlotNumber.SLOT_F);
		createSlotNode(SlotNumber.SLOT_G);
		createSlotNode(SlotNumber.SLOT_H);
		// The AUX slot is created only in mux-only mode.
		if (ResourceFactory.isMuxOnly()) {
			createSlotNode(SlotNumber.AUX_SLOT);
		}
	}

	private void
	createSlotNode(SlotNumber slotNumber)
	{
		// Each slot starts with CardType.NONE and is wired to this model for both change and
		// property events.
		SlotNodeDetails slotNode = new SlotNodeDetails(slotNumber, CardType.NONE);
		slotNode.addChangeListener(this);
		slotNode.addPropertyChangeListener(this);
		radioNode.add(slotNode);
		nodes.put(slotNumber, slotNode);
	}
	

	
	/**
	 * Collects cross-connects whose CIC-slot end is in a slot whose current card type differs from
	 * cardTypes[slot index]. Loopback entries are checked at both ends; main-table entries are
	 * checked at the source on a local model and at the destination on a remote one. For example,
	 * a local main-table entry from a slot whose type no longer matches is returned, and its
	 * destination is never examined.
	 */
	private Set getInvalidCrossconnects(boolean checkLoopbackTable, CardType[] cardTypes)
	{
		SlotNumber slotNumber;
		// A set, so an entry failing at both ends appears once.
		Set bad = new HashSet();
		
		CCTable table = (checkLoopbackTable) ? loopbackTable : crossConnections;

		for (Iterator iterator = table.iterator();
			iterator.hasNext();)
		{
			CrossConnection crossConnection = (CrossConnection)iterator.next();
			if (checkLoopbackTable || this.isLocal())
			{
				slotNumber = crossConnection.getSourceConnection().getSlot();
				if (slotNumber.isCICSlot())
				{
					// cardTypes must have an element for every CIC slot index, and getSlotDetails
					// must return a node for the slot, or this line throws.
					if (
						!this.getSlotDetails(slotNumber).getCardType().equals(cardTypes[slotNumber.getIndex()]))
					{
						bad.add(crossConnection);
					}
				}
			}
			if (checkLoopbackTable || !this.isLocal())
			{
				slotNumber = crossConnection.getDestinationConnection().getSlot();
				if (slotNumber.isCICSlot())
				{
					if (
						!this.getSlotDetails(slotNumber).getCardType().equals(cardTypes[slotNumber.getIndex()]))
					{
						bad.add(crossConnection);
					}
				}
			}

		}
		return bad;
	}
	
	
	/**
	 * Merges invalid loopback and main-table entries and maps each to this radio's end: the source
	 * slot when local, the destination slot when remote. A loopback entry failing only at its
	 * other end still reports that chosen end.
	 */
	public Set getSlotsWithInvalidCrossconnects(CardType[] cardTypes)
	{
		Set slotNums = new HashSet();
		Set bad = getInvalidCrossconnects(true, cardTypes);
		bad.addAll(getInvalidCrossconnects(false, cardTypes));
		for (Iterator i = bad.iterator(); i.hasNext();)
		{
			CrossConnection cc = (CrossConnection)i.next();
			if (local)
			{
				slotNums.add(cc.getSourceConnection().getSlot());
			}
			else
			{
				slotNums.add(cc.getDestinationConnection().getSlot());
			}
		}
		return slotNums;
	}
	
	

	/**
	 * Finds invalid entries as getSlotsWithInvalidCrossconnects does, but the CAS table is neither
	 * checked nor cleaned, and the changed flag is not set.
	 */
	public void removeInvalidConnections(CardType[] cardTypes)
	{
		// Bad entries are removed by ID from both crossConnections and the loopback table.
		Set bad = getInvalidCrossconnects(true, cardTypes);
		bad.addAll(getInvalidCrossconnects(false, cardTypes));
		for (Iterator i = bad.iterator(); i.hasNext();)
		{
			CrossConnection cc = (CrossConnection)i.next();
			crossConnections.remove(cc.getConnectionID());
			loopbackTable.remove(cc.getConnectionID());
		}
	}
	
	/**
	 * Returns true only when invalid entries exist and the user answers Yes; with none, it returns
	 * false without showing a dialog.
	 */
	public boolean wantToRemoveInvalidConnections(JFrame parent, CardType[] cardTypes)
	{
		Set slotsWithInvalidCrossconnections = this.getSlotsWithInvalidCrossconnects(cardTypes);
		if (!slotsWithInvalidCrossconnections.isEmpty())
		{
			Object[] slots = slotsWithInvalidCrossconnections.toArray();
			// Sorting requires SlotNumber to be Comparable. Each listed slot shows the translated
			// name of the card type now in the slot, not the type passed in cardTypes.
			Arrays.sort(slots);
			
			String slotListing = new String();
			for (int i = 0; i < slots.length; ++i)
			{	
				SlotNumber mySlot = (SlotNumber)slots[i];
				slotListing += (mySlot.toString() + "   ");
				slotListing += 
					(ResourceFactory.translate(
					this.getSlotDetails(mySlot).getCardType().getValue()) + "\n"); 
			}
			
			String message = 
				getRadioAddress() + "\n\n" +
				ResourceFactory.translate("missingCardsDetected") + "\n\n" +
				slotListing + "\n" + 
				ResourceFactory.translate("acceptNewConfig");
			
			// The message stacks the radio address, the translated warning, the slot listing and
			// the accept prompt.
			return (JOptionPane.showConfirmDialog(parent, 
											message,
											ResourceFactory.translate("invalidCrossconnectionsDetected"),
                                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
			
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * Walks one table for the report. Ethernet management and user entries become bandwidth lines
	 * written straight to the writer (only when not mux-only) and go no further. Every other entry
	 * records port descriptions and is filed into a cache, so portDescriptions and the caches must
	 * already be created.
	 */
	private void
	cacheConnections(Writer writer, CCTable table, boolean isLoopback) throws IOException
	{
		for (Iterator iterator = table.iterator(); iterator.hasNext();)
		{
			CrossConnectionImpl crossConnection = (CrossConnectionImpl)iterator.next();
			InterfaceConnection source = crossConnection.getSourceConnection();
			InterfaceConnection destination = crossConnection.getDestinationConnection();
			if (source instanceof ManagementConnection)
			{
				if (!ResourceFactory.isMuxOnly()) {
					writer.write(ResourceFactory.translate("ethernetManagementLabel") + " ");
					writer.write(source.getBandwidth() + " ");
					writer.write(ResourceFactory.translate("kbps")+"<br>");
				}
				continue;
			}
			if (source instanceof UserEthernetConnection)
			{
				if (!ResourceFactory.isMuxOnly()) {
					writer.write(ResourceFactory.translate("ethernetUserLabel") + " ");
					writer.write(source.getBandwidth() + " ");
					writer.write(ResourceFactory.translate("kbps")+"<br>");
				}                       
				continue;
			}
			
			if (isLocal()) {
				// Records this radio's end: the source when local, the destination when remote.
				portDescriptions[source.getSlot().getIndex()][source.getPort()-1] = source.getPortDescription();
			} else {
				portDescriptions[destination.getSlot().getIndex()][destination.getPort()-1] = destination.getPortDescription();
			}
			
			// Loopback and CAS entries are filed by source, non-loopback ones also by destination,
			// and the opposite end's description is recorded as well.
			if (isLoopback)
			{
				loopbackConnections.addConnection(source.getSlot(), source.getPort(), crossConnection);
				if (!(crossConnection.isLoopback()))
				{
					loopbackDestConnections.addConnection(destination.getSlot(), destination.getPort(), crossConnection);
				}
				if (isLocal()) {
					portDescriptions[destination.getSlot().getIndex()][destination.getPort()-1] = destination.getPortDescription();
				} else {
					portDescriptions[source.getSlot().getIndex()][source.getPort()-1] = source.getPortDescription();
				}	
			}
			else
			{
				// Main-table entries are filed only under this radio's end, the same end used for
				// portDescriptions above.
				if (isLocal())
				{
					sourceConnections.addConnection(source.getSlot(), source.getPort(), crossConnection);
				}
				else
				{
					sourceConnections.addConnection(destination.getSlot(), destination.getPort(), crossConnection);
				}
			}
		}	
	}
	//cacheConnections
	
	private void writePortConfiguration(Writer writer, connectionCache connections, SlotNumber slotNumber, 
											int portNumber, boolean isLoopback)
		throws IOException
	{
		// Writes one line per cached cross-connect for this slot and port, or nothing when the
		// cell is null; isDestination is reassigned for every non-loopback entry before it is
		// read.
		boolean isDestination = false;
		Set crossconnects = connections.getConnectionList(slotNumber, portNumber);
		if (crossconnects != null)
		{
			for (Iterator i = crossconnects.iterator(); i.hasNext();)
			{
				CrossConnection crossConnection = (CrossConnection)i.next();
				writer.write("<br>");
				String source = "";
				// A loopback entry writes only its source loopback description and skips the
				// connectedTo text.
				if (crossConnection.isLoopback())
				{
					writer.write(crossConnection.getSourceConnection().getLoopbackDescription());
				}
				else
				{
					// Picks which end is the queried port: when local the source end is tested,
					// when remote the destination end; if that end does not match, the port is
					// taken as the other end and isDestination becomes true.
					if (local)
					{
						if (crossConnection.getSourceConnection().isThis(slotNumber, portNumber))
						{
							isDestination = false;
							source = crossConnection.getSourceConnection().getSourceDescription();
						}
						else
						{
							isDestination = true;
							source = crossConnection.getDestinationConnection().getSourceDescription();
						}
					}
					else
					{
						if (crossConnection.getDestinationConnection().isThis(slotNumber, portNumber))
						{
							isDestination = false;
							source = crossConnection.getDestinationConnection().getSourceDescription();
						}
						else
						{
							isDestination = true;
							source = crossConnection.getSourceConnection().getSourceDescription();
						}
					}
					
					String destination = "";
					// The far-end text comes from the end opposite the chosen one. For example,
					// when local and the queried port matches the source, isDestination is false
					// and the destination end supplies the text.
					if (local)
					{
						if (isDestination)
						{
							destination = crossConnection.getSourceConnection().getDestinationDescription();
						}
						else
						{
							destination = crossConnection.getDestinationConnection().getDestinationDescription();
						}
					}
					else
					{
						if (isDestination)
						{
							destination = crossConnection.getDestinationConnection().getDestinationDescription();
						}
						else
						{
							destination = crossConnection.getSourceConnection().getDestinationDescription();
						}
					}
					
					String remote = "";
					// Entries from the loopback caches get this radio's own title in bold (none in
					// mux-only mode); main-table entries get the other radio's title.
					if (crossConnection.isLoopback() || isLoopback)
					{
						if (!ResourceFactory.isMuxOnly()) {
							remote = "<b>" + 
								ResourceFactory.translate((this.local) ? "localTitle" : "remoteTitle") +
								" </b>";
						}
					}
					else
					{
						remote = ResourceFactory.translate((this.local) ? "remoteTitle" : "localTitle") + " ";
					}
					
					// connectedTo is a formatted resource filled with the source text and the
					// labelled destination text.
					String configString = ResourceFactory.translate("connectedTo", new Object[]{source,
					                                                                            remote + destination});
					writer.write(configString);
					writer.write(" ");
				}
			}
		}
	}
	//writePortConfiguration
	
	public void
	writeConfiguration(Writer writer, boolean portDetails) throws IOException
	{
		// The report runs in this order: the address or the translated unknown text, Ethernet
		// lines from the caching pass, then each slot line. With portDetails set, a slot that is
		// not empty and has non-zero bandwidth also gets a list of its connected ports.
		writer.write(ResourceFactory.translate("address")+" ");
		writer.write(radioNode.getRadioAddress() == null ?
			ResourceFactory.translate("addressUnknown"): radioNode.getRadioAddress());
		writer.write("<br>");
		
		// Arrays and caches are replaced on every call, so an earlier report leaves nothing in
		// them.
		portDescriptions = new String[SlotNumber.getMaxNumberOfMuxCards()][MAX_PORTS_PER_CARD];
		sourceConnections = new connectionCache();
		loopbackConnections = new connectionCache();
		loopbackDestConnections = new connectionCache();
		
		// Main-table entries are cached first; loopback and then CAS entries may later overwrite
		// descriptions for the same port.
		cacheConnections(writer, crossConnections, false);
		cacheConnections(writer, loopbackTable, true);
		cacheConnections(writer, casSelectionTable, true);
		
		writer.write("<br>");
			
		for (Iterator iterator = nodes.values().iterator();
			iterator.hasNext();)
		{
			Object node = iterator.next();
			if (node instanceof SlotNodeDetails)
			{
				SlotNodeDetails nodeDetails = (SlotNodeDetails)node;
				writer.write(nodeDetails.toString());
				writer.write("<br>");
				if (portDetails && !nodeDetails.isEmpty() && nodeDetails.getBandwidth() != 0) {
					writer.write("<ul>");
					// getNumPorts must not exceed MAX_PORTS_PER_CARD, or the cache lookups go out
					// of bounds.
					for (int i = 1; i <= nodeDetails.getNumPorts(); i++)
					{
						// A port is listed only if at least one of the three caches holds a set
						// for it.
						if ((sourceConnections.getConnectionList(nodeDetails.getSlotNumber(), i) != null) ||
							(loopbackConnections.getConnectionList(nodeDetails.getSlotNumber(), i) != null) ||
							(loopbackDestConnections.getConnectionList(nodeDetails.getSlotNumber(), i) != null)
							)    
						{
							writer.write("<li>");
							writer.write(ResourceFactory.translate("port")+" "+i);
							writer.write(portDescriptions[nodeDetails.getSlotNumber().getIndex()][i-1]);
							// Main-table lines come first, then loopback entries by source, then
							// by destination.
							writePortConfiguration(writer, sourceConnections, nodeDetails.getSlotNumber(), i, false);
							writePortConfiguration(writer, loopbackConnections, nodeDetails.getSlotNumber(), i, true);
							writePortConfiguration(writer, loopbackDestConnections, nodeDetails.getSlotNumber(), i, true);
							writer.write("</li>");
						}
					}
					writer.write("</ul>");
				}
			}
		}
	}
	//writeConfiguration
	
	public JTree
	getTree()
	{
		return tree;
	}
	

	
	/**
	 * Fixed grid of insertion-ordered sets indexed by slot index and port minus one. A cell stays
	 * null until its first connection, and getConnectionList returns that null rather than an
	 * empty set, which is what writeConfiguration tests.
	 */
	class connectionCache
	{
		Set[][] cache = new LinkedHashSet[SlotNumber.getMaxNumberOfMuxCards()][MAX_PORTS_PER_CARD];
		
		void
		addConnection(SlotNumber number, int port, CrossConnection crossConnection)
		{
			if (cache[number.getIndex()][port-1] == null)
			{
				cache[number.getIndex()][port-1] = new LinkedHashSet();
			}
			// LinkedHashSet ignores a repeat of the same connection and keeps first-added order
			// for the report.
			cache[number.getIndex()][port-1].add(crossConnection);
		}
		
		
		Set
		getConnectionList(SlotNumber number, int port)
		{
			return cache[number.getIndex()][port-1];
		}
		
	}
}
