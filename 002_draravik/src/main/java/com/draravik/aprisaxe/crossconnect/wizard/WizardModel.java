package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * The model is a place for the wizard panel to keep its state. The idea of the model is that it does not know anything
 * about the views but will notify PropertyChangeListeners when a property changes. The model also contains the wizard
 * panel descriptors.
 * <p>
 * The wizard model sports the following properties:
 * <ul>
 * <li>currentPanelDescriptor</li>
 * <li>nextButtonText</li>
 * <li>backButtonText</li>
 * <li>cancelButtonText</li>
 * <li>nextButtonIcon</li>
 * <li>backButtonIcon</li>
 * <li>cancelButtonIcon</li>
 * <li>nextButtonEnabled</li>
 * <li>backButtonEnabled</li>
 * <li>cancelButtonEnabled</li>
 * </ul>
 * 
 */
interface WizardModel {
    /**
     * This property represents the current panel descriptor. The current panel descriptor is the descriptor of the panel
     * that is currently being displayed. When this property changes, the wizard GUI may need to change the states of its
     * navigation buttons.
     * <p>
     * Registered PropertyChangeListeners are notified that the property has changed through the firePropertyChange()
     * method. Listeners are passed a PropertyChangeEvent object that contains the old value, the new value, and the
     * property name.
     */
    String CURRENT_PANEL_DESCRIPTOR_PROPERTY = "currentPanelDescriptorProperty";

    /**
     * This property represents the back button text. The wizard updates the presentation of the back button when this
     * property changes.
     */
    String BACK_BUTTON_TEXT_PROPERTY = "backButtonTextProperty";

    /**
     * This property represents the back button icon. The wizard updates the presentation of the back button when this
     * property changes.
     */
    String BACK_BUTTON_ICON_PROPERTY = "backButtonIconProperty";

    /**
     * This property represents the back button enabled/disabled state. The wizard updates the presentation of the back
     * button when this property changes.
     */
    String BACK_BUTTON_ENABLED_PROPERTY = "backButtonEnabledProperty";

    /**
     * This property represents the next button text. The wizard updates the presentation of the next button when this
     * property changes.
     */
    String NEXT_BUTTON_TEXT_PROPERTY = "nextButtonTextProperty";

    /**
     * This property represents the next button icon. The wizard updates the presentation of the next button when this
     * property changes.
     */
    String NEXT_BUTTON_ICON_PROPERTY = "nextButtonIconProperty";

    /**
     * This property represents the next button enabled/disabled state. The wizard updates the presentation of the next
     * button when this property changes.
     */
    String NEXT_BUTTON_ENABLED_PROPERTY = "nextButtonEnabledProperty";

    /**
     * This property represents the cancel button text. The wizard updates the presentation of the cancel button when
     * this property changes.
     */
    String CANCEL_BUTTON_TEXT_PROPERTY = "cancelButtonTextProperty";

    /**
     * This property represents the cancel button icon. The wizard updates the presentation of the cancel button when
     * this property changes.
     */
    String CANCEL_BUTTON_ICON_PROPERTY = "cancelButtonIconProperty";

    /**
     * This property represents the cancel button enabled/disabled state. The wizard updates the presentation of the
     * cancel button when this property changes.
     */
    String CANCEL_BUTTON_ENABLED_PROPERTY = "cancelButtonEnabledProperty";

    /**
     * WizardModelImpl returns null for an id that was never registered.
     */
    WizardPanelDescriptor getDescriptorById(Object panelDescriptorIdentifier);

    /**
     * Null until setCurrentPanel first succeeds.
     */
    WizardPanelDescriptor getCurrentPanelDescriptor();

    /**
     * In WizardModelImpl, registering an id again replaces the earlier descriptor.
     */
    void registerPanel(Object panelDescriptorIdentifier,
            WizardPanelDescriptor panelDescriptor);

    /**
     * Returns an array of WizardSlotPanels that are of the specified cardType.
     * 
     * @param cardType
     * @return WizardSlotPanel[]
     */
    WizardSlotPanel[] getAllMatchingPanels(CardType cardType);

    /**
     * @return returns true on success, otherwise false
     */
    boolean setCurrentPanel(Object panelDescriptorIdentifier);

    /**
     * Texts are plain Objects; WizardImpl shows them via toString(). In WizardModelImpl the text
     * and icon setters call equals on the new value, so it must not be null.
     */
    Object getBackButtonText();

    void setBackButtonText(Object newValue);

    Object getNextButtonText();

    void setNextButtonText(Object newValue);

    Object getCancelButtonText();

    void setCancelButtonText(Object newValue);

    Icon getBackButtonIcon();

    void setBackButtonIcon(Icon newValue);

    Icon getNextButtonIcon();

    void setNextButtonIcon(Icon newValue);

    Icon getCancelButtonIcon();

    void setCancelButtonIcon(Icon newValue);

    Boolean getBackButtonEnabled();

    void setBackButtonEnabled(Boolean newValue);

    Boolean getNextButtonEnabled();

    void setNextButtonEnabled(Boolean newValue);

    Boolean getCancelButtonEnabled();

    void setCancelButtonEnabled(Boolean newValue);

    /**
     * A listener receives every property of this model, not just one, and must switch on the
     * property name.
     */
    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);

}
