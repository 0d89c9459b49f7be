/*
 * Draws a multiplet as one of two labels, chosen in createFigure by whether the model is for
 * fitting, and wires mouse handling onto it. A left click toggles the multiplet's selection, first
 * clearing any other selected multiplet in the same parent, but only in the process states that
 * label accepts. Hovering the left or right range rectangle swaps in a range-move tool, and
 * leaving restores the previous tool. Model property changes copy the range, peaks, index, kind,
 * integration and atom indices onto whichever label is in use.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.multiplets.editpolicy.MultipletRangeMovePolicy;
import com.solrotra.nmr.analysis.multiplets.figures.MultipletLabel;
import com.solrotra.nmr.analysis.multiplets.figures.MultipletLabelForFitting;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.tool.MultipletRangeMoveTool;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.Tool;

public class MultipletEditPart extends DPAbstractEditPart
{
	public MultipletEditPart()
	{
		// The element type is fixed at construction, so every instance is marked as a multiplet.
		this.type = DPElementType.Multiplet;
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		
		// Only these four events trigger a refresh, and each refresh rewrites every displayed
		// field, not just the one that changed.
		if(evt.getPropertyName().equals("Multiplet_Selected") ||
				evt.getPropertyName().equals("Multiplet_Value") ||
				evt.getPropertyName().equals("Multiplet_Show_AtomIndex") ||
				evt.getPropertyName().equals("Multiplet_Atom_Connect")
				)
			this.refreshVisuals();
	}

	@Override
	protected IFigure createFigure() {
		Multiplet multiplet=(Multiplet)getModel();
		// The branch is taken once, when the figure is made; a later change to the fitting flag
		// does not swap the label.
		if(multiplet.isForFitting())
		{
			MultipletLabelForFitting fittingLabel=new MultipletLabelForFitting();
			fittingLabel.addMouseListener(new MouseListener.Stub(){
				public void mousePressed(MouseEvent me)
				{
					// Only button 1 is handled, and fitting labels react only while the active
					// editor's workspace is in the ExponentialFitting state.
					if(me.button!=1)return;
					if(ProcessState.ExponentialFitting==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState())
					{
						Multiplet multiplet=(Multiplet)MultipletEditPart.this.getModel();
						// Clicking an unselected multiplet first clears every selected sibling in
						// the parent DiagData, so it ends up selected alone. Clicking a selected
						// one just deselects it. With no parent the click does nothing.
						if(!multiplet.isSelected())
						{
							DiagData dd=(DiagData)multiplet.getParent();
							if(dd==null)return;
							List<Multiplet> multipletList=dd.getChildren(Multiplet.class);
							for(int i=0;i<multipletList.size();i++)
								if(multipletList.get(i).isSelected())
									multipletList.get(i).setSelected(false);
						}
						multiplet.setSelected(!multiplet.isSelected());
					}
				}
			});
			fittingLabel.getRangeLeftRectangle().addMouseMotionListener(new MouseMotionListener.Stub(){
				// Tool that was active when the pointer entered, restored on exit.
				private Tool lastTool=null;
				public void mouseEntered(MouseEvent me)
				{
					// The current tool is recorded even outside the fitting state, so mouseExited
					// then sets the same tool back and the swap has no effect.
					lastTool=MultipletEditPart.this.getViewer().getEditDomain().getActiveTool();
					if(ProcessState.ExponentialFitting==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState())
					{
						
						// Argument 0 is passed for the left range rectangle and 1 for the right
						// one.
						MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(new MultipletRangeMoveTool(0));
					}
				}
				public void mouseExited(MouseEvent me)
				{
					MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(lastTool);
				}
			});
			fittingLabel.getRangeRightRectangle().addMouseMotionListener(new MouseMotionListener.Stub(){
				private Tool lastTool=null;
				public void mouseEntered(MouseEvent me)
				{
					lastTool=MultipletEditPart.this.getViewer().getEditDomain().getActiveTool();
					if(ProcessState.ExponentialFitting==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState())
					{
						
						MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(new MultipletRangeMoveTool(1));
					}
				}
				public void mouseExited(MouseEvent me)
				{
					MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(lastTool);
				}
			});
			return fittingLabel;
		}
		else
		{
			MultipletLabel label = new MultipletLabel();
			label.addMouseListener(new MouseListener.Stub(){
				public void mousePressed(MouseEvent me)
				{
					if(me.button!=1)return;
					// Ordinary labels accept clicks in both MultipletAnalysis and
					// MultipletAttribution, but their range-move tool below is installed only in
					// MultipletAnalysis.
					if(ProcessState.MultipletAnalysis==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState() || ProcessState.MultipletAttribution==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState() )
					{
						Multiplet multiplet=(Multiplet)MultipletEditPart.this.getModel();
						if(!multiplet.isSelected())
						{
							DiagData dd=(DiagData)multiplet.getParent();
							if(dd==null)return;
							List<Multiplet> multipletList=dd.getChildren(Multiplet.class);
							for(int i=0;i<multipletList.size();i++)
								if(multipletList.get(i).isSelected())
									multipletList.get(i).setSelected(false);
						}
						multiplet.setSelected(!multiplet.isSelected());
					}
				}
			});
			label.getRangeLeftRectangle().addMouseMotionListener(new MouseMotionListener.Stub(){
				private Tool lastTool=null;
				public void mouseEntered(MouseEvent me)
				{
					lastTool=MultipletEditPart.this.getViewer().getEditDomain().getActiveTool();
					if(ProcessState.MultipletAnalysis==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState())
					{
						
						MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(new MultipletRangeMoveTool(0));
					}
				}
				public void mouseExited(MouseEvent me)
				{
					MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(lastTool);
				}
			});
			label.getRangeRightRectangle().addMouseMotionListener(new MouseMotionListener.Stub(){
				private Tool lastTool=null;
				public void mouseEntered(MouseEvent me)
				{
					lastTool=MultipletEditPart.this.getViewer().getEditDomain().getActiveTool();
					if(ProcessState.MultipletAnalysis==DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState())
					{
						
						MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(new MultipletRangeMoveTool(1));
					}
				}
				public void mouseExited(MouseEvent me)
				{
					MultipletEditPart.this.getViewer().getEditDomain().setActiveTool(lastTool);
				}
			});	
			return label;
		}
	}

	@Override
	public void setSelected(int value) {
		super.setSelected(value);
	}

	@Override
	protected void createEditPolicies() {
		// The role string identifies this policy on the part; installing another policy under the
		// same role would replace it.
		installEditPolicy("MultipletRangeMovePolicy",new MultipletRangeMovePolicy());
	}

	@Override
	protected void refreshVisuals() 
	{
		Multiplet multiplet = (Multiplet)this.getModel();
		// The figure type decides which setters run, matching the branch taken in createFigure; a
		// figure of any other type is left unchanged.
		if(this.getFigure() instanceof MultipletLabel) 
		{
			MultipletLabel figure= (MultipletLabel) this.getFigure();
			figure.setRangeLeftX(multiplet.getRangeLeftX());
			figure.setRangeRightX(multiplet.getRangeRightX());
			figure.setSelected(multiplet.isSelected());
			figure.setPeakList(multiplet.getPeakList());
			figure.setPeakIntensityList(multiplet.getPeakIntensityList());
			figure.setIndex(multiplet.getIndex());
			figure.setKind(multiplet.getKind());
			figure.setIntegration(multiplet.getIntegrationLabel());
			figure.setElementIndexList(multiplet.getElementIndexList());
			figure.setShowElementIndex(multiplet.isShowAtomIndex());
			figure.repaint();
		}
		else if(this.getFigure() instanceof MultipletLabelForFitting) 
		{
			// The fitting label gets the same values except the show-atom-index flag, so
			// Multiplet_Show_AtomIndex events change only ordinary labels.
			MultipletLabelForFitting figure= (MultipletLabelForFitting) this.getFigure();
			figure.setRangeLeftX(multiplet.getRangeLeftX());
			figure.setRangeRightX(multiplet.getRangeRightX());
			figure.setSelected(multiplet.isSelected());
			figure.setPeakList(multiplet.getPeakList());
			figure.setPeakIntensityList(multiplet.getPeakIntensityList());
			figure.setIndex(multiplet.getIndex());
			figure.setKind(multiplet.getKind());
			figure.setIntegration(multiplet.getIntegrationLabel());
			figure.setElementIndexList(multiplet.getElementIndexList());
			figure.repaint();
		}
	}
}
