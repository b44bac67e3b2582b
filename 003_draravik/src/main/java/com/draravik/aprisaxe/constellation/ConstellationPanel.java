package com.draravik.aprisaxe.constellation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * Panel to draw constellation display.
 */
final class ConstellationPanel extends JPanel implements Scrollable {

	/** width of graphical border */
	private static final int BORDER_WIDTH = 62;

	/** number of shades to display */
	private static final int NUM_SHADES = 5;

	/** default scale */
	private static final double DEFAULT_SCALE = 0.0625;  // 1/16th
	
	/** minimum colour */
	private static final float COLOUR_OFFSET = 0.7f;
	
	/** width of box */
	private static final double BOX_SIZE = 4096d;
	
	/** scrollable view */
	private static final int SCROLLABLE_BLOCK = 20;
	
	/** scrollable unit */
	private static final int SCOLLABLE_UNIT = 5;

	/** Font to use */
	private final Font font;

	/** Reuseable image */
	private BufferedImage image = null;

	/** Indicates that averaging should be used*/
	private boolean averaging = true;

	/** the SNR, taken from aprisaXEModemSNR */
	private double snr = 0.0;

	/** Number format */
	private final NumberFormat formatter;

	/** width of display */
	private int displayWidth = 0;

	/** height of display*/
	private int displayHeight = 0;

	/** value from zero indicating the scale */
	private double displayScale = DEFAULT_SCALE;

	/** Colours to use for shades */
	private Color[] colours = null;

	/** counts of points */
	private int[][] constellationPoints;
	
	/** Logger */
	private static final Logger LOGGER
		= Logger.getAnonymousLogger();

	/**
	 * Constructor, uses default scale
	 */
	ConstellationPanel() {
		this(DEFAULT_SCALE);
	}
	
	/**
	 * Constructor
	 * @param newScale scale
	 */
	ConstellationPanel(double newScale) {
		this.formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);

		// At the default 1/16 scale the box is 4096 * 0.0625 = 256 pixels, and the display is 256
		// + 2 * 62 = 380 pixels on each side.
		int boxSize = (int)(BOX_SIZE * newScale);
		this.displayWidth = boxSize + BORDER_WIDTH + BORDER_WIDTH;
		this.displayHeight = boxSize + BORDER_WIDTH + BORDER_WIDTH;
		this.displayScale = newScale;

		setPreferredSize(new Dimension(displayWidth, displayHeight));
		
		int numOfElements =(int)(BOX_SIZE * displayScale);
		// There is one hit count per box pixel, 256 x 256 at the default scale. The array is sized
		// from the same product as the box, so addPoint's scaled coordinates fit.
		this.constellationPoints = new int[numOfElements][numOfElements];

		this.font = new Font("SansSerif", Font.PLAIN, 12);

		createColours();
		createImage();
	}

	/** {@inheritDoc} */
	public synchronized void paintComponent(Graphics g) {
		// This is synchronized with addPoint, clear and setAveraging, which may run off the event
		// thread and replace or draw into the image.
		super.paintComponent(g);

		int x = 0;
		int y = 0;
		int displayX = getWidth();
		if (displayX > displayWidth) {
			// The image is centred when the panel is larger, e.g. a width of 500 gives x = (500 -
			// 380) / 2 = 60.
			x = (displayX - displayWidth) >> 1;
		}
		int displayY = getHeight();
		if (displayY > displayHeight) {
			y = (displayY - displayHeight) >> 1;
		}
		g.drawImage(image, x, y, displayWidth, displayHeight, null);

		g.setColor(Color.white);
		g.setFont(font);
		g.drawString("SNR " + formatter.format(snr),
			displayWidth - 100, 20);
	}

	/**
	 * Set SNR
	 * @param newSnr new SNR
	 */
	synchronized void setSnr(double newSnr) {
		this.snr = newSnr;
	}

	/** 
	 * Clear image
	 */
	public synchronized void clear() {
		// start all over again
		createImage();

		// reset all packet counters
		if (averaging) {
			for (int[] packetArray : constellationPoints) {
				for (int j = 0; j < packetArray.length; j++) {
					packetArray[j] = 0;
				}
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				repaint();
			}
		});
	}

	/**
	 * Set true if averaging so use graded shades.
	 * @param newAveraging new averaging
	 */
	public synchronized void setAveraging(boolean newAveraging) {
		// Turning averaging on always restarts the image. Turning it off restarts it only if
		// averaging was on. The hit counts are not reset here.
		if (newAveraging) {
			LOGGER.info("Start averaging " + newAveraging);
			createImage();
		} else if (averaging) {
			LOGGER.info("Stop averaging");
			createImage();
		}
		this.averaging = newAveraging;
	}

	/** {@inheritDoc} */
	public boolean getScrollableTracksViewportHeight() {
		// Returning false keeps the panel at its preferred size inside a scroll pane, so scroll
		// bars appear instead of the display shrinking.
		return false;
	}

	/** {@inheritDoc} */
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	/** {@inheritDoc} */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/** {@inheritDoc} */
	public int getScrollableBlockIncrement(
			Rectangle visibleRect, 
			int orientation, 
			int direction) {
		return SCROLLABLE_BLOCK;
	}

	/** {@inheritDoc} */
	public int getScrollableUnitIncrement(
			Rectangle visibleRect, 
			int orientation, 
			int direction) {
		return SCOLLABLE_UNIT;
	}
	
	/**
	 * Create the image
	 */
	private synchronized void createImage() {
		image = new BufferedImage(displayWidth, displayHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		drawAxes(g);
		g.dispose();
	}
	
	/**
	 * Create the colours
	 */
	private synchronized void createColours() {
		colours = new Color[NUM_SHADES];
		for (int i = 0; i < NUM_SHADES; i++) {
			// This gives five grey levels, from 0.7 up to 0.7 + 4 * 0.06 = 0.94. Brighter shades
			// mean more hits.
			colours[i] = new Color(COLOUR_OFFSET + (i * 0.060000002f), COLOUR_OFFSET + (i * 0.060000002f), COLOUR_OFFSET + (i * 0.060000002f));
		}
	}
	
	/**
	 * Draw axes on graphics
	 * @param g graphics object
	 */
    private synchronized void drawAxes (Graphics g) {
    	// With equal borders the centre lines also cross at the box centre, e.g. 62 + 128 = 190 =
    	// 380 / 2.
    	int middleY = displayHeight >> 1;
    	int middleX = displayWidth >> 1;
        //Draw crosshairs over the displayable area.
        g.setColor(Color.yellow);
        g.drawLine(0, middleY, displayWidth, middleY);
        g.drawLine(middleX, 0, middleX, displayHeight);
        
        // draw a rectangle to see channel graticule edges  
        g.drawLine(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, displayHeight - BORDER_WIDTH);
        g.drawLine(BORDER_WIDTH, BORDER_WIDTH, displayWidth - BORDER_WIDTH, BORDER_WIDTH);
        g.drawLine(displayWidth - BORDER_WIDTH, BORDER_WIDTH, displayWidth - BORDER_WIDTH, displayHeight - BORDER_WIDTH);
        g.drawLine(displayWidth - BORDER_WIDTH, displayHeight - BORDER_WIDTH, BORDER_WIDTH, displayHeight - BORDER_WIDTH);       
    }

	/**
	 * Add point to image.
	 * @param i I component
	 * @param q Q component
	 */
	synchronized void addPoint(int i, int q) {
		Graphics g = image.getGraphics();
		// After the translate, point (0,0) is the box's top-left corner inside the border.
		g.translate(BORDER_WIDTH, BORDER_WIDTH);
		
		LOGGER.finer("Point (" + i + ',' + q + ')');
		

		// The controller supplies values in 0..4095. At 1/16 scale these become 0..255, inside the
		// 256-entry array.
		int x = (int)(i * displayScale);
		int y = (int)(q * displayScale);

		if (averaging) {
			constellationPoints[x][y]++;

			// Every 5 hits step one shade brighter: 0-4 hits use shade 0, 20-24 use shade 4, and
			// 25 or more are drawn white.
			if (constellationPoints[x][y] / NUM_SHADES >= NUM_SHADES) {
				g.setColor(Color.WHITE);
					
			} else {
				g.setColor(colours[constellationPoints[x][y] / NUM_SHADES]);
			}
			g.fillRect(x, y, 1, 1);
		} else {
			// Without averaging, every hit is drawn white and no count is kept.
			g.setColor(Color.white);
			g.fillRect(x, y, 1, 1);
		}

		g.dispose();
	}
}
