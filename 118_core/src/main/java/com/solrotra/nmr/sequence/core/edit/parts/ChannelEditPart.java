package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.policies.ChannelItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ChannelFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ChannelEditPart extends AbstractSequenceEditPart implements PropertyChangeListener {
	/**
	 * @generated
	 */
	public static final int VISUAL_ID = 3001;

	/**
	 * @generated
	 */
	public ChannelEditPart(View view) {
		super(view);
	}

	public ChannelEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}
	/**
	 * @generated NOT
	 */
	protected void createEditAbleEditPolicies() {
		installEditPolicy("SemanticPolicy", new ChannelItemSemanticEditPolicy());
	}
	
	/**
	 * @generated NOT
     * 创建图形
     */
	protected IFigure createFigure() {
		Channel channel = (Channel) ((View) getModel()).getElement();
		
        if(channel == null) return null;
        
        Parameter param = getParam(channel.getDecmode());
        String dm = null;
        if(param != null)
        	dm = param.getValue().toString();
        
        //获取核标记
        String nuc = "";
        if(channel.getType() == ChannelType.F){
        	ParameterSet params = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId, CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU); 
    		if(params != null){
    			String id = String.valueOf(Integer.valueOf(channel.getName().replace(ChannelType.F.toString(), "")).intValue()-1);
    			if(id.equals("0")) id = "";
    			if(params.contains("nuc"+id)){
    				Parameter p = params.getParameter("nuc"+id);
    				nuc = p.getStringValue();
    			}
    		}
        }
        
        return new ChannelFigure(channel.getType(),channel.getId(), channel.getName(), dm, nuc);
	}
    
    /**
	 * @generated NOT
	 */
    @Override
	protected void handleNotificationEvent(Notification event) {
		Object feature = event.getFeature();
		if (SequencePackage.eINSTANCE.getChannel_Name().equals(feature)) {
			ChannelFigure cf = (ChannelFigure)getFigure();
			cf.getChannelNameFigure().setText(event.getNewStringValue());
		}
    	super.handleNotificationEvent(event);
    }
    
    /**
     * @generated NOT
     */
    public void propertyChange(PropertyChangeEvent event) {
    	
    }

	@Override
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("decoupling_change")){
    		refreshChannelDecoupling();
    	}
	}
	
	/**
	 * 刷新去耦点位置信息，并传递至Figure。
	 */
	private void refreshChannelDecoupling(){
		if (getRoot() == null) return;
		EditPart rf = getRoot().getContents();
		if (rf instanceof SequenceEditPart){
			SlicesEditPart sep = (SlicesEditPart)((SequenceEditPart)rf).getChildBySemanticHint(String.valueOf(SlicesEditPart.VISUAL_ID));
			List<EditPart>  li = sep.getChildren();

			List<Integer> widths = new ArrayList<Integer>();
			if (!li.isEmpty()){
				for (EditPart ep : li){
					if (ep instanceof DecouplingEditPart){
						DecouplingEditPart de = (DecouplingEditPart)ep;
						Rectangle rectangle = de.getFigure().getBounds();
						widths.add(rectangle.x + rectangle.width/2);
					}
				}
			}
			ChannelFigure cf = (ChannelFigure)this.getFigure();
			cf.setDecLocation(widths);
		}
	}
	
	/**
     * @generated NOT
     */
    @Override
    public EditPart getTargetEditPart(Request request) {
		
		EditPart ep = super.getTargetEditPart(request);
		
		// a channel dragged over a channel is moved in the channel pane
		if(ep == null && request instanceof ChangeBoundsRequest
				&& ((ChangeBoundsRequest) request).getEditParts().get(0) instanceof ChannelEditPart){
			ep = getParent();
		}
		if(ep == null){

			SequenceEditPart sequencePart = (SequenceEditPart)getRoot().getContents();
			ep = sequencePart.getSlicePaneEditPart();
		}
		
		return ep;
	}
	
	/**
	 * @generated NOT
	 */
	public boolean addElementEditParts(AbstractElementEditPart child){
		ChannelFigure cf = (ChannelFigure)this.getFigure();
		cf.setChildrenChannelFigure((ElementFigure)child.getFigure());
		return true;
	}
	
	/**
	 * @generated NOT
	 */
	public String getChannelName(){
		Channel channel = (Channel) ((View) getModel()).getElement();
		if (channel == null) return "";
		return channel.getName();
	}
}
