/*
 * XY layout policy for a print container. A create request first collects the default layout
 * models named params, title, logo and workspace. It then checks that the host model is a
 * PrintContainer and builds the create command for the requested child type. Negative coordinates
 * in the requested constraint are clamped to zero. A missing size is filled in as a fraction of
 * the container's size. Move and resize requests on children that are DPAbstractEditPart become
 * ChangeLayoutCommand.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.diagram.commands.ChangeLayoutCommand;
import com.solrotra.nmr.process.prints.command.DescriptionCreateCommand;
import com.solrotra.nmr.process.prints.command.LogoCreateCommand;
import com.solrotra.nmr.process.prints.command.ParamsCreateCommand;
import com.solrotra.nmr.process.prints.command.WSCreateCommand;
import com.solrotra.nmr.process.prints.figures.LogoFigure;
import com.solrotra.nmr.process.prints.figures.ParamsFigure;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * 打印容器的布局编辑策略: 创建logo、参数、描述和工作区子节点, 以及修改子节点布局.
 */
public class PrintEditLayoutPolicy extends XYLayoutEditPolicy {

	/**
	 * All default models are scanned on each call, and the last model with a given name wins; a
	 * name that never occurs leaves its variable null, and it is read only when a size must be
	 * filled in.
	 */
	protected Command getCreateCommand(CreateRequest request) {
		//获取系统默认布局参数,根据逻辑编码指定每种子节点的初始大小
		List<PrintLayoutModel> models = LayoutSingleton.getInstance().getDefaultLayoutModels();
		PrintLayoutModel paramsLayoutModel = null;
		PrintLayoutModel titleLayoutModel = null;
		PrintLayoutModel logoLayoutModel = null;
		PrintLayoutModel wsLayoutModel = null;
		for(PrintLayoutModel printLayoutModel:models){
			if("params".equals(printLayoutModel.getName())){
				paramsLayoutModel  = printLayoutModel;
			}else if("title".equals(printLayoutModel.getName())){
				titleLayoutModel = printLayoutModel;
			}else if("logo".equals(printLayoutModel.getName())){
				logoLayoutModel = printLayoutModel;
			}else if("workspace".equals(printLayoutModel.getName())){
				wsLayoutModel = printLayoutModel;
			}
		}

		//创建操作
		if (request.getType() == RequestConstants.REQ_CREATE &&
				getHost() instanceof DPAbstractEditPart) {
			//安全检查
			Object object = getHost().getModel();
			// The container's layout supplies the reference size for the fractional defaults.
			if(!(object instanceof PrintContainer)){
				return null;
			}
			PrintContainer printContainer = (PrintContainer) getHost().getModel();
			Rectangle parentSize  = printContainer.getLayout();
			if(request.getNewObject() instanceof LogoModel){
				// A logo cannot be created when the host figure is a parameters figure.
				if(getHostFigure() instanceof ParamsFigure){
					return null;
				}
				LogoCreateCommand command  = new LogoCreateCommand();
				command.setElement(getHost().getModel());
				command.setLogo(request.getNewObject());
				Rectangle constraint = ((Rectangle) getConstraintFor(request));
				//相对于容器location即可
				constraint.x = constraint.x<0?0:constraint.x;
				constraint.y = constraint.y<0?0:constraint.y;
				//初始大小
				constraint.width = constraint.width<=0? (int)(logoLayoutModel.getWidth()*parentSize.width) : constraint.width;
				constraint.height = constraint.height<=0? (int)(logoLayoutModel.getHeight()*parentSize.height) : constraint.height;
				command.setLayout(constraint);
				return command;
			}else if(request.getNewObject() instanceof ParamsModel){
				// Parameters cannot be created inside a logo figure.
				if(getHostFigure() instanceof LogoFigure){
					return null;
				}
				ParamsCreateCommand command  = new ParamsCreateCommand();
				command.setElement(getHost().getModel());
				// The same setter name is used for every child type to pass in the new object.
				command.setLogo(request.getNewObject());
				Rectangle constraint = ((Rectangle) getConstraintFor(request));
				//相对于容器location即可
				constraint.x = constraint.x<0?0:constraint.x;
				constraint.y = constraint.y<0?0:constraint.y;
				//初始大小由参数布局模型决定
				constraint.width = constraint.width<=0? (int)(paramsLayoutModel.getWidth()*parentSize.width) : constraint.width;
				constraint.height = constraint.height<=0? (int)(paramsLayoutModel.getHeight()*parentSize.height) : constraint.height;
				command.setLayout(constraint);
				return command;
			}else if(request.getNewObject() instanceof DescriptionModel){
				// Descriptions cannot be created inside a parameters or logo figure.
				if(getHostFigure() instanceof ParamsFigure || getHostFigure() instanceof LogoFigure){
					return null;
				}
				DescriptionCreateCommand command  = new DescriptionCreateCommand();
				command.setElement(getHost().getModel());
				command.setLogo(request.getNewObject());
				Rectangle constraint = ((Rectangle) getConstraintFor(request));
				//相对于容器location即可
				constraint.x = constraint.x<0?0:constraint.x;
				constraint.y = constraint.y<0?0:constraint.y;
				DescriptionModel descriptionModel = (DescriptionModel) request.getNewObject();
				// Titles take their default size from the title layout model, while other
				// descriptions keep their own size.
				if(descriptionModel.isTitle()){
					//标题大小由标题模型决定
					constraint.width = constraint.width<=0? (int)(titleLayoutModel.getWidth()*parentSize.width) : constraint.width;
					constraint.height = constraint.height<=0? (int)(titleLayoutModel.getHeight()*parentSize.height) : constraint.height;
				}else{
					//批注使用模型原有大小
					Rectangle oldLayout = descriptionModel.getLayout();
					constraint.width = constraint.width<=0? oldLayout.width : constraint.width;
					constraint.height = constraint.height<=0? oldLayout.height : constraint.height;
				}
				command.setLayout(constraint);
				return command;
			}else if(request.getNewObject() instanceof PWorkspaceContainer){
				// A workspace cannot be created inside a parameters or logo figure.
				if(getHostFigure() instanceof ParamsFigure || getHostFigure() instanceof LogoFigure){
					return null;
				}
				WSCreateCommand command  = new WSCreateCommand();
				command.setElement(getHost().getModel());
				command.setLogo(request.getNewObject());
				Rectangle constraint = ((Rectangle) getConstraintFor(request));
				//相对于容器location即可
				constraint.x = constraint.x<0?0:constraint.x;
				constraint.y = constraint.y<0?0:constraint.y;
				//初始大小由工作区布局模型决定
				constraint.width = constraint.width<=0? (int)(wsLayoutModel.getWidth()*parentSize.width) : constraint.width;
				constraint.height = constraint.height<=0? (int)(wsLayoutModel.getHeight()*parentSize.height) : constraint.height;
				command.setLayout(constraint);
				return command;
			}
		}else{
			return null;
		}
		// A create request for any other object type builds nothing.
		return null;

	}

	protected Command createChangeConstraintCommand(ChangeBoundsRequest request,
			EditPart child, Object constraint) {
		ChangeLayoutCommand command = null;
		// Only DPAbstractEditPart children get a command; for any other child, null blocks the
		// change.
		if (child instanceof DPAbstractEditPart) {
			command  = new ChangeLayoutCommand();
		}
		if (command!=null) {
			command.setModel(child.getModel());
			// The XY layout produces Rectangle constraints, so the cast holds for requests routed
			// through this policy.
			command.setConstraint((Rectangle) constraint);
		}
		return command;
	}

	// GEF 3.2 declares the two-argument form abstract; it takes the same path as the one above.
	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		// The three-argument form never reads the request, so null is passed.
		return createChangeConstraintCommand(null, child, constraint);
	}

}
