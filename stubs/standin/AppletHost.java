/*
 * STAND-IN for the applets' host, a web browser's Java plug-in, which cannot be had here. It is
 * not part of the product: it does the host's part and no more. It creates the applet, gives it
 * its code base, parameters and an applet context whose showDocument prints the URL and target,
 * puts it in a frame, calls init() off the event thread, then start(); stop() and destroy() run
 * when the frame closes.
 *
 *     java -cp target/classes:target/test-classes standin.AppletHost appletClass codeBaseUrl NAME=VALUE...
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class AppletHost implements AppletStub, AppletContext
{
    private final URL codeBase;
    private final Map parameters = new HashMap();
    private final Applet applet;
    private JFrame frame;

    public AppletHost(Applet applet, URL codeBase, String[] nameValues)
    {
        this.applet = applet;
        this.codeBase = codeBase;
        for (int i = 0; i < nameValues.length; i++)
        {
            int eq = nameValues[i].indexOf('=');
            parameters.put(nameValues[i].substring(0, eq), nameValues[i].substring(eq + 1));
        }
        applet.setStub(this);
    }

    public static void main(String[] args) throws Exception
    {
        String[] nameValues = new String[args.length - 2];
        System.arraycopy(args, 2, nameValues, 0, nameValues.length);
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        new AppletHost(applet, new URL(args[1]), nameValues).run();
    }

    /** Shows the applet in a frame, then calls init() and start() as a browser would. */
    public void run() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                frame = new JFrame(applet.getClass().getName());
                frame.getContentPane().add(applet);
                frame.setSize(640, 120);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter()
                {
                    public void windowClosed(WindowEvent e)
                    {
                        applet.stop();
                        applet.destroy();
                    }
                });
                frame.setVisible(true);
            }
        });
        applet.init();
        applet.start();
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // as large as the applet's interface wants, at least the first size; packing the
                // shown frame first would pass the window through its packed size, which the
                // display can report back after the final one
                Dimension wanted = frame.getPreferredSize();
                frame.setSize(Math.max(640, wanted.width), Math.max(120, wanted.height));
                frame.validate();
            }
        });
    }

    public JFrame getFrame()
    {
        return frame;
    }

    // AppletStub

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return codeBase;
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public String getParameter(String name)
    {
        return (String) parameters.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
    }

    // AppletContext

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target)
    {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status)
    {
        System.out.println("status " + status);
    }

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    public Image getImage(URL url)
    {
        return java.awt.Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration getApplets()
    {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator getStreamKeys()
    {
        return Collections.emptyIterator();
    }
}
