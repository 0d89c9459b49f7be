package com.solrotra.nmr.routings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.consolecomm.parameter.ParameterString;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Routing as the program starts it: the console config (026) and the probe (031) copied into a
 * fresh user.dir by their bundle starts, then RoutingsManager over the shipped hardware.xml
 * (rfamp_HB 221-650 MHz xmtr 1, rfamp_BB 5-220 MHz xmtr 2) and probeinfo.xml (HB, LOCK, BB).
 */
class RoutingsManagerTest {

    @TempDir
    Path home;
    private String savedUserDir;
    private com.solrotra.nmr.consolecfg.Activator consoleCfg;
    private final RoutingsManager routing = new RoutingsManager();

    @BeforeEach
    void start() throws Exception {
        savedUserDir = System.getProperty("user.dir");
        System.setProperty("user.dir", home.toString());
        reset(CompManager.class);
        reset(ProbeHeadManager.class);
        consoleCfg = new com.solrotra.nmr.consolecfg.Activator();
        consoleCfg.start(null);
        new com.solrotra.nmr.core.probehead.Activator().start(null);
        new Activator().start(null);
    }

    @AfterEach
    void stop() throws Exception {
        consoleCfg.stop(null);
        System.setProperty("user.dir", savedUserDir);
    }

    private static void reset(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Fn 1 reads nuc/sfrq, Fn 2 reads nuc1/sfrq1. */
    private static Map<String, Parameter> params(String nuc, double sfrq, String nuc1, double sfrq1) {
        Map<String, Parameter> map = new LinkedHashMap<>();
        map.put("nuc", new ParameterString("nuc", nuc, null, null, null));
        map.put("sfrq", new ParameterDouble("sfrq", sfrq, null, null, null));
        map.put("nuc1", new ParameterString("nuc1", nuc1, null, null, null));
        map.put("sfrq1", new ParameterDouble("sfrq1", sfrq1, null, null, null));
        return map;
    }

    @Test
    void protonObserveWithCarbonDecouplingIsRouted() {
        Map<String, Parameter> map = params("H1", 400.0, "C13", 100.0);
        List<Integer> fns = List.of(1, 2);

        assertEquals(1, routing.getXmtrNoByFn(1, fns, map));
        assertEquals(2, routing.getXmtrNoByFn(2, fns, map));
        assertEquals("rfamp_BB", routing.getRFAmpIDByXmtrNo(2));
        assertEquals(2, routing.getFnByXmtrNo(2, fns, map));
        assertEquals(2, routing.getXmtrNo("C13", List.of("H1", "C13"), List.of(400.0, 100.0)));

        assertEquals(1, routing.getObsPreampLayerNo(map, fns));
        assertEquals(1, routing.getXmtrNoByPreampNo(1));
        assertEquals(1, routing.getRecvNoByFn(1, fns, List.of(1), map));

        // C13 only transmits: it claims the BB channel but adds no preamp/receiver pair
        List<Integer> layers = new ArrayList<>();
        List<Integer> recvs = new ArrayList<>();
        assertTrue(routing.getPreampRecvTable(layers, recvs, fns, List.of(1), map));
        assertEquals(List.of(1), layers);
        assertEquals(List.of(1), recvs);
    }

    @Test
    void nucleusNoChannelCarriesAndUnknownChannelsGiveNoRoute() {
        // 700 MHz is above every amplifier and every probe channel
        Map<String, Parameter> map = params("H1", 400.0, "X", 700.0);
        List<Integer> fns = List.of(1, 2);
        assertEquals(-1, routing.getXmtrNoByFn(2, fns, map));
        assertEquals(-1, routing.getRecvNoByFn(2, fns, fns, map));
        assertEquals(-1, routing.getObsPreampLayerNo(params("X", 700.0, "H1", 400.0), fns));
        assertEquals(1, routing.getXmtrNoByFn(1, fns, map));

        // a Fn that is not used, a used Fn without its frequency, a layer and a transmitter not fitted
        assertEquals(-1, routing.getXmtrNoByFn(3, fns, map));
        assertEquals(-1, routing.getXmtrNoByFn(1, List.of(1, 3), map));
        assertFalse(routing.getPreampRecvTable(new ArrayList<>(), new ArrayList<>(), List.of(1, 3), fns, map));
        assertEquals(-1, routing.getXmtrNoByPreampNo(9));
        assertEquals("", routing.getRFAmpIDByXmtrNo(9));
    }

    @Test
    void lockFnSortedFirstLeavesTheRequestedFnItsOwnReceiver() throws Exception {
        // a console with one receiver per preamp: BB on receiver 3, the lock on receiver 2
        Path hw = ConfigFileManager.getConsoleConfigFilePath(CompManager.getInstance().getConsoleVersion(), "hardware.xml").toPath();
        Files.writeString(hw, Files.readString(hw).replace("recvno=\"1\" probechann=\"3\"", "recvno=\"3\" probechann=\"3\"")
                .replace("recvno=\"1\" probechann=\"2\"", "recvno=\"2\" probechann=\"2\""));
        CompManager.getInstance().readHardware();
        // N15 observed at 40.5 MHz with a second Fn on the lock nucleus D at 61.4 MHz, which sorts first
        assertEquals(3, routing.getRecvNoByFn(1, List.of(1, 2), List.of(1), params("N15", 40.5, "D", 61.4)));
    }
}
