/*
 * Keeps one editable cross-connect configuration in sync with two radio views, local and remote,
 * which share a single cross-connection table and each own a loopback table and a CAS selection
 * table. All five tables report to this class as a listener, and each create or delete event is
 * routed to the tree nodes of the matching view(s). It also loads and saves XML configurations,
 * renders an HTML summary, allocates bandwidth before saving, and can deep-copy another model. A
 * changed flag, combined with the two views' own flags, tracks unsaved edits.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectReader;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.io.InvalidConfigurationException;
import com.draravik.aprisaxe.crossconnect.io.XMLCrossConnectReader;
import com.draravik.aprisaxe.crossconnect.io.XMLCrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.CrossConnectEvent;
import com.draravik.aprisaxe.crossconnect.model.CrossConnectListener;
import com.draravik.aprisaxe.crossconnect.model.CrossConnectTable;
import com.draravik.aprisaxe.crossconnect.model.backplane.InsufficientBandwidthException;
import com.draravik.aprisaxe.crossconnect.model.backplane.StripeAllocator;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnectionImpl;
import com.draravik.aprisaxe.crossconnect.model.connections.EthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfacePortConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InvalidConnectionException;
import com.draravik.aprisaxe.crossconnect.model.connections.ManagementConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.UserEthernetConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EthernetNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public final class CrossConnectModel implements CrossConnectListener {

    /**
     * Null until a name is set; saveConfiguration falls back to DEFAULT_NAME, while
     * loadConfiguration needs it set first.
     */
    private String fileName = null;
    private final CrossConnectTable crossConnections;
    private final RadioViewModel localModel;
    private final RadioViewModel remoteModel;
    private CrossConnectController controller;
    /**
     * Only this model's own flag; isChanged also checks both views, and setChanged writes all
     * three.
     */
    private boolean changed = false;

    private static final Logger LOGGER = Logger.getLogger(CrossConnectModel.class.getName());
    private static final String DEFAULT_NAME = "untitled.xml";

    /**
     * The title of the local view depends on mux-only mode. Both views get the same
     * cross-connection table, so edits made through either view land in one table.
     */
    CrossConnectModel(CrossConnectFrame frame) {
        super();
        crossConnections = new CrossConnectTable();
        String localTitle;
        if (!ResourceFactory.isMuxOnly()) {
            localTitle = ResourceFactory.translate("localTitle");
        } else {
            localTitle = ResourceFactory.translate("muxTerminalTitle");
        }
        String remoteTitle = ResourceFactory.translate("remoteTitle");
        localModel = new RadioViewModel(frame, localTitle, true, crossConnections);
        remoteModel = new RadioViewModel(frame, remoteTitle, false, crossConnections);

        // These five tables are exactly the ones the event callbacks tell apart by identity; a
        // table registered without a branch there would only set the changed flag.
        crossConnections.addCrossConnectListener(this);
        localModel.getLoopbackTable().addCrossConnectListener(this);
        remoteModel.getLoopbackTable().addCrossConnectListener(this);
        localModel.getCasSelectionTable().addCrossConnectListener(this);
        remoteModel.getCasSelectionTable().addCrossConnectListener(this);
    }

    /**
     * Passed on to both views, so it should be set before the views need a controller.
     */
    public void setController(CrossConnectController controller) {
        this.controller = controller;
        localModel.setController(controller);
        remoteModel.setController(controller);
    }

    public CrossConnectController getController() {
        return controller;
    }

    // overrides CrossConnectListener
    public void crossConnectCreated(CrossConnectEvent event) {
        LOGGER.fine("Created : " + event);
        CCTable table = event.getTable();
        if (table == crossConnections) {
            updateConnection(event.getConnection(), localModel, remoteModel);
        } else if (table == localModel.getLoopbackTable()) {
            updateConnection(event.getConnection(), localModel, localModel);
        } else if (table == remoteModel.getLoopbackTable()) {
            updateConnection(event.getConnection(), remoteModel, remoteModel);
        } else if (table == localModel.getCasSelectionTable()) {
            updateConnection(event.getConnection(), localModel, localModel);
        } else if (table == remoteModel.getCasSelectionTable()) {
            updateConnection(event.getConnection(), remoteModel, remoteModel);
        }
        setChanged(true);
    }

    // overrides CrossConnectListener
    public void crossConnectDeleted(CrossConnectEvent event) {
        LOGGER.fine("Deleted : " + event);
        CCTable table = event.getTable();
        if (table == crossConnections) {
            deleteConnection(event.getConnection(), localModel, remoteModel);
        } else if (table == localModel.getLoopbackTable()) {
            deleteConnection(event.getConnection(), localModel, localModel);
        } else if (table == remoteModel.getLoopbackTable()) {
            deleteConnection(event.getConnection(), remoteModel, remoteModel);
        } else if (table == localModel.getCasSelectionTable()) {
            deleteConnection(event.getConnection(), localModel, localModel);
        } else if (table == remoteModel.getCasSelectionTable()) {
            deleteConnection(event.getConnection(), remoteModel, remoteModel);
        }
        setChanged(true);
    }

    /**
     * Does nothing when the value is unchanged, so it does not set the changed flag. Outside
     * mux-only mode the loopback tables get what is left of 65536; for example, a bandwidth of
     * 49152 leaves 16384 for each. In mux-only mode each loopback table takes its view's own
     * loopback maximum.
     */
    void setMaxBandwidth(int bandwidth) throws InsufficientBandwidthException {
        if (crossConnections.getMaxBandwidth() != bandwidth) {
            crossConnections.setMaxBandwidth(bandwidth);
            if (!(ResourceFactory.isMuxOnly())) {
                localModel.getLoopbackTable().setMaxBandwidth(65536 - bandwidth);
                remoteModel.getLoopbackTable().setMaxBandwidth(65536 - bandwidth);
            } else {
                localModel.getLoopbackTable().setMaxBandwidth(localModel.getMaxLoopbackBandwidth());
                remoteModel.getLoopbackTable().setMaxBandwidth(remoteModel.getMaxLoopbackBandwidth());
            }
            setChanged(true);
        }
    }

    /**
     * Resets both views to a bandwidth of 49152 and their default trees. The table's built-in
     * management and Ethernet connections are then attached to both views' Ethernet nodes, except
     * in mux-only mode.
     */
    public void clear() {
        try {
            localModel.setMaxBandwidth(49152);
            remoteModel.setMaxBandwidth(49152);
        } catch (InsufficientBandwidthException e) {
            e.printStackTrace();
        }
        crossConnections.clear();
        localModel.createDefaultModel();
        remoteModel.createDefaultModel();

        CrossConnectTable table = getConnections();
        EthernetNodeDetails localDetails = localModel.getEthernetDetails();
        EthernetNodeDetails remoteDetails = remoteModel.getEthernetDetails();
        // add default management and ethernet connections
        if (!(ResourceFactory.isMuxOnly())) {
            CrossConnection cc = table.getManagement();
            localDetails.addConnection(cc.getSourceConnection());
            remoteDetails.addConnection(cc.getSourceConnection());
            cc = table.getEthernet();
            localDetails.addConnection(cc.getSourceConnection());
            remoteDetails.addConnection(cc.getSourceConnection());
        }
        // Done last so that any change flagged by the steps above, including listener callbacks,
        // is cleared and a fresh model reads as unmodified.
        setChanged(false);
    }

    /**
     * Unlike clear, this leaves the views, their bandwidth and their default Ethernet attachments
     * untouched.
     */
    public void removeConnections() {
        crossConnections.clear();
    }

    public CrossConnectTable getConnections() {
        return crossConnections;
    }

    public RadioViewModel getLocalModel() {
        return localModel;
    }

    public RadioViewModel getRemoteModel() {
        return remoteModel;
    }

    /**
     * True if this model or either view has unsaved changes.
     */
    public boolean isChanged() {
        return changed || localModel.isChanged() || remoteModel.isChanged();
    }

    public void setChanged(boolean flag) {
        this.changed = flag;
        localModel.setChanged(flag);
        remoteModel.setChanged(flag);
    }

    void setFilename(String name) {
        fileName = name;
    }

    String getFileName() {
        return fileName;
    }

    /**
     * Clears first so nothing from the previous configuration survives. A bad path surfaces as a
     * CrossConnectionException that wraps the URL error.
     */
    void loadConfiguration() throws CrossConnectionException {
        try {
            clear();
            load(new File(fileName).toURL());
        } catch (MalformedURLException e) {
            throw new CrossConnectionException("Invalid URL", e);
        }
    }

    /**
     * Allocation runs before the file is opened, so an InsufficientBandwidthException leaves any
     * existing file untouched.
     */
    void saveConfiguration() throws FileNotFoundException, IOException, CrossConnectionException,
            InsufficientBandwidthException {
        FileWriter writer = null;

        if (fileName == null) {
            LOGGER.info("Saving to default file name : " + DEFAULT_NAME);
            fileName = DEFAULT_NAME;
        }
        try {
            // set everything!
            allocateConnections(true);

            writer = new FileWriter(fileName);
            CrossConnectWriter store = new XMLCrossConnectWriter(writer, localModel,
                    remoteModel, crossConnections.getMaxBandwidth());

            store.start();
            crossConnections.saveTable(store);
            store.finish();
            writer.close();
            // Nulling the writer after a successful close keeps the finally block from closing it
            // again.
            writer = null;
            setChanged(false);
        } finally {
            // Only reached on a failure path. A close error is logged rather than thrown, so it
            // cannot replace the exception already in flight.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Unexpected exception", e);
                }
            }
        }
    }

    /**
     * writeConfiguration writes the configuration to a string stored in a Reader
     * 
     * @param summary -
     * 		boolean true if writing a summary rather than the configuration file
     * @return the string
     */
    private Reader writeConfiguration(boolean summary) throws IOException {
        Object reader = null;
        StringWriter writer = new StringWriter();
        // A summary adds a heading, the file name when one is set, and the current time above the
        // configuration table.
        if (summary) {
            writer.write("<h1>");
            writer.write(ResourceFactory.translate("configurationSummary"));
            writer.write("</h1>");
            if (fileName != null) {
                writer.write(fileName + "<br>");
            }
            writer.write(new Date().toString() + "<br>");
        }

        // A one-row HTML table with one column per view; mux-only mode leaves out the remote
        // column.
        writer.write("<table width=95% border=0>");
        writer.write("<tr valign=top>");
        // local endpoint
        writer.write("<td>");
        writer.write("<h2>");
        if (!(ResourceFactory.isMuxOnly())) {
            writer.write(ResourceFactory.translate("localTitle"));
        } else {
            writer.write(ResourceFactory.translate("muxTerminalTitle"));
        }
        writer.write("</h2>");
        localModel.writeConfiguration(writer, summary);
        writer.write("</td>");
        // remote endpoint
        if (!(ResourceFactory.isMuxOnly())) {
            writer.write("<td>");
            writer.write("<h2>");
            writer.write(ResourceFactory.translate("remoteTitle"));
            writer.write("</h2>");
            remoteModel.writeConfiguration(writer, summary);
            writer.write("</td>");
        }
        writer.write("</tr>");
        writer.write("</table>");

        reader = new StringReader(writer.toString());
        return (Reader) reader;
    }

    /**
     * getConfigurationString gets the contents of a BufferedReader and returns it as a String
     * 
     * @param summary -
     * 		boolean true if getting a summary
     * @return the contents of the StringReader
     */
    public String getConfigurationString(boolean summary) throws IOException {
        // Reading line by line turns every line ending into a single "\n" and adds one after the
        // last line too, so text ending in "</table>" comes back as "...</table>\n".
        BufferedReader reader = new BufferedReader(writeConfiguration(summary));
        StringBuffer str = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            str.append(line + "\n");
        }
        return str.toString();
    }

    /**
     * Adds the A end to aNode and, unless both ends are the same object, the Z end to zNode. On
     * any failure it tries to undo through deleteConnection with the local and remote views;
     * errors in that undo are only logged at FINE.
     */
    private void updateConnection(CrossConnection cc, ConnectionTreeNode aNode,
            ConnectionTreeNode zNode) {
        try {
            InterfaceConnection aEnd = cc.getSourceConnection();
            InterfaceConnection zEnd = cc.getDestinationConnection();
            aNode.addConnection(aEnd);
            if (aEnd != zEnd) { // avoid adding loops twice
                zNode.addConnection(zEnd);
            }
        } catch (Exception e) {
            try {
                deleteConnection(cc, localModel, remoteModel);
            } catch (Exception e1) {
                LOGGER.log(Level.FINE, "Delete problem", e1);
            }
        }
        setChanged(true);
    }

    /**
     * Ethernet connections are skipped, and the tree is touched only when both ends are port
     * connections whose port nodes are found in their slots. The model is marked changed in every
     * case.
     */
    private void updateConnection(CrossConnection cc, RadioViewModel aModel,
            RadioViewModel zModel) {
        InterfaceConnection aEnd = cc.getSourceConnection();
        InterfaceConnection zEnd = cc.getDestinationConnection();
        if (!(aEnd instanceof EthernetConnection)) {
            SlotNodeDetails aSlot = aModel.getSlotDetails(aEnd.getSlot());
            SlotNodeDetails zSlot = zModel.getSlotDetails(zEnd.getSlot());
            ConnectionTreeNode aNode = null;
            ConnectionTreeNode zNode = null;
            if (aEnd instanceof InterfacePortConnection) {
                aNode = aSlot.getPortDetails(((InterfacePortConnection) aEnd).getPort());
            }
            if (zEnd instanceof InterfacePortConnection) {
                zNode = zSlot.getPortDetails(((InterfacePortConnection) zEnd).getPort());
            }
            if ((aNode != null) && (zNode != null)) {
                updateConnection(cc, (ConnectionTreeNode) aNode, (ConnectionTreeNode) zNode);
            }
        }
        setChanged(true);
    }

    /**
     * Ends are not removed from the tree; each is re-added to its port node with connection id 0.
     * For loopback and CAS selection connections only the A end is re-added, since both ends live
     * in the same view.
     */
    private static void deleteConnection(CrossConnection cc, RadioViewModel aModel,
            RadioViewModel zModel) {
        InterfaceConnection aEnd = cc.getSourceConnection();
        InterfaceConnection zEnd = cc.getDestinationConnection();
        if (!(aEnd instanceof EthernetConnection)) {
            SlotNodeDetails aSlot = aModel.getSlotDetails(aEnd.getSlot());
            SlotNodeDetails zSlot = zModel.getSlotDetails(zEnd.getSlot());

            ConnectionTreeNode aNode = aSlot.getPortDetails(((InterfacePortConnection) aEnd)
                    .getPort());
            ConnectionTreeNode zNode = zSlot.getPortDetails(((InterfacePortConnection) zEnd)
                    .getPort());
            if ((aNode != null) && (zNode != null)) {
                try {
                    // clear out connectionid
                    aEnd.setConnectionId(0);
                    zEnd.setConnectionId(0);
                    aNode.addConnection(aEnd);
                    if (!cc.isLoopback() && !cc.isCasSelection())
                        zNode.addConnection(zEnd);
                } catch (InvalidConnectionException e) {
                    LOGGER.log(Level.INFO, "Invalid connection", e);
                }
            }
        }
    }

    public String toString() {
        return "CrossConnectModel{" + "fileName='" + fileName + '\'' + ", changed=" + changed + '}';
    }

    /**
     * In mux-only mode a payload limit of 0 is passed to the allocator instead of the table
     * maximum.
     */
    public void allocateConnections(boolean reprotect) throws InsufficientBandwidthException {
        // allocated timeslots to each of the connections
        int maxPayloadBandwidth = ResourceFactory.isMuxOnly() ? 0
                : crossConnections.getMaxBandwidth();
        StripeAllocator allocator = new StripeAllocator(reprotect, maxPayloadBandwidth);

        // iterate over the connections
        if (crossConnections.allocate(allocator)) {
            CCTable loopback = localModel.getLoopbackTable();
            if (allocator instanceof StripeAllocator) {
                (allocator).setLoopbackLocal();
            }
            if (loopback.allocate(allocator)) {
                CCTable loopback2 = remoteModel.getLoopbackTable();
                if (allocator instanceof StripeAllocator) {
                    (allocator).setLoopbackRemote();
                }
                if (!loopback2.allocate(allocator)) {
                    throw new InsufficientBandwidthException(
                            "Failed to allocate remote loopback connections");
                }
            } else {
                throw new InsufficientBandwidthException(
                        "Failed to allocate local loopback connections");
            }
        } else {
            throw new InsufficientBandwidthException("Failed to allocate cross-connections");
        }
    }

    /**
     * Resetting the id counter before reading makes ids start afresh for the loaded connections.
     * The reader fills the shared table and both views between start and finish.
     */
    public void load(URL url) throws CrossConnectionException {
        CrossConnectionImpl.resetCounter();
        CrossConnectReader load = new XMLCrossConnectReader(url, crossConnections, localModel,
                remoteModel);

        load.start();
        load.finish();

        EthernetNodeDetails localDetails = localModel.getEthernetDetails();
        EthernetNodeDetails remoteDetails = remoteModel.getEthernetDetails();
        // add default management and ethernet connections
        if (!(ResourceFactory.isMuxOnly())) {
            CrossConnection cc = crossConnections.getManagement();
            localDetails.addConnection(cc.getSourceConnection());
            remoteDetails.addConnection(cc.getSourceConnection());
            cc = crossConnections.getEthernet();
            localDetails.addConnection(cc.getSourceConnection());
            remoteDetails.addConnection(cc.getSourceConnection());
        }
        // Marks the loaded state as unmodified, then rebuilds both view trees later on the Swing
        // event thread; reload errors there are only logged.
        setChanged(false);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    localModel.reload();
                    remoteModel.reload();
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Unexpected exception", e);
                }
            }
        });

        // Runs after the configuration is fully loaded, so an over-budget file stays loaded but
        // the caller still gets an error. For example, 50000 allocated against a maximum of 49152
        // throws.
        if (crossConnections.getAllocatedBandwidth() > crossConnections.getMaxBandwidth()) {
            throw new InvalidConfigurationException("InsufficientBandwidth");
        }
    }

    /**
     * createCloneFrom creates a deep clone of a second crossconnect model.
     * 
     * @param ccModel -
     * 		CrossConnectModel to clone
     */
    public void createCloneFrom(CrossConnectModel ccModel) {
        // copy the model status knowledge

        RadioViewModel model1 = ccModel.getLocalModel();
        RadioViewModel model2 = ccModel.getRemoteModel();
        RadioViewModel local = getLocalModel();
        RadioViewModel remote = getRemoteModel();

        try {
            // Starts from a cleared model, so this model's built-in management and Ethernet
            // connections exist before their bandwidths are copied below.
            clear();
            local.setRadioAddress(model1.getRadioAddress());
            remote.setRadioAddress(model2.getRadioAddress());

            // Copies the card type for each CIC slot into both views.
            Iterator iter = SlotNumber.iteratorForCICSlots();
            while (iter.hasNext()) {
                SlotNumber slot = (SlotNumber) iter.next();
                local.setSlotDetails(slot, model1.getSlotDetails(slot).getCardType(), false);
                remote.setSlotDetails(slot, model2.getSlotDetails(slot).getCardType(), false);
            }

            CCTable loop1 = ccModel.localModel.getLoopbackTable();
            CCTable loop2 = ccModel.remoteModel.getLoopbackTable();
            // first connection id given to the cloned connections
            int loopbackAdjustment = 3;

            // One counter numbers every cloned connection: local loopbacks first, then remote
            // loopbacks, then ordinary connections. For example, two local loopbacks, one remote
            // loopback and three other connections take ids 3–4, 5 and 6–8, leaving the counter at
            // 9.
            for (iter = loop1.iterator(); iter.hasNext();) {
                CrossConnection cc = (CrossConnection) iter.next();
                CrossConnectionImpl newCC = new CrossConnectionImpl(loopbackAdjustment++,
                        cc.getSourceConnection().makeClone(), cc.getDestinationConnection()
                                .makeClone());

                getLocalModel().getLoopbackTable().addWithoutBandwidthCheck(newCC);
            }
            for (iter = loop2.iterator(); iter.hasNext();) {
                CrossConnection cc = (CrossConnection) iter.next();
                CrossConnectionImpl newCC = new CrossConnectionImpl(loopbackAdjustment++,
                        cc.getSourceConnection().makeClone(), cc.getDestinationConnection()
                                .makeClone());

                getRemoteModel().getLoopbackTable().addWithoutBandwidthCheck(newCC);
            }

            for (iter = ccModel.crossConnections.iterator(); iter.hasNext();) {
                CrossConnection cc = (CrossConnection) iter.next();

                // User Ethernet and management connections are not cloned and take no id; only
                // their bandwidths are copied onto this table's built-in connections.
                if (cc.getSourceConnection() instanceof UserEthernetConnection) {
                    crossConnections.getEthernet().getSourceConnection().setBandwidth(
                            cc.getSourceConnection().getBandwidth());
                    crossConnections.getEthernet().getDestinationConnection().setBandwidth(
                            cc.getDestinationConnection().getBandwidth());
                    continue;
                } else if (cc.getSourceConnection() instanceof ManagementConnection) {
                    crossConnections.getManagement().getSourceConnection().setBandwidth(
                            cc.getSourceConnection().getBandwidth());
                    crossConnections.getManagement().getDestinationConnection().setBandwidth(
                            cc.getDestinationConnection().getBandwidth());
                    continue;
                } else {
                    CrossConnectionImpl newCC = new CrossConnectionImpl(loopbackAdjustment++, cc
                            .getSourceConnection().makeClone(), cc.getDestinationConnection()
                            .makeClone());

                    if (!crossConnections.addWithoutBandwidthCheck(newCC)) {
                        throw new AssertionError("Couldn't clone connection");
                    }
                }
            }
            // New connections made after cloning continue numbering after the last id handed out
            // above.
            CrossConnectionImpl.resetCounter(loopbackAdjustment);

            // Copied last. If it fails with InsufficientBandwidthException, the rest of the copy
            // still stands and the problem is logged as a warning.
            getLocalModel().setMaxBandwidth(ccModel.getLocalModel().getMaxBandwidth());
            getRemoteModel().setMaxBandwidth(ccModel.getRemoteModel().getMaxBandwidth());
        } catch (InsufficientBandwidthException e) {
            LOGGER.log(Level.WARNING, "Could not copy maximum bandwidth", e);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
            LOGGER.log(Level.INFO, "Unexpected exception", e);
        }
    }
}
