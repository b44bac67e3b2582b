/*
 * Builds Swing menu components for a menu id by parsing an XML resource with a SAX handler, and
 * caches the result per menu id and item type. Later requests reuse the same components and only
 * rebind their actions to the new action context. createFactory sets a single shared instance, and
 * getFactory returns it but throws until createFactory has run. The two-argument getFactory
 * instead returns a separate instance with its own cache. The static protection and no-mux flags
 * are handed to each new handler, so they affect only menus parsed after they are set.
 */
package com.draravik.wbm;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * A WBM factory.  Builds and caches menu items.
 *
 */
public final class WBMMenuFactory {
	private final SAXParserFactory factory;
	private final WBMContext context;
	/**
	 * Keyed by menuId concatenated with the type's string form; each value is the List of
	 * JComponents the handler produced, reused across calls.
	 */
	private final Map menuCache;
	
	/**
	 * createFactory replaces this instance, and with it the previous menu cache.
	 */
	private static  WBMMenuFactory INSTANCE = null;	
	/**
	 * The VIEW default is always replaced by the constructor argument.
	 */
	private UserLevel userLevel = UserLevel.VIEW;

	private final static  Logger LOGGER = Logger.getLogger(WBMMenuFactory.class.getName());
	
	/** only used for test purposes */
	private String testURL = null;
	
	/** true if protected radio is present*/
	private static boolean isProtectedRadio = false;
	/** true if protected switch is present*/
	private static boolean isProtectedSwitch = false;
	/** true if no mux  radio is present*/
	private static boolean isRadioNoMux = false;

	public static void createFactory(final WBMContext context, final UserLevel userLevel) {
		INSTANCE = new WBMMenuFactory(context, userLevel);
	}
	
	public static WBMMenuFactory getFactory() {
		if (INSTANCE == null) {
			throw new IllegalStateException("WBMMenuFactory not initialised");
		}
			
		return INSTANCE;
	}

	public static WBMMenuFactory getFactory(final WBMContext context, final UserLevel userLevel) {
		return new WBMMenuFactory(context, userLevel);
	}
	
	
	private WBMMenuFactory(final WBMContext context, final UserLevel userLevel) {
		this.context = context;
		this.userLevel = userLevel;
		this.menuCache = new HashMap();
		factory = SAXParserFactory.newInstance();
	}
	
	public void setTestUrl(final String testURL) {
		this.testURL = testURL;
	}

	public boolean isEngineeringMode() {
		return (userLevel == UserLevel.ENGINEERING);
	}

	public boolean isAdministratorMode() {
		return (userLevel == UserLevel.ADMIN);
	}
	
	public void createMenu(final JPopupMenu parent, final WBMActionContext actionContext, final String menuId) {
		createMenu(parent, actionContext, menuId, MenuItemType.LOCAL);
		LOGGER.info(menuId);
	}
	
	/**
	 * Components are added in the order the handler produced them; when the load fails, the list
	 * is empty and parent is left unchanged.
	 */
	public void createMenu(final JPopupMenu parent, final WBMActionContext actionContext, final String menuId, final MenuItemType type) {
		LOGGER.info("Create menu : " + menuId);
		final List items = buildMenu(actionContext, menuId, type);
		for (final Iterator i = items.iterator(); i.hasNext(); ) {
			final JComponent menu = (JComponent)i.next();
			parent.add(menu);
		}
	}
	
	public void createMenu(final JMenu parent, final WBMActionContext actionContext, final String menuId) {
		createMenu(parent, actionContext, menuId, MenuItemType.LOCAL);
	}

	public void createMenu(final JMenu parent, final WBMActionContext actionContext, final String menuId, final MenuItemType type) {
		LOGGER.fine("Create menu : " + menuId);
		final List items = buildMenu(actionContext, menuId, type);
		for (final Iterator i = items.iterator(); i.hasNext(); ) {
			final JComponent menu = (JComponent)i.next();
			parent.add(menu);
		}
	}

	public List getMenuItems(final WBMActionContext actionContext, final String menuId) {
		return buildMenu(actionContext, menuId, MenuItemType.LOCAL);
	}

	public List getMenuItems(final WBMActionContext actionContext, final String menuId, final MenuItemType type) {
		return  buildMenu(actionContext, menuId, type);
	}
	
	/**
	 * On a second request for the same menuId and type, this returns the very list built the first
	 * time, after pointing its WBMActions at the new actionContext.
	 */
	private List buildMenu(final WBMActionContext actionContext, final String menuId, final MenuItemType type) {

		List items = (List)menuCache.get(menuId + type);
 
		if (items != null) {
			LOGGER.fine("Load cached menu : " + menuId);
			setActionContext(actionContext, (JComponent[])items.toArray(new JComponent[0]));
		}
		else {
			
			try {
				final SAXParser parser = factory.newSAXParser();
				final URL uri;
				// A test URL is used as a prefix, so testURL + menuId must form a full URL;
				// otherwise the menu id is looked up as a classpath resource from the root.
				if (testURL != null) {
					uri = new URL(testURL + menuId);
				}
				else {
					// getResource returns null when no such resource exists; uri.toString then
					// throws, and the catch below yields an empty list.
					uri = getClass().getResource('/' + menuId);
				}
				LOGGER.fine("Menu URI : " + uri);	
				final MenuHandler handler = new MenuHandler(isProtectedRadio, isProtectedSwitch, isRadioNoMux, this.context, actionContext, this.userLevel, type);	
				parser.parse(uri.toString(), handler);
				items = handler.getItems();
				// Only successful parses are cached; the empty list from a failure is not stored,
				// so the next call tries to load the menu again.
				menuCache.put(menuId + type, items);
			}
			catch (Exception x) {
				LOGGER.log(Level.INFO, "Failed to load menu : " + menuId + ' ' + type + " : ", x);
				//We never return null, so the application can at least display an empty menu.
				items = new ArrayList();
			}
		}
		return items;
	}

	
	/**
	 * Walks submenus recursively through getMenuComponents, so nested items are rebound too; items
	 * whose Action is not a WBMAction are left as they are.
	 */
	private void setActionContext(final WBMActionContext actionContext, final Object[] items) {
		assert items != null : "Menu items must not be null";
		for (int i = 0; i < items.length; i++) {
			final Object menu = items[i];
			if (menu instanceof JMenu) {
				setActionContext(actionContext, ((JMenu)menu).getMenuComponents());
			}
			else if (menu instanceof JMenuItem) {
				Action action = ((JMenuItem)menu).getAction();
				if (action instanceof WBMAction) {
					((WBMAction)action).setActionContext(actionContext);
				}
			}
		}
	}
	
	/**
         * @param isProtectedRadio
         * @param isProtectedSwitch
         */
        public static void setProtected(boolean isProtectedRadio, boolean isProtectedSwitch) {
            // Static, so this affects menus of every factory instance, but only those parsed
            // afterwards; cached menus keep the flags they were built with.
            WBMMenuFactory.isProtectedRadio = isProtectedRadio;
            WBMMenuFactory.isProtectedSwitch = isProtectedSwitch;
        }

        
        /**
         * @param isRadioNoMux
         */
        public static void setRadioNoMux(boolean isRadioNoMux) {
        	WBMMenuFactory.isRadioNoMux = isRadioNoMux;
        }
	
}
