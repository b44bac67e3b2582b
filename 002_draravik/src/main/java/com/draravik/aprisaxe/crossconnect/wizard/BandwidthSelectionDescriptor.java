/*
 * Binds the bandwidth step's panel to the key "BANDWIDTH_SELECTION_PANEL" and keeps its back and
 * next links, which outside code must set to place this step in the wizard sequence.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

final class BandwidthSelectionDescriptor extends WizardPanelDescriptor
{

    public static final String IDENTIFIER = "BANDWIDTH_SELECTION_PANEL";

    /**
     * Null until set; each setter simply overwrites the previous link.
     */
    private Object nextPanel = null;
    private Object prevPanel = null;

    public BandwidthSelectionDescriptor(WizardPanel panel)
    {
        super(IDENTIFIER, panel);
    }

    public Object getNextPanelDescriptor()
    {
        return nextPanel;
    }

    public void setNextPanelDescriptor(Object nextPanel)
    {
        this.nextPanel = nextPanel;
    }

    public Object getBackPanelDescriptor()
    {
        return prevPanel;
    }

    public void setBackPanelDescriptor(Object prevPanel)
    {
        this.prevPanel = prevPanel;
    }
}
