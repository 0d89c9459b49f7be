/*
 * Builds the "base" settings panel of the print editor side pane and applies its changes directly
 * to the shared print models fetched through DPPrintUtils. The panel has three sections. A
 * template chooser writes the workspace "template" parameter and rebuilds the editor from the
 * reloaded layout. Visibility checkboxes start from the current models' state. Buttons start text
 * creation on the canvas or remove free-text items. widgetSelected dispatches on the source
 * widget's data string, using the same constants that label the checkboxes; toggling parameters
 * also repositions the workspace container through adjustWorkspaceForParamsVisibility.
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.parameterpage.editor.psselect.PrintLayoutSelectionDialog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.EditESignAction;
import com.solrotra.nmr.process.prints.command.ModelCreationFactory;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.utils.DPPrintConstants;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintLayoutManager;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class PrintBaseView extends PrintAbstractEditUI {
	
	
	public PrintBaseView(DPElement model) {
		super(model);
	}

	
	@Override
	void createPrivatePart(Composite parent) {

		Group composite = new Group(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setText(Messages.PrintBaseView_base);
		
		// The group title is drawn bold and one point larger than the first FontData of the
		// default group font, with the font obtained from ResourcesBuffer rather than created
		// here.
		FontData fontData = composite.getFont().getFontData()[0]; 
		composite.setFont(ResourcesBuffer.getFont(fontData.getName(), (int)(fontData.height+1), SWT.BOLD));
		
		createGroup(composite, DPPrintConstants.Template, 3);

		createBlack(composite);
		final Text textTemplate = SWTUtils.addText(composite, "", new GridData(SWT.FILL, SWT.CENTER, true, false));
		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		// The field starts from the STATUS copy of the PROC "template" parameter of the active
		// workspace; ws is captured final so the button listener below writes to that same
		// workspace.
		textTemplate.setText(ws.getParameter(CommonStruct.ParaStatus.STATUS,CommonStruct.ParaType.PROC,"template").getStringValue());

		Button button = SWTUtils.addButton(composite, "...", new GridData(SWT.LEFT, SWT.CENTER, false, false,1,1));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PrintLayoutSelectionDialog dialog = new PrintLayoutSelectionDialog(Display.getCurrent().getActiveShell());
				 if (dialog.open() == Window.OK) {
					 String selectLayout = dialog.getSelectLayoutName();
					 // A blank selection leaves the template, the parameters and the editor
					 // untouched.
					 if (!selectLayout.trim().isEmpty()) {
						 // The extension is cut at the last dot, so "a.b.tmpl" becomes "a.b"; that
						 // stripped name is what is shown and stored.
						 String name = selectLayout.substring(0, selectLayout.lastIndexOf("."));
						 textTemplate.setText(name);
						 // Both the ACTIVE and STATUS copies get the new name before
						 // changeTemplate reloads the layout, so the STATUS value read when this
						 // panel is next built matches the choice.
						 ws.setParameter(CommonStruct.ParaStatus.ACTIVE,CommonStruct.ParaType.PROC,"template", name);
						 ws.setParameter(CommonStruct.ParaStatus.STATUS,CommonStruct.ParaType.PROC,"template", name);
						 changeTemplate();
					}
				 }
			}
		});


		createGroup(composite, Messages.PrintBaseView_display, 3);
		
		// These lookups only seed the checkbox states below; each later click fetches its model
		// again in widgetSelected.
		DescriptionModel esign_model = DPPrintUtils.getEsignModel();
		DescriptionModel title_model = DPPrintUtils.getTitleModel();
		DescriptionModel pagination_model = DPPrintUtils.getPaginationModel();
		LogoModel logo_Model = DPPrintUtils.getLogoModel();
		ParamsModel para_model = DPPrintUtils.getParamModel();
		PWorkspaceContainer workspaceContainer = DPPrintUtils.getWsModel();
		PrintContainer container = DPPrintUtils.getPrintContainer();
		

		createBlack(composite);
		Composite com2 = createComposite(composite, 2, 1);
		// Each box starts checked only when its model exists and is visible, and a missing model
		// shows unchecked; the page margin box follows the container's border visibility instead.
		createCheck(com2, DPPrintConstants.Title, 1,(title_model==null)?false:title_model.isVisible());
		createCheck(com2, DPPrintConstants.Logo, 1,(logo_Model==null)?false:logo_Model.isVisible());
		createCheck(com2, DPPrintConstants.Spectrum, 1,(workspaceContainer==null)?false:workspaceContainer.isVisible());
		createCheck(com2, DPPrintConstants.Parameters, 1,(para_model==null)?false:para_model.isVisible());
		createCheck(com2, DPPrintConstants.ESign, 1,(esign_model==null)?false:esign_model.isVisible());
		createCheck(com2, DPPrintConstants.Pagination, 1,(pagination_model==null)?false:pagination_model.isVisible());
		createCheck(com2, DPPrintConstants.PageMargin, 1,(container==null)?false:container.isBorderVisible());
		
		createGroup(composite, Messages.PrintBaseView_other, 3);
		
		createBlack(composite);

		// Spans the two columns after the blank cell, so the two icon buttons share the rest of
		// the row.
		Composite textComposite = new Composite(composite, SWT.NONE);
		textComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		textComposite.setLayout(new GridLayout(2, false));
		
		Image image = ResourcesBuffer.getImage("com.solrotra.nmr.process.prints", "icons/addtext25.png");
		Button button21 = SWTUtils.addButton(textComposite, "", new GridData(SWT.LEFT, SWT.CENTER, false, false),image);
		button21.setToolTipText(Messages.PrintBaseView_insertText);
		button21.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PrintGraphicalEditor editor = DPPrintUtils.getActiveNmrEditor();
				ModelCreationFactory factory = new ModelCreationFactory(
						DescriptionModel.class);
				// Installing a GEF CreationTool with a DescriptionModel factory makes the next
				// click on the canvas create a new text item; nothing is added to the model at
				// this point.
				editor.getEditDomain().setActiveTool(new CreationTool(factory));
			}
		});
	
		image = ResourcesBuffer.getImage("com.solrotra.nmr.process.prints", "icons/delete25.png");
		final Button button31 = SWTUtils.addButton(textComposite, "", new GridData(SWT.LEFT, SWT.CENTER, false, false),image);
		button31.setToolTipText(Messages.PrintBaseView_deleteText);
		button31.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PrintContainer container = DPPrintUtils.getPrintContainer();
				// Nothing happens when the container has no description children; otherwise only
				// those whose isText() is true are removed and other description models stay.
				List<DescriptionModel> list = container.getChildren(DescriptionModel.class);
				if(list == null || list.isEmpty())
				{
					return;
				}
				for(DescriptionModel model : list)
				{
					if (model.isText()) {
						container.removeChild(model);
					}
				}
			}
		});
	}

	
	/**
	 * Each branch reads the clicked button's selection and applies it to a model fetched fresh
	 * from DPPrintUtils. A missing model is skipped, except pagination, which is created on first
	 * use.
	 */
	public void widgetSelected(SelectionEvent e) {
		String name = e.widget.getData().toString();
		if(name.equals(DPPrintConstants.ESign))
		{
			Button button = (Button)e.widget;
			DescriptionModel model = DPPrintUtils.getEsignModel();
			if(model != null)
			{
				model.setVisible(button.getSelection());
			}
			
			// Switching the e-signature on while there is no model or its text is empty opens
			// EditESignAction so a signature can be entered; switching it off never opens it.
			if(button.getSelection())
			{
				if(model == null || model.getText().isEmpty())
				{
					new EditESignAction().run();
				}
			}
		}
		else if(name.equals(DPPrintConstants.Title))
		{
			Button button = (Button)e.widget;
			DescriptionModel model = DPPrintUtils.getTitleModel();
			if(model != null)
				model.setVisible(button.getSelection());
		}
		else if(name.equals(DPPrintConstants.Pagination))
		{
			Button button = (Button)e.widget;
			DescriptionModel model = DPPrintUtils.getPaginationModel();
			if(model == null)
			{
				// A missing pagination model is built from the default "pagination" layout entry.
				// Its fractional position and size are scaled by the editor's print bounds and
				// rounded; for example, an x fraction of 0.9 with a width of 800 gives 720. It is
				// then added to the print container, so later toggles only flip its visibility.
				model = new DescriptionModel("esign", "1-1", DescriptionModel.TextType.PAGINATION);
				PrintLayoutModel printLayoutModel = LayoutSingleton.getInstance().getDefaultLayoutModelByName("pagination");
				model.setFont(DPPrintUtils.strToFont(printLayoutModel.getFont()));
				model.setColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
				
				PrintGraphicalEditor editor = DPPrintUtils.getActiveNmrEditor();
				Rectangle layout = editor.calPrintBounds();
				int x = Integer.parseInt(String.valueOf(Math.round(printLayoutModel.getX()*layout.width)));
				int y = Integer.parseInt(String.valueOf(Math.round(printLayoutModel.getY()*layout.height)));
				int width = Integer.parseInt(String.valueOf(Math.round(printLayoutModel.getWidth()*layout.width)));
				int height = Integer.parseInt(String.valueOf(Math.round(printLayoutModel.getHeight()*layout.height)));
				model.setLayout(new Rectangle(x,y,width,height));
				model.setTextAndLayout("1-1");
				DPPrintUtils.getPrintContainer().addChild(model);
			}
			// Visibility is applied to both a newly created and an existing pagination model.
			model.setVisible(button.getSelection());
		}
		else if(name.equals(DPPrintConstants.Text))
		{
			Button button = (Button)e.widget;
			// The Text entry toggles every free-text model at once.
			List<DescriptionModel> list = DPPrintUtils.getTextModel();
			for(DescriptionModel model : list)
			{
				model.setVisible(button.getSelection());
			}
		}
		else if(name.equals(DPPrintConstants.Logo))
		{
			Button button = (Button)e.widget;
			LogoModel logoModel = DPPrintUtils.getLogoModel();;
			if(logoModel != null)
				logoModel.setVisible(button.getSelection());
		}
		else if(name.equals(DPPrintConstants.Parameters))
		{
			Button button = (Button)e.widget;
			ParamsModel model = DPPrintUtils.getParamModel();;
			if(model != null)
				model.setVisible(button.getSelection());
			// 调整工作区容器的位置
			adjustWorkspaceForParamsVisibility(button.getSelection());
		}
		else if(name.equals(DPPrintConstants.Spectrum))
		{
			Button button = (Button)e.widget;
			PWorkspaceContainer workspaceContainer = DPPrintUtils.getWsModel();;
			if(workspaceContainer != null)
				workspaceContainer.setVisible(button.getSelection());
		}
		else if(name.equals(DPPrintConstants.PageMargin))
		{
			Button button = (Button)e.widget;
			PrintContainer model = DPPrintUtils.getPrintContainer();
			// Page margin controls the container's border visibility rather than a child model.
			model.setBorderVisible(button.getSelection());
		}
	}


	public void widgetDefaultSelected(SelectionEvent e) {
	}


	@Override
	protected void init() {
	}
	
	// 根据参数区是否显示调整工作区容器的位置
	private void adjustWorkspaceForParamsVisibility(boolean paramsVisible) {
	    // Nothing moves unless both the workspace container and the parameter model exist and the
	    // workspace already has a layout.
	    PWorkspaceContainer wsContainer = DPPrintUtils.getWsModel();
	    ParamsModel paramsModel = DPPrintUtils.getParamModel();

	    if (wsContainer != null && paramsModel != null) {
	        // 获取当前工作区的布局
	    	Rectangle wsLayout = wsContainer.getLayout();
	        if (wsLayout == null) {
	            return;
	        }

	        if (!paramsVisible) {
	            // 如果 paramsModel 不可显示，将 wsContainer 的 x 设为边框 x 加一，宽设为边框宽减三
	        	PrintContainer printContainer = DPPrintUtils.getPrintContainer();
	        	Rectangle borderLayout = printContainer.getBorderLayout();
	        	if (borderLayout != null) {
		            // With a border at x 20 and width 760, the workspace becomes x 21 and width
		            // 757 while its y and height are kept; without a border layout it stays where
		            // it is.
		            wsContainer.setLayout(new Rectangle(borderLayout.x + 1, wsLayout.y, borderLayout.width - 3, wsLayout.height));
	        	}
	        } else {
	        	List<PrintLayoutModel> layoutModels = null;
				if (layoutModels == null || layoutModels.isEmpty()) {
					layoutModels = LayoutSingleton.getInstance().getDefaultLayoutModels();
				}
				
	        	if (layoutModels != null) {	
					PrintContainer container = DPPrintUtils.getPrintContainer();
					Rectangle containerLayout = container.getLayout(); 
					// Showing parameters restores both the workspace and the parameter rectangles
					// from the default entries named "workspace" and "params", scaling fractions
					// by the print container layout; for example, a width fraction of 0.6 in an
					// 800-wide container gives 480. Other entries are ignored.
					for (PrintLayoutModel lm : layoutModels) {
						if ("workspace".equals(lm.getName())) {
							int initialWidth = (int) Math.round(lm.getWidth() * containerLayout.width);
							int initialHeight = (int) Math.round(lm.getHeight() * containerLayout.height);
							int initialX = (int) Math.round(lm.getX() * containerLayout.width);
							int initialY = (int) Math.round(lm.getY() * containerLayout.height);
							
							wsContainer.setLayout(new Rectangle(initialX, initialY, initialWidth, initialHeight));
						} else if("params".equals(lm.getName())) {
							int initialWidth = (int) Math.round(lm.getWidth() * containerLayout.width);
							int initialHeight = (int) Math.round(lm.getHeight() * containerLayout.height);
							int initialX = (int) Math.round(lm.getX() * containerLayout.width);
							int initialY = (int) Math.round(lm.getY() * containerLayout.height);
							paramsModel.setLayout(new Rectangle(initialX, initialY, initialWidth, initialHeight));
						}
					}
				}
	        }
	    }
	}
	
	private void changeTemplate() {
		// The template text is read for the active dataset's file path, and both the page setup
		// and the layout model list are parsed from that one string.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		String wsPath = id.filePath;
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		try {
			String layout = new WnmrIn().readTemp(wsPath, "");
			PageSetup pageSetup = new ParamsReader().getPageSetup(layout);
			List<PrintLayoutModel> layoutModel = new ParamsReader().readLayoutFromString(layout);
			// The new layout models go to PrintLayoutManager for this workspace and dataset and
			// become LayoutSingleton's initial models before the editor is rebuilt.
			PrintLayoutManager.getInstance().updateLayoutParams(workSpace, id, layoutModel);
			LayoutSingleton.getInstance().setInitLayoutModels(layoutModel);

			PrintGraphicalEditor graphicalEditor = DPPrintUtils.getActiveNmrEditor();
			// The container's children are cleared first, so updateModel builds the page on an
			// empty container instead of adding to the old items.
			graphicalEditor.getPrintContainer().clearChildren();
			//更新编辑器
			graphicalEditor.updateModel(graphicalEditor.getWsContainer(), workSpace, layoutModel, pageSetup, graphicalEditor.isSpec(), graphicalEditor.getDiagEditPart());
		} catch (HDFException e) {
			// An HDFException raised in this sequence is only printed; it is not rethrown or shown
			// to the user.
			e.printStackTrace();
		}
	}
}
