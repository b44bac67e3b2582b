package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * Singleton holding the shared fonts and colours. Every static getter delegates to INSTANCE, so
 * createFactory must run first or they throw NullPointerException. Creating the instance also
 * writes font and colour defaults into UIManager, which apply only to components created
 * afterwards.
 */
public final class UIFactory {

    private final Font font, boldFont, smallFont;

    private Color foreground = null, background = null, greyedOut = null;

    private static final int HEX_FORMAT = 16;

    /**
     * The default size of the font.
     */
    private static final int DEFAULT_FONT_SIZE = 12;

    public static Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
    public static Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    public static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

    private static UIFactory INSTANCE = null;

    /**
     * Each call builds a new instance and writes the UIManager defaults again.
     */
    public static void createFactory() {
        INSTANCE = new UIFactory();
    }

    /**
     * Retrieves a Color with name from the properties file
     *
     * @param name a String value
     * @return a Color value
     */
    public static Color getColor(final String name) {
        final String color = ResourceFactory.translate(name);

        Color c = null;

        if (color != null) {
            // The resource value is a hex RGB string without prefix, so "FF8000" gives 0xFF8000
            // (red 255, green 128, blue 0). Text that is not hex throws NumberFormatException,
            // which is not caught here. A missing translation returns a null colour.
            final int cInt = Integer.parseInt(color, HEX_FORMAT);
            c = new Color(cInt);
        }

        return c;
    }

    public static Font getFont() {
        return INSTANCE.getDisplayFont();
    }

    public static Font getBoldFont() {
        return INSTANCE.getBoldDisplayFont();
    }

    public static Font getSmallFont() {
        return INSTANCE.getSmallDisplayFont();
    }

    public static Color getForeground() {
        return INSTANCE.getForegroundColour();
    }

    public static Color getBackground() {
        return INSTANCE.getBackgroundColour();
    }

    public static Color getGreyedOut() {
        return INSTANCE.getGreyedOutColour();
    }

    /**
     * This creates a JLabel with the text property set.
     *
     * @param key The resource for the text property.
     * @return A constructed instance of JLabel.
     */
    public static JLabel makeLabel(final String key) {
        final JLabel tmpLabel;

        if (key != null) {
            tmpLabel = new JLabel(ResourceFactory.translate(key));
        } else {
            tmpLabel = new JLabel();
        }

        return tmpLabel;
    }

    /**
     * Unlike makeLabel, this label uses the plain font instead of the bold default set for
     * Label.font.
     */
    public static JLabel makePlainLabel(final String key) {
        final JLabel tmpLabel;

        if (key != null) {
            tmpLabel = new JLabel(ResourceFactory.translate(key));
        } else {
            tmpLabel = new JLabel();
        }

        tmpLabel.setFont(getFont());

        return tmpLabel;
    }

    /**
     * Sets the Icon for an abstract button if one is available. By convention,
     * the iconURL for the absract button should have the suffix
     * "MenuIcon" following the key value stated.
     *
     * @param button The button to set the icon for.
     * @param key    The key used by the <code>ResourceFactory</code> to look up icons.
     */
    public static void setMenuIconIfAvailable(final AbstractButton button, final String key) {
        final String iconURL = ResourceFactory.getStringOrNullIfMissing(key + "MenuIcon");

        if (iconURL != null) {
            button.setIcon(IconFactory.getImageIcon(iconURL));
        }
    }

    /**
     * Sets the mnemonic for an abstract button if one is availabe. By
     * convention, the mnemonic for the absract button should have the suffix
     * "Mnemonic" following the key value stated.
     *
     * @param button The button to set the mnemonic for.
     * @param key    The key used by the <code>ResourceFactory</code> to look up mnemonics.
     */
    public static void setMnemonicIfAvailable(final AbstractButton button, final String key) {
        // The mnemonic key is the given key plus "Mnemonic". A non-empty value uses its first
        // character, an empty value sets 0 (no mnemonic), and a missing key uses the first
        // character of the translated text.
        final String founded = ResourceFactory.getStringOrNullIfMissing(key + "Mnemonic");

        if (founded != null) {
            if (founded.length() > 0) {
                button.setMnemonic(founded.charAt(0));
            } else {
                button.setMnemonic(0);
            }
        } else {
            // An empty translated text throws StringIndexOutOfBoundsException here.
            button.setMnemonic(ResourceFactory.translate(key).charAt(0));
        }
    }

    /**
     * This creates a JMenu with the text property and mnemonic set.
     *
     * @param key The resource for the text property.
     * @return A constructed instance of JMenu.
     */
    public static JMenu makeMenu(final String key) {
        final JMenu menu;

        menu = new JMenu(ResourceFactory.translate(key));
        setMnemonicIfAvailable(menu, key);

        return menu;
    }

    /**
     * This creates a JMenuItem with the text, mnemonic and Icon properties set. By
     * convention, the key for the iconURL attribute should have
     * the string "MenuIcon" appended to it.
     *
     * @param key The resource for the text property.
     * @return A constructed instance of JMenuItem.
     */
    public static JMenuItem makeMenuItem(final String key) {
        final JMenuItem menuItem;

        menuItem = new JMenuItem(ResourceFactory.translate(key));
        setMnemonicIfAvailable(menuItem, key);
        setMenuIconIfAvailable(menuItem, key);

        return menuItem;
    }

    /**
     * This creates a JButton with the text property set.
     *
     * @param key The resource for the text property.
     * @return A constructed instance of JButton.
     */
    public static JButton makeButton(final String key) {
        final JButton tmpButton;

        tmpButton = new JButton(ResourceFactory.translate(key));

        // The action command is the untranslated key, so listeners can match on it whatever the
        // display language.
        tmpButton.setActionCommand(key);

        return tmpButton;
    }

    /**
     * Constructor
     */
    private UIFactory() {
        // Plain and bold fonts are 12 point and the small font is 10 point, all SansSerif.
        font = new Font("SansSerif", Font.PLAIN, DEFAULT_FONT_SIZE);
        boldFont = new Font("SansSerif", Font.BOLD, DEFAULT_FONT_SIZE);
        smallFont = new Font("SansSerif", Font.PLAIN, 10);

        // Labels default to bold, while the other listed components get the plain font.
        UIManager.put("Label.font", boldFont);
        UIManager.put("Button.font", font);
        UIManager.put("Menu.font", font);
        UIManager.put("MenuItem.font", font);
        UIManager.put("MenuBar.font", font);
        UIManager.put("ComboBox.font", font);
        UIManager.put("CheckBox.font", font);
        UIManager.put("ProgressBar.font", font);

        // Background must be configured before greyed-out, because configureGreyedOut stores the
        // background field in UIManager. A NumberFormatException in one step skips the rest; for
        // example, a bad background value leaves foreground and greyedOut null.
        try {
            this.configureBackground();
            this.configureForeground();
            this.configureGreyedOut();
        } catch (final NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Configures the look and feel for foregrounds.
     */
    private void configureForeground() {
        final String color = ResourceFactory.translate("com.draravik.aprisaxe.foreground");

        if (color != null) {
            final int cInt = Integer.parseInt(color, HEX_FORMAT);
            foreground = new Color(cInt);

            UIManager.put("Menu.foreground", foreground);
            UIManager.put("MenuBar.foreground", foreground);
            UIManager.put("MenuBar.disabledForeground", foreground);
            UIManager.put("Menu.selectionForeground", foreground);
            UIManager.put("MenuItem.foreground", foreground);
            UIManager.put("MenuItem.selectionForeground", foreground);
            // Menu opacity is set only when a foreground colour is configured.
            UIManager.put("Menu.opaque", Boolean.TRUE);
            UIManager.put("Button.foreground", foreground);
            UIManager.put("Panel.foreground", foreground);
            UIManager.put("Label.foreground", foreground);
            UIManager.put("OptionPane.foreground", foreground);
            UIManager.put("CheckBox.foreground", foreground);
            UIManager.put("ComboBox.foreground", foreground);
        }
    }

    /**
     * Configures the look and feel for backgrounds.
     */
    private void configureBackground() {
        final String color = ResourceFactory.translate("com.draravik.aprisaxe.background");

        if (color != null) {
            final int cInt = Integer.parseInt(color, HEX_FORMAT);
            background = new Color(cInt);

            UIManager.put("MenuBar.background", background);
            UIManager.put("Menu.background", background);
            UIManager.put("MenuItem.background", background);
            UIManager.put("Panel.background", background);
            UIManager.put("Label.background", background);
            UIManager.put("Button.background", background);
            UIManager.put("OptionPane.background", background);
            UIManager.put("CheckBox.background", background);
            // The combo box and tooltip use their own resource keys, and getColor returns null
            // when either key is not translated.
            UIManager.put("ComboBox.background", UIFactory.getColor("com.draravik.aprisaxe.inputElementBackground"));
            UIManager.put("ToolTip.background", UIFactory.getColor("com.draravik.aprisaxe.tooltipBackground"));
        }
    }

    /**
     * Sets the colour that getGreyedOut returns.
     */
    private void configureGreyedOut() {
        final String color = ResourceFactory.translate("com.draravik.aprisaxe.greyedOut");

        if (color != null) {
            final int cInt = Integer.parseInt(color, HEX_FORMAT);
            greyedOut = new Color(cInt);

            UIManager.put("FramedE1Cell.greyedOut", background);
        }
    }

    /**
     * Return the display font.
     *
     * @return The display font.
     */
    private Font getDisplayFont() {
        return font;
    }

    private Font getSmallDisplayFont() {
        return smallFont;
    }

    /**
     * Return the display bold font.
     *
     * @return The display bold font.
     */
    private Font getBoldDisplayFont() {
        return boldFont;
    }

    /**
     * Return the background Colour.
     *
     * @return The background Colour.
     */
    private Color getBackgroundColour() {
        return background;
    }

    /**
     * Return the foreground Colour.
     *
     * @return The foreground Colour.
     */
    private Color getForegroundColour() {
        return foreground;
    }

    private Color getGreyedOutColour() {
        return greyedOut;
    }
}
