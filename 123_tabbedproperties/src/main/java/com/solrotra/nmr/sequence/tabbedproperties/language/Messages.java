/*
 * Holds the label texts of the sequence property sections as public static String fields, one per
 * key. The static initializer passes the class to NLS.initializeMessages. When the class first
 * loads, that call reads the properties bundle named by BUNDLE_NAME for the current locale and
 * gives each field the value of the key with the same name. Sections then read the fields
 * directly, for example Messages.AcquirePropertySection_duration as the label of the Acquire
 * duration row.
 */
package com.solrotra.nmr.sequence.tabbedproperties.language;

import org.eclipse.osgi.util.NLS;

/**
 * 系列属性配置语言文件
 **/
public class Messages extends NLS {
    /**
     * Base name of the properties bundle, written without the .properties suffix, so the file is
     * looked up as messages.properties in this package, with locale-suffixed variants beside it.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.sequence.tabbedproperties.language.messages"; //$NON-NLS-1$
    /**
     * Each field is filled by name, so a field and its bundle key must be spelled exactly alike;
     * renaming one without the other leaves the field without its text. The fields must stay
     * public, static and non-final for NLS to assign them.
     */
    public static String AcquirePropertySection_align;
    public static String AcquirePropertySection_channel;
    public static String AcquirePropertySection_duration;
    public static String AcquirePropertySection_left;
    public static String AcquirePropertySection_middle;
    public static String AcquirePropertySection_phase;
    public static String AcquirePropertySection_points;
    public static String AcquirePropertySection_right;
    public static String AcquirePropertySection_value;
    /**
     * Keys are not shared between sections: each section class has its own prefix, so a word such
     * as align, channel or value appears once for every section that shows it, and a new section
     * needs its own keys.
     */
    public static String ChannelPropertySection_name;
    public static String CompositePulsePropertySection_align;
    public static String CompositePulsePropertySection_channel;
    public static String CompositePulsePropertySection_duration;
    public static String CompositePulsePropertySection_left;
    public static String CompositePulsePropertySection_middle;
    public static String CompositePulsePropertySection_offset;
    public static String CompositePulsePropertySection_phase;
    public static String CompositePulsePropertySection_power;
    public static String CompositePulsePropertySection_right;
    public static String CompositePulsePropertySection_shape;
    public static String CompositePulsePropertySection_value;
    public static String DelayPropertySection_align;
    public static String DelayPropertySection_channel;
    public static String DelayPropertySection_duration;
    public static String DelayPropertySection_left;
    public static String DelayPropertySection_middle;
    public static String DelayPropertySection_right;
    public static String DelayPropertySection_value;
    public static String GradientPropertySection_align;
    public static String GradientPropertySection_channel;
    public static String GradientPropertySection_duration;
    public static String GradientPropertySection_left;
    public static String GradientPropertySection_middle;
    public static String GradientPropertySection_power;
    public static String GradientPropertySection_right;
    public static String GradientPropertySection_value;
    public static String IfPropertySection_condition;
    public static String LoopPropertySection_count;
    public static String PulsePropertySection_align;
    public static String PulsePropertySection_channel;
    public static String PulsePropertySection_duration;
    public static String PulsePropertySection_left;
    public static String PulsePropertySection_middle;
    public static String PulsePropertySection_offset;
    public static String PulsePropertySection_phase;
    public static String PulsePropertySection_power;
    public static String PulsePropertySection_right;
    public static String PulsePropertySection_value;
    public static String PulseSequencePropertySection_description;
    public static String PulseSequencePropertySection_dimension;
    public static String PulseSequencePropertySection_phase;
    public static String PulseSequencePropertySection_phase_table;
    public static String PulseSequencePropertySection_title;
    public static String ShapeGradientPropertySection_align;
    public static String ShapeGradientPropertySection_channel;
    public static String ShapeGradientPropertySection_duration;
    public static String ShapeGradientPropertySection_left;
    public static String ShapeGradientPropertySection_middle;
    public static String ShapeGradientPropertySection_power;
    public static String ShapeGradientPropertySection_right;
    public static String ShapeGradientPropertySection_shape;
    public static String ShapeGradientPropertySection_value;
    public static String ShapePulsePropertySection_align;
    public static String ShapePulsePropertySection_channel;
    public static String ShapePulsePropertySection_duration;
    public static String ShapePulsePropertySection_left;
    public static String ShapePulsePropertySection_middle;
    public static String ShapePulsePropertySection_offset;
    public static String ShapePulsePropertySection_phase;
    public static String ShapePulsePropertySection_power;
    public static String ShapePulsePropertySection_right;
    public static String ShapePulsePropertySection_shape;
    public static String ShapePulsePropertySection_value;
    public static String ShimPropertySection_align;
    public static String ShimPropertySection_channel;
    public static String ShimPropertySection_duration;
    public static String ShimPropertySection_left;
    public static String ShimPropertySection_middle;
    public static String ShimPropertySection_right;
    public static String ShimPropertySection_shimchannel;
    public static String ShimPropertySection_shimvalue;
    public static String ShimPropertySection_value;
    public static String SlicePropertySection_value;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the holder is never instantiated; its only state is the static fields set when
     * the class loads.
     */
    private Messages() {
    }
}
