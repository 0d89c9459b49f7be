/*
 * Shim search experiment settings, fixed to experiment type 11. They convert between the ShimType
 * and EvalMode enums and text labels, and join the selected channels into one dash-separated
 * string. The string parsers return a value and do not set a field, so callers must assign the
 * result to type or evalMode themselves. The label getters read those fields.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchShimInfoParam extends ExpInfoParam {
    public enum ShimType {
        SIMPLEX,
        TUNING,
    }

    public enum EvalMode {
        FIDAREA,
        PEAKAREA,
        LOCKLEVEL,
    }

    public SearchShimInfoParam() {
        super();
        expType = 11;
    }

    public ShimType type = ShimType.SIMPLEX;

    public List<String> channels = new ArrayList<String>();

    public EvalMode evalMode = EvalMode.FIDAREA;
    public Map<String, Integer> iterationMap = new HashMap<String, Integer>();
    public Map<String, Integer> stepMap = new HashMap<String, Integer>();
    public int iteration = 40;

    public String getShimTypeString() {
        String shimType = "simplex";
        if (type == ShimType.SIMPLEX)
            shimType = "simplex";
        else
            shimType = "tuning";
        return shimType;
    }

    /**
     * Lowercases before comparing, so "Simplex" gives SIMPLEX. Every other string, including an
     * empty one, gives TUNING. A null argument throws NullPointerException.
     */
    public ShimType getShimType(String shimType) {
        ShimType type = ShimType.SIMPLEX;

        if (shimType.toLowerCase().equals("simplex"))
            type = ShimType.SIMPLEX;
        else
            type = ShimType.TUNING;
        return type;
    }

    /**
     * The match is case-insensitive, so the mixed-case labels from getEvalModeString map back to
     * their enums. Any unmatched text falls through to LOCKLEVEL.
     */
    public EvalMode getEvalMode(String evalMode) {
        EvalMode mode = EvalMode.FIDAREA;

        if (evalMode.toLowerCase().equals("fidarea")) {
            mode = EvalMode.FIDAREA;
        } else if (evalMode.toLowerCase().equals("peakarea")) {
            mode = EvalMode.PEAKAREA;
        } else {
            mode = EvalMode.LOCKLEVEL;
        }

        return mode;
    }

    public String getEvalModeString() {
        String mode = "FIDArea";
        if (evalMode == EvalMode.FIDAREA) {
            mode = "FIDArea";
        } else if (evalMode == EvalMode.PEAKAREA) {
            mode = "PeakArea";
        } else {
            mode = "LockLevel";
        }

        return mode;
    }

    /**
     * A dash goes only between entries, so [X, Y, Z2] gives "X-Y-Z2" and an empty list gives an
     * empty string.
     */
    public String getChannels() {
        String channel = "";

        for (int i = 0; i < channels.size(); i++) {
            channel += channels.get(i);
            if (i != channels.size() - 1) {
                channel += "-";
            }
        }

        return channel;
    }
}
