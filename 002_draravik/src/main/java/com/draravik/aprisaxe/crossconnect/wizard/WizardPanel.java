/*
 * Gives every wizard page a common frame. Constructors that take a resource key translate it into
 * a title and build a header (title, optional icon, separator) above an inner content panel for
 * subclasses to fill. Helpers create scrollable HTML text blocks sized by line count, plus the
 * port and card clone buttons. A locked flag lets code mark its own edits so input listeners
 * ignore them, and a changed flag tells the descriptor whether to rerun display preparation.
 */
package com.draravik.aprisaxe.crossconnect.wizard;

import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

abstract class WizardPanel extends JPanel {
	private static final int PANEL_WIDTH = 500;
	private static final int LINE_HEIGHT = 30;

	/**
	 * Created by field initialisers before any constructor body runs, so every panel holds both
	 * buttons; subclasses may override the factory methods.
	 */
	protected final JButton copyPortButton = createClonePortButton();
	protected final JButton copyCardButton = createCloneCardButton();
	
	/**
	 * Set while code itself changes settings; listeners that check isLocked skip their work during
	 * that time.
	 */
	private boolean locked = false;
	/**
	 * Starts true so the descriptor runs aboutToDisplayPanel on first display and then clears it;
	 * setChanged(true) asks for that preparation again on the next display.
	 */
	private boolean isChanged = true;
	
	private JPanel contentPanel = null;

	
	/**
	 * Builds no header or content panel, so getContentPanel stays null and
	 * createMultiLineTextLabel cannot be used on such a panel.
	 */
	WizardPanel() {
	}
	WizardPanel(String resourceKey) {
		initComponents(ResourceFactory.translate(resourceKey));
	}
	WizardPanel(SlotNumber slotNumber, String resourceKey) {
		initComponents(slotNumber.toString() + " - " + ResourceFactory.translate(resourceKey));
	}
	
	protected void lock() {
		locked = true;
	}
	protected void unlock() {
		locked = false;
	}
	protected boolean isLocked() {
		return locked;
	}
	
	void aboutToDisplayPanel() {
	}
	
	void aboutToHidePanel() {
	}

	final JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * <p> APRISA XE Panel icon. </p>
	 *
	 * @return ImageIcon
	 */
	ImageIcon getImageIcon() {
		return null; 
	}

	/**
	 * A null pane is replaced by a new one. The content panel must exist, because its background
	 * is copied so the text reads like a plain label.
	 */
	protected JScrollPane createMultiLineTextLabel(int numberOfLines, String text, JEditorPane editorPane) {
		//		create
		if (editorPane == null)
			editorPane = new JEditorPane();

		//		configure
		editorPane.setEditable(false);
		editorPane.setContentType("text/html");
		editorPane.setText(text);
		editorPane.setBackground( getContentPanel().getBackground() );

		//		contain
		JScrollPane editorScrollPane = new JScrollPane(editorPane);
		// Uses 30 pixels per line at a fixed width of 500, so 3 lines give a 500 by 90 viewport
		// and longer text scrolls vertically.
		editorScrollPane.setPreferredSize(new Dimension(PANEL_WIDTH, numberOfLines * LINE_HEIGHT));
		editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		return editorScrollPane;
	}

	/**
	 * The text is wrapped in html tags because the pane is set to render HTML.
	 */
	protected JScrollPane createMultiLineTranslatedTextLabel(int numberOfLines, String text_key) {
		return createMultiLineTextLabel(numberOfLines, "<html>" + ResourceFactory.translate(text_key) + "</html>", null);
	}

	protected JScrollPane createMultiLineTranslatedTextLabel(int numberOfLines, Object[] arguments, String text_key) {
		return createMultiLineTextLabel(numberOfLines, "<html>" + ResourceFactory.translate(text_key, arguments) + "</html>", null);
	}

	/**
	 * <p> Create and arrange the Wizard panel base layout.
	 * This holds a title, icon and a content panel. 
	 * </p>
	 */
	private void initComponents(final String title) {
		contentPanel = new JPanel();

		//		images
		final ImageIcon imageIcon = getImageIcon();

		JPanel headerPanel = new JPanel();
		JLabel label = new JLabel();
		JLabel imageLabel = new JLabel();
		javax.swing.JSeparator headerSeparator = new javax.swing.JSeparator();

		setLayout(new BorderLayout());
		
		//		headers
		headerPanel.setLayout(new BorderLayout());
		headerPanel.setBackground(Color.gray);

		label.setBackground(Color.white);
		label.setFont(new java.awt.Font("Sans Serif", Font.BOLD, 14));
		label.setText(title);
		label.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		label.setOpaque(true);
		headerPanel.add(label, BorderLayout.CENTER);

		imageLabel.setBackground(Color.gray);
		// The base getImageIcon returns null, which leaves this label blank; an override runs
		// inside this superclass constructor, before the subclass's own fields are set.
		if (imageIcon != null)
			imageLabel.setIcon( imageIcon );
		headerPanel.add(imageLabel, BorderLayout.EAST);

		headerPanel.add(headerSeparator, BorderLayout.SOUTH);

		add(headerPanel, BorderLayout.NORTH);

		JPanel panel1 = new JPanel();
		panel1.add(contentPanel, BorderLayout.NORTH);

		add(panel1, BorderLayout.WEST);
	}
	protected boolean isChanged() {
		return isChanged;
	}
	protected void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	protected JButton createClonePortButton() {
		JButton button = new JButton();
		button.setBorder( BorderFactory.createEtchedBorder() );
		button.setIcon( IconFactory.getImageIcon(ResourceFactory.translate("wizardDuplicatePortIcon")) );
		button.setRolloverIcon( IconFactory.getImageIcon(ResourceFactory.translate("wizardDuplicatePortMouseoverIcon")) );
		button.setToolTipText( ResourceFactory.translate("wizardDuplicatePortTooltip") );
		return button;
	}
	protected JButton createCloneCardButton() {
		JButton button = new JButton();
		button.setBorder( BorderFactory.createEtchedBorder() );
		button.setIcon( IconFactory.getImageIcon(ResourceFactory.translate("wizardDuplicateCardIcon")) );
		button.setRolloverIcon( IconFactory.getImageIcon(ResourceFactory.translate("wizardDuplicateCardMouseoverIcon")) );
		button.setToolTipText( ResourceFactory.translate("wizardDuplicateCardTooltip") );
		return button;
	}
}
