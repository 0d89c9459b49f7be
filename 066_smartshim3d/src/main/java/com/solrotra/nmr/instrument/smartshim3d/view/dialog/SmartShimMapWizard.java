/*
 * Builds a wizard that shows one ShimMap page per channel, using field-map data read from a file
 * or passed in as maps. The parameter map gives the grid size and the point range, and the data
 * map holds one value string per channel. Each page is built from the shared point-axis array plus
 * that channel's parsed data. The wizard can always finish, and finishing does nothing beyond
 * closing.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

/**
 * 磁场图显示页面
 */
public class SmartShimMapWizard extends Wizard {
	private static Logger log=LoggerFactory.getLogger(SmartShimMapWizard.class);
	
	/**
	 * 显示3D磁场图 
	 * @param filePath
	 */
	public SmartShimMapWizard(String filePath) {
		// The same file is read twice, once for its "parameters" section and once for its "map"
		// section.
		this(SmartShim3DParamUtil.readField3DDataFromFile(filePath, "parameters"),
				SmartShim3DParamUtil.readField3DDataFromFile(filePath, "map"));
	}
	
	/**
	 * 显示3D磁场图 
	 * @param params
	 * @param fieldMaps
	 */
	public SmartShimMapWizard(Map<String, String> params, Map<String, String> fieldMaps) {
		// If params is null, the constructor returns with no pages and no title set.
		if (params == null) {
			log.error("failed to get parameters from field map 3d file");
			NMRLog.error(Messages.SmartShimMapWizard_Error_Failed_GetParams_From_FieldMap3D);
			return;
		}
		
		// These defaults apply when a key is missing.
		int nx = 4;
		int ny = 4;
		int startpoint = 0;
		int endpoint = 0;
		int pointNum = 0;
		// If a value fails to parse, the values parsed before it are kept; if this happens before
		// the subtraction, pointNum stays 0. For example, startpoint 1 and endpoint 64 give 64
		// points.
		try{
			if(params.containsKey("nx"))
				nx = Integer.parseInt(params.get("nx"));
			if(params.containsKey("ny"))
				ny = Integer.parseInt(params.get("ny"));
			if(params.containsKey("startpoint"))
				startpoint = Integer.parseInt(params.get("startpoint"));
			if(params.containsKey("endpoint"))
				endpoint = Integer.parseInt(params.get("endpoint"));
			pointNum = endpoint - startpoint+1;
		}catch(Exception e){
			log.error("failed to parse parameters of field map 3d", e);
		}
		
		if (fieldMaps == null) {
			log.error("failed to get data from field map 3d file");
			NMRLog.error(Messages.SmartShimMapWizard_Error_Failed_GetData_From_FieldMap3d);
			return;
		}
		
		// Each map holds nx*ny minus excluded blocks, e.g. 4x4 gives 16-4=12, 8x8 gives 64-32=32,
		// 16x16 gives 256-136=120.
		int uselessBlockNum=0;
		if (nx == 4) {//4*4
			uselessBlockNum=4;
		}
		if (nx == 8) {//8*8
			uselessBlockNum=32;
		}
		if (nx == 16) {//16*16
			uselessBlockNum=136;
		}
		// Only nx is checked, so an 8x8 grid gives 32 blocks. Any nx other than 4, 8 or 16
		// excludes nothing.
		int blockNumPerMap = nx * ny - uselessBlockNum;
		double[] datax = SmartShim3DParamUtil.getDatax(pointNum);
		
		// Pages are added in the key iteration order of fieldMaps.
		for (String channel : fieldMaps.keySet()) {
			String values = fieldMaps.get(channel);//正确data
			
			Double[] axis=new Double[2];
			double[][] datas = SmartShim3DParamUtil.getFieldMapData(values, blockNumPerMap,pointNum,axis);
			// A failure here returns early, so pages added for earlier channels remain and the
			// title is not set.
			if (datas == null) {
				log.error("get grad map 3d failed");
				return;
			}
			ShimMap map = new ShimMap(channel,nx,ny,datax,datas,axis);
			
			addPage(map);
		}
		setWindowTitle(Messages.SmartShimMapWizard_Title_GradMap3D);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	/**
	 * Left empty, so no page controls are built here up front.
	 */
	@Override
	public void createPageControls(Composite pageContainer) {
		
	}

	@Override
	public boolean canFinish() {
		return true;
	}

	@Override
	public Image getDefaultPageImage() {
		return null;
	}

}
