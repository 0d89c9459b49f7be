/*
 * Maps each diagram model object to its GEF edit part by checking the model's runtime type.
 * Containers are told apart by their type value and get their edit policies installed here. 2D
 * data, bitmap data, axis, projection and 1D data models get fixed edit parts. DPElement models of
 * certain types get edit parts loaded by class name from OSGi bundles that may not be installed,
 * and the last excitation-region part created is kept in a static field. Any part created is bound
 * to its model before it is returned, and an unmatched model yields null.
 */
package com.solrotra.nmr.process.diagram2d.editors;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editpolicys.DPPartZoomInPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.EditLayoutPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.ShowFullPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.ZoomPolicy;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.controller.AxisEditPart2D;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2DBitMap;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.editpolicys.DPMovePolicy2D;
import com.solrotra.nmr.process.diagram2d.editpolicys.DPPartZoomInPolicy2D;
import com.solrotra.nmr.process.diagram2d.editpolicys.IllustrationPolicy2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2DBitMap;
import com.solrotra.nmr.process.diagram2d.model.Projection;

import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.osgi.framework.Bundle;

public class EditPartFactory2D implements EditPartFactory{

	
	
	
	/**
	 * Holds the most recent ExcitationRegion edit part this factory built. It is static, so every
	 * factory instance shares it, and each new excitation region overwrites it. Nothing in this
	 * class clears it.
	 */
	public static DPAbstractEditPart excitationregion;

	public EditPart createEditPart(EditPart context, Object model) {
		
		// Stays null when no branch matches, such as a Container of another type, an unlisted
		// DPElement type, an absent bundle or a failed load, and the caller then receives null.
		EditPart ep = null;
		
		//2D Development
		
		if(model instanceof Container)
		{
			// A WorkSpaceContainer gets layout and show-full policies. A DiagContainer gets the 2D
			// illustration, zoom, part-zoom and move policies, each under its own role string, so
			// none replaces another.
			switch (((Container)model).getType()) {
			case WorkSpaceContainer:
				ep = new WSContainerEditPart();
				ep.installEditPolicy("LayoutEditPolicy", new EditLayoutPolicy());
				ep.installEditPolicy(ShowFullPolicy.ROLE, new ShowFullPolicy());
				break;
			case DiagContainer:
				ep = new DiagContainerEditPart();
				ep.installEditPolicy("IllustationPolicy2D",new IllustrationPolicy2D());
				ep.installEditPolicy(DPPartZoomInPolicy2D.ROLE, new DPPartZoomInPolicy2D());
				ep.installEditPolicy("ZoomPolicy_Role", new ZoomPolicy());
				ep.installEditPolicy("DAPartZoomPolicy_Role", new DPPartZoomInPolicy());
				ep.installEditPolicy(DPMovePolicy2D.ROLE, new DPMovePolicy2D());
				break;
			default:
				break;
			}
		}
		else if(model instanceof DiagData2D) ep = new DiagEditPart2D();
		else if(model instanceof DiagData2DBitMap) ep = new DiagEditPart2DBitMap();
		else if(model instanceof Axis) ep = new AxisEditPart2D();
		else if(model instanceof Projection) ep = new ProjectionEditPart();
		//1D Development
		else if(model instanceof DiagData) ep = new DiagEditPart();
		else if(model instanceof DPElement){
			// edit parts of optional bundles are loaded by class name
			try {
				// Each branch first asks the platform for the bundle. A null bundle means it is
				// not installed and leaves ep null without logging. Otherwise the class is loaded
				// through that bundle and built with its no-argument constructor. A
				// ClassCastException is not among the caught exceptions.
				if(((DPElement)model).getType().equals(DPElementType.Peak2DForPhase)){
					Bundle peak = Platform.getBundle("com.solrotra.nmr.process.phasecorrection");
					//PeakEditPart2DForPhase
					if(peak != null)ep = (DPAbstractEditPart)peak.loadClass("com.solrotra.nmr.process.phasecorrection.others.PeakEditPart2DForPhase").newInstance();
				}
				else if(((DPElement)model).getType().equals(DPElementType.Peak2D)){
					Bundle peak = Platform.getBundle("com.solrotra.nmr.analysis.peak");
					if(peak != null)ep = (DPAbstractEditPart)peak.loadClass("com.solrotra.nmr.analysis.peak.editparts.PeakEditPart2D").newInstance();
				}else if(((DPElement)model).getType().equals(DPElementType.Integral2D)){
					Bundle integration = Platform.getBundle("com.solrotra.nmr.analysis.integration");
					if(integration != null)ep = (DPAbstractEditPart)integration.loadClass("com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart2D").newInstance();
				}else if(((DPElement)model).getType().equals(DPElementType.TraceDiagData)){
					Bundle traceshow = Platform.getBundle("com.solrotra.nmr.analysis.traceshow");
					if(traceshow != null)ep = (DPAbstractEditPart)traceshow.loadClass("com.solrotra.nmr.analysis.traceshow.mvc.TraceEditPart").newInstance();
				}else if(((DPElement)model).getType().equals(DPElementType.Range)){
					Bundle peak = Platform.getBundle("com.solrotra.nmr.analysis.peak");
					if(peak != null)ep = (DPAbstractEditPart)peak.loadClass("com.solrotra.nmr.analysis.peak.editparts.SeekingPeak2DRangeEditPart").newInstance();
				}
				else if(((DPElement)model).getType().equals(DPElementType.ExcitationRegion)){
					Bundle ExcitationBundle = Platform.getBundle("com.solrotra.nmr.process.diagram");
					if(ExcitationBundle != null){
						ep = (DPAbstractEditPart)ExcitationBundle.loadClass("com.solrotra.nmr.process.diagram.editparts.ExcitationRegionEditPart").newInstance();
						// The static field is set only after instantiation succeeded, so a failed
						// load keeps the previous value.
						excitationregion = (DPAbstractEditPart)ep;
					}
				}
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				// Only the message is logged, and ep stays null, so the method returns null for
				// this model.
				NmrDPLog.proLogger().warn(e.getMessage());
			}
		}
		// The model is attached only to a part actually created, so a null result is never
		// touched.
		if(ep != null)ep.setModel(model);
		return ep;
	}

}
