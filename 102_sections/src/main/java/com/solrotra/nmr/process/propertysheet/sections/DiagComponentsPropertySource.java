/*
 * Exposes the display switches of a selected 1D (DiagData) or 2D (DiagData2D) diagram and of its
 * edge components as check-box properties in an Eclipse property sheet. getPropertyDescriptors
 * first calls init on the container, which fills the left/right/top/bottom slots by child position
 * and replaces element with the data child. getPropertyValue and setPropertyValue then read or
 * write the figure renders of those elements, so descriptors must be requested before values for
 * the slots to hold anything. Render switches set on 1D data are also copied to the other diagrams
 * of the workspace, and both 1D and 2D writes go to the active workspace's show parameter set when
 * the container has no ID.
 */
package com.solrotra.nmr.process.propertysheet.sections;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.propertysheet.descriptors.CheckBoxPropertyDescriptor;
import com.solrotra.nmr.process.propertysheet.others.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * <p>
 * 
 * 用于显示图谱组件属性PropertySheet的PropertySource类,与其它PropertySource不同，其中可能包括多个DPElement的属性
 * 
 * <p>
 * 所以其使用单独的类型保存各个Element,不再使用DPElement	
 */
public class DiagComponentsPropertySource extends AbstractPropertySource {
	/**
	 * Property IDs for the four edge components; in 2D the left and top IDs toggle projections
	 * instead of axes, while right and bottom still toggle axes.
	 */
	final String SHOW_LEFT = "SHOW_LEFT";
	final String LEFT_FOREGROUND_COLOR = "LEFT_FOREGROUND_COLOR";
	final String LEFT_BACKGROUND_COLOR = "LEFT_BACKGROUND_COLOR";

	final String SHOW_RIGHT = "SHOW_RIGHT";
	final String RIGHT_FOREGROUND_COLOR = "RIGHT_FOREGROUND_COLOR";
	final String RIGHT_BACKGROUND_COLOR = "RIGHT_BACKGROUND_COLOR";

	final String SHOW_TOP = "SHOW_TOP";
	final String TOP_FOREGROUND_COLOR = "TOP_FOREGROUND_COLOR";
	final String TOP_BACKGROUND_COLOR = "TOP_BACKGROUND_COLOR";

	final String SHOW_BOTTOM = "SHOW_BOTTOM";
	final String BOTTOM_FOREGROUND_COLOR = "BOTTOM_FOREGROUND_COLOR";
	final String BOTTOM_BACKGROUND_COLOR = "BOTTOM_BACKGROUND_COLOR";

	/**
	 * Slots filled only by init and never cleared there, so a position missing from the children
	 * keeps whatever value the slot already had.
	 */
	private DPElement left = null;
	private DPElement right = null;
	private DPElement top = null;
	private DPElement bottom = null;

	public DiagComponentsPropertySource(DPElement selectedElement) {
		super(selectedElement);
	}

	/**
	 * Does nothing unless dc is a DiagContainer with at least one child; otherwise the slots and
	 * element stay unchanged.
	 */
	private void init(DPElement dc) {
		List<DPElement> children=null;
		if (dc instanceof DiagContainer) {
			children = dc.getChildren();
		}
		if (children == null || children.isEmpty()) {
			return;
		}
		// 位置: 0 左, 1 右, 2 上, 3 下, 4 图谱数据本身
		for (DPElement child : children) {
			// Each child is sorted by position alone, and a later child with the same position
			// overwrites an earlier one; positions other than 0 to 4 are ignored. Example:
			// positions [4, 0, 3] set element, left and bottom, leaving right and top as they
			// were.
			int position = child.getPosition();
			if (position == 0) {
				this.left = child;
			} else if (position == 1) {
				this.right = child;
			} else if (position == 2) {
				this.top = child;
			} else if (position == 3) {
				this.bottom = child;
			} else if (position == 4) {
				this.element = child;
			}
		}
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Runs init only while element is still the container; once init has swapped in the
		// position-4 child, later calls skip it unless that child is itself a DiagContainer.
		if (this.element != null && this.element instanceof DiagContainer) {
			init(this.element);
		}

		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		// Title and cursor boxes are always offered, even when element matches neither diagram
		// type.
		descriptors.add(new CheckBoxPropertyDescriptor(
				"show_title", Messages.Property_title));
		descriptors
				.add(new CheckBoxPropertyDescriptor(
						"show_cursor_info",
						Messages.Property_showCursorInfo));

		if (this.element instanceof DiagData) {
			// Only spectra (isSpec) get the integral, peak, multiplet, structure and illustration
			// boxes; FID data gets just the common boxes and the axes. The ID strings here must
			// match those in the value switches and isSyncableProperty exactly, or the box reads
			// null and is never written.
			if (((DiagData) this.element).isSpec()) {// 实谱特有属性
				descriptors
						.add(new CheckBoxPropertyDescriptor(
								"show_intgeral_lines",
								Messages.Property_integralLines));
				descriptors
						.add(new CheckBoxPropertyDescriptor(
								"show_integral_labels",
								Messages.Property_integralLabels));
				descriptors
						.add(new CheckBoxPropertyDescriptor(
								"show_peaks",
								Messages.Property_peaks));
				descriptors
						.add(new CheckBoxPropertyDescriptor(
								"show_multiplets",
								Messages.Property_multiplets));
				descriptors
						.add(new CheckBoxPropertyDescriptor(
								"show_moleculestructure",
								Messages.Property_moleculeStructure));
				descriptors
						.add(new CheckBoxPropertyDescriptor(
								"visible",
								Messages.Property_visible));
			}
			// Both spectra and FIDs offer all four axis toggles.
			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_LEFT,
					Messages.Property_leftAxis));
			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_RIGHT,
					Messages.Property_rightAxis));
			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_TOP,
					Messages.Property_topAxis));
			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_BOTTOM,
					Messages.Property_bottomAxis));
		} else if (this.element instanceof DiagData2D) {
			descriptors
					.add(new CheckBoxPropertyDescriptor(
							"show_integral_labels",
							Messages.Property_integralLabels));
			descriptors.add(new CheckBoxPropertyDescriptor(
					"show_peaks", Messages.Property_peaks));
			descriptors
					.add(new CheckBoxPropertyDescriptor(
							"visible",
							Messages.Property_visible));

			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_LEFT,
					Messages.Property_leftProjection));
			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_RIGHT,
					Messages.Property_rightAxis));
			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_TOP,
					Messages.Property_topProjection));
			descriptors.add(new CheckBoxPropertyDescriptor(SHOW_BOTTOM,
					Messages.Property_bottomAxis));
		}

		return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Returns null when element is null, when element matches neither type, or when the ID
		// matches no case.
		if (this.element == null) {
			return null;
		}
		if (this.element instanceof DiagData) {
			DiagFigRender fr = (DiagFigRender) this.element.getFigureRender();
			switch ((String) id) {
			case "show_title":
				return fr.isShowTitle();
			case "show_cursor_info":
				return fr.isShowCursorInfo();
			case "show_intgeral_lines":
				return fr.isShowIntegralLines();
			case "show_integral_labels":
				return fr.isShowIntegralLabels();
			// Prefers the visibility of the first container returned by getIllustrations and falls
			// back to the render's own illustration flag only when that list is null or empty.
			case "visible":

				DiagContainer dc = (DiagContainer) this.element.getParent();
				List<DiagContainer> dcs = getIllustrations(dc);
				if (dcs != null && !dcs.isEmpty()) {
					return dcs.get(0).isVisible();
				}
				return fr.isShowIllustration();
			case "show_peaks":
				return fr.isShowPeaks();
			case "show_multiplets":
				return fr.isShowMultiplets();
			case "show_moleculestructure":
				return fr.isShowMoleculeStructure();
			// Returns null when the slot is empty or holds something other than an Axis, so the
			// sheet shows no value for that box.
			case SHOW_LEFT:// 左边的坐标轴
				if (this.left != null && this.left instanceof Axis) {
					return this.left.getFigureRender().isVisible();
				}
				return null;
			case SHOW_RIGHT:
				if (this.right != null && this.right instanceof Axis) {
					return this.right.getFigureRender().isVisible();
				}
				return null;
			case SHOW_TOP:
				if (this.top != null && this.top instanceof Axis) {
					return this.top.getFigureRender().isVisible();
				}
				return null;
			case SHOW_BOTTOM:
				if (this.bottom != null && this.bottom instanceof Axis) {
					return this.bottom.getFigureRender().isVisible();
				}
				return null;
			}
		} else if (this.element instanceof DiagData2D) {
			DiagFigRender2D fr = (DiagFigRender2D) this.element
					.getFigureRender();
			switch ((String) id) {
			case "show_title":
				return fr.isShowTitle();
			case "show_cursor_info":
				return fr.isShowCursorInfo();
			case "show_integral_labels":
				return fr.isShowIntegralLabels();
			case "visible":

				DiagContainer dc = (DiagContainer) this.element.getParent();
				List<DiagContainer> dcs = getIllustrations(dc);
				if (dcs != null && !dcs.isEmpty()) {
					return dcs.get(0).isVisible();
				}
				return fr.isShowIllustration();
			case "show_peaks":
				return fr.isShowPeaks();
			case SHOW_LEFT:
				// In 2D the left box reads a VerticalProjection and the top box a
				// HorizontalProjection; right and bottom still require an Axis.
				if (this.left != null && this.left instanceof VerticalProjection) {
					return this.left.getFigureRender().isVisible();
				}
				return null;
			case SHOW_RIGHT:
				if (this.right != null && this.right instanceof Axis) {
					return this.right.getFigureRender().isVisible();
				}
				return null;
			case SHOW_TOP:
				if (this.top != null && this.top instanceof HorizontalProjection) {
					return this.top.getFigureRender().isVisible();
				}
				return null;
			case SHOW_BOTTOM:
				if (this.bottom != null && this.bottom instanceof Axis) {
					return this.bottom.getFigureRender().isVisible();
				}
				return null;
			}
		}
		return null;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		if (this.element == null) {
			return;
		}
		// Active data set and workspace are fetched before the type check, and the workspace is
		// dereferenced in both branches below.
		NmrDataID nmrDataID = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		DiagContainer dc = (DiagContainer) this.element.getParent();

		String paraSetName = null;
		ParameterSet showParaSet = null;
		if (this.element instanceof DiagData) {
			// Spectra and FIDs store their display switches in different parameter sets.
			paraSetName = ((DiagData) this.element).isSpec() ? "specshowparas"
					: "fidshowparas";
			showParaSet = workSpace.getParameterSet(paraSetName);
			
			DiagFigRender fr = (DiagFigRender) this.element.getFigureRender();

			switch ((String) id) {
			case "show_title":
				fr.setShowTitle((Boolean) value);
				break;
			case "show_cursor_info":
				fr.setShowCursorInfo((Boolean) value);
				break;
			case "show_intgeral_lines":
				fr.setShowIntegralLines((Boolean) value);
				break;
			case "show_integral_labels":
				fr.setShowIntegralLabels((Boolean) value);
				
				break;
			case "visible":
				// Sets the render flag, then the visibility of every illustration container that
				// has an ID, and returns, so this switch is neither written to the parameter set
				// nor synced.
				fr.setShowIllustration((Boolean) value);
				List<DiagContainer> dcs = getIllustrations((DiagContainer) this.element.getParent());
				for (DiagContainer diagContainer : dcs) {
					// 非暂存数据中才设置
					if (diagContainer.getID() != null) {
						diagContainer.setVisible((Boolean) value);
					}
				}
				return;
			case "show_peaks":
				fr.setShowPeaks((Boolean) value);
				break;
			case "show_multiplets":
				fr.setShowMultiplets((Boolean) value);
				break;
			case "show_moleculestructure":
				fr.setShowMoleculeStructure((Boolean) value);
				break;
			// Edge toggles also return straight away: they change only the one component's render
			// and skip the parameter write and the sync.
			case SHOW_LEFT:// 左边的坐标轴
				if (this.left != null && this.left instanceof Axis) {
					this.left.getFigureRender().setVisible((Boolean) value);
				}
				return;
			case SHOW_RIGHT:
				if (this.right != null && this.right instanceof Axis) {
					this.right.getFigureRender().setVisible((Boolean) value);
				}
				return;
			case SHOW_TOP:
				if (this.top != null && this.top instanceof Axis) {
					this.top.getFigureRender().setVisible((Boolean) value);
				}
				return;
			case SHOW_BOTTOM:
				if (this.bottom != null && this.bottom instanceof Axis) {
					this.bottom.getFigureRender().setVisible((Boolean) value);
				}
				return;
			}
			// 写入数据对象科展示参数集,操作实时显示，写入ParameterSet保存永久性修改
			if (dc.getID() == null) {
				writeShowPara(nmrDataID, showParaSet, (String) id, value);
			}
			// 同步修改其它图谱的属性
			syncDiagFigRenderPropertyToAll(id,value);
		} else if (this.element instanceof DiagData2D) {
			// 2D data always uses the spectrum parameter set, with no FID case.
			paraSetName = "specshowparas";
			showParaSet = workSpace.getParameterSet(paraSetName);
			DiagFigRender2D fr = (DiagFigRender2D) this.element
					.getFigureRender();
			switch ((String) id) {
			case "show_title":
				fr.setShowTitle((Boolean) value);
				// In 2D the workspace title is set here directly, because 2D changes are never
				// passed to the sync method.
				DiagContainer currentDc = (DiagContainer) this.element.getParent();
				WorkspaceContainer wsContainer = (WorkspaceContainer)currentDc.getParent();
				WsFigRender wsFigRender = (WsFigRender)wsContainer.getFigureRender();
				wsFigRender.setShowTitle((Boolean) value);
				break;
			case "show_cursor_info":
				fr.setShowCursorInfo((Boolean) value);
				break;
			case "show_integral_labels":
				fr.setShowIntegralLabels((Boolean) value);
				break;
			case "visible":
				fr.setShowIllustration((Boolean) value);
				List<DiagContainer> dcs = getIllustrations((DiagContainer) this.element.getParent());
				for (DiagContainer diagContainer : dcs) {
					// 非暂存数据中才设置
					if (diagContainer.getID() != null) {
						diagContainer.setVisible((Boolean) value);
					}
				}
				return;
			case "show_peaks":
				fr.setShowPeaks((Boolean) value);
				break;
			case SHOW_LEFT:
				if (this.left != null && this.left instanceof VerticalProjection) {
					this.left.getFigureRender().setVisible((Boolean) value);
				}
				return;
			case SHOW_RIGHT:
				if (this.right != null && this.right instanceof Axis) {
					this.right.getFigureRender().setVisible((Boolean) value);
				}
				return;
			case SHOW_TOP:
				if (this.top != null	&& this.top instanceof HorizontalProjection) {
					this.top.getFigureRender().setVisible((Boolean) value);
				}
				return;
			case SHOW_BOTTOM:
				if (this.bottom != null && this.bottom instanceof Axis) {
					this.bottom.getFigureRender().setVisible((Boolean) value);
				}
				return;
			}
			// 2D writes end after the parameter write; no other diagram is updated.
			if (dc.getID() == null) {
				writeShowPara(nmrDataID, showParaSet, (String) id, value);
			}
		}
		
	}

	/**
	 * 同步其它图谱中的该属性为当前属性（仅1d频谱）
	 * @param id
	 * @param value
	 */
	private void syncDiagFigRenderPropertyToAll(Object id, Object value) {
		// Null element or a non-string ID leaves every diagram untouched.
		if (element == null || !(id instanceof String)) {
			return;
		}
		// Visibility and edge toggles are excluded, so only the seven render switches spread to
		// other diagrams.
		if (!isSyncableProperty((String)id )) {
			return;
		}
		DiagContainer currentDc = (DiagContainer) this.element.getParent();
		WorkspaceContainer wsContainer = (WorkspaceContainer)currentDc.getParent();
		// Targets are the workspace's non-illustration containers; the current one is among them
		// and is skipped below.
		List<DiagContainer> allDc = wsContainer.getNotIllustrations();
		
		// With only one diagram nothing is synced, but the workspace title below is still
		// updated.
		if (allDc.size() <= 1 && !"show_title".equals(id)) {
			return;
		}
		
		// Example: three containers and show_peaks set to false, so the two other containers each
		// have setShowPeaks(false) applied to their DiagData children.
		for (DiagContainer dc : allDc) {
			if (dc == currentDc) {
				continue;
			}
			for (DPElement child : dc.getChildren()) {
				// Only applies when both the target child and the current element are 1D data, so
				// 2D children in mixed workspaces are left as they are.
				if (child instanceof DiagData && element instanceof DiagData) {
					DiagFigRender fr = (DiagFigRender) child.getFigureRender();
					applyDiagFigRenderProperty(fr, (String)id, value);
				}
			}
		}
		//这个title比较特殊
		if("show_title".equals(id)){
			// The workspace render's title follows the diagram title even when there is just one
			// diagram, which is why the early return above lets show_title through.
			WsFigRender wsFigRender = (WsFigRender)wsContainer.getFigureRender();
			wsFigRender.setShowTitle((Boolean) value);
		}
	}
	
	/**
	 * Lists the IDs handled by applyDiagFigRenderProperty; an ID added there must be added here
	 * too or it will not be synced.
	 */
	private boolean isSyncableProperty(String id) {
		switch(id){
		case "show_title":
		case "show_cursor_info":
		case "show_intgeral_lines":
		case "show_integral_labels":
		case "show_peaks":
		case "show_multiplets":
		case "show_moleculestructure":
			return true;
		}
		return false;
	}

	/**
	 * 应用指定的属性
	 * @param id
	 * @param value
	 */
	private void applyDiagFigRenderProperty(DiagFigRender fr,String id, Object value) {
		// Unknown IDs fall through with no effect; each value is cast to Boolean, so a non-Boolean
		// value throws ClassCastException.
		switch (id) {
		case "show_title":
			fr.setShowTitle((Boolean) value);
			break;
		case "show_cursor_info":
			fr.setShowCursorInfo((Boolean) value);
			break;
		case "show_intgeral_lines":
			fr.setShowIntegralLines((Boolean) value);
			break;
		case "show_integral_labels":
			fr.setShowIntegralLabels((Boolean) value);
			
			break;
		case "show_peaks":
			fr.setShowPeaks((Boolean) value);
			break;
		case "show_multiplets":
			fr.setShowMultiplets((Boolean) value);
			break;
		case "show_moleculestructure":
			fr.setShowMoleculeStructure((Boolean) value);
			break;
		}
	}

	@SuppressWarnings("unused")
	private void applyDiagFigRender2DProperty(DiagFigRender2D fr,String id, Object value) {
		switch (id) {
		case "show_title":
			fr.setShowTitle((Boolean) value);
			break;
		case "show_cursor_info":
			fr.setShowCursorInfo((Boolean) value);
			break;
		case "show_integral_labels":
			fr.setShowIntegralLabels((Boolean) value);
			
			break;
		case "show_peaks":
			fr.setShowPeaks((Boolean) value);
			break;
		}
	}
}
