/*
 * Tests the console configuration managers against a temporary user.dir. Before each test, each
 * singleton's private instance field is cleared by reflection, so getInstance loads from files
 * again as at a program start. The first test reads the bundled configuration, changes a hardware
 * model and a component, and reloads to see both saved. The other tests first write their own
 * components.xml or a modified hardware.xml to check missing, malformed and partial input. One
 * reads a shim matrix file through its private reader and checks how processExceed limits the
 * inputs.
 */
package com.solrotra.nmr.consolecfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.system.NmrListeners;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console configuration as the bundle start builds it: system/ under user.dir, filled from the
 * bundled /config files, read into CompManager, InstParamManager and FreqBandManager.
 */
class CompManagerTest {

    @TempDir
    Path home;
    /**
     * Restored after each test so later tests see the real working directory.
     */
    private String savedUserDir;

    @BeforeEach
    void freshUserDir() throws Exception {
        savedUserDir = System.getProperty("user.dir");
        System.setProperty("user.dir", home.toString());
        // Cleared after user.dir changes, so the next getInstance reads under the new folder.
        reset(CompManager.class);
        reset(InstParamManager.class);
        reset(FreqBandManager.class);
    }

    @AfterEach
    void restoreUserDir() {
        System.setProperty("user.dir", savedUserDir);
    }

    /** The managers are singletons; each test starts as a new program start would. */
    private static void reset(Class<?> manager) throws Exception {
        // The manager must have a static field named instance; set(null, null) clears it.
        Field f = manager.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private Path config(String console) {
        // Tests write hardware.xml here before getInstance to have it read instead of the bundled
        // file.
        return home.resolve("system/instruments/" + console + "/config");
    }

    @Test
    void shippedConfigIsLoadedChangedAndSaved() throws Exception {
        CompManager comp = CompManager.getInstance();
        // The first getInstance has created components.xml under the empty user.dir.
        assertTrue(Files.exists(home.resolve("system/global/components.xml")));
        assertEquals("Quantum-I-Plus", comp.getConsoleVersion());
        assertEquals("Quantum-I-Plus", NMRGlobal.getInstance().getConsoleVersion());
        assertEquals("127.0.0.1", comp.getOpcUa().ip);
        assertEquals(2, comp.getRfPwrAmp().size());
        assertEquals(2, comp.getXmtrNum());
        assertEquals(400.0, comp.getMagnet().frequency);
        // Compared with a tolerance because the value is a double.
        assertEquals(2e-6, InstParamManager.getInstance().getInstParam4Q1().get("minDeadTime"), 1e-12);
        // Loads FreqBandManager so isHighBand has data to answer from.
        Activator.initConfig();
        assertTrue(FreqBandManager.getInstance().isHighBand(400.0));

        // a model change is written to components.xml and reloads that part
        comp.setHardwareModel("magnet", "AS600");
        assertEquals(600.0, comp.getMagnet().frequency);
        assertTrue(Files.readString(home.resolve("system/global/components.xml")).contains("\"AS600\""));

        // a component change goes out as hardware XML on the update channel and is saved
        comp.getOpcUa().port = 4841;
        // Registered only around the fire and removed in finally, so a failing update does not
        // leave the listener attached.
        comp.addListener();
        try {
            NmrListeners.getInstance().fireUpdateHardwareListener(comp.getXml());
        } finally {
            comp.removeListeners();
        }
        // Resetting and reloading shows the changes reached the files, not just the object in
        // memory.
        reset(CompManager.class);
        CompManager reloaded = CompManager.getInstance();
        assertEquals(4841, reloaded.getOpcUa().port);
        assertEquals("AS600", reloaded.getHardwareModel("magnet"));
        assertEquals(2, reloaded.getXmtrNum());
    }

    @Test
    void consoleWithoutConfigFilesLoadsNoHardware() throws Exception {
        Path global = Files.createDirectories(home.resolve("system/global"));
        Files.writeString(global.resolve("components.xml"),
                "<root><param name=\"console\" value=\"Quantum-X\" type=\"string\" /></root>");
        CompManager comp = CompManager.getInstance();
        assertEquals("Quantum-X", comp.getConsoleVersion());
        assertNull(comp.getConsole());
        assertNull(comp.getOpcUa());
        assertEquals(0, comp.getXmtrNum());
        // No instrument parameters either, so setInstParam reports failure.
        assertFalse(InstParamManager.getInstance().setInstParam());
    }

    @Test
    void badPortStopsTheReadersAfterIt() throws Exception {
        Path dir = Files.createDirectories(config("Quantum-I-Plus"));
        String shipped = new String(CompManager.class.getResourceAsStream(
                "/config/consoles/Quantum-I-Plus/hardware.xml").readAllBytes(), "UTF-8");
        // A non-numeric port: the amplifiers and host still load, while the OPC UA part and the
        // lock stay null.
        Files.writeString(dir.resolve("hardware.xml"), shipped.replace("port=\"4840\"", "port=\"x\""));
        CompManager comp = CompManager.getInstance();
        assertEquals(2, comp.getRfPwrAmp().size());
        assertNotNull(comp.getHost());
        assertNull(comp.getOpcUa());
        assertNull(comp.getLock());
    }

    @Test
    void amplifierWithoutTypeCountsAsV1() throws Exception {
        Path dir = Files.createDirectories(config("Quantum-I-Plus"));
        String shipped = new String(CompManager.class.getResourceAsStream(
                "/config/consoles/Quantum-I-Plus/hardware.xml").readAllBytes(), "UTF-8");
        // replace removes each occurrence, so no amplifier has a type, yet getRFAmpType still
        // reports V1.
        Files.writeString(dir.resolve("hardware.xml"), shipped.replace(" type=\"V1\"", ""));
        CompManager comp = CompManager.getInstance();
        assertEquals(2, comp.getRfPwrAmp().size());
        assertEquals("V1", comp.getRFAmpType());
    }

    @Test
    void exceededMatrixChannelLowersTheInputThatDrivesIt() throws Exception {
        CompManager.getInstance();
        // Two channels with identity coefficients and limits of plus or minus 100: Z1 drives only
        // channel 1 and Z2 only channel 2.
        Path file = Files.writeString(home.resolve("ShimMatrix.xml"), "<root><boards maxtotalcurrent=\"10\" mintotalcurrent=\"-10\">"
                + "<board1 channels=\"2\" hardchannel=\"1,2\" max=\"100,100\" min=\"-100,-100\" maxcurrent=\"1,1\" offset=\"0,0\">"
                + "<channel name=\"Z1\" value=\"0\" coefficient=\"1,0\" /><channel name=\"Z2\" value=\"0\" coefficient=\"0,1\" />"
                + "</board1></boards></root>");
        ShimMatrixParamManager matrix = new ShimMatrixParamManager();
        // The reader is private, so it is called by reflection with the file path.
        Method read = ShimMatrixParamManager.class.getDeclaredMethod("readShimMatrixFile", String.class);
        read.setAccessible(true);
        assertTrue((Boolean) read.invoke(matrix, file.toString()));

        // inputs in another order than the board's coils: Z2 drives the second channel past 100
        List<Double> newValues = new ArrayList<>();
        // Z2 at 150 drives channel 2 past its max of 100, so one channel exceeds; Z2 is lowered to
        // 100 and Z1 keeps 10, in the input order.
        assertEquals(1, matrix.processExceed(List.of("Z2", "Z1"), List.of(150.0, 10.0), newValues));
        assertEquals(List.of(100.0, 10.0), newValues);
    }

    @Test
    void unreadableComponentsFileGivesNoModelsAndSavesNothing() throws Exception {
        Path file = Files.createDirectories(home.resolve("system/global")).resolve("components.xml");
        // Not XML, so the file yields no models.
        Files.writeString(file, "console=Quantum-I");
        CompManager comp = CompManager.getInstance();
        assertEquals("", comp.getConsoleVersion());
        // With no models read, the change is not applied, and the save returns false and leaves
        // the file unchanged.
        comp.setHardwareModel("console", "Quantum-II");
        assertEquals("", comp.getConsoleVersion());
        assertFalse(comp.saveCompnentVersion2File());
        assertEquals("console=Quantum-I", Files.readString(file));
    }
}
