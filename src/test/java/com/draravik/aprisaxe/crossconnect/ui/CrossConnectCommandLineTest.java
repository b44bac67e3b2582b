/*
 * Starts a StandInRadio pair once for the class, writes a configuration file whose local and
 * remote addresses point at that pair, and runs CrossConnectCommandLine in a separate JVM against
 * the file. Each test checks the child's exit status. The upload test also checks what each radio
 * stored and its activation status.
 */
package com.draravik.aprisaxe.crossconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInRadio;

/**
 * Runs the loader as its README command does, against the stand-in radio.
 */
public class CrossConnectCommandLineTest {

    private static StandInRadio radio;
    private static File config;

    @BeforeClass
    public static void writeConfiguration() throws Exception {
        // The addresses written below are read back with getPort from the started radios, so the
        // configuration follows whatever ports the pair listens on.
        radio = StandInRadio.startPair(0, 0, StandInRadio.DATA_FILE);
        CrossConnectModel model = new CrossConnectModel(CrossConnectFrame.createApplication(new String[0]));
        model.getLocalModel().setRadioAddress("127.0.0.1:" + radio.getPort());
        model.getRemoteModel().setRadioAddress("127.0.0.1:" + radio.getFarEnd().getPort());
        config = File.createTempFile("config", ".xml");
        model.setFilename(config.getPath());
        // Both tests read this file, so it must exist before either runs; the class teardown stops
        // the radios and deletes it.
        model.saveConfiguration();
    }

    @AfterClass
    public static void stopRadio() {
        radio.stop();
        config.delete();
    }

    /**
     * Builds the command from four fixed entries followed by the caller's arguments, so five
     * arguments give a nine-entry array with the arguments copied from index 4. Classes load from
     * target/classes relative to the working directory. inheritIO sends the child's output to the
     * test's output, and waitFor blocks until the child exits and returns its status.
     */
    private static int run(String[] args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = "target/classes";
        command[3] = "com.draravik.aprisaxe.crossconnect.ui.CrossConnectCommandLine";
        System.arraycopy(args, 0, command, 4, args.length);
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void loadsUploadsAndActivatesBothRadios() throws Exception {
        assertEquals(0, run(new String[] {config.getPath(), "-U", "admin", "-P", "admin"}));

        assertNotNull(radio.getStoredXml());
        assertNotNull(radio.getFarEnd().getStoredXml());
        assertEquals("ccActivated", radio.getValue("aprisaXECCActivationStatus.slotA"));
        assertEquals("ccActivated", radio.getFarEnd().getValue("aprisaXECCActivationStatus.slotA"));
    }

    @Test
    public void endsWithTheDocumentedExitCodes() throws Exception {
        // A missing file, an unreachable -L address and a wrong password are each expected to end
        // with their own status: 5, 2 and 6.
        assertEquals(5, run(new String[] {"missing.xml"}));
        assertEquals(2, run(new String[] {config.getPath(), "-L", "no-such-radio.invalid"}));
        assertEquals(6, run(new String[] {config.getPath(), "-U", "admin", "-P", "wrong"}));
    }
}
