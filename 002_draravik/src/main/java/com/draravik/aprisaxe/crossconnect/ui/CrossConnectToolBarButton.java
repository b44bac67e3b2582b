package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * JButton subclass which automatically changes its icon when the mouse is
 * hovering over it.  Also supports a "warning state" as well as a disabled state
 * with a reason shown in the tooltip.
 */
public class CrossConnectToolBarButton extends JButton {
    
    private static final long serialVersionUID = 1L;
    
    //========================================================================
    
    /**
     * The simple name of the toolbar button type (ie., "Link", "Test", etc.)
     */
    private final String myName;
    
    //------------------------------------------------------------------------
    
    /**
     * The reason why this button is in warning state.  Null means it is not.
     */
    private String whyInWarningState;
    
    /**
     * The reason why this button is disabled.  Only meaningful if isEnabled() == false
     */
    private String whyDisabled;
    
    
    private final boolean hasMuxTranslation;
    //========================================================================
    
    /**
     * 
     * @param commandName the simple name of the command the button should issue.
     *                    It must have a corresponding entry in the ResourceFactory
     *                    with the prefix "com.draravik.aprisaxe.crossconnect.toolBarButtonIcon",
     *                    as well as an entry with the prefix
     *                    "com.draravik.aprisaxe.crossconnect.toolBarButtonIconMouseover"
     *                    used for the button's mouseover icon
     * @param hasMuxTranslation if true and running in mux only mode, an entry in
     * language.properties with the prefix
     * "com.draravik.aprisaxe.crossconnect.toolBarButtonTooltipMux" will be
     * used for the tooltip.  Otherwise, an entry with the prefix
     * "com.draravik.aprisaxe.crossconnect.toolBarButtonTooltip" will be used
     */
    public CrossConnectToolBarButton(String commandName, boolean hasMuxTranslation) {
        super();
        this.myName = commandName;
        this.whyInWarningState = null;
        this.whyDisabled = null;
        this.hasMuxTranslation = hasMuxTranslation;
        this.setIcon(IconFactory.getImageIcon(
                ResourceFactory.translate(new StringBuffer("com.draravik.aprisaxe.crossconnect.toolBarButtonIcon").append(commandName).toString())));
        this.setRolloverIcon(
                IconFactory.getImageIcon(
                ResourceFactory.translate(new StringBuffer("com.draravik.aprisaxe.crossconnect.toolBarButtonIconMouseover").append(commandName).toString())));
        
        this.setBorder(BorderFactory.createEtchedBorder());
        
        // Called last because it reads myName and hasMuxTranslation, which must already be
        // assigned.
        refreshTooltip();
    }
    
    
    
    //========================================================================
    
    
    /**
     * 
     * @return true if we are configured to display in the "warning" state
     * (where the button's tooltip is appended with the given text string
     * and the standard icon is altered)
     */
    public synchronized boolean isInWarningState() {
        return (this.whyInWarningState != null);
    }
     
    //------------------------------------------------------------------------
    
    /**
     * Sets the toolbarButton's icon to the "warning" state, and
     * adds the warning text to the button's tooltip text
     *
     * @param warningTextKey translation key of the warning text
     */
    public synchronized void setButtonStateToWarning(String warningTextKey) {
        // Stores a translation key, not text. It is translated each time the tooltip is rebuilt.
        this.whyInWarningState = warningTextKey;
        // Only the normal icon is swapped. The rollover icon stays the same, so hovering shows the
        // mouseover icon even in warning state.
        this.setIcon(IconFactory.getImageIcon(
                ResourceFactory.translate(new StringBuffer("com.draravik.aprisaxe.crossconnect.toolBarButtonIconWarning").append(myName).toString())));
        
        refreshTooltip();
        }
    
    //------------------------------------------------------------------------
    
    /**
     * Sets the toolbarButton's icon to the default icon, and resets the
     * tooltip warning text to null
     */
    public synchronized void setButtonStateToNormal() {
        this.whyInWarningState = null;
        this.setIcon(IconFactory.getImageIcon(
                ResourceFactory.translate(new StringBuffer("com.draravik.aprisaxe.crossconnect.toolBarButtonIcon").append(myName).toString())));
        refreshTooltip();
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Sets the NAME action value of the action to the label of this 
     * toolbar button, rather than the "command name" contained in the action
     *
     */
    @Override
    public void setAction(Action action) {
        
        // Replaces the action's NAME with this button's current text before Swing configures the
        // button from the action, so the button keeps its own label instead of the command name.
        // The action object itself is changed, so any other component bound to it sees the same
        // name.
        action.putValue(Action.NAME, this.getText());
       
        super.setAction(action);
        
        
    }
    
    //========================================================================
    
    private synchronized void  refreshTooltip() {
        // Builds an HTML tooltip such as
        // "<html>Link<br><b>warning</b><br><br><b>reason</b></html>". The warning text is set off
        // by one line break and the disabled reason by two. The closing tag is appended last,
        // after both optional parts.
        String tooltip;
        String tooltipKey;
        
        /*
         * Consult language.properties to decide the tooltip
         */
        if (ResourceFactory.isMuxOnly() && this.hasMuxTranslation) {
            tooltipKey = new StringBuffer("com.draravik.aprisaxe.crossconnect.toolBarButtonTooltipMux").append(myName).toString();
        }
        else {
            tooltipKey = new StringBuffer("com.draravik.aprisaxe.crossconnect.toolBarButtonTooltip").append(myName).toString();
        }
        tooltip = new StringBuffer("<html>").append(ResourceFactory.translate(tooltipKey)).toString();
        
        
        if (whyInWarningState != null) {
            tooltip = new StringBuffer(tooltip).append("<br><b>").append(ResourceFactory.translate(whyInWarningState)).append("</b>").toString();
        }
        
        if (this.whyDisabled != null) {
            tooltip = new StringBuffer(tooltip).append("<br><br><b>").append(ResourceFactory.translate(whyDisabled)).append("</b>").toString();
        }
        
        this.setToolTipText(new StringBuffer(tooltip).append("</html>").toString());
    }
    
    //========================================================================
    
    public synchronized void setEnabled() {
        super.setEnabled(true);
        this.whyDisabled = null;
        this.refreshTooltip();
    }
    
    //------------------------------------------------------------------------
    
    public synchronized  void setDisabled(String reasonGrayedOut) {
        // The reason key is translated when the tooltip is built. A null reason disables the
        // button without adding a reason line.
        super.setEnabled ( false  );
        this.whyDisabled = reasonGrayedOut;
        this.refreshTooltip();
    }
}
