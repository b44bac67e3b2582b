/*
 * Builds the application frame on the event thread and checks that ResourceFactory counted no
 * missing texts while the frame was built; finally disposes the frame even when the assertion
 * fails.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import static org.junit.Assert.assertEquals;

import com.draravik.utils.ResourceFactory;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CrossConnectFrameTest {

    @Test
    public void frameStartsWithEveryTextInTheBundle() throws Exception {
        // A one-element array carries the frame out of the Runnable, whose anonymous class can
        // capture only final locals.
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = CrossConnectFrame.createApplication(new String[0]);
            }
        });
        try {
            assertEquals(0, ResourceFactory.getInstance().getMissingCount());
        } finally {
            frame[0].dispose();
        }
    }
}
