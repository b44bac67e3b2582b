/*
 * Wizard step that shows, as HTML in an editor pane, the cross-connect model's configuration
 * string followed by a translated closing text. The text is rebuilt each time the panel is
 * displayed and whenever reset swaps in a new model.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

final class SummaryPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;
    private CrossConnectModel model;
    private JEditorPane summaryEditorPane = new JEditorPane();

    SummaryPanel(CrossConnectModel model) {
        super("summary");
        this.model = model;

        JPanel contentPanel = getContentPanel();

        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(createMultiLineTextLabel(13,
                "", this.summaryEditorPane), BorderLayout.CENTER);

    }

    /**
     * Replaces the model and redraws at once, so the summary reflects the new model without
     * waiting for the next display.
     */
    protected void reset(CrossConnectModel newModel) {
        this.model = newModel;
        aboutToDisplayPanel();
    }

    void aboutToDisplayPanel() {
        try {
            setChanged(true);
            summaryEditorPane.setText("<html>" + model.getConfigurationString(false)
                    + "<br>" +
                    ResourceFactory.translate("wizardSummaryPanelMainText") + "</html>");
        } catch (IOException e) {
            // If the configuration string cannot be produced, the stack trace is printed and only
            // the closing text is shown, so the pane does not keep an earlier summary.
            e.printStackTrace();
            summaryEditorPane.setText("<html>" +
                    ResourceFactory.translate("wizardSummaryPanelMainText") + "</html>");
        }
    }
}
