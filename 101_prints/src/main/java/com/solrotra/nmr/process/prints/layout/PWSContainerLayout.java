/*
 * Sets the layout rectangles of the children of a PWorkspaceContainer. A single non-illustration
 * diagram fills the workspace. Several diagrams are arranged by the workspace's layout style
 * through PrintLayoutUtils. Illustrations, and only the first structure container, keep their own
 * rectangles multiplied by scaleX and scaleY. Whenever the requested style differs from the last
 * one this instance applied, every axis is hidden first and the bottom axis is reset for the new
 * style, before the bounds are computed.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.common.editor.layout.IModelLayout;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintDPMoleculeStructureContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Lays out the diagram, illustration and structure containers of a PWorkspaceContainer.
 */
public class PWSContainerLayout implements IModelLayout {
    private boolean allowScale = false;
    /**
     * This factor multiplies the x and width of illustrations and structures on every layout call.
     * At 1.0 their rectangles stay as they are, apart from rounding.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    /**
     * This holds the last style this layout applied, so the axis reset runs only when the style
     * changes. Its starting value of -1 means that a first call with style -1 does not reset axes.
     */
    private int layoutStyle = -1;// print style
    /**
     * This value is passed only to the stacked style (2) as the horizontal step between diagrams.
     */
    private int offsetX = 50;// OffsetStage

    @Override
    public void layout(DPElement parent) {
        // A null parent already fails instanceof. Any other model type is ignored and nothing is
        // changed.
        if (parent == null || !(parent instanceof PWorkspaceContainer)) {
            return;
        }
        Rectangle rect = parent.getLayout();
        PWorkspaceContainer workspaceContainer = (PWorkspaceContainer)parent;

        List<PrintDiagContainer> diagContainers = workspaceContainer.getNotIllustrations();
        if (diagContainers.size() != 0) {
            // A single diagram fills the workspace with a 1-pixel inset, so a 600x400 workspace
            // gives (1,1,598,398). The stored style is also reset to -1.
            if (diagContainers.size() == 1) {
                workspaceContainer.setLayoutStyleOnly(-1);
                PrintDiagContainer diagContainer = diagContainers.get(0);
                Rectangle layout = new Rectangle(1, 1, rect.width - 2, rect.height - 2);
                diagContainer.setLayout(layout);
            } else {
                arrayLayout(rect, diagContainers, workspaceContainer.getLayoutStyle());
            }
        }

        //when change illustration's layout. if scaleX and scaleY are 1.0f, the illustration's layout remain
        List<PrintDiagContainer> diagContainersIll = workspaceContainer.getIllustrations();
        if (diagContainersIll != null && !diagContainersIll.isEmpty()) {
            for (PrintDiagContainer diagContainer : diagContainersIll) {
                Rectangle oldlayout = diagContainer.getLayout();
                Rectangle layout = new Rectangle(0, 0, 0, 0);
                // Math.round on a float returns an int. With x=100 and scaleX=0.5, for example,
                // the new x is 50.
                layout.x = Math.round(oldlayout.x * scaleX);
                layout.y = Math.round(oldlayout.y * scaleY);
                layout.width = Math.round(oldlayout.width * scaleX);
                layout.height = Math.round(oldlayout.height * scaleY);
                diagContainer.setLayout(layout);
            }
        }

        // only the first 'structure' container is considered.
        List<PrintDPMoleculeStructureContainer> pmsContainerList 
                = workspaceContainer.getChildren(PrintDPMoleculeStructureContainer.class);
        if (!pmsContainerList.isEmpty()) {
            // Any further structure containers are left untouched.
            PrintDPMoleculeStructureContainer pmsContainer = pmsContainerList.get(0);
            Rectangle oldlayout = pmsContainer.getLayout();
            Rectangle layout = new Rectangle(0, 0, 0, 0);
            layout.x = Math.round(oldlayout.x * scaleX);
            layout.y = Math.round(oldlayout.y * scaleY);
            layout.width = Math.round(oldlayout.width * scaleX);
            layout.height = Math.round(oldlayout.height * scaleY);
            pmsContainer.setLayout(layout);
        }
    }

    /*
     * 变化布局时记录前布局样式 
     */
    private void arrayLayout(Rectangle clientArea, List<PrintDiagContainer> diagContainers, int layoutStyle) {
        /* 布局转化时需要将轴进行相应的隐藏或显示 */
        if (this.layoutStyle != layoutStyle) {
            // The cached style must be updated before initAxisVisible, because that method passes
            // this.layoutStyle to resetBottomAxis.
            this.layoutStyle = layoutStyle;
            initAxisVisible(diagContainers);
        }
        updateArrayLayout(clientArea, diagContainers);
        // Style -1 is laid out like style 1 and then stored as 1 on the workspace, which is found
        // through the first diagram's parent. The next call then sees a changed style and resets
        // the axes.
        if (layoutStyle == -1) {
            ((PWorkspaceContainer)diagContainers.get(0).getParent()).setLayoutStyleOnly(1);
        }
    }

    private void updateArrayLayout(Rectangle clientArea, List<PrintDiagContainer> diagContainers) {
        NmrDPLog.proLogger().debug("begin");
        // 现有可绘制区域
        Rectangle vpBounds = PrintLayoutUtils.getDrawableArea(clientArea);
        int count = PrintLayoutUtils.getVisibleDiagContainerCount(diagContainers);
        // showNum is the same visible count as count. The check index == showNum - 1 marks the
        // last visible diagram, which the vertical and stacked bounds treat specially.
        int showNum = PrintLayoutUtils.getVisibleDiagContainerCount(diagContainers);

        int index = 0;
        for (PrintDiagContainer dc : diagContainers) {
            // 如果不可显示, 不应占布局空间
            if (!dc.isVisible()) {
                // A hidden diagram keeps its old rectangle and does not advance index, so the
                // visible ones are packed together. With 3 diagrams and the middle one hidden,
                // count is 2 and the third gets index 1.
                continue;
            }

            Rectangle bounds = null;
            switch (layoutStyle) {
            case -1:
            case 1:
                bounds = PrintLayoutUtils.getHContainerBounds(vpBounds, count, index);
                break;

            case 0:
                bounds = PrintLayoutUtils.getVContainerBounds(
                        vpBounds, count, index, index == showNum - 1);
                break;

            case 2:
                bounds = PrintLayoutUtils.getSContainerBounds(
                        vpBounds, count, index, offsetX, index == showNum - 1);
                break;

            case 3:
                bounds = PrintLayoutUtils.getOContainerBounds(vpBounds, count, index);
                break;

            case 4:
                bounds = PrintLayoutUtils.getCContainerBounds(vpBounds, count, index);
                break;
            default:
                break;
            }

            // An unknown style gives null bounds and stops the loop, so no diagram is laid out and
            // every one keeps its previous rectangle.
            if (bounds == null) {
                break;
            }
            dc.setLayout(bounds);

            /* 正常显示 Index +1 */
            index++;
        }
        NmrDPLog.proLogger().debug("end");

    }

    /* 切换布局时, 目前的布局样式 设置是否显示轴 */
    private void initAxisVisible(List<PrintDiagContainer> diagContainers) {
        // Every PrintAxis figure of every diagram, hidden ones included, is hidden first.
        // resetBottomAxis then decides which bottom axes to show for the new style.
        for (PrintDiagContainer dc : diagContainers) {
            for (DPElement child : dc.getChildren()) {
                if (child instanceof PrintAxis) {
                    child.getFigureRender().setVisible(false);
                }
            }
        }

        PrintLayoutUtils.resetBottomAxis(diagContainers, layoutStyle);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * A null or empty list does nothing. Visibility changes only take effect on layout at the next
     * updateArrayLayout, which skips hidden diagrams.
     */
    public void setAllVisble(List<PrintDiagContainer> diagContainers, boolean isVisble) {
        if (diagContainers == null || diagContainers.size() <= 0) {
            return;
        }

        for (PrintDiagContainer dc : diagContainers) {
            dc.setVisible(isVisble);
        }
    }
}
