/*
 * Starts drags of connections from a RadioTree. On a recognised gesture it gathers the connections
 * of every selected node into a ConnectionTransferable, in the order the rows appear. When some
 * connections were gathered and their bandwidth exceeds their overhead, it removes their
 * cross-connections from the RadioViewModel and then starts the drag with a link cursor. One
 * object serves as the gesture listener, as the drag source listener, whose callbacks do nothing,
 * and as the comparator that orders the selected paths.
 */
package com.draravik.aprisaxe.crossconnect.ui.dnd;

import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.E1T1Mode;
import com.draravik.aprisaxe.crossconnect.ui.nodes.E1T1PortNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details;
import com.draravik.aprisaxe.crossconnect.ui.tree.ConnectionTreeNode;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioTree;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

public final class TreeDragSource implements DragSourceListener, DragGestureListener, Comparator {
   private final RadioTree radioTree;
   private final DragSource dragSource;
   private final transient RadioViewModel radioModel;
   private static final Logger LOGGER = Logger.getLogger(TreeDragSource.class.getName());

   public TreeDragSource(final RadioTree radioTree, final int actions) {
      this.radioTree = radioTree;
      // The tree's model must be a RadioViewModel; any other model type makes this cast fail with
      // ClassCastException.
      this.radioModel = (RadioViewModel)this.radioTree.getModel();
      this.dragSource = new DragSource();
      // Registers this object as the gesture listener for the tree, limited to the actions passed
      // in.
      this.dragSource.createDefaultDragGestureRecognizer(radioTree, actions, this);
   }

   public void dragEnter(final DragSourceDragEvent event) {
   }

   public void dragOver(final DragSourceDragEvent event) {
   }

   public void dropActionChanged(final DragSourceDragEvent event) {
   }

   public void dragDropEnd(final DragSourceDropEvent event) {
   }

   public void dragExit(final DragSourceEvent event) {
   }

   public void dragGestureRecognized(final DragGestureEvent event) {
      try {
         final ConnectionTreeNode selectedNode = this.radioTree.getSelectedNode();
         final TreePath[] selectionPaths = this.radioTree.getSelectionPaths();
         // Only the node returned by getSelectedNode is tested for framing; an empty selection or
         // a framed node ends the gesture with no drag and no changes.
         if (selectionPaths == null || selectionPaths.length == 0 || this.isFramed(selectedNode)) {
            return;
         }

         final TreePath[] displayOrderPaths = this.getDisplayOrderPaths(selectionPaths);
         final ConnectionTransferable transferable = new ConnectionTransferable(this.radioModel.isLocal(), displayOrderPaths);

         // Dragged connections are collected; they are removed from their current
         // cross-connections only once the drag is about to start
         for(int index = 0; index < displayOrderPaths.length; ++index) {
            final ConnectionTreeNode node = (ConnectionTreeNode)displayOrderPaths[index].getLastPathComponent();
            final List connections = node.getConnections();
            transferable.addConnections(connections);
         }

         // The drag goes ahead only if something was collected and bandwidth exceeds overhead;
         // e.g. bandwidth 3 with overhead 1 drags, while bandwidth 2 with overhead 2 does not, and
         // then no cross-connection is removed.
         if (transferable.getNumConnections() != 0 && transferable.getBandwidth() > transferable.getOverhead()) {
            for(int index = 0; index < displayOrderPaths.length; ++index) {
               final ConnectionTreeNode node = (ConnectionTreeNode)displayOrderPaths[index].getLastPathComponent();
               this.deleteCrossConnections(node.getConnections());
            }

            this.dragSource.startDrag(event, DragSource.DefaultLinkDrop, transferable, this);
         }
      } catch (InvalidDnDOperationException e) {
         LOGGER.log(Level.WARNING, new StringBuffer().append("Unexpected exception").append(e).toString());
      }

   }

   public int compare(final Object first, final Object second) {
      // The row difference orders paths top to bottom; a negative result puts the first path
      // earlier.
      return this.radioTree.getRowForPath((TreePath)first) - this.radioTree.getRowForPath((TreePath)second);
   }

   // Sorts the paths by their row in the tree
   private TreePath[] getDisplayOrderPaths(final TreePath[] paths) {
      // The caller's array is copied into a list and left untouched; the sorted list is then
      // copied into a fresh array of the same length.
      final List list = new ArrayList(10);

      for(int index = 0; index < paths.length; ++index) {
         list.add(paths[index]);
      }

      Collections.sort(list, this);
      final int size = list.size();
      final TreePath[] sortedPaths = new TreePath[size];

      for(int index = 0; index < size; ++index) {
         sortedPaths[index] = (TreePath)list.get(index);
      }

      return sortedPaths;
   }

   private void deleteCrossConnections(final List connections) {
      for(int index = 0; index < connections.size(); ++index) {
         final int connectionId = ((InterfaceConnection)connections.get(index)).getConnectionId();
         // Entries with connection id 0 are skipped; each other id is removed from the model.
         if (connectionId != 0) {
            this.radioModel.removeCrossConnection(connectionId);
         }
      }

   }

   private boolean isFramed(final ConnectionTreeNode node) {
      boolean framed = false;
      // A FramedE1T1Details node counts as framed outright, and an E1T1PortNodeDetails node counts
      // only when its mode is FRAMED; any other node is not framed.
      if (node instanceof FramedE1T1Details) {
         framed = true;
      } else if (node instanceof E1T1PortNodeDetails && ((E1T1PortNodeDetails)node).getMode() == E1T1Mode.FRAMED) {
         framed = true;
      }

      return framed;
   }
}
