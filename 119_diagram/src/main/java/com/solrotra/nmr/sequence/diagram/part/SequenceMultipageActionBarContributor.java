/*
 * Supplies the sequence diagram editor's menu actions. buildActions creates eight retarget actions
 * (show time, phase and power, shift left and right, reset, zoom in and zoom out), each with a
 * localized label and an icon, and registers them. contributeToMenu then looks each one up by ID
 * and appends it to the menu item with ID "menu.sequenceedit". The toolbar and global-key hooks
 * add nothing, so from this class the actions appear only in that menu.
 */
package com.solrotra.nmr.sequence.diagram.part;

import com.solrotra.nmr.sequence.diagram.actions.ResetAction;
import com.solrotra.nmr.sequence.diagram.actions.SavePSOAction;
import com.solrotra.nmr.sequence.diagram.actions.ShiftLeftAction;
import com.solrotra.nmr.sequence.diagram.actions.ShiftRightAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowPhaseAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowPowerAction;
import com.solrotra.nmr.sequence.diagram.actions.ShowTimeAction;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.RetargetAction;

/**
 * 
 * 用来控制编辑器工具条上面的功能
 */
public class SequenceMultipageActionBarContributor extends
		AbstractMultiActionBarContributor {

	/**
	 * 创建对应的Action对象
	 */
	@Override
	public void buildActions() {
		// contributeToMenu later fetches these IDs through getAction, so this must run first, and
		// any new menu entry needs a matching registration here.
		addRetargetAction(createShowTimeRetargetAction());
		addRetargetAction(createShowPhaseRetargetAction());
		addRetargetAction(createShowPowerRetargetAction());
		addRetargetAction(createShiftLeftAction());
		addRetargetAction(createShiftRightAction());
		addRetargetAction(createResetRetargetAction());
		addRetargetAction(createZoomInAction());
		addRetargetAction(createZoomOutAction());
	}

	/**
	 * 控制工具条或者菜单项的显示
	 */
	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		// Entries appear in the order they are added below: time, power, phase, reset, zoom in,
		// zoom out, shift left, shift right. This differs from the registration order in
		// buildActions.
		IContributionItem ms = menuManager
				.find("menu.sequenceedit");
		// find returns null when the menu has no item with this ID. Actions are added only when
		// that item is itself a contribution manager, such as a sub-menu; otherwise the menu is
		// left unchanged.
		if (ms != null && ms instanceof IContributionManager) {

			((IContributionManager) ms).add(getAction(ShowTimeAction.ID));
			((IContributionManager) ms).add(getAction(ShowPowerAction.ID));
			((IContributionManager) ms).add(getAction(ShowPhaseAction.ID));

			((IContributionManager) ms).add(getAction(ResetAction.ID));

			((IContributionManager) ms)
					.add(getAction("org.eclipse.gef.zoom_in"));
			((IContributionManager) ms)
					.add(getAction("org.eclipse.gef.zoom_out"));

			((IContributionManager) ms).add(getAction(ShiftLeftAction.ID));
			((IContributionManager) ms).add(getAction(ShiftRightAction.ID));

		}
	}

	/**
	 * Left empty, so no toolbar items come from this class.
	 */
	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
	}

	/**
	 * Left empty, so no global action keys are declared here.
	 */
	@Override
	public void declareGlobalActionKeys() {
	}

	/**
	 * The create methods share one pattern: a RetargetAction under the matching action class's ID,
	 * a label and tooltip from Messages, and an icon from SequenceDiagramEditorUtil. A
	 * RetargetAction forwards to the handler the active part registers under the same ID and is
	 * disabled while none is registered.
	 */
	private RetargetAction createShowTimeRetargetAction() {
		RetargetAction action = new RetargetAction(ShowTimeAction.ID,
				Messages.SequenceMultipageActionBarContributor_show_time);
		action
				.setToolTipText(Messages.SequenceMultipageActionBarContributor_tip_show_time);
		action.setImageDescriptor(SequenceDiagramEditorUtil.SHOW_TIME);
		return action;
	}
	
	private RetargetAction createShowPhaseRetargetAction() {
		RetargetAction action = new RetargetAction(ShowPhaseAction.ID,
				Messages.SequenceMultipageActionBarContributor_phase);
		action.setToolTipText(Messages.SequenceMultipageActionBarContributor_tip_phase);
		action.setImageDescriptor(SequenceDiagramEditorUtil.SHOW_PHASE);
		return action;
	}
	
	private RetargetAction createShowPowerRetargetAction() {
		RetargetAction action = new RetargetAction(ShowPowerAction.ID,
				Messages.SequenceMultipageActionBarContributor_power);
		action.setToolTipText(Messages.SequenceMultipageActionBarContributor_tip_power);
		action.setImageDescriptor(SequenceDiagramEditorUtil.SHOW_POWER);
		return action;
	}
	private RetargetAction createSavePSORetargetAction() {
		RetargetAction action = new RetargetAction(SavePSOAction.ID,
				Messages.SequenceMultipageActionBarContributor_pso);
		action
				.setToolTipText(Messages.SequenceMultipageActionBarContributor_tip_pso);
		ISharedImages isi = PlatformUI.getWorkbench().getSharedImages();
		action
				.setImageDescriptor(isi
						.getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		return action;
	}
	private RetargetAction createResetRetargetAction() {
		RetargetAction action = new RetargetAction(ResetAction.ID,
				Messages.SequenceMultipageActionBarContributor_reset);
		action
				.setToolTipText(Messages.SequenceMultipageActionBarContributor_tip_reset);
		action.setImageDescriptor(SequenceDiagramEditorUtil.RESET);
		return action;
	}
	private RetargetAction createShiftLeftAction() {
		RetargetAction action = new RetargetAction(ShiftLeftAction.ID,
				Messages.SequenceMultipageActionBarContributor_left);
		action
				.setToolTipText(Messages.SequenceMultipageActionBarContributor_tip_left);
		action.setImageDescriptor(SequenceDiagramEditorUtil.LEFT);
		return action;
	}
	private RetargetAction createShiftRightAction() {
		RetargetAction action = new RetargetAction(ShiftRightAction.ID,
				Messages.SequenceMultipageActionBarContributor_right);
		action
				.setToolTipText(Messages.SequenceMultipageActionBarContributor_tip_right);
		action.setImageDescriptor(SequenceDiagramEditorUtil.RIGHT);
		return action;
	}
	
	
	/**
	 * ZoomInRetargetAction already carries GEF's zoom-in ID, the one contributeToMenu requests.
	 * Only the label and icon are replaced with this editor's own, and no tooltip is set here.
	 */
	private RetargetAction createZoomInAction() {
		RetargetAction zoomIn = new ZoomInRetargetAction();
		zoomIn.setText(Messages.SequenceMultipageActionBarContributor_zoom_in);
		zoomIn.setImageDescriptor(SequenceDiagramEditorUtil.ZOOM_IN);
		return zoomIn;
	}
	
	/**
	 * Built like zoom in, under GEF's zoom-out ID.
	 */
	private RetargetAction createZoomOutAction() {
		RetargetAction zoomOut = new ZoomOutRetargetAction();
		zoomOut.setText(Messages.SequenceMultipageActionBarContributor_zoom_out);
		zoomOut
				.setImageDescriptor(SequenceDiagramEditorUtil.ZOOM_OUT);
		return zoomOut;
	}
}
