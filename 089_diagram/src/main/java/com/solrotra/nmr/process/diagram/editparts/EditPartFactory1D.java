/*
 * Maps each model object to the edit part that displays it. Containers get a workspace or diagram
 * container part, with edit policies installed by role. DiagData and Axis get their parts
 * directly. Other DPElements are matched by type to an edit part class loaded by name from an OSGi
 * bundle, so the part exists only when that bundle is present. Every created part has its model
 * set before return, and unknown types, missing bundles or failed loads yield null.
 */
package com.solrotra.nmr.process.diagram.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editpolicys.ChildEditLayoutPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.DPMovePolicy;
import com.solrotra.nmr.process.diagram.editpolicys.DPPartZoomInPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.EditLayoutPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.IllustrationPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.ShowFullPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.ZoomPolicy;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.osgi.framework.Bundle;

public class EditPartFactory1D implements EditPartFactory {

	/**
	 * A static field holding the most recently created ExcitationRegion part, overwritten on each
	 * creation and null until the first one. Any code in the same class loader can read it.
	 */
	public static DPAbstractEditPart excitationregion;
	
	@Override
	public EditPart createEditPart(EditPart context, Object model) {
		Object editPart = null;
		if (model instanceof Container) {
			// Container types other than these two fall through to default and yield null.
			switch (((Container) model).getType()) {
				case WorkSpaceContainer:
					// The workspace part gets a layout policy and the ShowFullPolicy.
					editPart = new WSContainerEditPart();
					((DPAbstractEditPart) editPart).installEditPolicy(EditPolicy.LAYOUT_ROLE, new EditLayoutPolicy());
					((DPAbstractEditPart) editPart).installEditPolicy(ShowFullPolicy.ROLE, new ShowFullPolicy());
					break;
				case DiagContainer:
					// The diagram container gets move, zoom, partial zoom, illustration and child
					// layout policies. These cover what DiagContainerEditPart.createEditPolicies
					// leaves empty.
					editPart = new DiagContainerEditPart();
					((DPAbstractEditPart) editPart).installEditPolicy("DAMovePolicy_Role", new DPMovePolicy());
					((DPAbstractEditPart) editPart).installEditPolicy("ZoomPolicy_Role", new ZoomPolicy());
					((DPAbstractEditPart) editPart).installEditPolicy("DAPartZoomPolicy_Role", new DPPartZoomInPolicy());
					((DPAbstractEditPart) editPart).installEditPolicy("IllustationPolicy", new IllustrationPolicy());
					((DPAbstractEditPart) editPart).installEditPolicy(EditPolicy.LAYOUT_ROLE, new ChildEditLayoutPolicy());
					break;
				default:
					break;
			}
		} else if (model instanceof DiagData) {
			editPart = new DiagEditPart();
		} else if (model instanceof Axis) {
			editPart = new AxisEditPart();
		} else if (model instanceof DPElement) {
			try {
				// In every case, getBundle returns null when no bundle with that symbolic name is
				// installed, leaving editPart null. newInstance needs an accessible no-argument
				// constructor on the loaded class.
				switch (((DPElement) model).getType()) {
				case Peak:
					Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.peak");
					if(bundle!=null) {
						editPart = (DPAbstractEditPart)bundle.loadClass("com.solrotra.nmr.analysis.peak.editparts.PeakEditPart").newInstance();
					}
					break;
				case Multiplet:
					Bundle multipletBundle = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle!=null) {
						editPart = (DPAbstractEditPart)multipletBundle.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.MultipletEditPart").newInstance();
					}
					break;
				case FittingCurve:
					Bundle multiplet1Bundle  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multiplet1Bundle!=null) {
						editPart = (DPAbstractEditPart)multiplet1Bundle.loadClass("com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurveEditPart").newInstance();
					}
					break;
				case ExcitationRegion:
					// The class is loaded through this plug-in's own bundle and also stored in the
					// static excitationregion field.
					Bundle ExcitationBundle = Platform.getBundle("com.solrotra.nmr.process.diagram");
					if(ExcitationBundle!=null) {
						editPart = (DPAbstractEditPart)ExcitationBundle.loadClass("com.solrotra.nmr.process.diagram.editparts.ExcitationRegionEditPart").newInstance();
						excitationregion = (DPAbstractEditPart) editPart;
					}
					break;
				case Integral:
					Bundle integralBundle  = Platform.getBundle("com.solrotra.nmr.analysis.integration");
					if(integralBundle!=null) {
						editPart = (DPAbstractEditPart)integralBundle.loadClass("com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart").newInstance();
					}
					break;
				case MoleculeStructureContainer:
					Bundle multipletBundle1  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle1!=null) {
						editPart = (DPAbstractEditPart)multipletBundle1.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPMoleculeStructureContainerEditPart").newInstance();
					}
					break;
				case ChemicalElement:
					Bundle multipletBundle2  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle2!=null) {
						editPart = (DPAbstractEditPart)multipletBundle2.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPChemicalElementEditPart").newInstance();
					}
					break;
				case ChemicalBond1:
					Bundle multipletBundle3  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle3!=null) {
						// Bond parts are cast only to AbstractEditPart and returned right after
						// setModel. This skips the final block, which casts to DPAbstractEditPart.
						AbstractEditPart bond1EditPart =  (AbstractEditPart)multipletBundle3.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPChemicalBond1EditPart").newInstance();
						bond1EditPart.setModel(model);
						return bond1EditPart;
					}
					break;
				case ChemicalBond1Up:
					Bundle multipletBundle3_1  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle3_1!=null) {
						AbstractEditPart bond1EditPart =  (AbstractEditPart)multipletBundle3_1.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPChemicalBond1UpEditPart").newInstance();
						bond1EditPart.setModel(model);
						return bond1EditPart;
					}
					break;
				case ChemicalBond1Down:
					Bundle multipletBundle3_2  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle3_2!=null) {
						AbstractEditPart bond1EditPart =  (AbstractEditPart)multipletBundle3_2.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPChemicalBond1DownEditPart").newInstance();
						bond1EditPart.setModel(model);
						return bond1EditPart;
					}
					break;
				case ChemicalBond2:
					Bundle multipletBundle4  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle4!=null) {
						AbstractEditPart bond2EditPart =  (AbstractEditPart)multipletBundle4.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPChemicalBond2EditPart").newInstance();
						bond2EditPart.setModel(model);
						return bond2EditPart;
					}
					break;
				case ChemicalBond3:
					Bundle multipletBundle5  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle5!=null) {
						AbstractEditPart bond3EditPart =  (AbstractEditPart)multipletBundle5.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPChemicalBond3EditPart").newInstance();
						bond3EditPart.setModel(model);
						return bond3EditPart;
					}
					break;
				case ChemicalBond4:
					Bundle multipletBundle6  = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
					if(multipletBundle6!=null) {
						AbstractEditPart bond4EditPart =  (AbstractEditPart)multipletBundle6.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPChemicalBond4EditPart").newInstance();
						bond4EditPart.setModel(model);
						return bond4EditPart;
					}
					break;
				case PeakAlignRange:
					Bundle batchBundle  = Platform.getBundle("com.solrotra.nmr.analysis.batch.peakalign");
					if(batchBundle!=null) {
						// The model is set here and again by the common setModel call at the end.
						editPart = (DPAbstractEditPart)batchBundle.loadClass("com.solrotra.nmr.analysis.batch.peakalign.mvc.PeakAlignRangeEditPart").newInstance();
						((DPAbstractEditPart) editPart).setModel(model);
					}
					break; 
				case RegularInterval:
					Bundle batchBundle1  = Platform.getBundle("com.solrotra.nmr.analysis.batch.peakalign");
					if(batchBundle1!=null) {
						editPart = (DPAbstractEditPart)batchBundle1.loadClass("com.solrotra.nmr.analysis.batch.peakalign.mvc.RegularIntervalEditPart").newInstance();
						((DPAbstractEditPart) editPart).setModel(model);
					}
					break; 
				default:
					break;
				}
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				// A reflection failure is logged and printed, and editPart stays as it was before
				// the failing call, so null is returned.
				NmrDPLog.proLogger().warn(e.getMessage());
				e.printStackTrace();
			}
		}

		// Every non-null part gets its model here, including parts from the plain constructors
		// above.
		if(editPart!=null) {
			((DPAbstractEditPart) editPart).setModel(model);
		}
		
		// Returns null for models that match no branch.
		return (EditPart) editPart;
	}

}
