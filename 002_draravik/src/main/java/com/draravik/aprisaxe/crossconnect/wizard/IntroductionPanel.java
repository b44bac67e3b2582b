/*
 * Wizard step whose content is a single multi-line label of translated introduction text, placed
 * in the centre of a BorderLayout so it fills the panel.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import java.awt.BorderLayout;

import javax.swing.JPanel;

final class IntroductionPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    IntroductionPanel() {
       super("introduction");

       JPanel contentPanel = getContentPanel();

       contentPanel.setLayout(new BorderLayout());
       contentPanel.add(createMultiLineTranslatedTextLabel(10,"wizardIntroductionPanelTopText"),
               BorderLayout.CENTER);

    }
}
