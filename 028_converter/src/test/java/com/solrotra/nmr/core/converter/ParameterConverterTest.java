/*
 * Converts parameters between the data-center and console models in both directions, checking
 * type, name, value, attributes, rules and trigger. It also covers null input and the bool type.
 */
package com.solrotra.nmr.core.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterBoolean;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;

class ParameterConverterTest {

    /** A data-center "decon" parameter goes to the console and comes back unchanged. */
    @Test
    void convertsDataCenterParameterToConsoleAndBack() {
        LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
        attrs.put("min", "0");
        attrs.put("max", "100");
        // Built by the data-center factory from text: type integer, value "[10,20]", one rule and
        // the trigger "_decon".
        com.solrotra.nmr.core.datacenter.parameter.Parameter dc = ParameterFactory.creatParameter(
                "integer", "decon_pw", "[10,20]", attrs, Arrays.asList("decon_pw>0"), "_decon");

        Parameter console = ParameterConverter.convert(dc);
        assertEquals(ParaValueType.INTEGER, console.getType());
        assertEquals("decon_pw", console.getName());
        // On the console side the value text arrives as a list of Integer, not as the bracketed
        // string.
        assertEquals(List.of(10, 20), console.getValue());
        assertEquals(attrs, console.getAttributes());
        assertEquals(List.of("decon_pw>0"), console.getRules());
        assertEquals("_decon", console.getTrigger());

        // The same overloaded name converts the other way, and the type comes back as the text
        // integer.
        com.solrotra.nmr.core.datacenter.parameter.Parameter back = ParameterConverter.convert(console);
        assertEquals("integer", back.getType().toString());
        assertEquals(List.of(10, 20), back.getValue());
        assertEquals(attrs, back.getAttributes());
        assertEquals("_decon", back.getTrigger());
    }

    @Test
    void nullGivesNullBothWays() {
        // Each null is cast so the call picks one overload, because a bare null would be ambiguous
        // between the two.
        assertNull(ParameterConverter.convert((com.solrotra.nmr.core.datacenter.parameter.Parameter) null));
        assertNull(ParameterConverter.convert((Parameter) null));
    }

    /** The data center knows no bool type, so a console bool parameter does not cross. */
    @Test
    void consoleBoolHasNoDataCenterType() {
        Parameter bool = new ParameterBoolean("decon_on", true, new LinkedHashMap<>(), null, null);
        assertNull(ParameterConverter.convert(bool));
    }
}
