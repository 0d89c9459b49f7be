/*
 * Answers "Req_show_full" requests on a workspace container by resetting every diagram to full
 * display. For each DiagContainerEditPart child it adds one ShowFullCommand for the 1D spectrum
 * and one for each overlay, all into a single DPCompoundCammand. A host of any other kind gets the
 * empty compound command. getTargetEditPart keeps these requests on the host.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.commands.DPCompoundCammand;
import com.solrotra.nmr.process.diagram.commands.ShowFullCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class ShowFullPolicy extends AbstractEditPolicy {
     /**
      * Role key under which this policy is installed.
      */
     public static String ROLE ="ShowFullPolicy_Role";
    @Override
    public Command getCommand(Request request) {   //获得相应的命令
        if(request.getType().equals("Req_show_full")) {
            return  createCommand(request);
        }
        return null;
    }

    /**
     * 创建全谱请求命令
     * @param request  组合起来描述一个命令的请求
     * @return 全谱显示的组合命令
     */
    private Command createCommand(Request request) {
        CompoundCommand cc =new DPCompoundCammand();
        // A host that is not a workspace container gets the empty compound command, not null.
        if(getHost() instanceof WSContainerEditPart) {
          WSContainerEditPart wsContainerEditPart = (WSContainerEditPart) getHost();
          List diagContainerEditParts =wsContainerEditPart.getChildren();
          Iterator it = null;
          for( it=diagContainerEditParts.iterator();it.hasNext();){
              Object obj = it.next();
              // Children of other kinds are skipped.
              if(obj instanceof DiagContainerEditPart) {
                  DiagContainerEditPart diagContainerEditPart =(DiagContainerEditPart) obj;
                  // Each diagram container must hold a 1D data edit part; a missing one makes
                  // getModel throw.
                  DiagEditPart diagEditPart = (DiagEditPart) (diagContainerEditPart.getEditPart(DPElementType.DiagData1D));
                  DiagData diagData = (DiagData)diagEditPart.getModel();
                  // Commands are added container by container, each main spectrum before its
                  // overlays.
                  ShowFullCommand cmd = new ShowFullCommand();    //创建全谱命令
                  cmd.setModel(diagData);
                  cc.add(cmd);
                  //重叠图形也进行相应的全谱显示
                  for(MultiSpecDiagData specDiagData :diagEditPart.getOtherModels()){
                      ShowFullCommand cmd1 = new ShowFullCommand();
                      cmd1.setModel(specDiagData);
                      cc.add(cmd1);
                  }
              }
          }
        return cc;
        }
        return cc;
    }

    @Override
    public EditPart getTargetEditPart(Request request) {
        // The host claims show-full requests so that getCommand above builds the command for all
        // of its children.
        if ("Req_show_full".equals(request.getType())) {
			return getHost();
		}
		return super.getTargetEditPart(request);
    }
}
