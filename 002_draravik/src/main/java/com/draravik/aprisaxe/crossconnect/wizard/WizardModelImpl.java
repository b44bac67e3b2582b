/*
 * Stores the wizard's state: registered descriptors by id, the current descriptor, and the text,
 * icon and enabled value of each button. Button values are kept in maps keyed by the same
 * property-name constants that are used as event names, so one string is both the storage key and
 * the event name. Each setter compares the new value with the stored one and, only when they
 * differ, stores it and fires a PropertyChangeEvent through PropertyChangeSupport, which
 * WizardImpl turns into button updates.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.CardType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;

public class WizardModelImpl implements WizardModel {

  /**
   * Null until the first successful setCurrentPanel.
   */
  private WizardPanelDescriptor currentPanel = null;

  /**
   * Registering an existing id replaces its descriptor.
   */
  private Map panelHashmap = new HashMap();

  /**
   * A property that was never set has no entry, so its getter returns null, which WizardImpl uses
   * to decide whether to apply a default text.
   */
  private Map buttonTextHashmap = new HashMap();

  private Map buttonIconHashmap = new HashMap();

  private Map buttonEnabledHashmap = new HashMap();

  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
          this);

  public WizardPanelDescriptor getCurrentPanelDescriptor() {
    return currentPanel;
  }

  public void registerPanel(Object descriptor,
          WizardPanelDescriptor panelDescriptor) {
    // Put panel descriptors into a map of Identifier,Descriptor
    panelHashmap.put(descriptor, panelDescriptor);
  }

  public WizardPanelDescriptor getDescriptorById(Object id) {
    return (WizardPanelDescriptor) panelHashmap.get(id);
  }

  /**
   * An unknown id returns false and changes nothing, with no event fired. On the first switch the
   * event's old value is null. Switching to the already current panel fires nothing, because
   * PropertyChangeSupport drops events whose old and new values are equal and non-null.
   */
  public boolean setCurrentPanel(Object panelDescriptorIdentifier) {
    WizardPanelDescriptor newPanel = (WizardPanelDescriptor) panelHashmap
            .get(panelDescriptorIdentifier);

    if (newPanel == null) {
      return false;
    }

    WizardPanelDescriptor oldPanel = currentPanel;
    currentPanel = newPanel;
    firePropertyChange(CURRENT_PANEL_DESCRIPTOR_PROPERTY, oldPanel,
            currentPanel);

    return true;
  }

  public Object getBackButtonText() {
    return buttonTextHashmap.get(BACK_BUTTON_TEXT_PROPERTY);
  }

  /**
   * newValue must not be null, since equals is called on it. Setting the same text twice, e.g.
   * "Next" then "Next", stores and fires only once.
   */
  public void setBackButtonText(Object newValue) {
    Object oldValue = getBackButtonText();

    if (!newValue.equals(oldValue)) {
      buttonTextHashmap.put(BACK_BUTTON_TEXT_PROPERTY, newValue);
      firePropertyChange(BACK_BUTTON_TEXT_PROPERTY, oldValue, newValue);
    }
  }

  public Object getNextButtonText() {
    return buttonTextHashmap.get(NEXT_BUTTON_TEXT_PROPERTY);
  }

  public void setNextButtonText(Object newValue) {
    Object oldValue = getNextButtonText();

    if (!newValue.equals(oldValue)) {
      buttonTextHashmap.put(NEXT_BUTTON_TEXT_PROPERTY, newValue);
      firePropertyChange(NEXT_BUTTON_TEXT_PROPERTY, oldValue, newValue);
    }
  }

  public Object getCancelButtonText() {
    return buttonTextHashmap.get(CANCEL_BUTTON_TEXT_PROPERTY);
  }

  public void setCancelButtonText(Object newValue) {
    Object oldValue = getCancelButtonText();

    if (!newValue.equals(oldValue)) {
      buttonTextHashmap.put(CANCEL_BUTTON_TEXT_PROPERTY, newValue);
      firePropertyChange(CANCEL_BUTTON_TEXT_PROPERTY, oldValue, newValue);
    }
  }

  public Icon getBackButtonIcon() {
    return (Icon) buttonIconHashmap.get(BACK_BUTTON_ICON_PROPERTY);
  }

  /**
   * Same rule as the text setters: a non-null icon is required, and an equal icon is neither
   * stored nor announced.
   */
  public void setBackButtonIcon(Icon newValue) {
    Icon oldValue = getBackButtonIcon();

    if (!newValue.equals(oldValue)) {
      buttonIconHashmap.put(BACK_BUTTON_ICON_PROPERTY, newValue);
      firePropertyChange(BACK_BUTTON_ICON_PROPERTY, oldValue, newValue);
    }
  }

  public Icon getNextButtonIcon() {
    return (Icon) buttonIconHashmap.get(NEXT_BUTTON_ICON_PROPERTY);
  }

  public void setNextButtonIcon(Icon newValue) {
    Icon oldValue = getNextButtonIcon();

    if (!newValue.equals(oldValue)) {
      buttonIconHashmap.put(NEXT_BUTTON_ICON_PROPERTY, newValue);
      firePropertyChange(NEXT_BUTTON_ICON_PROPERTY, oldValue, newValue);
    }
  }

  public Icon getCancelButtonIcon() {
    return (Icon) buttonIconHashmap.get(CANCEL_BUTTON_ICON_PROPERTY);
  }

  public void setCancelButtonIcon(Icon newValue) {
    Icon oldValue = getCancelButtonIcon();

    if (!newValue.equals(oldValue)) {
      buttonIconHashmap.put(CANCEL_BUTTON_ICON_PROPERTY, newValue);
      firePropertyChange(CANCEL_BUTTON_ICON_PROPERTY, oldValue, newValue);
    }
  }

  public Boolean getBackButtonEnabled() {
    return (Boolean) buttonEnabledHashmap.get(BACK_BUTTON_ENABLED_PROPERTY);
  }

  /**
   * Compares Boolean references. Even when the references differ, PropertyChangeSupport still
   * drops an event whose old and new values are equal, so a repeated TRUE never reaches the
   * listener.
   */
  public void setBackButtonEnabled(Boolean newValue) {
    Boolean oldValue = getBackButtonEnabled();

    if (newValue != oldValue) {
      buttonEnabledHashmap.put(BACK_BUTTON_ENABLED_PROPERTY, newValue);
      firePropertyChange(BACK_BUTTON_ENABLED_PROPERTY, oldValue, newValue);
    }
  }

  public Boolean getNextButtonEnabled() {
    return (Boolean) buttonEnabledHashmap.get(NEXT_BUTTON_ENABLED_PROPERTY);
  }

  public void setNextButtonEnabled(Boolean newValue) {
    Boolean oldValue = getNextButtonEnabled();

    if (newValue != oldValue) {
      buttonEnabledHashmap.put(NEXT_BUTTON_ENABLED_PROPERTY, newValue);
      firePropertyChange(NEXT_BUTTON_ENABLED_PROPERTY, oldValue, newValue);
    }
  }

  public Boolean getCancelButtonEnabled() {
    return (Boolean) buttonEnabledHashmap.get(CANCEL_BUTTON_ENABLED_PROPERTY);
  }

  public void setCancelButtonEnabled(Boolean newValue) {
    Boolean oldValue = getCancelButtonEnabled();

    if (newValue != oldValue) {
      buttonEnabledHashmap.put(CANCEL_BUTTON_ENABLED_PROPERTY, newValue);
      firePropertyChange(CANCEL_BUTTON_ENABLED_PROPERTY, oldValue, newValue);
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    propertyChangeSupport.removePropertyChangeListener(l);
  }

  /**
   * Every setter here routes through this method, and subclasses can raise the same events through
   * it.
   */
  protected void firePropertyChange(String propertyName, Object oldValue,
          Object newValue) {
    propertyChangeSupport
            .firePropertyChange(propertyName, oldValue, newValue);
  }

  /**
   * Scans every registered descriptor and keeps the SlotDescriptors whose card type equals
   * cardType. Each one's panel component must be a WizardSlotPanel for the cast below to succeed.
   * Order follows HashMap iteration, not registration order, and the result is an empty array when
   * nothing matches.
   */
  public WizardSlotPanel[] getAllMatchingPanels(CardType cardType) {
    ArrayList matchingPanels = new ArrayList();
    Object[] keys = panelHashmap.keySet().toArray();

    for (int ii = 0; ii < keys.length; ii++) {
      WizardPanelDescriptor wpd = (WizardPanelDescriptor) panelHashmap
              .get(keys[ii]);

      if (wpd instanceof SlotDescriptor) {
        SlotDescriptor sd = (SlotDescriptor) wpd;

        // getCardType() must not return null here, since equals is called on it.
        if (sd.getCardType().equals(cardType)) {
          matchingPanels.add(sd.getPanelComponent());
        }
      }
    }

    // The list is copied into a typed array of exactly the matched size.
    WizardSlotPanel[] slotPanels = new WizardSlotPanel[matchingPanels.size()];
    int i = 0;
    Iterator li = matchingPanels.iterator();

    while (li.hasNext()) {
      slotPanels[i++] = (WizardSlotPanel) li.next();
    }

    return slotPanels;
  }
}
