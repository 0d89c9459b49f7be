/*
 * Parses the shipped smartshimparam.xml through SmartShimParamUtil. The Q1 file is used to check
 * the nucleus tables and an item list. The Q2 file is used to check that a solventChange event
 * sent to SmartShimManager makes SmartShimParamManager select the F19 table.
 */
package com.solrotra.nmr.instrument.smartshim.util;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.smartshim.communication.SmartShimManager;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SmartShimParamUtilTest {

    /** The bundled smartshimparam.xml yields the H/D/F19 tables and the useH1 and useF19 solvent lists. */
    @Test
    void bundledConfigParses() {
        // The path is relative, so it resolves against the working directory, which must be the
        // module root.
        Map<String, Map<String, Parameter>> map =
                SmartShimParamUtil.getNmrShimParam("src/main/resources/resources/Q1/config/smartshimparam.xml");
        assertEquals(3, map.size());
        assertFalse(map.containsKey("solvent"));
        String[] gz = SmartShimParamUtil.getItems(map.get("D"), "gzwin", "items");
        assertEquals(14, gz.length);
        assertEquals("80.0", gz[0]);
        // A parameter absent from the table gives null, not an empty array.
        assertNull(SmartShimParamUtil.getItems(map.get("D"), "missing", "items"));
        // Parsing alone is expected to have filled the manager singleton's H solvent list.
        assertTrue(SmartShimParamManager.getInstance().getNucleusH().contains("H2O"));
    }

    /** A solvent change after loading the bundled config picks the F19 table for an F19 solvent. */
    @Test
    void solventChangeChoosesF19Table() {
        Map<String, Map<String, Parameter>> map =
                SmartShimParamUtil.getNmrShimParam("src/main/resources/resources/Q2/config/smartshimparam.xml");
        SmartShimParamManager.getInstance().setNucParams(map);
        // The global solvent is set to the new value as well as being carried by the event.
        NmrGlobal.getInstance().setSolvent("C6F6");
        SmartShimManager.getInstance().propertyChange(new PropertyChangeEvent(this, "solventChange", "CDCL3", "C6F6"));
        // assertSame demands the very map object parsed above, not an equal copy.
        assertSame(map.get("F19"), SmartShimParamManager.getInstance().getNmrShimParams());
    }
}
