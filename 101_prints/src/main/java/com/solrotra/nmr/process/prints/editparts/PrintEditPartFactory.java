/*
 * Builds the GEF edit part for each model object of the print view and attaches the model to it.
 * createEditPart checks the model's runtime type against a fixed chain of tests. For PrintAxis and
 * plain Container models, it also uses the dimension given at construction to choose a 1D or 2D
 * variant, or to decide which zoom and move policies to install. The dimension field is the only
 * state: it is set once and read on every call, so one factory serves views of a single dimension.
 * A model that matches no branch produces null.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.diagram.editpolicys.ChildEditLayoutPolicy;
import com.solrotra.nmr.process.diagram.editpolicys.ShowFullPolicy;
import com.solrotra.nmr.process.prints.editpolicys.PrintMovePolicy2D;
import com.solrotra.nmr.process.prints.editpolicys.PrintPartZoomInPolicy;
import com.solrotra.nmr.process.prints.editpolicys.PrintPartZoomInPolicy2D;
import com.solrotra.nmr.process.prints.editpolicys.PrintZoomPolicy;
import com.solrotra.nmr.process.prints.editpolicys.PrintZoomPolicy2D;
import com.solrotra.nmr.process.prints.models.BackgroundContainer;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond1;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond1Down;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond1Up;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond2;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond3;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond4;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalElement;
import com.solrotra.nmr.process.prints.models.PrintDPMoleculeStructureContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintIntegration;
import com.solrotra.nmr.process.prints.models.PrintIntegration2D;
import com.solrotra.nmr.process.prints.models.PrintMultiplet;
import com.solrotra.nmr.process.prints.models.PrintPeak;
import com.solrotra.nmr.process.prints.models.PrintPeak2D;
import com.solrotra.nmr.process.prints.models.PrintProjection;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPolicy;

public class PrintEditPartFactory implements EditPartFactory {

    /**
     * Spectrum dimension chosen when the factory is made. If it is left null it matches no DIM_
     * constant, so axes get the 2D part and containers get no dimension-specific policies.
     */
    private CommonStruct.Dimension dimension = null;

    public PrintEditPartFactory(CommonStruct.Dimension dimension) {
        this.dimension = dimension;
    }

    /**
     * GEF calls this for each model object; context is not read. The branches are tested top to
     * bottom and the first match wins, so a model that is an instance of several listed types gets
     * the part for the earliest one. Container is tested last.
     */
    @Override
    public EditPart createEditPart(EditPart context, Object model) {
        EditPart editPart = null;
        if (model instanceof BackgroundContainer) {
            // 最底层背景容器的editpart
            editPart = new BackgroundEditPart();
        } else if (model instanceof PrintContainer) {
            // 打印容器的editpart
            editPart = new PrintEditPart();
        } else if (model instanceof DescriptionModel) {
            // 描述区域的editpart
            editPart = new DescriptionEditPart();
        } else if (model instanceof ParamsModel) {
            // 参数区域的editpart
            editPart = new ParamsEditPart();
        } else if (model instanceof LogoModel) {
            // logo区域的editpart
            editPart = new LogoEditPart();
        } else if (model instanceof PrintDiagData) {
            editPart = new PrintDiagEditPart();
        } else if (model instanceof PrintDiagData2D) {
            editPart = new PrintDiagEditPart2D();
        } else if (model instanceof PrintAxis) {
            // Only DIM_1 gets the 1D axis part; DIM_2, DIM_3 and a null dimension all fall through
            // to PrintAxisEditPart2D.
            if (dimension == CommonStruct.Dimension.DIM_1)
                editPart = new PrintAxisEditPart();
            else
                editPart = new PrintAxisEditPart2D();
        } else if (model instanceof PrintProjection) {
            editPart = new PrintProjectionEditPart();
        } else if (model instanceof PrintIntegration) {
            editPart = new PrintIntegrationEditPart();
        } else if (model instanceof PrintPeak) {
            editPart = new PrintPeakEditPart();
        } else if (model instanceof PrintMultiplet) {
            editPart = new PrintMultipletEditPart();
        } else if (model instanceof PrintDPMoleculeStructureContainer) {
            editPart = new PrintDPMoleculeStructureContainerEditPart();
        } else if (model instanceof PrintDPChemicalElement) {
            editPart = new PrintDPChemicalElementEditPart();
        } else if (model instanceof PrintDPChemicalBond1) {
            // PrintDPChemicalBond1Up and PrintDPChemicalBond1Down are tested only after the model
            // is known to be a PrintDPChemicalBond1. Any other Bond1 model gets the plain Bond1
            // part.
            if (model instanceof PrintDPChemicalBond1Up) {
                editPart = new PrintDPChemicalBond1UpEditPart();
            } else if (model instanceof PrintDPChemicalBond1Down) {
                editPart = new PrintDPChemicalBond1DownEditPart();
            } else {
                editPart = new PrintDPChemicalBond1EditPart();
            }
        } else if (model instanceof PrintDPChemicalBond2) {
            editPart = new PrintDPChemicalBond2EditPart();
        } else if (model instanceof PrintDPChemicalBond3) {
            editPart = new PrintDPChemicalBond3EditPart();
        } else if (model instanceof PrintDPChemicalBond4) {
            editPart = new PrintDPChemicalBond4EditPart();
        } else if (model instanceof PrintIntegration2D) {
            editPart = new PrintIntegrationEditPart2D();
        } else if (model instanceof PrintPeak2D) {
            editPart = new PrintPeakEditPart2D();
        } else if (model instanceof Container) {
            // Plain Container models are split by their type tag. Only PWorkspaceContainer and
            // PrintDiagContainer produce a part; every other tag leaves editPart null.
            switch (((Container) model).getType()) {
                case PWorkspaceContainer:
                    editPart = new PWorkspaceEditPart();
                    // 添加编辑策略
                    editPart.installEditPolicy("ZoomPolicy_Role",
                            new PrintZoomPolicy());
                    // The workspace part always gets the 1D zoom, part-zoom and show-full
                    // policies. The 2D zoom is added for DIM_2 and DIM_3, so a DIM_1 workspace has
                    // no ZoomPolicy_Role_2D.
                    if (dimension == CommonStruct.Dimension.DIM_2
                            || dimension == CommonStruct.Dimension.DIM_3) {
                        editPart.installEditPolicy("ZoomPolicy_Role_2D",
                                new PrintZoomPolicy2D());
                    }
                    editPart.installEditPolicy("PrintPartZoomPolicy_Role",
                            new PrintPartZoomInPolicy());
                    editPart.installEditPolicy(ShowFullPolicy.ROLE, new ShowFullPolicy());
                    break;
                case PrintDiagContainer:
                    editPart = new PrintDiagContainerEditPart();
                    editPart.installEditPolicy("ZoomPolicy_Role",
                            new PrintZoomPolicy());
                    // For the diagram container, DIM_2 adds 2D zoom, 2D part zoom and 2D move, and
                    // DIM_1 adds only the 1D part zoom. DIM_3 gets none of these, which leaves
                    // just the 1D zoom and the layout policy; unlike the workspace, DIM_3 gets no
                    // 2D zoom here.
                    if (dimension == CommonStruct.Dimension.DIM_2) {
                        editPart.installEditPolicy("ZoomPolicy_Role_2D",
                                new PrintZoomPolicy2D());
                        editPart.installEditPolicy(
                                "PrintPartZoomPolicy2D_Role",
                                new PrintPartZoomInPolicy2D());
                        editPart.installEditPolicy("PrintMovePolicy_Role_2D",
                                new PrintMovePolicy2D());
                    }
                    if (dimension == CommonStruct.Dimension.DIM_1) {
                        editPart.installEditPolicy("PrintPartZoomPolicy_Role",
                                new PrintPartZoomInPolicy());
                    }
                    // Installed for every dimension under the standard GEF layout role. GEF keys
                    // policies by role, so installing another policy under this role would replace
                    // this one.
                    editPart.installEditPolicy(EditPolicy.LAYOUT_ROLE,
                            new ChildEditLayoutPolicy());
                    break;
                // Any other container type leaves editPart null.
                default:
                    break;
            }
        }
        // The model is attached only after the part and its policies exist. If no branch matched,
        // nothing is attached and null goes back to the caller.
        if (editPart != null) {
            editPart.setModel(model);
        }
        return editPart;
    }

}
