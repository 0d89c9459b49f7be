package com.solrotra.nmr.process.acqudiagram.action;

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
 * FidRealAction is derived from SelectionAction
 */
public class FidRealAction extends SelectionAction {
	
	/** The id of the action */
	public static final String FidReal = "com.solrotra.nmr.dp.commands.fidReal";
	
	/** The logger use for this class. */
	private static Logger logger = LoggerFactory.getLogger("acqu");

	public FidRealAction(IWorkbenchPart part) {
		super(part, AS_RADIO_BUTTON);
		setId(FidReal);
		setActionDefinitionId(FidReal);
		// set menu text of the action
		setText(Messages.real);
	}
	
	@Override
	protected boolean calculateEnabled() {

		if(getWorkbenchPart()!=null&&getWorkbenchPart() instanceof AcquEditor){

			AcquEditor acqu=(AcquEditor)getWorkbenchPart();
			// main type 0 = fid, minor type 2 = real
			setChecked(ActionUtils.checkShowtype(acqu, 0, 2));
			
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
		
		logger.debug("change FidReal.");
		AcquEditor acqu=(AcquEditor)getWorkbenchPart();
		
		WksAcquData wksAcquData=acqu.getWksAcquData();
		//set type to fid-real 
		wksAcquData.setMainDataType(0);
		wksAcquData.setMinorDataType(2);
		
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
			
			acqu.updateDataSet(wksAcquData.getFidData(),stride);
			acqu.setSpec(false);
			
			AcquMenu acquMenu = (AcquMenu) acqu.getProvider();
			acquMenu.setCheckedFid(true);
			Iterator<?> it = acquMenu.getActionRegistry().getActions();
			while (it.hasNext()) {
				Object obj = it.next();
				if(obj instanceof FidRealAction)//fid-real
					((FidRealAction)obj).setChecked(true);
				else if(obj instanceof FidImageAction)//fid-image
					((FidImageAction)obj).setChecked(false);
				else if(obj instanceof FidAbsoluteAction)//fid-absolute
					((FidAbsoluteAction)obj).setChecked(false);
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
