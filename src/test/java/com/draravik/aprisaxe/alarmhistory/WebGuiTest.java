package com.draravik.aprisaxe.alarmhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandInRadio;

/**
 * Runs the alarm history tool as its main method does, against the stand-in radio; the test
 * answers the file chooser, and the tool's System.exit ends the run instead of the JVM.
 */
public class WebGuiTest {

    /**
     * Runs WebGui and answers its file chooser with this file, and Yes to any question; returns
     * the question asked, or null, when it exits.
     */
    private static Object run(String[] args, final File csv) throws Exception {
        final CountDownLatch exited = new CountDownLatch(1);
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                // JFrame asks too, for EXIT_ON_CLOSE; only System.exit is stopped
                StackTraceElement[] stack = new Throwable().getStackTrace();
                for (int i = 0; i < stack.length; i++) {
                    if (stack[i].getClassName().equals("java.lang.Runtime") && stack[i].getMethodName().equals("exit")) {
                        exited.countDown();
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
        try {
            WebGui.main(args);
            JFileChooser chooser = null;
            for (int wait = 0; wait < 100 && chooser == null; wait++) {
                Thread.sleep(100);
                chooser = (JFileChooser) shown(JFileChooser.class);
            }
            final JFileChooser shown = chooser;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shown.setSelectedFile(csv);
                    shown.approveSelection();
                }
            });
            Object question = null;
            for (int wait = 0; wait < 200 && !exited.await(100, TimeUnit.MILLISECONDS); wait++) {
                final JOptionPane pane = (JOptionPane) shown(JOptionPane.class);
                // the progress monitor is an option pane too, with a list of parts as message
                if (pane != null && pane.getMessage() instanceof String) {
                    question = pane.getMessage();
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
                        }
                    });
                }
            }
            assertEquals(0, exited.getCount());
            return question;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** The content of the dialog that shows one of this type, or null. */
    private static Object shown(Class type) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()
                    && type.isInstance(((JDialog) windows[i]).getContentPane().getComponent(0))) {
                return ((JDialog) windows[i]).getContentPane().getComponent(0);
            }
        }
        return null;
    }

    @Test
    public void savesTheAlarmHistoryAsCsv() throws Exception {
        StandInRadio radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        File csv = File.createTempFile("alarms", ".csv");
        csv.delete();
        try {
            assertNull(run(new String[] {"127.0.0.1:" + radio.getPort(), "-u", "admin", "-p", "admin"}, csv));
            List lines = Files.readAllLines(csv.toPath());
            assertEquals("Source, Type, Slot, Port, Severity, Status, Time, SNR (dB), RSSI (dBm)", lines.get(0));
            assertEquals(5, lines.size());
            String[] first = ((String) lines.get(2)).split(", ");
            assertEquals("Modem, txADCChZeroHi, Transmitter, 1, Warning, Active",
                         ((String) lines.get(2)).substring(0, ((String) lines.get(2)).indexOf(", " + first[6])));
            assertEquals("30.00", first[7]);
            assertEquals("-60.0", first[8]);
            assertEquals("Cleared", ((String) lines.get(3)).split(", ")[5]);

            // mux mode, into the same file: asked first, then written without SNR and RSSI. The
            // tool keeps its address and credentials in static fields, so in this JVM -m is read
            // before the address is refused as a second one.
            assertNotNull(run(new String[] {"-m", "127.0.0.1:" + radio.getPort()}, csv));
            lines = Files.readAllLines(csv.toPath());
            assertEquals("Source, Type, Slot, Port, Severity, Status, Time", lines.get(0));
            assertEquals(7, ((String) lines.get(2)).split(", ").length);
        } finally {
            radio.stop();
            csv.delete();
        }
    }

    @Test
    public void anAlarmShowsItsOwnClockTimeInSummerAndWinter() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            AlarmHistoryAlarmLogEntry entry = new AlarmHistoryAlarmLogEntry();
            entry.setMuxMode(true);
            // the radio stamps its clock time: 12:00:00 on 15 January and on 15 July 2023
            int[] stamps = {1673784000, 1689422400};
            for (int i = 0; i < stamps.length; i++) {
                ByteBuffer record = ByteBuffer.allocate(entry.sizeof());
                record.putInt(stamps[i]).putInt(1).putInt(1).putInt(1).putInt(1).putInt(1).putInt(1).putInt(2);
                entry.setAlarmLogEntry(record.array());
                String line = entry.getAlarmLogEntryCSV();
                assertTrue(line, line.indexOf(" 12:00:00 2023") != -1);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
