package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.policies.ChannelPaneCreationEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.ChannelPaneItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.ChannelsCanonicalEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomFlowLayoutLayoutEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ChannelFigure;
import com.solrotra.nmr.sequence.core.figures.ChannelsFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public class ChannelsEditPart extends AbstractSequenceEditPart implements PropertyChangeListener {
	/**
	 * @generated
	 */
	public static final int VISUAL_ID = 2001;

	/**
	 * @generated
	 */
	public ChannelsEditPart(View view) {
		super(view);
	}
	
	public ChannelsEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}
	
    @Override
	public void activate() {
		super.activate();
		
		ParameterSet params = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId,CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU); 
		if(params != null){
			params.removePropertyChangeListener(this);
			params.addPropertyChangeListener(this);
			if(params.contains("nuc")){
				Parameter param = params.getParameter("nuc");
				if(param != null){
					param.removePropertyChangeListener(this);
					param.addPropertyChangeListener(this);
				}
			}
			if(params.contains("nuc1")){
				Parameter param = params.getParameter("nuc1");
				if(param != null){
					param.removePropertyChangeListener(this);
					param.addPropertyChangeListener(this);
				}
			}
			if(params.contains("nuc2")){
				Parameter param = params.getParameter("nuc2");
				if(param != null){
					param.removePropertyChangeListener(this);
					param.addPropertyChangeListener(this);
				}
			}
			if(params.contains("nuc3")){
				Parameter param = params.getParameter("nuc3");
				if(param != null){
					param.removePropertyChangeListener(this);
					param.addPropertyChangeListener(this);
				}
			}
		}
	}
	
    @Override
	public void deactivate() {
    	super.deactivate();
    	ParameterSet params = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId,CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU); 
		if (params != null) {
			params.removePropertyChangeListener(this);
			if(params.contains("nuc")){
				Parameter param = params.getParameter("nuc");
				if(param != null)
					param.removePropertyChangeListener(this);
			}
			if(params.contains("nuc1")){
				Parameter param = params.getParameter("nuc1");
				if(param != null)
					param.removePropertyChangeListener(this);
			}
			if(params.contains("nuc2")){
				Parameter param = params.getParameter("nuc2");
				if(param != null)
					param.removePropertyChangeListener(this);
			}
			if(params.contains("nuc3")){
				Parameter param = params.getParameter("nuc3");
				if(param != null)
					param.removePropertyChangeListener(this);
			}
		}
	}
	/**
	 * @generated NOT
	 */
	protected void createEditAbleEditPolicies() {
		installEditPolicy("CreationPolicy", new ChannelPaneCreationEditPolicy());
		installEditPolicy("SemanticPolicy", new ChannelPaneItemSemanticEditPolicy());
		installEditPolicy("Canonical", new ChannelsCanonicalEditPolicy());
		installEditPolicy("LayoutEditPolicy", new CustomFlowLayoutLayoutEditPolicy(SequencePackage.Literals.CHANNELS__CHANNEL));
	}
	
	/**
	 * @generated NOT
	 */
	@Override
	protected void createCannotBeEditedEditPolicies(){
		super.createCannotBeEditedEditPolicies();
		installEditPolicy("Canonical", new ChannelsCanonicalEditPolicy());
	}

	/**
	 * @generated
	 */
	protected IFigure createFigure() {
	    return new ChannelsFigure();
    }

	/**
	 * @generated
	 */

	public boolean isSelectable() {
	    return false;
    }
	
	/**
	 * @generated NOT
	 */
	public ChannelEditPart getChannelEditPartByID(String id){
		if (id == null) return null;
		List<EditPart>  li = this.getChildren();
		if (li == null) return null;
		
		for(EditPart ep : li){
			if (ep instanceof ChannelEditPart){
				String cid = ((Channel)((View)ep.getModel()).getElement()).getId();
				if (id.equals(cid)) return (ChannelEditPart)ep;
			}
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#addChild(org.eclipse.gef.EditPart, int)
	 */
	@Override
	protected void addChild(EditPart child, int index) {
		super.addChild(child, index);
		
		if(child instanceof ChannelEditPart && getViewer() instanceof SequenceDiagramGraphicalViewer){
    		((SequenceDiagramGraphicalViewer)getViewer()).addDecouplingChangeListener(((ChannelEditPart)child));
    		((ChannelEditPart)child).getFigure().addPropertyChangeListener(((SequenceDiagramGraphicalViewer)getViewer()));
    	}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#removeChild(org.eclipse.gef.EditPart)
	 */
	@Override
	protected void removeChild(EditPart child) {
		super.removeChild(child);
		
		if(child instanceof ChannelEditPart && getViewer() instanceof SequenceDiagramGraphicalViewer){
    		((SequenceDiagramGraphicalViewer)getViewer()).removeDecouplingChangeListener(((ChannelEditPart)child));
    		((ChannelEditPart)child).getFigure().removePropertyChangeListener(((SequenceDiagramGraphicalViewer)getViewer()));
    	}
	}

	public void propertyChange(PropertyChangeEvent event) {
		
	}

	@Override
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("value")){
    		if(evt.getSource() instanceof Parameter){
	    		Parameter param = ((Parameter)evt.getSource());
	    		String p = param.getName();
	    		if(p.equals("nuc") || p.equals("nuc1") || p.equals("nuc2") || p.equals("nuc3")){
	    			setChannelNucleus(p, param.getStringValue());
	    		}
    		}
    	} else if(evt.getPropertyName().equals("addParameter")){
    		if(evt.getNewValue() instanceof Parameter){
    			Parameter param = ((Parameter)evt.getNewValue());
    			String p = param.getName();
    			if(p.equals("nuc") || p.equals("nuc1") || p.equals("nuc2") || p.equals("nuc3")){
    				param.addPropertyChangeListener(this);
    				setChannelNucleus(p, param.getStringValue());
    			}
    		}
    	}else if(evt.getPropertyName().equals("removeParameter")){
			if(evt.getNewValue() instanceof Parameter){
    			Parameter param = ((Parameter)evt.getNewValue());
    			String p = param.getName();
    			if(p.equals("nuc") || p.equals("nuc1") || p.equals("nuc2") || p.equals("nuc3")){
    				param.removePropertyChangeListener(this);
    				setChannelNucleus(p, "");
    			}
    		}
		}
	}
	
	/**
	 * @param p
	 * @param nuc
	 */
	private void setChannelNucleus(String p, String nuc) {
		// A nucleus set by a script or another thread is drawn on the display thread.
		Display display = Display.getDefault();
		if (display.getThread() != Thread.currentThread()) {
			display.asyncExec(() -> setChannelNucleus(p, nuc));
			return;
		}
		List<EditPart>  channelEditParts = getChildren();
		
		if(channelEditParts == null || channelEditParts.isEmpty())
			return;
		
		for(EditPart ep : channelEditParts){
			if(ep instanceof ChannelEditPart){
				ChannelEditPart cep = (ChannelEditPart)ep;
				String channel = cep.getChannelName();
				if(!channel.startsWith(ChannelType.F.toString()))
					continue;
				String id = String.valueOf(Integer.valueOf(channel.replace(ChannelType.F.toString(), "")).intValue()-1);
    			if(id.equals("0")) id = "";
    			if(p.replace("nuc", "").equals(id)){
    				ChannelFigure cf = (ChannelFigure) cep.getFigure();
    				cf.setNucleus(nuc);
    			}
			}
		}
	}
}
