package com.solrotra.nmr.process.acqudiagram.action;

import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.acqudiagram.action.util.ActionUtils;
import com.solrotra.nmr.process.acqudiagram.data.WksAcquData;
import com.solrotra.nmr.process.acqudiagram.editor.AcquEditor;
import com.solrotra.nmr.process.acqudiagram.others.Messages;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.util.Iterator;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;

/**
 * FidAbsoluteAction is derived from SelectionAction
 */
public class FidAbsoluteAction extends SelectionAction {

	/** The id of the action */
	public static final String FidAbsolute = "com.solrotra.nmr.dp.commands.fidAbsolute";
	
	/** The logger use for this class. */
	private static Logger logger = LoggerFactory.getLogger("acqu");
	
	public FidAbsoluteAction(IWorkbenchPart part) {
		super(part, AS_RADIO_BUTTON);
		setId(FidAbsolute);
		setActionDefinitionId(FidAbsolute);
		// set menu text of the action
		setText(Messages.absolute);
	}
	
	@Override
	protected boolean calculateEnabled() {
		if(getWorkbenchPart()!=null&&getWorkbenchPart() instanceof AcquEditor){

			AcquEditor acqu=(AcquEditor)getWorkbenchPart();
			// main type 0 = fid, minor type 5 = absolute
			setChecked(ActionUtils.checkShowtype(acqu, 0, 5));
			
			if(((AcquEditor)getWorkbenchPart()).getWksAcquData().getFidData()!=null)
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Process the action.
	 */
	public void run() {
		
		logger.debug("change FidAbsolute.");
		AcquEditor acqu=(AcquEditor)getWorkbenchPart();
		
		WksAcquData wksAcquData=acqu.getWksAcquData();
		//set type to fid-absolute.
		wksAcquData.setMainDataType(0);
		wksAcquData.setMinorDataType(5);
		
		//calculate to get fid data
		FidData fiddata=wksAcquData.calAbsoluteFid();
		if(fiddata==null){
			logger.warn("fidData is null.");
			return;
		}
		
		//active to fid area, and inactive specresults
		if(acqu.isShowFidAreaOrSpec()){
			wksAcquData.setShowFidArea(true);
			wksAcquData.setShowSpecRes(false);
		}
		
		//update current parameter value to gui, and then current parameter set to workspace
		acqu.updateParams();
		
		//get active workspace
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(ws==null){
			logger.warn("WorkSpace is null.");
			return;
		}
		
		//get acqu parameter set
		ParameterSet acquParams = ws.getParameterSet("acquparas");
		String np = "np";
		String acqtime = "acqtime";
		if(acquParams.contains(np) && acquParams.contains(acqtime))
		{
			//calculate the unit-sec for fid
			Float stride=UnitConverter.getUnitSec(acquParams);
			if(stride==null){
				logger.warn("Failed to get the unit.");
				return;
			}
			
			acqu.updateDataSet(fiddata,stride);
			acqu.setSpec(false);
			
			AcquMenu acquMenu = (AcquMenu) acqu.getProvider();
			acquMenu.setCheckedFid(true);
			Iterator<?> it = acquMenu.getActionRegistry().getActions();
			while (it.hasNext()) {
				Object obj = it.next();
				if(obj instanceof FidRealAction)//fid-real
					((FidRealAction)obj).setChecked(false);
				else if(obj instanceof FidImageAction)//fid-image
					((FidImageAction)obj).setChecked(false);
				else if(obj instanceof FidAbsoluteAction)//fid-absolute
					((FidAbsoluteAction)obj).setChecked(true);
				else if(obj instanceof SecAbsoluteAction)//spec-absolute
					((SecAbsoluteAction)obj).setChecked(false);
				else if(obj instanceof SecImageAction)//spec-image
					((SecImageAction)obj).setChecked(false);
				else if(obj instanceof SecPowerAction)//spec-power
					((SecPowerAction)obj).setChecked(false);
				else if(obj instanceof SecRealAction)//spec-real
					((SecRealAction)obj).setChecked(false);
			}
		}
		else
			logger.error("parameter "+np+" or "+acqtime+" is not included in the acqu parameters");
			
	}
}
