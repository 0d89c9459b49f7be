/*
 * Rolling trigger that never fires: every check returns false, so no rollover is triggered.
 */
package com.solrotra.nmr.logging.policy;

import ch.qos.logback.core.rolling.TriggeringPolicyBase;

import java.io.File;

public class AuditlogPolicy extends TriggeringPolicyBase {

    @Override
    public boolean isTriggeringEvent(File activeFile, Object event) {
        return false;
    }
}
