/*
 * Edit policy for center-frequency requests. For REQ_TYPE it makes its host the target and returns
 * a new SetSpecCenterFrqCommand, provided the host's model holds a DiagData child. Any other
 * request type gets no command and falls back to the default targeting.
 */
package com.solrotra.nmr.analysis.util.speccenterfrq;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.Iterator;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * 描述:设置频谱中心的Policy
 * <ul>
 * <li>类 名 称:com.solrotra.nmr.analysis.util.speccenterfrq.SetSpecCenterFrqPolicy
 * </ul>
 */
public class SetSpecCenterFrqPolicy extends AbstractEditPolicy {

    /**
     * The role of the SetSpecCenterFrqPolicy
     */
    public static final String ROLE = "SetSpecCenterFrqPolicy";
    
    @Override
    public Command getCommand(Request request) {

        // The request type is compared by equals, so a request whose type is null would throw here
        // rather than return null.
        if(request.getType().equals(SetSpecCenterFrqRequest.REQ_TYPE)) {
            
            DiagData diagData = getDiagData();
            
            // When no DiagData is found, no command is returned, so a container without data takes
            // no part in the request.
            if (diagData == null) {
                return null;
            }
            
            SetSpecCenterFrqRequest centerRequest = (SetSpecCenterFrqRequest)request;
           
            SetSpecCenterFrqCommand command = new SetSpecCenterFrqCommand();
            
            return command;
        } 
        
        return null;
    }
    
    @Override
    public EditPart getTargetEditPart(Request request) {
        
        if(SetSpecCenterFrqRequest.REQ_TYPE.equals(request.getType())) {
            // The host answers the request itself, not its children, so the request lands on the
            // container that this policy is installed on.
            return getHost();
        }
        
        return super.getTargetEditPart(request);
    }
    
    /**
     * 获得DiagData
     * @return
     */
    private DiagData getDiagData() {
        
        // Returns the first DiagData among the container's children. The result is null when the
        // host model is not a DiagContainer or has no DiagData child.
        Object model = getHost().getModel();
        
        if (model instanceof DiagContainer) {
            Iterator iterator = ((DiagContainer)model).getChildren().iterator();
            while (iterator.hasNext()) {
                DPElement element = (DPElement)iterator.next();
                
                if (element instanceof DiagData) {
                    return (DiagData)element;
                }
            }
        }
        
        return null;
    }
}
