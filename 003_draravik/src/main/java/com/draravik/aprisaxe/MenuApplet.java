package com.draravik.aprisaxe;

import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.MenuItemType;
import com.draravik.wbm.WBMActionContext;
import com.draravik.wbm.WBMApplet;
import com.draravik.wbm.WBMMenuFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

/**
 * Base class for the top level menu in the aprisa XE web based management
 * interface.  This applet is responsible for drawing the menu in the top level
 * frame.
 */
public final class MenuApplet extends WBMApplet implements WBMActionContext
{
	
    // the menu factory from the WBM package
    private WBMMenuFactory factory = null; 
    
    // link based menu
    private JMenu linkMenu = null;
    
    // local radio RF menu
    private JMenu localMenu = null;
    
    // help menu
    private JMenu helpMenu = null;
    
    // remote radio RF menu
    private JMenu remoteMenu = null;
    
    // HRSD RadioA menu
    private JMenu hrsdMenu = null;
    
    // HRSD RadioB menu
    private JMenu hrsdRadioBMenu= null;
    
    // the menu bar
    private JMenuBar menuBar = null;
    
    // the menu foreground colour
    private Color menuForeground = null;
    
    /**
     * Constructor
     */
    public MenuApplet()
    {
         super("AprisaXEResources", Locale.ENGLISH );   
    }
    
    
    /**
     * Called by the browser or applet viewer to inform this applet
     * that it is being reloaded into the same or a different Web page.
     */
    public void start()
    {
        // getBundle throws MissingResourceException if the version bundle or a key is absent, and
        // start does not catch it. With release 2, major 4 and minor 1 the logged version is
        // 2.4.1.
        ResourceBundle rb = ResourceBundle.getBundle("version");
        StringBuffer version = new StringBuffer(rb.getString("release"));
        version.append('.');
        version.append(rb.getString("major"));
        version.append('.');
        version.append(rb.getString("minor"));
            
        LOGGER.info( new StringBuffer( "starting menu applet, version : " ).append( version ).toString() );    
    }
    
       /**
     * Called by the browser or applet viewer to inform this applet that
     * it has been loaded into the system.
     */
    public void init()
    {
        try
        {
            super.init();    
            
            // invokeAndWait builds the Swing components on the event thread and blocks init until
            // the menus exist. Any exception, including one thrown inside run, is only logged,
            // which leaves the menu bar partly or wholly unbuilt.
            SwingUtilities.invokeAndWait( new Runnable()
            {
                public void run()
                {
                    // configureUI must run first. The UIManager defaults it sets are read when the
                    // menus are created, and initComponents uses the foreground colour it stores
                    // for the dividers.
                    configureUI();
                    initComponents();
                    
                    factory = WBMMenuFactory.getFactory();
                  
                    // The protected switch test comes first, so it takes precedence when both
                    // flags are true.
                    if ( isProtectedSwitch() )
                    {
                        LOGGER.info( "Protected Switch Menu 2" );
                        WBMMenuFactory.setProtected( false, true );    
                    }
                    else if ( isProtected() )
                    {
                        LOGGER.info( "Protected Radio Menu 2" );
                        WBMMenuFactory.setProtected( true, false );
                    }
                    else
                    {
                        if ( isRadioNoMux() )
                        {
                            LOGGER.info( "Radio No Mux" );
                            WBMMenuFactory.setRadioNoMux( true );
                        }
                        else
                        {
                            LOGGER.info( "Radio " );
                            WBMMenuFactory.setRadioNoMux( false );
                            WBMMenuFactory.setProtected( false, false );
                        }
                    }
                    
                    // In mux only mode the link and remote menus are created but are neither
                    // populated nor added to the bar.
                    if ( !ResourceFactory.isMuxOnly() )
                    {
                        factory.createMenu( linkMenu,
                                            MenuApplet.this,
                                            "linkMenu.xml",
                                            MenuItemType.BOTH );
                    }
                    factory.createMenu( localMenu,
                                        MenuApplet.this,
                                        "localMenu.xml",
                                        MenuItemType.LOCAL );
                    if ( !ResourceFactory.isMuxOnly() )
                    {
                        // The remote menu is built from the same definition file as the local one.
                        // The REMOTE item type selects its entries.
                        factory.createMenu( remoteMenu,
                                            MenuApplet.this,
                                            "localMenu.xml",
                                            MenuItemType.REMOTE );    
                    }
                    
                    // initComponents copied these flags from the applet into ResourceFactory, so
                    // this choice matches the HRSD menu already on the bar.
                    if ( ResourceFactory.isProtectedSwitch() )
                    {
                        factory.createMenu( hrsdMenu,
                                            MenuApplet.this,
                                            "hrsdMenu.xml",
                                            MenuItemType.BOTH );    
                    }
                    else if ( ResourceFactory.isProtected() )
                    {
                        factory.createMenu( hrsdRadioBMenu,
                                            MenuApplet.this,
                                            "hrsdRadioBMenu.xml",
                                            MenuItemType.BOTH );    
                    }
                    
                    factory.createMenu( helpMenu,
                                        MenuApplet.this,
                                        "helpMenu.xml" );
                }
            });
        }
        catch( Exception ex )
        {   
            LOGGER.log( Level.SEVERE, "Unexpected exception initialising applet", ex );
        }
    }

    
    /**
     * Overridden to specify no menu name, since this menu applet is 
     * NOT intended to provide a sub menu
     *
     * @return null
     */
    public String getMenuName()
    {
        return null;
    }

    
    /**
     *  Configure the UI manager, which centrally controls the menu & controls 
     * background color & font.
     */
    private void configureUI()
    {
        // set the menu colours
        String menuBackground = ResourceFactory.translate( "com.draravik.aprisaxe.menuBackground" );
       
        // The value is hex RGB, so "1A2B3C" gives 0x1A2B3C, drawn opaque. A malformed value throws
        // NumberFormatException, which stops init and is only logged. With no translation the
        // look-and-feel default stays.
        if ( menuBackground != null )
        {
            final int bg = Integer.parseInt( menuBackground, 16 );
            Color c = new Color( bg ); 
       
            // force the menu colour to conform to the configured background
            UIManager.put( "Menu.background", c );
            UIManager.put( "MenuBar.background", c );
            UIManager.put( "MenuItem.background", c );
        }

        String menuForeground = ResourceFactory.translate( "com.draravik.aprisaxe.menuForeground" );        
           
        if ( menuForeground != null )
        {
            final int fg = Integer.parseInt( menuForeground, 16 );
            // Kept in a field because initComponents uses it for the menu dividers.
            this.menuForeground = new Color( fg );
    
            UIManager.put( "Menu.foreground", this.menuForeground );
            UIManager.put( "MenuBar.foreground", this.menuForeground );
            UIManager.put( "MenuItem.foreground", this.menuForeground );
            
            // selected items
            UIManager.put( "Menu.selectionForeground", this.menuForeground );
            UIManager.put( "MenuItem.foreground", this.menuForeground );
            UIManager.put( "MenuItem.selectionForeground", this.menuForeground );
        }

        // changes the default font used in the menus
        UIManager.put( "Menu.opaque",  Boolean.TRUE );
        Font f = new Font("SansSerif", Font.PLAIN, 12 );
        
        UIManager.put( "Button.font", f );
        UIManager.put( "Menu.font", f );
        UIManager.put( "MenuBar.font", f );
        UIManager.put( "MenuItem.font", f );
        
        // add a bit of padding around the menu bar to force it down off the 
        // top of the frame
        UIManager.put( "MenuBar.border",
                        BorderFactory.createEmptyBorder( 0, 0, 3, 0 ) );
    }

    
    /**
     * This method is called from within the init() method to
     * initialize the form.
     */
    private void initComponents()
    {
        // build menu bar
        menuBar = new JMenuBar();
        linkMenu = new JMenu();
        localMenu = new JMenu();
        remoteMenu = new JMenu();
        hrsdMenu = new JMenu();
        hrsdRadioBMenu = new JMenu();
        helpMenu = new JMenu();
        
        // A one pixel line on the right edge separates each menu from the next. The help menu is
        // last and gets none.
        MatteBorder verticalDivider = new MatteBorder( new Insets( 0, 0, 0, 1 ),
                                                       menuForeground );
                               
        // These flags must be set before the ResourceFactory checks below and in init read them.
        ResourceFactory.setProtected( isProtected() );
        ResourceFactory.setProtectedSwitch( isProtectedSwitch() );
        
        // At most one HRSD menu is shown, and it is placed first. The protected switch wins if
        // both flags hold.
        if ( ResourceFactory.isProtectedSwitch() )
        {
            // add the HRSD menu
            configureMenu( hrsdMenu,
                           "com.draravik.aprisaxe.hrsdMenu" );
    
            menuBar.add( hrsdMenu );
            hrsdMenu.setBorder( verticalDivider );
        }
        else if ( ResourceFactory.isProtected() )
        {
            // add the HRSD radio B menu
            configureMenu( hrsdRadioBMenu,
                           "com.draravik.aprisaxe.hrsdRadioBMenu" );
    
            menuBar.add( hrsdRadioBMenu );
            hrsdRadioBMenu.setBorder( verticalDivider );
        }
        
        // Link
        if ( !ResourceFactory.isMuxOnly() )
        {
            configureMenu( linkMenu,
                           "com.draravik.aprisaxe.linkMenu" );
    
            menuBar.add( linkMenu );
            linkMenu.setBorder( verticalDivider );
        }    
        
        // Local
        if ( !ResourceFactory.isMuxOnly() )
        {
            configureMenu( localMenu,
                           "com.draravik.aprisaxe.localMenu" );    
        }
        else
        {
            // mux only: the local menu is titled as the mux menu
            configureMenu( localMenu,
                           "com.draravik.aprisaxe.muxMenu" );    
        }    
        
        // Local
        menuBar.add( localMenu );    
        localMenu.setBorder( verticalDivider );
        
        // Remote
        if ( !ResourceFactory.isMuxOnly() )
        {
            configureMenu( remoteMenu,
                           "com.draravik.aprisaxe.remoteMenu" );    
            
            menuBar.add( remoteMenu );
            remoteMenu.setBorder( verticalDivider );
        }
        
        // Help
        configureMenu( helpMenu,
                       "com.draravik.aprisaxe.helpMenu" );
    
        menuBar.add( helpMenu );
        
        setJMenuBar( menuBar );
    }
    
    
    /**
     * Configures the specified menu with a title read from the 
     * properties file using the specified key
     * @param menu the menu to configure
     * @param key the key for the title
     */
    private static void configureMenu( JMenu menu,
                                       String key )
    {
        menu.setText( ResourceFactory.translate( key ) );
    }
}
