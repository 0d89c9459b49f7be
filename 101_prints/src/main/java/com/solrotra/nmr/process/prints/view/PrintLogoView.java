/*
 * Builds the logo settings panel for a LogoModel: placement controls, a read-only path field, a
 * browse button that picks an image file, and a reset button that restores a default logo path.
 * Both buttons write the path to the field and the model, then call fireRefreshVisual so the page
 * redraws; widgetSelected does nothing in this view.
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.utils.DPPrintConstants;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class PrintLogoView extends PrintAbstractEditUI {
	
	private final String defaultImag = "";

	public PrintLogoView(DPElement model) {
		super(model);
	}
	
	@Override
	void createPrivatePart(final Composite parent) {

		
		final Group composite = new Group(parent, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setText(DPPrintConstants.Logo);
		
		FontData fontData = composite.getFont().getFontData()[0]; 
		composite.setFont(ResourcesBuffer.getFont(fontData.getName(), (int)(fontData.height+1), SWT.BOLD));
		
		createPlacement(composite, DPPrintConstants.Logo, 4);
		

		createGroup(composite, Messages.PrintLogoView_path, 4);
		
		createBlack(composite);
		final Text textPath = SWTUtils.addText(composite, "");
		// The element given to the constructor is cast to LogoModel, so this view must only be
		// built for logo elements.
		final LogoModel logoModel = (LogoModel)model;
		textPath.setText(logoModel.getImgPath());
		// The path can only change through the browse and reset buttons.
		textPath.setEditable(false);
		
		Button button = SWTUtils.addButton(composite, "...", new GridData(SWT.FILL, SWT.CENTER, false, false,1,1));
		button.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell());
        		// A single filter entry whose semicolon-separated patterns show all the listed
        		// image types together.
        		String[] exts = {"*.emf;*.wmf;*.jpg*;*.jpeg;*.jpe;*.png;*.bmp;*.gif;*.tif;*.tiff;*.wdp;*.svg"};
        		dialog.setFilterExtensions(exts);
        		String filePath = dialog.open();
        		// A cancelled dialog returns null and leaves both the field and the model
        		// unchanged.
        		if(filePath != null && !filePath.isEmpty())
        		{
        			textPath.setText(filePath);
        			logoModel.setImgPath(filePath);
        			//刷新页面
					logoModel.fireRefreshVisual();
        		}
        	}
        });

		Button button2 = SWTUtils.addButton(composite, Messages.PrintLogoView_reset, new GridData(SWT.FILL, SWT.CENTER, false, false,1,1));
		button2.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
        		String defaultPath = getDefaultImagPath();
    			textPath.setText(defaultPath);
    			logoModel.setImgPath(defaultPath);
    			//刷新页面
				logoModel.fireRefreshVisual();
        	}
        });
		
	}


	public void widgetSelected(SelectionEvent e) {
	}


	public void widgetDefaultSelected(SelectionEvent e) {
	}


	@Override
	protected void init() {
	}
	
	private String getDefaultImagPath(){
		// Uses the "pathPreference" value from the plugin preference store when it names an
		// existing file; an empty value or a missing file falls back to the bundled icon path.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String logoPath = store.getString("pathPreference");
		if (logoPath.isEmpty() || !new File(logoPath).exists()) {
			logoPath = "/icons/logo2200.png";
		}
		return logoPath;
	}
}
