/*
 * Contributes a small workbench control with a shim icon and a label naming the shim channel with
 * the largest absolute deviation. It looks up the shim coil from CompManager. When a coil exists
 * and is not power type V2, the control gets zero width and its labels are hidden and excluded
 * from layout. For power type V2, it registers a listener with ShimCalConfig that sorts incoming
 * values and hands the label text to updateStatus on the display thread. Double-clicking the label
 * opens the magnet control view on its shim tab.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.instrument.magnetctrl.extension.ExtensionConst;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ShimCalConfig;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ShimValueModel;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.IShimCalListener;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlViewsUtil;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ShimDiffStatusBar extends WorkbenchWindowControlContribution {

	private static ShimDiffStatusBar shimValueMonitor = null;
	/**
	 * The labels are static, so updateStatus writes to those made by the most recent
	 * createControl, whichever instance built them.
	 */
	private static Label controlText = null; 
	private static Label controlImage = null; 
	private GridLayout layout = null;
	
	private IShimCalListener shimCalListener = null;
	
	public ShimDiffStatusBar() {
		super();
	}
	
	/**
	 * Creates one object on the first call and returns that same object afterwards.
	 */
	public static ShimDiffStatusBar getInstance() {
		if (shimValueMonitor == null) {
			shimValueMonitor = new ShimDiffStatusBar();
		}
		return shimValueMonitor;
	}

	@Override
	protected int computeWidth(Control control) {
		// With no shim coil configured the normal width is kept; only a coil that is not power
		// type V2 collapses the control to zero.
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCoil != null && !shimCoil.isPowerTypeV2()) {
			return 0;
		}
		return super.computeWidth(control); 
	}

	@Override
	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);
		// The layout is kept in the field and reused if createControl runs again, which a dynamic
		// contribution allows.
		if (layout == null) {
			layout = new GridLayout(2, false);
			layout.horizontalSpacing = 0; 
			layout.verticalSpacing = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			layout.marginRight = 0;
			layout.marginLeft = 0;
			layout.marginHeight = 1;
		}
		parent.setLayout(layout);
		/** 图片 **/
		GridData imageData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		imageData.widthHint = 20;
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imageData);
		controlImage.setImage(ResourcesBuffer.getImage(
				"com.solrotra.nmr.instrument.magnetctrl.manualshim", "resources/icons/shim25.png"));

		/** 文本 **/
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
		// Placeholder shown until the first monitor update arrives.
		String text = " △ " + "---- " + "----- " + "---- ";
		controlText.setToolTipText(" shimming errors: ");
		controlText.setText(text);

		controlText.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				MagnetCtrlViewsUtil.showMagnetCtrlView();
				MagnetCtrlViewsUtil.getMagnetCtrlView().getMagnetCtrlTabFolder().setSelection(ExtensionConst.ShimTabView);
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				// The monitor panel is shown only for power type V2 coils.
				if (shimCoil !=null && shimCoil.isPowerTypeV2()) {
					MagnetCtrlViewsUtil.getMagnetCtrlView().showMonitor();					
				}
			}
		});
		
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCoil != null && !shimCoil.isPowerTypeV2()) {
			controlText.getParent().setVisible(false);
			GridData imgData = (GridData)controlImage.getLayoutData();
			GridData tData = (GridData)controlText.getLayoutData();
			// exclude makes GridLayout skip both labels, so the hidden parent takes no space,
			// matching the zero width from computeWidth.
			imgData.exclude = true;
			tData.exclude = true;
		}
		
		// With no coil neither branch runs: the control stays visible with its placeholder text
		// and no listener is registered.
		if (shimCoil != null && shimCoil.isPowerTypeV2()) {
			shimCalListener = new IShimCalListener() {
				
				@Override
				public void monitorValueChanged(List<ShimValueModel> monitorValueList) {
					// 按偏差绝对值从大到小排序
					List<ShimValueModel> sortedList = monitorValueList.stream()
	                        .sorted(Comparator.comparingInt((ShimValueModel s) -> Math.abs(s.getDiff()))
	                        .reversed())
	                        .collect(Collectors.toList());
					
					// Sorting runs on the caller's thread; the label change is queued to the
					// display thread because SWT widgets may only be touched there.
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							// An empty list makes get(0) throw inside this runnable.
							String text = " △ " + sortedList.get(0).getName() + " : " + sortedList.get(0).getDiff();
							ShimDiffStatusBar.this.updateStatus(text);
						}
					});
				}
				
				@Override
				public void calParamChanged() {
				}
			};
			// The listener stays registered under this key; its calParamChanged does nothing.
			ShimCalConfig.getInstance().addCalListense("ShimErrorsStatus", shimCalListener);
		}
		
		return parent;
	}
	
	@Override
	public boolean isDynamic() {
		return true;
	}

	/**
	 * Must run on the display thread. The tooltip is replaced with the time of this update,
	 * formatted as year-month-day hours:minutes:seconds.
	 */
	public void updateStatus(String text) {
		controlText.setText(text);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		controlText.setToolTipText(sdf.format(new Date()));
	}
}
