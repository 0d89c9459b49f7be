/*
 * Callback that asks its implementer to reset the one-click tuning button.
 */
package com.solrotra.nmr.instrument.stm.view.listener;

public interface STMDisplayViewCloseListener {
    /**
     * 关闭一键式匹调按钮
     */
    void updateCheckButton();
}
