package com.draravik.aprisaxe.crossconnect.wizard;

/**
 * First wizard page. The following page is whatever setNextPanelDescriptor last stored.
 */
final class IntroductionDescriptor extends WizardPanelDescriptor {
    /** Identifier for this panel descriptor. */
    public static final String IDENTIFIER = "INTRODUCTION_PANEL";
    /** Stores the identifier of the next panel descriptor. */
    private Object nextPanel = null;

    public IntroductionDescriptor() {
        super(IDENTIFIER, new IntroductionPanel());
    }

    /**
     * {@inheritDoc}
     */
    public Object getNextPanelDescriptor() {
        return nextPanel;
    }

    /**
     * Sets the next panel's descriptor.
     * @param next - the identifier of the next panel
     */
    public void setNextPanelDescriptor(Object next) {
        nextPanel = next;
    }

    /**
     * {@inheritDoc}
     */
    public Object getBackPanelDescriptor() {
        // Null: there is no page before the introduction.
        return null;
    }
}
