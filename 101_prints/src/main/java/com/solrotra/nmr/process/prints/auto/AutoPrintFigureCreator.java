/*
 * Turns a print model tree into a laid-out draw2d figure tree without a viewer. An edit part
 * factory for the given dimension makes an edit part for each model; createFig walks the model
 * children recursively and adds each child figure to its parent's content pane; then layoutFigure
 * runs the layout managers from the root down. The root figure is returned cast to PrintFigure.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.editparts.PrintAbstractEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPartFactory;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.models.PrintContainer;

import org.eclipse.draw2d.Figure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class AutoPrintFigureCreator {

	public PrintFigure createFigure(PrintContainer printContainer,
			CommonStruct.Dimension dimension) {
		PrintEditPartFactory factory = new PrintEditPartFactory(dimension);
		PrintAbstractEditPart editPart = (PrintAbstractEditPart) factory
				.createEditPart(null, printContainer);
		Figure figure = createFig(factory, printContainer, editPart);
		// The root's visuals are refreshed after the whole child tree exists; each child is
		// refreshed inside createFig right after it is attached.
		editPart.refreshVisuals();
		layoutFigure(figure);
		return (PrintFigure) figure;
	}

	/**
	 * Depth-first: a parent's layout sets its children's bounds before each child lays out its own
	 * children.
	 */
	private void layoutFigure(Figure figure) {
		if (figure.getLayoutManager() != null) {
			figure.getLayoutManager().layout(figure);
		}
		int childSize = figure.getChildren().size();
		if (childSize > 0) {
			for (int i = 0; i < childSize; i++) {
				Figure fChild = (Figure) figure.getChildren().get(i);
				layoutFigure(fChild);
			}
		} else {
			return;
		}
	}

	private Figure createFig(PrintEditPartFactory factory, DPElement modelParent,
			AbstractGraphicalEditPart editPartParent) {
		// Logs the model class and returns null when the factory gave no edit part.
		if (editPartParent == null) {
			NmrDPLog
					.proLogger().error(
							"Get editpart failed: "
									+ modelParent.getClass().getName());
			return null;
		}
		Figure figureParent = (Figure) editPartParent.getFigure();
		Figure figureContentPane = (Figure) editPartParent.getContentPane();
		for (DPElement model : modelParent.getChildren()) {
			PrintAbstractEditPart editPartChild = (PrintAbstractEditPart) factory
					.createEditPart(null, model);
			Figure figureChild = createFig(factory, model, editPartChild);
			figureContentPane.add(figureChild);
			// 更换parent
			figureChild.setParent(figureContentPane);
			editPartChild.refreshVisuals();
		}
		return figureParent;
	}
}
