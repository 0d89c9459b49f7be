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
 * SecAbsoluteAction is derived from SelectionAction
 */
public class SecAbsoluteAction extends SelectionAction {
	
	/** The id of the action */
	public static final String SecAbsolute = "com.solrotra.nmr.dp.commands.secAbsolute";
	
	/** The logger use for this class. */
	private static Logger logger = LoggerFactory.getLogger("acqu");
	
	public SecAbsoluteAction(IWorkbenchPart part) {
		super(part, AS_RADIO_BUTTON);
		setId(SecAbsolute);
		setActionDefinitionId(SecAbsolute);
		// set menu text of the action
		setText(Messages.absolute);
	}

	@Override
	protected boolean calculateEnabled() {
		if(getWorkbenchPart()!=null&&getWorkbenchPart() instanceof AcquEditor){

			AcquEditor acqu=(AcquEditor)getWorkbenchPart();
			// main type 1 = spec, minor type 5 = absolute
			setChecked(ActionUtils.checkShowtype(acqu, 1, 5));
			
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
		
		AcquEditor acqu=(AcquEditor)getWorkbenchPart();
		
		WksAcquData wksAcquData=acqu.getWksAcquData();
		//set type to spec-absolute 
		wksAcquData.setMainDataType(1);
		wksAcquData.setMinorDataType(5);
		
		//active to fidRes , and inactive specresults
		if(acqu.isShowFidAreaOrSpec()){
			wksAcquData.setShowFidArea(true);
			wksAcquData.setShowSpecRes(false);
		}
		
		//transform fid to spec
		wksAcquData.calSpecByFid();
		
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
		String sw = "sw";
		if(acquParams.contains(sw))
		{
			//calculate the unit-ppm for spec
			Float stride=UnitConverter.getUnitPPM(acquParams,wksAcquData.getSpecData());
			if(stride==null){
				logger.warn("Failed to get the unit.");
				return;
			}
			
			acqu.updateDataSet(wksAcquData.getSpecData(),stride);
			acqu.setSpec(true);
			
			AcquMenu acquMenu = (AcquMenu) acqu.getProvider();
			acquMenu.setCheckedSpec(true);
			Iterator<?> it = acquMenu.getActionRegistry().getActions();
			while (it.hasNext()) {
				Object obj = it.next();
				if(obj instanceof FidRealAction)//fid-real
					((FidRealAction)obj).setChecked(false);
				else if(obj instanceof FidImageAction)//fid-image
					((FidImageAction)obj).setChecked(false);
				else if(obj instanceof FidAbsoluteAction)//fid-absolute
					((FidAbsoluteAction)obj).setChecked(false);
				else if(obj instanceof SecAbsoluteAction)//spec-absolute
					((SecAbsoluteAction)obj).setChecked(true);
				else if(obj instanceof SecImageAction)//spec-image
					((SecImageAction)obj).setChecked(false);
				else if(obj instanceof SecPowerAction)//spec-power
					((SecPowerAction)obj).setChecked(false);
				else if(obj instanceof SecRealAction)//spec-real
					((SecRealAction)obj).setChecked(false);
			}
		}
		else
			logger.error("parameter "+sw+" is not included in the acqu parameters");
		
	}
}
