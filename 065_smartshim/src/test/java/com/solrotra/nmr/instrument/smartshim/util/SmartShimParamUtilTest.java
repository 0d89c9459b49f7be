package com.solrotra.nmr.instrument.smartshim.util;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SmartShimParamUtilTest {

    /** The bundled smartshimparam.xml yields the H/D/F19 tables and the useH1 solvent list. */
    @Test
    void bundledConfigParses() {
        Map<String, Map<String, Parameter>> map =
                SmartShimParamUtil.getNmrShimParam("src/main/resources/resources/Q1/config/smartshimparam.xml");
        assertEquals(3, map.size());
        assertFalse(map.containsKey("solvent"));
        String[] gz = SmartShimParamUtil.getItems(map.get("D"), "gzwin", "items");
        assertEquals(14, gz.length);
        assertEquals("80.0", gz[0]);
        assertNull(SmartShimParamUtil.getItems(map.get("D"), "missing", "items"));
        assertTrue(SmartShimParamManager.getInstance().getNucleusH().contains("H2O"));
    }
}
