/*
 * Sets peak visibility in diagrams, both on the Peak model objects and on their PeakLabel figures.
 * The per-diagram method updates a model's direct Peak children and a figure's direct PeakLabel
 * children. The bulk method applies this to the target edit part's primary diagram and then to
 * each of its other models.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.util;

import com.solrotra.nmr.analysis.peak.figures.PeakLabel;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;

import java.util.List;

import org.eclipse.draw2d.Figure;

public class ShowPeakUtil {
	
	
	public static void setShowPeak( DiagData diagData , Figure diagFigure , boolean isShowPeak ){
		
		// Either null input logs an error and returns with nothing changed.
		if( diagData == null || diagFigure == null ){
			NmrDPLog.proLogger().error("Input is null!");
			return;
		}
		
		List<DPElement> elements = diagData.getChildren();
		
		// Only direct children are checked, so nested elements keep their visibility.
		for( DPElement element : elements ){
			//设置 Peak 的可见属性
			if( element instanceof Peak ){
				((Peak)element).setPeakVisible(isShowPeak);
			}
		}
		
		List<Figure> figures = diagFigure.getChildren();
		
		for( Figure figure : figures ){
			//设置 PeakLabel 的可见属性
			if( figure instanceof PeakLabel ){
				figure.setVisible(isShowPeak);
			}
		}
		
	}
	
	public static void setShowAllPeaks( boolean isShowPeak ){
		
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		if( editPart == null ){
			NmrDPLog.proLogger().error("Get target editpart failed!");
			return;
		}
		
		DiagData diagData = (DiagData)editPart.getModel();
		List<MultiSpecDiagData> otherModels = editPart.getOtherModels();
		Figure primatyFigure = editPart.getPrimaryFigure();
		// These are the sibling figures of the primary figure, and other models are matched to
		// them by position.
		List<Figure> figures = primatyFigure.getParent().getChildren();
		
		setShowPeak(diagData, primatyFigure, isShowPeak);
		
		for( int i = 0 ; i < otherModels.size() ; i ++ ){
			// The offset of one skips index 0, so other model i pairs with sibling i+1. For
			// example, two other models use siblings 1 and 2.
			setShowPeak( otherModels.get(i), figures.get(i+1) , isShowPeak);
		}
		
	}

}
