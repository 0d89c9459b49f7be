/*
 * Maps each sequence element class to the ordered list of attribute names it needs, spelled as
 * lowercase strings. The string overload builds a fully qualified class name and hands the
 * resolved Class to the Class overload. That overload picks a fixed constant array by exact class
 * identity and converts it with toString. A subclass of a listed class, an unlisted class, or null
 * gets null back, while Slice and Stage get an empty list.
 */
package com.solrotra.nmr.sequence.diagram.util;

import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.CompositePulse;
import com.solrotra.nmr.sequence.DecOff;
import com.solrotra.nmr.sequence.DecOn;
import com.solrotra.nmr.sequence.DecTemp;
import com.solrotra.nmr.sequence.Delay;
import com.solrotra.nmr.sequence.ExternOut;
import com.solrotra.nmr.sequence.GradBlank;
import com.solrotra.nmr.sequence.GradUnBlank;
import com.solrotra.nmr.sequence.Gradient;
import com.solrotra.nmr.sequence.HardLoop;
import com.solrotra.nmr.sequence.If;
import com.solrotra.nmr.sequence.Loop;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.RfDetect;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.ShapeGradient;
import com.solrotra.nmr.sequence.ShapePulse;
import com.solrotra.nmr.sequence.Shim;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Stage;
import com.solrotra.nmr.sequence.SweepFreqPulse;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态获取每一个 PsElem 所必须的属性
 *
 */
public enum PsElemAttributes {
    /**
     * The declaration order here does not affect results, because each returned list follows the
     * order of the array chosen for that class.
     */
    VERSION, NAME, DIMENSION, DIMFN,
    COUNT, INDEX,
    CONDITION,
    CHANNEL, ALIGN, DURATION,
    POWER, PHASE, OFFSET,
    SHAPE, POINTS, AMPLITUDE, SHIMCHANNEL, SHIMVALUE,
    FREQ, BANDWIDTH, FREQNUM, SWEEPTIME,
    FILTERHOLDON, FILTERRESET,
    PORT0, PORT1,
    PULSETIME, ACQPOINT;

    @Override
    public String toString() {
        // This lowercased name is what appears in returned lists, e.g. DIMFN becomes "dimfn".
        return this.name().toLowerCase();
    }

    /**
     * The simple name is resolved only inside the com.solrotra.nmr.sequence package, e.g. "Pulse"
     * yields channel, duration, align, power, phase and offset.
     */
    public static List<String> getBaseAttributes(String simpleName) {
        final String className = "com.solrotra.nmr.sequence." + simpleName;
        try {
            return getBaseAttributes(Class.forName(className));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<String> getBaseAttributes(Class<?> clazz) {

        PsElemAttributes[] attrs = null;

        // Comparison uses ==, so only the exact listed class matches, never one of its subclasses.
        if (clazz == Sequence.class) {
            attrs = new PsElemAttributes[]{ VERSION, NAME, DIMENSION, DIMFN };
        } else if (clazz == Slice.class || clazz == Stage.class) {
            attrs = new PsElemAttributes[] {};
        } else if (clazz == Loop.class) {
            attrs = new PsElemAttributes[]{ COUNT, INDEX };
        } else if (clazz == HardLoop.class) {
            attrs = new PsElemAttributes[]{ COUNT };
        } else if (clazz == If.class) {
            attrs = new PsElemAttributes[]{ CONDITION };
        } else if (clazz == Delay.class || clazz == GradUnBlank.class || clazz == GradBlank.class) {
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN };
        } else if (clazz == Pulse.class ) {
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, POWER, PHASE, OFFSET };
        } else if (clazz == RfDetect.class ) {
            // RfDetect takes the Pulse set and adds pulsetime, shape and acqpoint.
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, POWER, PHASE, OFFSET, PULSETIME, SHAPE, ACQPOINT };
        } else if (clazz == SweepFreqPulse.class) {
            // Unlike Pulse, there is no offset here; the sweep parameters take its place.
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, POWER, PHASE, FREQ, BANDWIDTH, FREQNUM, SWEEPTIME };
        } else if (clazz == ShapePulse.class || clazz == CompositePulse.class) {
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, POWER, PHASE, OFFSET, SHAPE };
        } else if (clazz == Acquire.class) {
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, PHASE, POINTS, FILTERHOLDON, FILTERRESET };
        } else if (clazz == Gradient.class) {
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, AMPLITUDE };
        } else if (clazz == ShapeGradient.class) {
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, AMPLITUDE, SHAPE };
        } else if (clazz == Shim.class) {
            attrs = new PsElemAttributes[]{ CHANNEL, DURATION, ALIGN, SHIMCHANNEL, SHIMVALUE };
        } else if (clazz == DecOn.class) {
            // DecOn carries no duration, unlike the timed elements above.
            attrs = new PsElemAttributes[]{ CHANNEL, ALIGN, POWER, PHASE, OFFSET, SHAPE };
        } else if (clazz == DecOff.class || clazz == DecTemp.class) {
            attrs = new PsElemAttributes[]{ CHANNEL, ALIGN };
        } else if (clazz == ExternOut.class) {
            // Align comes before duration here, so this list's order differs from the other timed
            // elements.
            attrs = new PsElemAttributes[]{ CHANNEL, ALIGN, DURATION, PORT0, PORT1 };
        } else {
            return null;
        }

        // A new mutable list is built on every call.
        List<String> attrNames = new ArrayList<>();
        for(PsElemAttributes attr : attrs) {
            attrNames.add(attr.toString());
        }

        return attrNames;
    }
}
