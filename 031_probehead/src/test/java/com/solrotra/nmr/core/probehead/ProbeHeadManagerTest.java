/*
 * Starts the probe head bundle in a fresh temporary user.dir before each test and checks what
 * ProbeHeadManager reads from the probe files copied there: channel layout, nucleus channels, and
 * pulse and decoupling parameters with their ranges. It also checks the refusals for values out of
 * range, unknown parameters and missing files. Singletons are cleared before the bundle starts, so
 * nothing read under an earlier test's folder carries over, and user.dir is put back after each
 * test.
 */
package com.solrotra.nmr.core.probehead;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrotra.nmr.consolecfg.CompManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The probe head API as the bundle start leaves it: the default probe files copied under
 * system/instruments/<console>/probes/<probe>/ of a fresh user.dir and read by ProbeHeadManager.
 */
class ProbeHeadManagerTest {

    private static final String PARAMS = ProbeConstants.Probe_Param_File;

    @TempDir
    Path home;
    private String savedUserDir;
    private ProbeHeadManager manager;

    @BeforeEach
    void start() throws Exception {
        savedUserDir = System.getProperty("user.dir");
        // user.dir must point at the temporary folder before the singletons are cleared and the
        // Activator starts, so the copied probe files and every later read land there.
        System.setProperty("user.dir", home.toString());
        reset(CompManager.class);
        reset(ProbeHeadManager.class);
        new Activator().start(null);
        manager = ProbeHeadManager.getInstance();
    }

    @AfterEach
    void restore() {
        System.setProperty("user.dir", savedUserDir);
    }

    /**
     * Sets the static field named instance to null by reflection, so the class must declare a
     * field of that name.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private File probeFile(String name) {
        return home.resolve("system/instruments/Quantum-I-Plus/probes/probeinfo/" + name).toFile();
    }

    /** Writes a new value attribute into the first param of nucleus/H1/pulse named paramName. */
    private void saveH1PulseParam(String paramName, String value) throws Exception {
        // Rewrites the value of each param under nucleus/H1/pulse whose name matches, then writes
        // the whole document back over the probe file.
        File file = probeFile(PARAMS);
        Document doc = new SAXBuilder().build(file);
        for (Object o : doc.getRootElement().getChild("nucleus").getChild("H1").getChild("pulse").getChildren("param")) {
            Element param = (Element) o;
            if (paramName.equals(param.getAttributeValue("name"))) {
                param.setAttribute("value", value);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            new XMLOutputter().output(doc, out);
        }
    }

    @Test
    void probeIsLoadedAndParameterIsSavedAndReadBack() throws Exception {
        assertEquals(3, manager.getProbeChannelNum());
        assertEquals(2, manager.getLockChannelNo());
        // Channels are numbered from 1 in this order, HB 1, LOCK 2 and BB 3, which fits H1 on 1,
        // the lock on 2 and C13 on 3.
        assertArrayEquals(new String[] {"HB", "LOCK", "BB"}, manager.getAllChannelNames());
        assertEquals(1, manager.getChannelNoByNuc("H1"));
        assertEquals(3, manager.getChannelNoByNuc("C13"));
        assertArrayEquals(new int[] {5, 1}, manager.getMatchActNoAndDB(3));

        assertEquals(10.0, manager.getNucParam(PARAMS, "H1", "pw90", new String[] {"pulse"}));
        assertEquals(40.0, manager.getDecPulseParam(PARAMS, "H1", ProbeConstants.DECOUPLING_WALTZ16, "decplvl"));
        assertArrayEquals(new int[] {0, 63}, manager.getMinMaxValue(PARAMS, "H1", "pulse", "plvl90"));

        saveH1PulseParam("pw90", "12.5");
        // The new value is read back without a reload, so getNucParam takes it from the file as it
        // now stands.
        assertEquals(12.5, manager.getNucParam(PARAMS, "H1", "pw90", new String[] {"pulse"}));

        // a saved value outside [min, max] is refused on reading
        saveH1PulseParam("pw90", "1000.5");
        Exception e = assertThrows(Exception.class,
                () -> manager.getNucParam(PARAMS, "H1", "pw90", new String[] {"pulse"}));
        // 1000.5 lies above the max of 1000.0, and the message gives the range as [0.0, 1000.0].
        assertEquals("can not get value of parameter pw90. the range is [0.0, 1000.0].", e.getMessage());
    }

    @Test
    void unknownParameterIsRefused() {
        Exception e = assertThrows(Exception.class,
                () -> manager.getNucParam(PARAMS, "H1", "pw180", new String[] {"pulse"}));
        // The message for an unknown parameter names the nucleus, H1, and not pw180.
        assertEquals("can not get value of H1", e.getMessage());
        assertThrows(Exception.class, () -> manager.getMinMaxValue(PARAMS, "H1", "pulse", "pw180"));
    }

    @Test
    void nucleusWhoseOnlyChannelIsTakenGetsNoChannel() {
        // H1 and F19 both fit only the HB channel, which H1 takes first
        assertEquals(-1, manager.getSTMChannelNo4Wks("F19", List.of("H1", "F19")));
    }

    @Test
    void missingProbeFileIsRefusedAndProbeInfoIsCopiedBackOnReload() throws Exception {
        Files.delete(probeFile(PARAMS).toPath());
        Exception e = assertThrows(Exception.class,
                () -> manager.getNucParam(PARAMS, "H1", "pw90", new String[] {"pulse"}));
        assertEquals("the probe configure file not exist.", e.getMessage());

        // probeinfo.xml is copied back from the bundle on reload
        Files.delete(probeFile(ProbeConstants.Probe_Default_Infomation_File).toPath());
        // A reload reads the probe information again, so the channel count below comes from the
        // copy put back into the probe folder.
        manager.reloadProbeHeadInfor();
        assertEquals(3, manager.getProbeChannelNum());
        assertEquals(true, probeFile(ProbeConstants.Probe_Default_Infomation_File).isFile());
    }
}
