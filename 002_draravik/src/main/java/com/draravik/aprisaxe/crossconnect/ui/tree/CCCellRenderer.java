/*
 * Renders each row of the cross-connect tree either as the standard label or as a node-specific
 * panel. The constructor builds one panel per supported node class, keyed by that exact class,
 * plus shared panels for enumerated, integer and boolean details. getTreeCellRendererComponent
 * picks a panel by the node's type, loads the node into it and colours its background by selection
 * state. The same panel instances are reused for every row, so each call must reload the node
 * before the panel is painted.
 */
package com.draravik.aprisaxe.crossconnect.ui.tree;

import com.draravik.aprisaxe.crossconnect.ui.UIFactory;
import com.draravik.aprisaxe.crossconnect.ui.nodes.BooleanDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.EnumeratedDetails;
import com.draravik.aprisaxe.crossconnect.ui.nodes.IntegerDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.BooleanNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.E1T1PortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.EICPortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.EnumerationNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.FDLBitPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.FourWireSigPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.HSSPortPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.HSSSignallingPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.IntegerNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.MFBitPanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.NodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.TimeslotTablePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.TwoWireSigNodePanel;
import com.draravik.aprisaxe.crossconnect.ui.panels.TwoWireSignallingPanel;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class CCCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Maps an exact node class to its panel. Lookup uses getClass, so a subclass of a registered
     * class finds no panel and falls back to the label.
     */
    private Map panels = null;

    /**
     * These shared panels are chosen by interface type before the class map is consulted.
     */
    private EnumerationNodePanel comboPanel;
    private IntegerNodePanel intPanel;
    private BooleanNodePanel boolPanel;

    public CCCellRenderer(RadioViewModel model) {
        super();
        setBackgroundNonSelectionColor(UIFactory.getBackground());
        setFont(UIFactory.getFont());

        panels = new HashMap(10);
        // Every panel gets the model's local flag, except TimeslotTablePanel, which receives the
        // whole model.
        boolean isLocal = model.isLocal();
        // Each key class is resolved once: the static field is filled on first use and reused by
        // later renderers. A missing class aborts construction with NoClassDefFoundError.
        addDisplayComponent(E1T1PortNodeDetailsClass == null ? E1T1PortNodeDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.E1T1PortNodeDetails") : E1T1PortNodeDetailsClass, new E1T1PortPanel(isLocal));
        addDisplayComponent(FramedE1T1DetailsClass == null ? FramedE1T1DetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.FramedE1T1Details") : FramedE1T1DetailsClass, new TimeslotTablePanel(model));
        addDisplayComponent(FDLBitDetailsClass == null ? FDLBitDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.FDLBitDetails") : FDLBitDetailsClass, new FDLBitPanel(isLocal));
        addDisplayComponent(MFBitDetailsClass == null ? MFBitDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.MFBitDetails") : MFBitDetailsClass, new MFBitPanel(isLocal));
        addDisplayComponent(TwoWireSignallingDetailsClass == null ? TwoWireSignallingDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.TwoWireSignallingDetails") : TwoWireSignallingDetailsClass, new TwoWireSignallingPanel(isLocal));
        addDisplayComponent(TwoWireSignallingNodeClass == null ? TwoWireSignallingNodeClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.TwoWireSignallingNode") : TwoWireSignallingNodeClass, new TwoWireSigNodePanel(isLocal));
        addDisplayComponent(HSSPortDetailsClass == null ? HSSPortDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.HSSPortDetails") : HSSPortDetailsClass, new HSSPortPanel(isLocal));

        addDisplayComponent(HSSControlDetailsClass == null ? HSSControlDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.HSSControlDetails") : HSSControlDetailsClass, new HSSSignallingPanel(isLocal));
        addDisplayComponent(SignallingDetailsClass == null ? SignallingDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.SignallingDetails") : SignallingDetailsClass, new FourWireSigPanel(isLocal));

        // The field EICDetailsClass holds the class named EICPortNodeDetails.
        addDisplayComponent(EICDetailsClass == null ? EICDetailsClass = loadClass("com.draravik.aprisaxe.crossconnect.ui.nodes.EICPortNodeDetails") : EICDetailsClass, new EICPortPanel(isLocal));

        this.comboPanel = new EnumerationNodePanel(isLocal);
        this.intPanel = new IntegerNodePanel(isLocal);
        this.boolPanel = new BooleanNodePanel(isLocal);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call sets this renderer up as a JLabel with text and a default icon. That
        // label is what is returned when no panel applies.
        Component comp = super.getTreeCellRendererComponent(tree,value, isSelected, expanded, leaf, row, hasFocus);
        JLabel jl = (JLabel)comp;
        ConnectionTreeNode ctn = (ConnectionTreeNode)value;

        // A node's own icon replaces the default one, while a null keeps the tree's leaf or folder
        // icon.
        Icon icon = ctn.getIcon();
        if(icon != null) {
         jl.setIcon(icon);
      }

        // Order matters here. A node that implements several details interfaces gets the first
        // matching panel, and these type checks win over the class map even for editable nodes.
        if(ctn instanceof EnumeratedDetails) {
            comp = comboPanel;
            comboPanel.setDetails(ctn);
        } else if(ctn instanceof IntegerDetails) {
            comp = intPanel;
            intPanel.setDetails(ctn);
        } else if(ctn instanceof BooleanDetails) {
            comp = boolPanel;
            boolPanel.setDetails(ctn);
        } else if(ctn.isEditable()) {
                NodePanel panel = (NodePanel)panels.get(ctn.getClass());
                if(panel != null ) {
                    comp = panel;
                    panel.setDetails(ctn);
                    // The panel copies the label's icon, so a node icon set above also appears on
                    // the panel; the shared panels above do not get this.
                    panel.setIcon(jl.getIcon());
                }
            }
            // The background is set on whichever component is returned, label or panel. A reused
            // panel is recoloured on every call, so its colour from the previous row never leaks.
            if(isSelected) {
                comp.setBackground(getBackgroundSelectionColor());
            } else {
                comp.setBackground(getBackgroundNonSelectionColor());
        }
        return comp;
    }

    private void addDisplayComponent(Class clazz, NodePanel panel) {
        panels.put(clazz, panel);
    }

    // Node classes used as panel keys, resolved by name on first use.
    static Class E1T1PortNodeDetailsClass;
    static Class FramedE1T1DetailsClass;
    static Class FDLBitDetailsClass;
    static Class MFBitDetailsClass;
    static Class TwoWireSignallingDetailsClass;
    static Class TwoWireSignallingNodeClass;
    static Class HSSPortDetailsClass;
    static Class HSSControlDetailsClass;
    static Class SignallingDetailsClass;
    static Class EICDetailsClass;
    /**
     * Wraps the ClassNotFoundException as the cause of a NoClassDefFoundError, which is unchecked,
     * so the constructor needs no exception handling.
     */
    static Class loadClass(String className) {
        try {
             return Class.forName(className);
      }
         catch (ClassNotFoundException e) {
             throw (NoClassDefFoundError)
                 new NoClassDefFoundError().initCause(e);
         }
    }
}
