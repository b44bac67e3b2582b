/*
 * Turns SAX events from an XML menu file into a list of Swing menu components for one menu. A
 * menuitem element stores its name, icon, exclusion list, user level, type and accelerator in
 * fields. The action, procedure or submenu element that follows reads that stored state, filters
 * it through shouldDisplay, and appends a JMenuItem or JMenu to items. A separator element appends
 * a JSeparator directly. Callers construct a handler, let a SAX parser drive startElement, then
 * read the collected components with getItems.
 */
package com.draravik.wbm;

import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 *	Handler for processing an XML menu file.
 */
final class MenuHandler extends DefaultHandler {
	/**
	 * Components in document order; getItems returns this same list, not a copy.
	 */
	private List items = null;
	private WBMContext context = null;
	private WBMActionContext actionContext = null;
	/**
	 * The item fields from here to itemType hold the attributes of the most recent menuitem and
	 * are read by the next action, procedure or submenu element; before any menuitem they keep
	 * their initial values.
	 */
	private String itemName = null;
	private String itemExclusion = null;
	private String iconName = null;
	private MenuItemType itemType = null;
	/**
	 * Type of the menu being built; shouldDisplay compares each item's type against it.
	 */
	private final MenuItemType defaultType;
	/**
	 * Zero means no accelerator. Each menuitem resets it, and only a one-character attribute value
	 * sets it.
	 */
	private char accelerator = 0;
	private UserLevel itemUserLevel = UserLevel.VIEW;
	/**
	 * Level of the current user; an item is shown only when this is at least itemUserLevel.
	 */
	private UserLevel userLevel = UserLevel.VIEW;
	private final boolean isProtectedRadio;
	private final boolean isProtectedSwitch;
	private final boolean isRadioNoMux;
	
	static Class menuHandlerClass;
	/**
	 * The logger is named after this class, which loadClass resolves on first use and caches in
	 * menuHandlerClass.
	 */
	private static final Logger LOGGER  = Logger.getLogger( (menuHandlerClass == null ? ( menuHandlerClass = loadClass("com.draravik.wbm.MenuHandler")) : menuHandlerClass).getName() );
	private static final String MENUITEM	= "menuitem";
	private static final String PROCEDURE	= "procedure";
	private static final String SEPARATOR	= "separator";
	private static final String ACTION		= "action";
	private static final String SUBMENU		= "submenu";
	private static final String TYPE		= "type";
	private static final String NAME		= "name";
	private static final String FILE		= "file";
	private static final String TARGET		= "target";
	private static final String HREF		= "href";
	private static final String CLASS		= "classname";
	private static final String ICON		= "icon";
	private static final String ACCELERATOR	= "accelerator";
	private static final String USER_LEVEL	= "userlevel";
	private static final String EXCLUDED	= "excluded";
	private static final String MUX_ONLY	= "axeMux";
	private static final String RADIO		= "axeRadio";
	private static final String PROT_RADIO	= "axeProtRadio";
	private static final String PROT_SWITCH = "axeProtSwitch";
	private static final String RADIO_NO_MUX = "axeRadioNoMux";
	
	/**
	 *	Create a new MenuHandler.
	 *	@param isProtectedRadio whether the radio is protected
	 *	@param isProtectedSwitch whether the switch is protected
	 *	@param isRadioNoMux whether the radio has no mux
	 *	@param theContext the context
	 *	@param theActionContext the action context
	 *	@param theUserLevel the current user level
	 *	@param theMenuItemType the default menu item type
	 */
	MenuHandler( final boolean isProtectedRadio, final boolean isProtectedSwitch, final boolean isRadioNoMux, final WBMContext theContext, final WBMActionContext theActionContext, final UserLevel theUserLevel, final MenuItemType theMenuItemType ) {
		// Set up the exclusions flags
		this.isProtectedRadio = isProtectedRadio;
		this.isProtectedSwitch = isProtectedSwitch;
		this.isRadioNoMux = isRadioNoMux;
	    this.defaultType = theMenuItemType;
		
		context = theContext;
		actionContext = theActionContext;
		items = new ArrayList(10);
		userLevel = theUserLevel;
		// Starts out as the menu's own type until a menuitem replaces it.
		itemType = theMenuItemType;
	}
	
	/**
	 *	Return the list of JMenuItems parsed from the file.
	 *	@return the list of JMenuItems parsed from the file.
	 */
	List getItems( ) {
		return items;
	}
	
	/*
	 *	Parse the next element.
	 */
	public void startElement( String uri, String name, String qName, Attributes atts ) {
		LOGGER.fine(new StringBuffer().append("Element : ").append(qName).toString());
		// Element names are matched against qName exactly, and unknown elements are ignored.
		if ( MENUITEM.equals( qName ) ) {
			// Parse the attributes
			itemName = atts.getValue( NAME );
			iconName = atts.getValue( ICON );
			itemExclusion = atts.getValue( EXCLUDED );
			// A missing or unrecognised userlevel maps to VIEW, so such items are visible to every
			// user level.
			itemUserLevel = UserLevel.getUserLevel( atts.getValue( USER_LEVEL ) );
			itemType = getItemType( atts );
			String value = atts.getValue( ACCELERATOR );
			// Reset so an accelerator from a previous menuitem does not carry over; values longer
			// or shorter than one character leave no accelerator.
			accelerator = 0;
			if ( value != null && value.length() == 1 ) accelerator = value.charAt( 0 );
			
			// Translated after the attributes are read, so every later element sees the display
			// text rather than the resource key.
			itemName = ResourceFactory.translate( itemName );
		} else if ( SEPARATOR.equals( qName ) ) {
			// Just add a separator
			items.add( new JSeparator( ) );
		} else if ( PROCEDURE.equals( qName ) ) {
			createProcedure( atts );
		} else if ( SUBMENU.equals( qName ) ) {
			// Recursively enter the submenu
			createSubmenu( atts );
		} else if ( ACTION.equals( qName ) ) {
			createAction( atts );
		}
	}
	
	private MenuItemType getItemType( final Attributes atts ) {
		// With no type attribute the item inherits the menu's type, which always passes the type
		// test in shouldDisplay.
		MenuItemType type = defaultType;
		
		// If there's an explicit type attribute, use that
		String typeName = atts.getValue( TYPE );
		if ( typeName != null ) type = MenuItemType.getMenuItemType( typeName );
		return type;
	}
	
	private void createAction( final Attributes atts ) {
		// The class named by classname must be a WBMAction with a no-argument constructor. Load,
		// instantiation and cast failures are all logged, and the item is skipped.
		if ( shouldDisplay( ) ) {
			// Instantiate the action
			String className = atts.getValue( CLASS );
			LOGGER.fine(new StringBuffer().append("Create action : ").append(itemName).append(' ').append(className).toString());
			try {
				// Load the procedure class
				Class procClass = Class.forName( className );
				if ( procClass != null ) {
					// Create the procedure
					WBMAction action = (WBMAction)procClass.newInstance( );
					if ( action != null ) {
						// Set up the action
						action.putValue( Action.NAME, itemName );
						action.setContext( context );
						action.setActionContext( actionContext );
						action.setItemType( itemType );
						JMenuItem mi = new JMenuItem( action );
						items.add( mi );
						
						// Set the icon
						setIcon( action );
						
						// Set the accelerator
						setAccelerator( action );
					}
				} else {
					LOGGER.warning(new StringBuffer().append("Failed to load class : ").append(className).toString());
				}
			} catch ( ClassNotFoundException cnfe ) {
				// Both catches only log, so one bad class does not stop parsing of the rest of the
				// file.
				LOGGER.log(Level.WARNING, new StringBuffer().append("Failed to load class : ").append(className).toString(), cnfe);
			} catch ( Exception e ) {
				LOGGER.log(Level.WARNING, new StringBuffer().append("Failed to load class : ").append(className).toString(), e);
			}
		}
	}
	
	private void createSubmenu( final Attributes atts ) {
		if ( shouldDisplay( ) ) {
			// The submenu's file attribute names another menu file, which the factory parses with
			// the current item type to fill the new JMenu before it is added here.
			String newFileName = atts.getValue( FILE );
			JMenu subMenu = new JMenu( itemName );
			LOGGER.fine(new StringBuffer().append("Create submenu : ").append(itemName).append(" : ").append(newFileName).toString());
			WBMMenuFactory menuFactory = WBMMenuFactory.getFactory();
			menuFactory.createMenu( subMenu, actionContext, newFileName, itemType );
			items.add( subMenu );
		}
	}
	
	private void createProcedure( final Attributes atts ) {
		if ( shouldDisplay( ) ) {
			// Load the procedure ...
			String target = atts.getValue( TARGET );
			String href = atts.getValue( HREF );
			
			// Load an action for the procedure
			LOGGER.fine(new StringBuffer().append("Create procedure : ").append(itemName).append(' ').append(itemType).append(' ').append(href).toString());
			ShowProcedureAction action;
			// BOTH gets a link action shown in the local frame, and LINK gets a local procedure.
			// Only the LOCAL and remote branches below honour a target attribute.
			if ( itemType == MenuItemType.BOTH ) {
				action = ShowProcedureAction.createLinkProcedure( itemName, href );
			}
			else if (itemType == MenuItemType.LINK) {
				action = ShowProcedureAction.createLocalProcedure( itemName, href );
			} else {
				if ( itemType == MenuItemType.LOCAL ) {
					action = ShowProcedureAction.createLocalProcedure( itemName, href );
				} else {
					action = ShowProcedureAction.createRemoteProcedure( itemName, href );
				}
				if ( target != null ) {
					action.setDisplayFrame( target );
				}
			}
			
			// Set the icon
			setIcon( action );
			
			// Set the accelerator
			setAccelerator( action );
			
			// Context and action context must be set, or showDocument only logs a warning when the
			// item is chosen.
			action.setContext( context );
			action.setActionContext( actionContext );
			JMenuItem mi = new JMenuItem( action );
			items.add( mi );
		}
	}
	
	private boolean shouldDisplay( ) {
		// Check the exclusions, the user level and the item type
		boolean allow = false;
		boolean exclude = false;
		if ( itemExclusion != null ) {
			// Splits on single whitespace characters; consecutive spaces yield empty tokens, which
			// match no exclusion name.
			String excludedArray[] = itemExclusion.split("\\s");
			for ( int i = 0; i < excludedArray.length && !exclude; i++ ) {
				String test = excludedArray[i];
				LOGGER.info(new StringBuffer().append("Exclusion Item:").append( test ).append("\n").toString());
				// The two radio tokens are complementary: axeMux hides the item when
				// ResourceFactory reports mux-only, and axeRadio hides it otherwise.
				boolean isRadioMuxOnly = test.equals( MUX_ONLY ) && ResourceFactory.isMuxOnly();
				boolean isRadio = test.equals( RADIO ) && !ResourceFactory.isMuxOnly();
				boolean isProtRadio = test.equals( PROT_RADIO ) && isProtectedRadio;
				boolean isProtSwitch = test.equals( PROT_SWITCH ) && isProtectedSwitch;
				boolean isNoMux= test.equals( RADIO_NO_MUX ) && isRadioNoMux;
				
				// The loop ends at the first matching token. For example, "axeRadio axeProtSwitch"
				// on a non-mux-only unit is excluded at the first token.
				exclude = isRadioMuxOnly || isRadio || isProtRadio || isProtSwitch || isNoMux;
				if ( exclude ) {
					LOGGER.info(new StringBuffer().append("Excluded Item ").append( test ).append("\n").toString());
				}
			}
		}
		// Three tests must all pass. First, level ordinals are VIEW 0, MODIFY 1, ADMIN 2 and
		// ENGINEERING 3, so a MODIFY user with an ADMIN item gives 1 - 2 = -1 and the item is
		// hidden. Second, no exclusion token may match. Third, the types must match, or the item
		// must be LINK inside a BOTH menu.
		if ( userLevel.compareTo( itemUserLevel ) >= 0 && !exclude && ( defaultType == itemType || ( itemType == MenuItemType.LINK && defaultType == MenuItemType.BOTH ) ) ) {
			allow = true;
		}
		return allow;
	}
	
	// Sets up the accelerator for the action if there is one
	private void setAccelerator( final WBMAction action ) {
		if ( accelerator != 0 ) {
			// Combines the single character with the platform's menu shortcut modifier from the
			// default Toolkit.
			action.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( new Character( accelerator ), Toolkit.getDefaultToolkit( ).getMenuShortcutKeyMask( ) ) );
		}
	}
	
	private void setIcon( final WBMAction action ) {
		// If we specified an icon, use that
		if ( iconName != null ) {
			// Icon is looked up by the name given in the menuitem's icon attribute.
			action.putValue( Action.SMALL_ICON, IconFactory.getImageIcon( iconName ) );
		}
	}

    /**
     * Resolves a class by name; a ClassNotFoundException is wrapped in NoClassDefFoundError and
     * rethrown.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Generic erasure lets this throw any Throwable without declaring it; the RuntimeException
     * return type only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exc) throws T {
        throw (T)exc;
    }
}
