/*
 * A print-page container tied to one NmrDataID. Besides the base child list, it sorts
 * PrintDiagContainer children into two lists, illustrations and notIllustrations. Layout is handed
 * to the PWSContainerLayout made in configureModels. setLayout first derives scale factors from
 * the old and new sizes, then stores the layout and lays out again. getSelectTrace picks from
 * notIllustrations by selectTraceIndex.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.prints.layout.PWSContainerLayout;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.eclipse.draw2d.geometry.Rectangle;

public class PWorkspaceContainer extends Container {

    private boolean visible = true;

    private int selectTraceIndex = 0;
    private NmrDataID nmrDataID = null;
    /**
     * Assigned in configureModels. setScales and updateLayout dereference it, so it must be set
     * before setLayout is called.
     */
    private PWSContainerLayout layoutManager;
    private ArrayList<PrintDiagContainer> illustrations = new ArrayList<PrintDiagContainer>(),
            notIllustrations = new ArrayList<PrintDiagContainer>();
    /**
     * Starts at -1, so any later setLayoutStyle call with another value causes a layout.
     */
    private int layoutStyle = -1;

    public PWorkspaceContainer(NmrDataID id) {
        nmrDataID = id;
    }

    @Override
    public void configureModels() {
        layoutManager = new PWSContainerLayout();
        type = DPElementType.PWorkspaceContainer;

        figureRender = new WsFigRender(getListeners());
    }

    @Override
    public DPElement clone() throws CloneNotSupportedException {
    	
    	/** 克隆一份，避免引用问题 */
    	NmrDataID id = new NmrDataID(nmrDataID.filePath, nmrDataID.treePath);
        PWorkspaceContainer fe = new PWorkspaceContainer(id);
        fe.setListeners(new PropertyChangeSupport(fe));
        fe.layoutStyle = layoutStyle;

        if (figureRender != null) {
            fe.setFigureRender((AbstractFigureRender) figureRender.clone());
            fe.getFigureRender().setListeners(fe.getListeners());
        }
        
        for (DPElement child : getChildren()) {
            DPElement newChild = child.clone();
            if (!(child instanceof PrintDiagContainer)) {
                fe.addChild(newChild);
            }
            else {
                // Keeps each cloned diagram in the same list as its original, found by testing the
                // original child against illustrations.
                fe.addChild((PrintDiagContainer) newChild, illustrations.contains(child));
            }
        }
        return fe;
    }

    public void resetNotIllustrations() {
        notIllustrations.clear();
    }

    public void resetIllustrations() {
        illustrations.clear();
    }

    public ArrayList<PrintDiagContainer> getIllustrations() {
        return illustrations;
    }

    public ArrayList<PrintDiagContainer> getNotIllustrations() {
        return notIllustrations;
    }

    /**
     * Each child passed here lands in exactly one of the two lists. Children added through the
     * inherited addChild are in neither.
     */
    public void addChild(PrintDiagContainer child, boolean isIllustration) {
        super.addChild(child);
        if (isIllustration) {
            illustrations.add(child);
        }
        else {
            notIllustrations.add(child);
        }
    }

    public PWSContainerLayout getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(PWSContainerLayout layoutManager) {
        this.layoutManager = layoutManager;
    }

    public int getLayoutStyle() {
        return layoutStyle;
    }

    /**
     * 设置layout的模式，布局失败时恢复原模式
     */
    public void setLayoutStyle(int layoutStyle) {
        // A new style is stored and laid out. An exception puts back the old style and goes no
        // further. Setting the same style again lays out only when it is 2.
        if (this.layoutStyle != layoutStyle) {
            int oldStyle = this.layoutStyle;
            this.layoutStyle = layoutStyle;
            try {
                updateLayout();
            }
            catch (Exception e) {
                this.layoutStyle = oldStyle;
            }
        }
        else {
            if (layoutStyle == 2) {
                updateLayout();
            }
        }
    }

    /**
     * 只做赋值，非布局。
     */
    public void setLayoutStyleOnly(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    @Override
    public void setLayout(Rectangle layout) {
        // Must come before super.setLayout, since setScales reads the old layout through
        // getLayout.
        setScales(layout);
        super.setLayout(layout);
        updateLayout();
    }

    private void setScales(Rectangle newLayout) {
        Rectangle oldLayout = getLayout();

        // Example: from 200x100 to 300x50 gives scaleX 1.5 and scaleY 0.5. With an old width or
        // height of 0, the previous scales are kept.
        if (oldLayout.width != 0 && oldLayout.height != 0) {
            layoutManager.setScaleX(newLayout.width * 1.0f / oldLayout.width);
            layoutManager.setScaleY(newLayout.height * 1.0f / oldLayout.height);
        }
    }

    public void updateLayout() {
        layoutManager.layout(this);
    }

    @Override
    public void clearChildren() {
        // Both lists are emptied together with the base children, so they never hold removed
        // children.
        illustrations.clear();
        notIllustrations.clear();
        super.clearChildren();
    }

    @Override
    public void clearChildrenNotDispose() {
        illustrations.clear();
        notIllustrations.clear();
        super.clearChildrenNotDispose();
    }

    public NmrDataID getNmrDataID() {
        return nmrDataID;
    }

    public void setNmrDataID(NmrDataID id) {
        nmrDataID = id;
    }

    @Override
    public void setSelected(boolean selected) {
        // Always passes true whatever the argument, so this container cannot be deselected through
        // this method.
        super.setSelected(true);
    }

    public int getSelectTraceIndex() {
        return selectTraceIndex;
    }

    public void setSelectTraceIndex(int selectTraceIndex) {
        this.selectTraceIndex = selectTraceIndex;
    }

    public PrintDiagContainer getSelectTrace() {
        if (notIllustrations == null || notIllustrations.isEmpty()) {
            return null;
        }
        // selectTraceIndex must lie within notIllustrations, otherwise get throws
        // IndexOutOfBoundsException.
        return notIllustrations.get(selectTraceIndex);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        Boolean b = this.visible;
        this.visible = visible;
        firePropertyChange("Element_Visible", b, visible);
    }
}
