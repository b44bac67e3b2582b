package com.draravik.aprisaxe.crossconnect.ui;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.io.InvalidConfigurationException;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.utils.IconFactory;
import com.draravik.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public final class CrossConnectFrame
	extends JFrame
	implements ActionListener
{
	static private final long serialVersionUID = 1L;
	static final private int TOOLTIP_DELAY = 0;
	final private CrossConnectPanel view;
	final private CrossConnectController controller;
	final private CrossConnectModel model;
	final private CrossConnectionMenu menuBar;
	final private CrossConnectToolBar toolBar;


	private static final Logger LOGGER =
		Logger.getLogger(CrossConnectFrame.class.getName());

	// Default size of the application
	private static final int HEIGHT = 768;
	private static final int WIDTH = 1024;
	
	// Default size for mux-only mode
	private static final int MUX_HEIGHT = 768;
	private static final int MUX_WIDTH = 768;

	// Various command line arguments
	private static String username = null;
	private static String password = null;
	private static String filename = null;
	private static String remotePort = null;
	private static String radioAddress = null;
	private static RadioViewModel remoteModel;

	// Set with -r or -m command line arguments. Forces the application
	// to work in full radio mode or mux only mode.
	private static boolean forceRadioMode = false;
	private static boolean forceMuxMode = false;


	/**
	 * The resource factory must be initialised before any translate call or mode setting below.
	 * The tree and table icons are put into UIManager before the panels that use them are created.
	 */
	public CrossConnectFrame()
	{
		// Set the tool tip manager up so that the tool tip is always
		// immediately available
		ToolTipManager.sharedInstance().setInitialDelay(TOOLTIP_DELAY);

		// Initialise the resource manager to read in the appropriate text
		// and images.
		ResourceFactory.initialise(
			"AprisaXEResourcesProcessed", Locale.ENGLISH);

		// Apply any mode forced on the command line
		if (forceMuxMode)
		{
			ResourceFactory.setMuxOnly(true);
		}

		// This is applied after the mux flag, so if both -m and -r were given (only possible after
		// a usage error), full radio mode wins.
		if (forceRadioMode)
		{
			ResourceFactory.setMuxOnly(false);
		}

		// Create the factory for different UI components
		UIFactory.createFactory();

		// Initialse the icons used by the Java look and feel. This
		// is more than likely the wrong place to do this, but it works.
		UIManager.put("Tree.collapsedIcon",
			IconFactory.getImageIcon(ResourceFactory.
					translate("com.draravik.aprisaxe.crossconnect.closedIcon")));

		UIManager.put("Tree.expandedIcon",
			IconFactory.getImageIcon(ResourceFactory.
					translate("com.draravik.aprisaxe.crossconnect.openIcon")));

		UIManager.put("Tree.leafIcon",
			IconFactory.getImageIcon(ResourceFactory.
					translate("com.draravik.aprisaxe.crossconnect.leafIcon")));
					
	
		UIManager.put("Table.loopbackIcon",
			IconFactory.getImageIcon(ResourceFactory.
	
	translate("com.draravik.aprisaxe.crossconnect.loopbackIcon")));
	
	
		// Use persistent HTTP connections
		System.getProperties().put("http.keepAlive", "true");

		toolBar = new CrossConnectToolBar();
		toolBar.setFloatable(false);

		menuBar = new CrossConnectionMenu();

		// Set up the model
		model = new CrossConnectModel(this);

		// Set up the view
		view = new CrossConnectPanel(model);

		// Set up the controller
		controller = new CrossConnectController(this, view, 
			menuBar, toolBar, model);

		// Finish setting up the model
		model.setController(controller);

		// Let the quit menu item call this frame
		menuBar.addActionListener("quitItem", this);


		// This static field is reassigned by every frame that is constructed.
		remoteModel = model.getRemoteModel();


		// Set the icon on the top left of the UI
		ImageIcon icon = 
			IconFactory.getImageIcon(
				ResourceFactory.translate("CrossConnectAppIcon"));

		if (icon != null)
		{
			this.setIconImage(icon.getImage());
		}

		// Initialise all the UI components
		initComponents();
	}

	public CrossConnectFrame(String fileName)
	{
		this();

		loadFile(fileName);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		LOGGER.finer("Quit selected");
		handleQuit();
	}

	/**
	 * Handles the event of quit by calling the controllers quit action.
	 */
	public void handleQuit()
	{
		// The process exits only when nothing has changed. Otherwise the controller decides
		// whether and how to quit.
		if (model.isChanged())
		{
			controller.handleQuitWithUnsavedChanges(this);
		}
		else
		{
			controller.dispose();
			dispose();
			System.exit(0);
		}
	}

	/**
	 * Sets up the gui components.
	 */
	private void initComponents()
	{
		controller.refreshTitleBarText();
		setJMenuBar(menuBar.getMenuBar());

		Container contentPane = getContentPane();
		
		// Add to the frame
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(view);

		pack();

		// Route window closing through the quit handling so that the
		// save state of the model is checked.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				handleQuit();
			}
		});

		// Size the frame for the current mode
		if (!ResourceFactory.isMuxOnly())
		{
			// This runs after pack() and replaces the packed size. createApplication later
			// maximises the frame anyway.
			this.setSize(WIDTH, HEIGHT);
		}
		else
		{
			this.setSize(MUX_WIDTH, MUX_HEIGHT);
		}
	}

	/**
	 * Loads the configuration from a file and populates the gui.
	 *
	 * @param fileName The file name to load the configuration from.
	 */
	void loadFile(String fileName)
	{
		try
		{
			LOGGER.fine(
				"Loading configuration from : " + fileName);
			// The filename is set before loading, and it stays set even if the load fails. Errors
			// only show a dialog and leave the frame open.
			model.setFilename(fileName);

			model.loadConfiguration();
		}
		catch (CrossConnectionException cce)
		{
			JOptionPane.showMessageDialog(
					this,
					ResourceFactory.translate("ioFailed"),
					ResourceFactory.translate("errorDialog"),
					JOptionPane.ERROR_MESSAGE);
		}
		catch (InvalidConfigurationException ice)
		{
			JOptionPane.showMessageDialog(
					this,
					ResourceFactory.translate("invalidConfiguration"),
					ResourceFactory.translate("errorDialog"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the HTTP IP address of the aprisa XE.
	 *
	 * @param radioAddress The IP address of the Aprisa XE.
	 */
	void setRadioAddress(String radioAddress)
	{
	model.getLocalModel().setRadioAddress(radioAddress);
	}

	/**
	 * Returns the HTTP IP address of the aprisa XE radio.
	 *
	 * @return The IP address of the Aprisa XE.
	 */
	String getRadioAddress()
	{
		return model.getLocalModel().getRadioAddress();
	}
	
	/**
	 * Sets the remote port of the remote model.
	 *
	 * @param remotePort The remote port.
	 */
	void setRemotePort(String remotePort)
	{
	model.getRemoteModel().setRemotePort(remotePort);
	}

		/**
	 * downloads the configuration to the radio.
	 */
	void doDownload()
	{
		// The download is queued on the event dispatch thread and runs after pending events. It
		// passes a null event, so the action must not read it.
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					controller.getDownloadLaunchAction().actionPerformed(null);
				}
			});
	}
	
	void trytodoDownload()
	{	
	doDownload();	
	}
	

	private static void showUsage()
	{
		System.out.println("Cross Connection Configuration");
		System.out.println("Usage: java -jar <jar_file_name> [-f <filename>] " +
				"[<address>]");
		System.out.println("[-u <username> -p <password>]" + 
				"[-r | -m]");
		System.out.println("-r forces full radio mode");
		System.out.println("-m forces multiplexer-only mode");
	}

	public static  boolean processArguments(String[] args)
	{
		boolean isValid = true;

		// Process the arguments sent to the application
		try
		{
			for (int i = 0; i < args.length; i++)
			{
				// Options match case-insensitively. Any token that is not an option is taken as
				// the radio address, so a misspelt option becomes the address.
				if (args[i].toLowerCase().equals("-r"))
				{
					forceRadioMode = true;
				}
				else if (args[i].toLowerCase().equals("-m"))
				{
					forceMuxMode = true;
				}
				else if (args[i].toLowerCase().equals("-u"))
				{
					// A value option as the last argument makes args[i + 1] overflow the array,
					// which is reported below as "Missing argument". Parsing stops at the first
					// error and later arguments are ignored.
					username = args[i + 1];

					// We need to do this as we read in two entries
					i++;
				}
				else if (args[i].toLowerCase().equals("-p"))
				{
					password = args[i + 1];

					// We need to do this as we read in two entries
					i++;
				}
				else if (args[i].toLowerCase().equals("-f"))
				{
					filename = args[i + 1];

					// We need to do this as we read in two entries
					i++;
				}
				else if (args[i].toLowerCase().equals("-o"))
				{
					remotePort = args[i + 1];

					// We need to do this as we read in two entries
					i++;
				}
				else
				{
					// Only one address is accepted. A second bare token throws and is caught
					// below, so parsing ends there.
					if (radioAddress != null)
					{
						throw new IllegalArgumentException();
					}

					radioAddress = args[i];
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			System.out.println("Missing argument");
			isValid = false;
		}
		catch (IllegalArgumentException iae)
		{
			System.out.println("Too many arguments given");
			isValid = false;
		}

		// These checks run even after a parse error, so several messages can be printed for one
		// bad command line.
		if (forceMuxMode && forceRadioMode)
		{
			System.out.println("-m and -r are mutually exclusive");
			isValid = false;
		}
		
		if ((username != null) && (password == null))
		{
			System.out.println("Missing password");
			isValid = false;
		}

		if ((username == null) && (password != null))
		{
			System.out.println("Missing username");
			isValid = false;
		}

		if ((radioAddress != null) && (username != null))
		{
			UsernamePasswordCache.put(radioAddress, username, password);
		}
		
		return isValid;
	}

	/**
	 * The static fields filled by processArguments are read by the constructor, so arguments must
	 * be processed before the frame is built.
	 */
	static CrossConnectFrame createApplication(String[] args)
	{
		// Put in a try block so that we can check for errors
		try
		{
			// Set the Look and Feel to cross-platform
			UIManager.setLookAndFeel(UIManager.
			getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception excep)
		{
			LOGGER.log(Level.WARNING, "Failed to set look and feel", excep);
		}

		CrossConnectFrame app = null;

		// Invalid arguments only print the usage. The frame is still created with whatever was
		// parsed before the error.
		if (!processArguments(args))
		{
			showUsage();
		}
		
		// Create the frame, loading the desired filename if provided
		if (filename != null)
		{
			app = new CrossConnectFrame(filename);
		}
		else
		{
			app = new CrossConnectFrame();

			// Set the radio address of the local model if set at the
			// command line
			if (radioAddress != null)
			{
				// The address and port are applied only when no file is loaded. The port stays
				// null unless -o was given.
				app.setRadioAddress(radioAddress);
				app.setRemotePort(remotePort);
			}
		}

		// Closing is left to the window listener so that handleQuit can check for unsaved changes
		// before exiting.
		app.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		app.setExtendedState(JFrame.MAXIMIZED_BOTH);

		app.setVisible(true);

		return app;
	}

	/**
	 * Method called by a JVM when the application starts.
	 *
	 * @param args The list of arguments passed to the application.
	 */
	public static void main(String[] args)
	{
		createApplication(args);
	}
}
