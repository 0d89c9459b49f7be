/*
 * Handles "Req_Illustration" requests by cloning the host's diagram container into a small inset
 * copy that shows only the dragged x range. The inset gets the next free "illustration-N" id and
 * is sized at a fraction of the request bounds. Each existing inset shifts it further down and
 * right. The result is wrapped in an IllustrationCommand that adds it under the original's parent.
 * While the command is built, the inset's geometry, axis data and display settings are stored in a
 * workspace ParameterSet named by the id. That set is also written into the data file, before the
 * command runs. The parameter helpers never overwrite a name that already exists.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterLong;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.IllustrationCommand;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.requests.IllustrationRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.swt.graphics.RGB;

public class IllustrationPolicy extends AbstractEditPolicy {

	/**
	 * Scale from the request bounds to the inset size: bounds of 400 by 300 give an inset of 120
	 * by 90.
	 */
	private float factor = 0.3f;
	
	public static final String ROLE = "IllustationPolicy";
	
	/**
	 * Returns null when the request is not available, the clone has no 1D data, or the drag spans
	 * fewer than 10 data indices.
	 */
	private Command createCommand(Request request) {
		IllustrationCommand cmd = new IllustrationCommand();
		IllustrationRequest req = (IllustrationRequest) request;
		if (!req.isAvailable()) {
			return null;
		}
		// 获得部件的模型
		DiagContainer dc = (DiagContainer) getHost().getModel();
		// 获得部件的新副本
		DiagContainer newDC = getNewDiagContainer(dc);
		// On a failed clone getNewDiagContainer returns null. The exception this causes is caught
		// in getCommand, which then returns null.
		DiagData newDD = (DiagData) newDC
		.getProperty(DPElementType.DiagData1D);
		if (newDD == null) {
			return null;
		}
		//获得本地数据的工作空间
		WorkspaceContainer parent = (WorkspaceContainer) dc.getParent();
		NmrDataID nmrDataId = parent.getNmrDataID();
		WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance()
		.getNmrDataSet(nmrDataId);
		
		DiagFigRender dfr =(DiagFigRender) newDD.getFigureRender();
		
		Point start = req.getStartLocation();
		Point end = req.getEndLocation();
		NmrDPLog.proLogger().debug("Illustration's start.x: "+start.x+" end.x: "+end.x);
		//拎到原始的模型
		DiagData oldDD = (DiagData) dc.getProperty(DPElementType.DiagData1D);
		
		// Points are made relative to the diagram by subtracting the bounds' top-left corner
		// before they become indices. With bounds at (100,50), a start at (180,90) becomes
		// (80,40). The original data, not the clone, does the mapping.
		float startIndex = DiagDataUtils.getIndexByLocation(oldDD, start
				.getTranslated(-req.getBounds().getTopLeft().x, -req.getBounds()
						.getTopLeft().y));

		float endIndex = DiagDataUtils.getIndexByLocation(oldDD, end
				.getTranslated(-req.getBounds().getTopLeft().x, -req.getBounds()
						.getTopLeft().y));
		// This also rejects an end left of the start, since the difference is then negative.
		if ((endIndex - startIndex) < 10) {
			NmrDPLog.proLogger().warn("Zoom scale is over threshold.");
			return null;
		}
		//获得缩略部件的List
		List<Container> illustrations = (List<Container>) getHost().getViewer().getProperty("Illustrations");
		
		 // 获得工作空间的当前通道
		 int currchannel = workSpace.getCurrchannel();
		 
		 //初始化获选缩略得到id号
		 int id =1;
		 // Channel 2 uses a path with "2" appended; every other channel uses the plain path.
		 String fliePath = nmrDataId.treePath+"/illustrationparas";
		 if(currchannel == 2){
			 fliePath = nmrDataId.treePath+"/illustrationparas"+currchannel;
		 }
		 try{
			 //读取相应路径下的参数集成员列表
			 WnmrIn wnmrIn = new WnmrIn();
			 // Picks the first free number, reading only each member's last character as a digit
			 // ('0' is 48). With members ending 1, 2 and 4, id goes 1 to 2 to 3 and stops at 4 >
			 // 3, giving 3. With no members it stays 1. The result depends on the members' order.
			 List<String> readNmrFile = wnmrIn.getAllGroupMembers(new File(nmrDataId.filePath).getAbsolutePath() , fliePath);
			 for(int i=0 ; i< readNmrFile.size() ; i++){
				 char x = readNmrFile.get(i).charAt(readNmrFile.get(i).length()-1);
				 if(x - 48 > id){
					 break;
				 }
				 id ++;
			 }
		 }catch (Exception e) {
		       
		        // On a read failure id keeps the value it had reached, which is 1 if no member was
		        // read.
		        NmrDPLog.proLogger().error("createCommand(): Error reading illustrationParaset +  exception. "
		                + e.getClass().getName() + ": " + e.getMessage());
		  }
		 //重新设置缩略图的自增序列id号
		 String ID = "illustration-"+id;
		 
		 
		 int width = Math.round(req.getBounds().width*factor);
		 int height = Math.round(req.getBounds().height*factor);
		 //设置缩略图的新轴体
		 newDC.getChildren().get(0).getFigureRender().setVisible(false);
		 // Each existing inset moves the new one 5 pixels right and down from the bounds' origin.
		 // With two insets already present the offset is 15.
		 newDC.setLayout(new Rectangle(req.getBounds().x + 5 * (illustrations.size() + 1),
					req.getBounds().y + 5 * (illustrations.size() + 1),
					width, height));
		 //获得缩略图的新轴体
		 Rectangle layout = newDC.getLayout();
		 // These zoom values are the inset's layout as fractions of the request bounds. Width and
		 // height come out near 0.3; x is 15 / 400 = 0.0375 for the example above.
		 newDC.setwidthZome((float)layout.width / req.getBounds().width);
		 newDC.setheightZome((float)layout.height / req.getBounds().height);
		 newDC.setxZome((float)layout.x / req.getBounds().width);
		 newDC.setyZome((float)layout.y / req.getBounds().height);
		 
		 
		//设置好各个设置属性
		dfr.setHasBorder(true);
		dfr.setShowCursorInfo(false);
		dfr.setShowIntegralLabels(false);
		dfr.setShowIntegralLines(false);
		dfr.setShowMoleculeStructure(false);
		dfr.setShowMultiplets(false);
		dfr.setShowPeaks(false);
		dfr.setShowTitle(false);
		
		newDC.setID(ID);
		//设置模型的X轴真实映射坐标
		newDD.setxRange(startIndex, endIndex);
		newDD.setInitialized(true);
	
		cmd.setChild(newDC);
		cmd.setParent((Container) dc.getParent());
		cmd.setIllustrations(illustrations);
		
		// An existing set with the same id is reused. Because addParameter2 skips names already
		// present, a reused set keeps its old values.
		ParameterSet showParaSet = workSpace.getParameterSet(ID);
		if (showParaSet == null) {
			showParaSet = new ParameterSet(ID);
			workSpace.addParameterSet(showParaSet);
		}
		addParameter2(showParaSet, ParaValueType.STRING, "id", ID);
	
		float[] getxMaxMin = newDD.getxMaxMin();
        float[] getyMaxMin = newDD.getyMaxMin();
        
	
        addParameter2(showParaSet, ParaValueType.REAL, "xMaxMinStart", getxMaxMin[1]);
        addParameter2(showParaSet, ParaValueType.REAL, "xMaxMinEnd", getxMaxMin[0]);
        addParameter2(showParaSet, ParaValueType.REAL, "yMaxMinStart", getyMaxMin[1]);
        addParameter2(showParaSet, ParaValueType.REAL, "yMaxMinEnd", getyMaxMin[0]);
        // These equal the zoom ratios set on the container above, recomputed for storage.
        float xscale = (float)layout.x/req.getBounds().width;
        float yscale = (float)layout.y/req.getBounds().height;
        float widthscale = (float)layout.width/req.getBounds().width;
        float heightscale = (float)layout.height/req.getBounds().height;
        addParameter2(showParaSet , ParaValueType.REAL, "x",xscale);
        addParameter2(showParaSet , ParaValueType.REAL, "y",yscale);
        addParameter2(showParaSet , ParaValueType.REAL, "width",widthscale);
        addParameter2(showParaSet , ParaValueType.REAL, "height",heightscale);
        // Every key read below must be in the map: a null value makes the debug log in
        // addParameter2 throw, and getCommand then returns null.
        Map<String, Float> xAxis = newDD.getXAxis();
        addParameter2(showParaSet , ParaValueType.REAL, "count_little", xAxis.get("count_little"));
        addParameter2(showParaSet , ParaValueType.REAL, "min", xAxis.get("min"));
        addParameter2(showParaSet , ParaValueType.REAL, "gap", xAxis.get("gap"));
        addParameter2(showParaSet , ParaValueType.REAL, "count", xAxis.get("count"));
        addParameter2(showParaSet , ParaValueType.REAL, "factor", xAxis.get("factor"));
        addParameter2(showParaSet , ParaValueType.REAL, "minPosition", xAxis.get("minPosition"));
       
        addParameter2(showParaSet, ParaValueType.STRING, "leftAxis",false);
        addParameter2(showParaSet, ParaValueType.STRING, "rightAxis",false);
        addParameter2(showParaSet, ParaValueType.STRING, "bottomAxis",true);
        addParameter2(showParaSet, ParaValueType.STRING, "topAxis",false);
        
        addParameter2(showParaSet, ParaValueType.STRING, "real", newDD.isReal());
        addParameter2(showParaSet, ParaValueType.STRING, "show_grid", String.valueOf(dfr.isShowGird()));
        // Colors are stored as three integers in red, green, blue order.
        addParameter2(showParaSet, ParaValueType.INTEGER, "grid_color", new Integer[]{dfr.getGridColor().getRed(), dfr.getGridColor().getGreen(), dfr.getGridColor().getBlue()});
        addParameter2(showParaSet, ParaValueType.STRING, "show_border", String.valueOf(dfr.isShowBorder()));
        addParameter2(showParaSet, ParaValueType.INTEGER, "border_color", new Integer[]{dfr.getBorderColor().getRed(), dfr.getBorderColor().getGreen(), dfr.getBorderColor().getBlue()});
        addParameter2(showParaSet, ParaValueType.INTEGER, "border_line_width", dfr.getBorderLineWidth());
        RGB foreRGB = DPPrefPageUtil.getValueOfForegroundColor();
        addParameter2(showParaSet, ParaValueType.INTEGER, "foreground_color", new Integer[]{foreRGB.red, foreRGB.green, foreRGB.blue});
        RGB backRGB = DPPrefPageUtil.getValueOfBackgroundColor();
        addParameter2(showParaSet, ParaValueType.INTEGER, "background_color", new Integer[]{backRGB.red, backRGB.green, backRGB.blue});
        addParameter2(showParaSet, ParaValueType.REAL, "line_width", (double)dfr.getLineWidth());
        addParameter2(showParaSet, ParaValueType.STRING, "use_antialias", String.valueOf(dfr.isUseAntialias()));
        addParameter2(showParaSet, ParaValueType.STRING, "show_title", String.valueOf(dfr.isShowTitle()));
        addParameter2(showParaSet, ParaValueType.STRING, "show_cursor_info", String.valueOf(dfr.isShowCursorInfo()));
        addParameter2(showParaSet, ParaValueType.STRING, "show_spec", String.valueOf(newDD.isSpec()));
        addParameter2(showParaSet, ParaValueType.REAL, "x_start", (double)newDD.getStartX());
        addParameter2(showParaSet, ParaValueType.REAL, "x_end", (double)newDD.getEndX());
        addParameter2(showParaSet, ParaValueType.REAL, "y_scale", newDD.getYScale());
        addParameter2(showParaSet, ParaValueType.REAL, "y_offset", (double)newDD.getYOffsetS());
        addParameter2(showParaSet, ParaValueType.STRING, "x_unit", newDD.getxUnit());
        addParameter2(showParaSet, ParaValueType.STRING, "show_peaks", String.valueOf(dfr.isShowPeaks()));
        addParameter2(showParaSet, ParaValueType.STRING, "show_integral_labels", String.valueOf(dfr.isShowIntegralLabels()));
        addParameter2(showParaSet, ParaValueType.STRING, "show_intgeral_lines", String.valueOf(dfr.isShowIntegralLines()));
        
        try {
            WnmrOut wnmr = new WnmrOut();
            // The write happens now, while the command is built, not when it executes. An
            // HDFException is only logged, and the command is still returned.
            wnmr.writeParameterSetInNmrFile(new File(nmrDataId.filePath), nmrDataId.treePath + "/illustrationparas/" + showParaSet.getName(), showParaSet, false);
        } catch (HDFException e) {
            NmrDPLog.proLogger().error("Write " + showParaSet.getName() + " exception. "
                    + e.getClass().getName() + ": " + e.getMessage());
        }
        
		return cmd;
	}

	// 取得请求指定类型的目标编辑器。
	@Override
	public EditPart getTargetEditPart(Request request) {
		// The host claims illustration requests so that getCommand here receives them.
		if ("Req_Illustration".equals(request.getType())) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

	/**
	 * Returns null if the container cannot be cloned.
	 */
	private DiagContainer getNewDiagContainer(DiagContainer dc) {
		try {
			return dc.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Any exception while building the command is printed to the console and turned into null.
	 * This includes a request whose type is null.
	 */
	public Command getCommand(Request request) {
	
		try {
			if (!request.getType().equals("Req_Illustration")) {

				return null;
			}

			return createCommand(request);

		} catch (Exception e) {
			System.out.println("getCommand() : Get the currently selected spectrum. The selected type is null");
		}
		return null;
	}
	 /**
	  * Returns false and changes nothing if the name already exists. Otherwise it returns true,
	  * even when addParameter could not store the value.
	  */
	 protected boolean addParameter2(ParameterSet showParaSet, ParaValueType type, String name, Object value) {
	     
	        NmrDPLog.proLogger().debug(
	                "begin showParaSet: " + showParaSet.getName() + " param name: " + name + " value: " + value.toString());

	        Parameter param = showParaSet.getParameter(name);
	        if (param != null) {
	            NmrDPLog.proLogger().info("Param " + name + " exists.");
	            return false;
	        }

	        addParameter(showParaSet, type, name, value);
	  

	        return true;
	    }
	 /**
	  * Returns an existing parameter unchanged. Otherwise it makes a typed parameter with a
	  * default value and adds it only if setValue accepts the value. It returns that parameter
	  * even when it was not added, and null for any type other than the four handled. The debug
	  * call needs a non-null value.
	  */
	 protected Parameter addParameter(ParameterSet showParaSet, ParaValueType type, String name, Object value) {
	        NmrDPLog.proLogger().debug(
	                "begin showParaSet: " + showParaSet.getName() + " param name: " + name + " value: " + value.toString());

	        Parameter param = showParaSet.getParameter(name);
	        if (param != null) {
	            NmrDPLog.proLogger().info("Param " + name + " exists.");
	            return param;
	        }

	        if (ParaValueType.STRING == type) {
	            param = new ParameterString(name, "", null, null,
	                    null);
	        } else if (ParaValueType.REAL == type) {
	            param = new ParameterDouble(name, new Double(0), null,
	                    null, null);
	        } else if (ParaValueType.INTEGER == type) {
	            param = new ParameterInt(name, 0, null, null,
	                    null);
	        } else if (ParaValueType.LONG == type) {
	            param = new ParameterLong(name, new Long(0), null,
	                    null, null);
	        }

	        if (showParaSet != null && param != null && param.setValue(value)) {
	        	
	            showParaSet.addParameter(param);
	        }

	        NmrDPLog.proLogger().debug("end");

	        return param;
	    }
}
