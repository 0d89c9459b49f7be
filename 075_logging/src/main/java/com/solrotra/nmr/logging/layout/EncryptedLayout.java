/*
 * Renders each logging event as only its formatted message, adding no timestamp, level or logger.
 */
package com.solrotra.nmr.logging.layout;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;

public class EncryptedLayout extends LayoutBase<ILoggingEvent> {

    @Override
    public String doLayout(ILoggingEvent event) {
        return event.getFormattedMessage();
    }
}
