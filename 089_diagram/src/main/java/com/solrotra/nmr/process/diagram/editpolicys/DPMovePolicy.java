/*
 * Turns the custom image-move and X-zoom requests into commands that act on the 1D spectrum of the
 * host's container and on every other model that the spectrum part reports. "Move_v_image" and
 * "Move_h_image" build one Y or X move command per model, carrying the pixel offset between the
 * request's start and current locations, and the policy claims itself as the target for them.
 * "req_zoomX" builds one XZoomCommand per model with the request's total scale, but only for axis
 * hosts whose model is not an illustration. Subclasses can override the request-level
 * createMoveCommand and still reuse the per-model builder.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.DPMoveCommand;
import com.solrotra.nmr.process.diagram.commands.DPXMoveCommand;
import com.solrotra.nmr.process.diagram.commands.DPYMoveCommand;
import com.solrotra.nmr.process.diagram.commands.XZoomCommand;
import com.solrotra.nmr.process.diagram.editparts.AxisEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;
import com.solrotra.nmr.process.diagram.requests.ZoomRequst;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * 图形移动的EditPolicy
 * 
 */
public class DPMovePolicy extends AbstractEditPolicy {
    /** EditPolicy的角色字段 */
    public static final String ROLE = "DAMovePolicy_Role";

    /**
     * 处理GEF Get请求的回调函数。
     * 
     * @param request
     *            请求对象
     * @return Command 命令对象
     */
    public Command getCommand(Request request) {
        // Both move types take one path, and the type is checked again per model to choose a
        // vertical or horizontal move.
        if ("Move_v_image".equals(request.getType())
                || "Move_h_image".equals(request.getType())) {
            return createMoveCommand(request);
        } else if ("req_zoomX".equals(request.getType())) {
            return createCommand(request);
        } else {
            return null;
        }
    }

    /**
     * For a host that is not an axis this returns an empty CompoundCommand rather than null, and
     * an empty compound cannot execute.
     */
    private Command createCommand(Request request)
    {
        CompoundCommand cc = new CompoundCommand();
        if (getHost() instanceof AxisEditPart)
        {
            List<Container> illustrations = (List<Container>) getHost().getViewer().getProperty("Illustrations");
            // Axes whose model belongs to the illustrations do not zoom.
            if(illustrations.contains(getHost().getModel())){
                return null;
            }
            // The cast assumes every "req_zoomX" request arrives as a ZoomRequst.
            ZoomRequst req = (ZoomRequst)request;
            DiagContainerEditPart containerEditPart = (DiagContainerEditPart)getHost().getParent();
            DiagEditPart diagEditPart = (DiagEditPart) containerEditPart.getEditPart(DPElementType.DiagData1D);
            if(diagEditPart == null){
                NmrDPLog.proLogger().warn("diagEditPart is null.");
                return null;
            }
            XZoomCommand cmd = new XZoomCommand();
            cmd.setModel((DiagData)diagEditPart.getModel());
            // Every model gets the same total scale, so overlaid spectra stay zoomed alike.
            cmd.setTotalScale(req.getTotalScale());
            cc.add(cmd);
            for (DiagData otherModel : diagEditPart.getOtherModels())
            {
                XZoomCommand otherCmd = new XZoomCommand();
                otherCmd.setModel(otherModel);
                otherCmd.setTotalScale(req.getTotalScale());
                cc.add(otherCmd);
            }
        }
        
        return cc;
    }

    /**
     * 创建移动的命令
     * 
     * @param moveRequest
     *            请求对象
     * @return Command命令对象
     */
    protected Command createMoveCommand(Request moveRequest) {

        // A host outside a diagram container produces no move.
        if (!(getHost().getParent() instanceof DiagContainerEditPart)){
            return null;
        }

        DiagEditPart diagEditPart = (DiagEditPart) ((DiagContainerEditPart)getHost().getParent()).getEditPart(DPElementType.DiagData1D);

        if(diagEditPart == null){
            NmrDPLog.proLogger().warn("diagEditPart is null.");
            return null;
        }

        CompoundCommand cmds = new CompoundCommand();

        DiagData child = (DiagData) diagEditPart.getModel();

        DPMoveRequest req = (DPMoveRequest) moveRequest;
        // The host's own spectrum goes in first, then the others. Because they share one compound,
        // a single undo reverts all of them.
        cmds.add(createMoveCommand(child, req));

        // spec_main => main or overlay
        for (DiagData otherModel : diagEditPart.getOtherModels())
        {
            cmds.add(createMoveCommand(otherModel, req));
        }
        return cmds;
    }

    /**
     * 创建移动命令
     * 
     * @param child
     *            当前处理的模型
     * @param moveRequest
     *            请求
     * @return Command命令对象
     */
    protected Command createMoveCommand(DiagData child,
            DPMoveRequest moveRequest) {
        Point currLocation = moveRequest.getCurrentLocation();
        // If either location is missing, this model's command is null and the compound gets
        // nothing for it.
        if (currLocation == null) {
            NmrDPLog.proLogger().error("Current location is null!");
            return null;
        }
        Point startLocation = moveRequest.getStartLocation();
        if (startLocation == null) {
            NmrDPLog.proLogger().error("Start location is null!");
            return null;
        }

        DPMoveCommand cmd;
        // Any type other than "Move_v_image", including "Move_h_image", becomes a horizontal move.
        if (moveRequest.getType().equals("Move_v_image")) {
            cmd = new DPYMoveCommand();
            
            
            // The offset is current minus start. A drag from y=120 to y=150 gives +30, and a drag
            // from 150 to 120 gives -30. Only the axis matching the request type is used.
            int offsetY = moveRequest.getCurrentLocation().y - moveRequest.getStartLocation().y;
            ((DPYMoveCommand)cmd).setAppendOffsetY(offsetY);
        } else {
            cmd = new DPXMoveCommand();

            int offsetX = moveRequest.getCurrentLocation().x - moveRequest.getStartLocation().x;
            ((DPXMoveCommand)cmd).setAppendOffsetX(offsetX);
        }
        //保持偏移图形的宽高及右下角偏移
        cmd.setSize(moveRequest.getSize());
        // 位置保存数据
        cmd.setModel(child);
        // The stored start is the request's default location, not the drag start used for the
        // offset. The end is the current location.
        cmd.setStartLocation(moveRequest.getDefaultLocation());
        cmd.setEndLocation(moveRequest.getCurrentLocation());
        return cmd;
    }

    /**
     * 获取目标EditPart
     * 
     * @return EditPart对象
     */
    @Override
    public EditPart getTargetEditPart(Request request) {
        // Claiming the host as the target keeps both move requests on this part instead of the
        // default target lookup.
        if ("Move_v_image".equals(request.getType())
                || "Move_h_image".equals(request.getType())) {
            return getHost();
        }
        return super.getTargetEditPart(request);
    }

}
