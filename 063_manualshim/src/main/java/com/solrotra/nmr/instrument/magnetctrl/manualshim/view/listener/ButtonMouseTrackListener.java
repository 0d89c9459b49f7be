/*
 * While the pointer is over a button, gives the button keyboard focus and disables the scrolled
 * composite's horizontal bar, plus its vertical bar when osname starts with "Windows". Leaving the
 * button moves focus to its parent and re-enables the same bars, so each enter must be followed by
 * an exit for the bars to end up enabled.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Button;

/**
 * @PackageName:com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener
 * @ClassName:ButtonMouseTrackListener
 * @Description:按钮鼠标追踪事件
 */
public class ButtonMouseTrackListener implements MouseTrackListener {

    /**
     * 属性
     */
    private Button button = null;
    private ScrolledComposite scrolledComposite = null;
    /**
     * The default is always replaced by the constructor, and matching uses startsWith, so "Windows
     * 10" counts as Windows.
     */
    private String osname = "Windows";

    /**
     * 含参构造方法
     *
     * @param button
     * @param scrolledComposite
     * @param osName
     */
    public ButtonMouseTrackListener(Button button, ScrolledComposite scrolledComposite, String osName) {
        this.button = button;
        this.scrolledComposite = scrolledComposite;
        this.osname = osName;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        button.setFocus();

        // 禁用滚动条
        if (osname.startsWith("Windows")) {
            scrolledComposite.getVerticalBar().setEnabled(false);
        }
        scrolledComposite.getHorizontalBar().setEnabled(false);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        // Focus goes to the button's parent, not back to whatever control held it before the
        // pointer entered.
        button.getParent().setFocus();

        // 启用滚动条
        if (osname.startsWith("Windows")) {
            scrolledComposite.getVerticalBar().setEnabled(true);
        }
        scrolledComposite.getHorizontalBar().setEnabled(true);
    }

    @Override
    public void mouseHover(MouseEvent e) {
    }

}
