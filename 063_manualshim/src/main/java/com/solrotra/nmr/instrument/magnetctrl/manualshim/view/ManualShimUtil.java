/*
 * Turns a group of buttons and text fields on or off together with one flag.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

public class ManualShimUtil {

    /**
     * 使能Button和Text
     *
     * @param enable   启用为 true，禁用为 false
     * @param buttons  按钮的HashMap
     * @param texts    文本框的HashMap
     */
    public static void enableButtenAndText(boolean enable,HashMap<String, Button> buttons,HashMap<String, Text> texts) {

        // Both maps must be non-null; only their values are used, and the keys are ignored.
        for (Map.Entry<String, Button> butEntry : buttons.entrySet()) {
            butEntry.getValue().setEnabled(enable);
        }

        for (Map.Entry<String, Text> butEntry : texts.entrySet()) {
            butEntry.getValue().setEnabled(enable);
        }

    }

}
