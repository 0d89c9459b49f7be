/*
 * Opens the page setup dialog for the active print editor. When the dialog returns a different
 * page setup, every layout model is moved and resized so it keeps its relative place inside the
 * new printable area. The models are remapped while the old setup is still on the container. Then
 * the new setup is stored and the editor rebuilds its layout from the updated models.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.paramedit.PrintTemplateUtils;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PageSetupDialog;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class PageSetupHandler  extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

    IEditorPart editorPart = PlatformUI.getWorkbench()
    											.getActiveWorkbenchWindow().getActivePage()
    											.getActiveEditor();
    
    if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
        PrintGraphicalEditor editor = (PrintGraphicalEditor) editorPart;
        PrintContainer printContainer = editor.getPrintContainer();
        
        PageSetupDialog dialog = new PageSetupDialog(
						   Display.getDefault().getActiveShell(),
						   printContainer.getPageSetup());
		if (dialog.open() == Window.OK) {
		    PageSetup pageSetup_old = printContainer.getPageSetup(); 
		    PageSetup pageSetup_new = dialog.getPageSetup();
		    // Only the very same object coming back from the dialog counts as no change; a
		    // different object is always applied, even if its margins are equal.
		    if (pageSetup_new == pageSetup_old) {
		        return null;
		    }
		    // updateLayoutModel needs both the old and the new setup, so it must run before
		    // setPageSetup replaces the old one on the container.
		    List<PrintLayoutModel> layoutModel = PrintTemplateUtils.getAllLayoutModel(printContainer);
		    updateLayoutModel(pageSetup_old, pageSetup_new, layoutModel);
		    printContainer.setPageSetup(pageSetup_new);
		    editor.setPrintLayoutWithLayouModel(layoutModel);
		}
	}
		

		
		return null;
	}


	/**
	 * Enabled only while the active editor is a print editor.
	 */
	public boolean isEnabled() {
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
			return true;
		}
		return false;
	}

	/**
	 * Positions and sizes are fractions of the page; each is mapped from the old content area,
	 * which is one minus both margins, to the new one, keeping its relative offset and share of
	 * that area.
	 */
	private void updateLayoutModel(PageSetup oldPageSetup, PageSetup newPageSetup, List<PrintLayoutModel> layoutModels) {
	    if (layoutModels == null || layoutModels.isEmpty()) {
	        return;
	    }
	    //更新layoutModels
	    //求旧的边距
	    float leftOld   = oldPageSetup.getMarginLeftRatio();
	    float rightOld  = oldPageSetup.getMarginRightRatio();
        float topOld    = oldPageSetup.getMarginTopRatio();
        float bottomOld = oldPageSetup.getMarginBottomRatio();
	    //求旧的内容宽和高
        float widthOld  = 1 - leftOld - rightOld;
        float heightOld = 1 - topOld  - bottomOld;

	  //求新的边距
        float leftNew   = newPageSetup.getMarginLeftRatio();
        float rightNew  = newPageSetup.getMarginRightRatio();
        float topNew    = newPageSetup.getMarginTopRatio();
        float bottomNew = newPageSetup.getMarginBottomRatio();
      //求新的图表区域宽高
        float widthNew  = 1 - leftNew - rightNew;
        float heightNew = 1 - topNew  - bottomNew;
        
        // For example, old margins left 0.1 and right 0.1 give width 0.8, and new margins left 0.2
        // and right 0.1 give 0.7. An element at x 0.5 with width 0.4 then moves to (0.5 - 0.1) *
        // 0.7 / 0.8 + 0.2 = 0.55, and its width becomes 0.35.
        for (PrintLayoutModel element : layoutModels) {
            //求新的x
            double x = (element.getX() - leftOld) * widthNew / widthOld + leftNew;
            //求新的y
            double y = (element.getY() - topOld) * heightNew / heightOld + topNew;
            //求新的width
            double width = element.getWidth() * widthNew / widthOld;
            //求新的height
            double height = element.getHeight() * heightNew / heightOld;
            
            // Only negative positions are clamped to 0, which happens when an element started
            // inside the old margin; width and height are kept as scaled.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            
            element.setX(x);
            element.setY(y);
            element.setWidth(width);
            element.setHeight(height);
            
        }
	}
}
