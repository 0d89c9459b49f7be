/*
 * Builds the parameter-block settings panel for a ParamsModel: placement, an auto font size
 * checkbox, font and colour choosers, and buttons that run the parameter-list edit and load
 * actions. The checkbox and action buttons have their own listeners. widgetSelected handles the
 * font and colour buttons by reading the "name" and "widght" data on the source button, then
 * writes the result to the model and to the preview label stored under "widght".
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.prints.action.AddParalistAction;
import com.solrotra.nmr.process.prints.action.LoadPsParasAction;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.utils.DPPrintConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class PrintParaView extends PrintAbstractEditUI {
	
	
	public PrintParaView(DPElement model) {
		super(model);
	}

	@Override
	void createPrivatePart(Composite parent) {
		Group composite = new Group(parent, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setText(DPPrintConstants.Parameters);
		
		FontData fontData = composite.getFont().getFontData()[0]; 
		composite.setFont(ResourcesBuffer.getFont(fontData.getName(), (int)(fontData.height+1), SWT.BOLD));
		// The element is cast to ParamsModel once and shared by the listeners below, so this view
		// must only be built for parameter elements.
		final ParamsModel paramsModel = (ParamsModel)model;
		createPlacement(composite, DPPrintConstants.Parameters, 4);
		createGroup(composite, Messages.PrintParaView_fontColor, 4);
		
		createBlack(composite);
		// The checkbox spans three columns and writes its state straight to the model on each
		// click.
		Button btnAuto = createCheck(composite, Messages.PrintParaView_fontResize, 3, paramsModel.isAutoFontSize());
		btnAuto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				paramsModel.setAutoFontSize( ((Button)e.getSource()).getSelection());
			}
		});
		createFont(composite, DPPrintConstants.FONT_FOR_PARAMETERS,paramsModel.getFont());
		createColor(composite, DPPrintConstants.COLOR_OF_PARAMETERS, paramsModel.getColor());
		
		createGroup(composite, Messages.Other, 4);
		createBlack(composite);
		
		Composite com2 = createComposite(composite, 3, 2);
		// Each click constructs a new action and runs it; this panel does not change the model
		// itself here.
		Button btnEdit = SWTUtils.addButton(com2, Messages.Change, new GridData(SWT.FILL, SWT.CENTER, false, false,1,1));
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new AddParalistAction().run();
			}
		});
		
		Button btnLoad = SWTUtils.addButton(com2, Messages.PrintParaView_loadps, new GridData(SWT.FILL, SWT.CENTER, false, false,1,1));
		btnLoad.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new LoadPsParasAction().run();
			}
		});
		
		
	}

	public void widgetSelected(SelectionEvent e) {
		Button btn = (Button)e.getSource();
		String name = (String)btn.getData("name");
		Label label = (Label)btn.getData("widght");
		// A source button lacking either data entry is ignored, so only buttons tagged with both a
		// name and a preview label reach the dialogs.
		if(name == null || label == null)
		{
			return;
		}
		ParamsModel paraModel = (ParamsModel)model;
		if(name.equals(DPPrintConstants.FONT_FOR_PARAMETERS))
		{
			FontDialog fd = new FontDialog(Display.getCurrent().getActiveShell());
			// The dialog opens on the current font with its effects section hidden; cancelling
			// returns null and changes nothing.
			fd.setFontList(paraModel.getFont().getFontData());
			fd.setEffectsVisible(false);
			FontData data = fd.open();
			if(data != null){
				Font font = ResourcesBuffer.getFont(data.getName(),data.getHeight(),data.getStyle());
				label.setText(fontString(font));
				// The preview label shows fontString of the chosen font, and setFontAndLayout
				// hands that font to the model.
				paraModel.setFontAndLayout(font);
			}
		}
		else if(name.equals(DPPrintConstants.COLOR_OF_PARAMETERS))
		{
			ColorDialog colorDialog = new ColorDialog(Display.getCurrent().getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb != null) {
				Color color = ResourcesBuffer.getColor(rgb);
				// The preview label's background shows the new colour, the model receives it, and
				// fireRefreshVisual redraws the page; a cancelled dialog returns null and changes
				// nothing.
				label.setBackground(color);
				paraModel.setColor(color);
				//刷新页面
				paraModel.fireRefreshVisual();
			}
			
		}
	}


	public void widgetDefaultSelected(SelectionEvent e) {
	}


	@Override
	protected void init() {
	}
}
