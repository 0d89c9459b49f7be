/*
 * A command handler that, on a 1D processed spectrum page, computes a new spectrum width and a
 * shifted observe frequency from the current view, shows them in SetSpecWidthDialog, and writes
 * them back if the user clicks OK. performExecute first runs guard checks, then queues a runnable
 * on the UI thread. That runnable fetches the active editor, its diagram model and its workspace.
 * Every value it reads comes from the STATUS parameter set, and the two values it writes go to the
 * ACTIVE set. Any missing or unreadable parameter logs an error and stops before the dialog opens.
 */
package com.solrotra.nmr.analysis.util.specwidth;

import com.solrotra.nmr.analysis.util.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Set spectrum width command
 *
 */
public class SetSpecWidthHandler extends DPAbstractHandler {

	/**Command ID*/
	public static final String Command_ID = "com.solrotra.nmr.analysis.refreshexppara.command.specwidth";

	/**
	 * The guards run left to right and short-circuit, so when one fails the later ones are never
	 * called and nothing happens. Display.getCurrent() returns null off the UI thread, so this
	 * method has to be entered on it.
	 */
	public void performExecute(ExecutionEvent event) {
		//判断是否可用
		if(verifyFileLock() && support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_1 }) 
				&& switchFidSpecPage() && supportFidOrSpec(true)){
			//线程
			Display.getCurrent().asyncExec(new Runnable() {
				// The runnable runs later on the UI thread, so the active editor is looked up
				// again here instead of being captured.
				public void run() {
					//----------------------------------------
					// 获取EDITOR
					//----------------------------------------
					DiagCommonEditor editor_al = DPUtils.getActiveGraphicalEditor();
					if(editor_al == null || !(editor_al instanceof DiagEditorPage)){
						return;
					}
					
					//判断是FID还是频谱
					DiagEditorInput detorInput = (DiagEditorInput) editor_al.getEditorInput();
					// Only show style 1 is handled as a spectrum; any other style falls to the FID
					// warning at the end.
					if(detorInput.getShowStyle() == 1){ //为频谱再操作
						//获取Edit part
						DiagEditPart diagEditPart = EditPartUtils.getTargetDiagEditPart(editor_al);
						DiagData diagData = (DiagData) diagEditPart.getModel();
						
						//获取WorkSpace
						WorkSpace ws = editor_al.getWorkSpace();
						
						//----------------------------------------
						//换算swhz
						//----------------------------------------
						//换算比例
						double xscale = (diagData.getDataSize() * 1.0) / (diagData.getEndX() - diagData.getStartX());  //点/ppm
						//AU通道索引
						int currChannel = ws.getCurrchannel();
						
						//获取AU通道swhz参数名称后缀
						String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
						//获取AU通道sfrq,o1参数名称后缀
						String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1, 
								ws.getDimFns(CommonStruct.ParaStatus.STATUS));
						
						//----
						//SWHZ
						//----
						Parameter swhz_para = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "swhz" + swAppend_1);
						if(swhz_para == null){
							NmrDPLog.doubleProError(Messages.SetSpecWidthHandler_setSpecWidthFailed);
							return;
						}
						else{
							// The scale used below is xscale = dataSize / (endX - startX), and
							// swhz = original / xscale. For example, 1000 points over a span of 2
							// gives 500, so 5000 becomes 10. A span of zero makes xscale infinite
							// and swhz 0.
							double swhz_original_value = 0.0;
							try{
								// A value that cannot be read is handled the same way as a missing
								// parameter: log the error and abort.
								swhz_original_value = swhz_para.getDoubleValue();
							}
							catch(Exception ex){
								NmrDPLog.doubleProError(Messages.SetSpecWidthHandler_setSpecWidthFailed);
								return;
							}
							//计算
							double swhz = swhz_original_value / xscale;
							
							//----
						    //O1
						    //----
						    
						    //计算当前显示区域的中点
						    float[] xMaxMin = diagData.getxMaxMin();
						    // xMiddle is the centre of the visible range in the diagram's x unit.
						    // It is converted to a data-point index that is truncated to an int.
						    float xMiddle = (xMaxMin[0] + xMaxMin[1]) / 2.0f; //单位 PPM
						    
						    //移动前原中点
						    int indexMiddle = 
						    		(int) DiagDataUtils.getIndexByXValue(diagData, xMiddle, diagData.getxUnit());
							    
						    //原si
						    int si_original_value = 0;
						    
						    //原sfrq
						    double sfrq_original_value = 0.0;
						    //原frqb
						    double frqb_value = 0.0;
						    
						    //获取相关参数
						    try{
						    	// A missing parameter throws on the chained getter and lands in
						    	// the same catch. The shift is (si/2 - indexMiddle) * swhz / si in
						    	// Hz, and si/2 is integer division. For si 1024, middle index 312
						    	// and swhz 5000, the shift is 200*5000/1024 = 976.5625 Hz. That
						    	// adds 0.0009765625 MHz to sfrq. frqo is then (sfrq - frqb) * 1e6
						    	// / frqb.
						    	si_original_value = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si").getIntValue();
						    	sfrq_original_value = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "sfrq" +  nucAppend_1).getDoubleValue();
						    	frqb_value = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "frqb" + nucAppend_1).getDoubleValue();
						    }
						    catch(Exception ex){
						    	NmrDPLog.doubleProError(Messages.SetSpecWidthHandler_setSpecWidthFailed1);
						    	return;
						    }
						    
						    
						    //移动后的o1值
						    double swhzMove = 
						    		(((si_original_value / 2) - indexMiddle) * swhz_original_value) / si_original_value;
						    
						    //移动后的sfrq
						    double sfrq = sfrq_original_value + (swhzMove / 1000000);
						    
						    //frequency offset
						    double frqo = ((sfrq - frqb_value) * 1000000) / frqb_value;
						    
						    //----------------------------------------
		                    //打开设置swhz的对话框
		                    //----------------------------------------
		                    SetSpecWidthDialog dialog = 
		                    		new SetSpecWidthDialog(Display.getCurrent().getActiveShell(), swhz, sfrq, frqo);
		                    
		                    //打开对话框
		                    int result = dialog.open();
		                    
		                    //----------------
		                    //OK
		                    //----------------
		                	if(result == Window.OK){
		                		//sfrq
		                		Parameter sfrq_para = ws.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "sfrq" +  nucAppend_1);
		                		// Only sfrq and swhz are stored. frqo is computed only to be
		                		// displayed.
		                		sfrq_para.setValueWithJS(sfrq);
		                		//swhz
		                		Parameter swhz_para_active = 
									ws.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "swhz" + swAppend_1);
		                		swhz_para_active.setValueWithJS(swhz);
		                	}
						}	
					}
					else{
						// When the page shows the FID instead of a spectrum, the handler only logs
						// a warning and opens no dialog.
						String warn = Messages.SetSpecWidthHandler_isFid;
						NmrDPLog.doubleProWarn(warn);
					}
				}
			});
		}
	}
}
