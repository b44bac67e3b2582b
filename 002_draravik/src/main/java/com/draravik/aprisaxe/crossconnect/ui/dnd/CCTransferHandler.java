/*
 * Shared base for the connection drag-and-drop handlers. It accepts drops only onto a RadioTree or
 * TimeslotTable that offers the connection flavor, and it offers copy as the only source action.
 * Subclasses get one RadioViewModel, through which they read the cross-connect and loopback tables
 * and remove cross-connections. Errors reach the user through showError on the event thread.
 */
package com.draravik.aprisaxe.crossconnect.ui.dnd;

import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTable;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioTree;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.ResourceFactory;

import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public abstract class CCTransferHandler extends TransferHandler {
   private RadioViewModel radioModel = null;
   protected static final Logger LOGGER = Logger.getLogger(CCTransferHandler.class.getName());

   protected CCTransferHandler(final RadioViewModel radioModel) {
      this.radioModel = radioModel;
   }

   public final boolean canImport(final JComponent component, final DataFlavor[] flavors) {
      boolean supported = false;
      if (component instanceof RadioTree || component instanceof TimeslotTable) {
         int index = 0;

         // The scan stops at the first match; e.g. flavors {string flavor, connection flavor}
         // fails at index 0, sets supported at index 1 and exits.
         while(index < flavors.length && !supported) {
            if (flavors[index].equals(ConnectionTransferable.CONNECTION_FLAVOR)) {
               supported = true;
            }

            ++index;
         }
      }

      return supported;
   }

   public final int getSourceActions(final JComponent component) {
      // Only COPY is offered as a source action, whatever the component.
      return TransferHandler.COPY;
   }

   protected static final void showError(final JComponent component, final String message) {
      assert component != null : "Component must not be null";

      // The dialog is queued with invokeLater so it runs on the event dispatch thread rather than
      // inside the caller, with the message passed through ResourceFactory.translate first.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            JOptionPane.showMessageDialog(component.getRootPane(), ResourceFactory.translate(message), "Error Dialog", JOptionPane.ERROR_MESSAGE);
         }
      });
   }

   protected final void deleteCrossConnections(final List connections) {
      for(int index = 0; index < connections.size(); ++index) {
         final int connectionId = ((InterfaceConnection)connections.get(index)).getConnectionId();
         // Entries whose connection id is 0 are not passed to the model; every other id is removed
         // one by one in list order.
         if (connectionId != 0) {
            this.radioModel.removeCrossConnection(connectionId);
         }
      }

   }

   protected final boolean isLocal() {
      return this.radioModel.isLocal();
   }

   protected final CCTable getLoopbackTable() {
      return this.radioModel.getLoopbackTable();
   }

   protected final CCTable getCrossConnectTable() {
      return this.radioModel.getCrossConnections();
   }

   protected final RadioViewModel getRadioModel() {
      return this.radioModel;
   }
}
