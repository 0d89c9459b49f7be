/*
 * Provides integration commands for Python scripts on NMR data. They compute integrals over
 * regions of a 1D spectrum, refresh the editor's integral display, run segment and batch
 * integration, and export the integral list as tab-separated text. Every command except
 * batchIntegration has two forms: one uses PythonDataCenter's current workspace and data ID, the
 * other a WorkSpace4Python passed from Python. Integration runs through checkInput, which turns
 * region bounds into point indices, then integrates each range on trace 0, and then
 * saveIntegrations replaces the workspace's integral list and writes it into the data file.
 */
package com.solrotra.nmr.analysis.integration.pycommands;

import com.solrotra.nmr.analysis.integration.algorithm.BatchIntegrateProcess;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.ui.BatchIntegrationDialog;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyIntegrationCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.DiagramUpdate;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Its one field, the batch dialog, is shared between the UI runnable in batchIntegration and the
 * thread that called it; the other methods keep no state between calls.
 */
public class PyIntergtationCmd extends PyCommand implements IPyIntegrationCmd{
	/**
	 * Set on the display thread inside batchIntegration and read afterwards on the calling thread;
	 * null after either dialog is cancelled, which tells batchIntegration to stop.
	 */
	BatchIntegrationDialog bIntegralDialog = null;
	
	/**
	 * Integrates each region of the current 1D spectrum and returns each region's value relative
	 * to the first region, times 1000. For example, regions {{5,4},{3,2}} whose absolute integrals
	 * come out 40 and 10 return {1000, 250}. It also replaces the workspace integral list and
	 * writes it into the data file.
	 */
	public float[] calcIntegrations(float[][] regionRange) throws Exception{
		// A stop request from Python is honoured before any check or work, and the StopException
		// goes back to the script.
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("AddIntegrationRegion is stopped");
			throw new StopException("AddIntegrationRegion is stopped.");
		}
		//check, support, hasSpectrumData
		verifyFileLock();
		verifyPermission("Integration");
		// Only one-dimensional processed data passes; the loop below integrates just trace 0 of
		// the spectrum, so no other trace is read.
		support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
		hasSpectrumData();
		//region check
		final int[][] indexRanges = checkInput(regionRange);
		//algorithm
		NmrDPLog.proLogger().debug("begin");
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		Trace trace = ws.getSpectrumData().getTrace(0);
		float[][] values = new float[indexRanges.length][];
		for (int i=0; i<indexRanges.length; i++) {
			int startIndex = indexRanges[i][0];
			int endIndex = indexRanges[i][1];
			// Each row of values is what IntegratAlgorithm.integrat returns for one index range;
			// saveIntegrations uses only the last element of each row.
			values[i] = IntegratAlgorithm.integrat(trace, startIndex, endIndex);
		}
		//save integrals
		return saveIntegrations(regionRange, values);
	}

	/**
	 * Makes the open editor show the current workspace's integrals. The UI part is queued on the
	 * display thread, so this method returns, and logs "end", before that work runs.
	 */
	public void UpdateIntegrationShow() throws Exception{
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("UpdateIntegrationShow is stopped");
			throw new StopException("UpdateIntegrationShow is stopped.");
		}
		NmrDPLog.proLogger().debug("begin");
		final NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		final WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		IntegralList integralList = ws.getIntegralList();
		// Nothing is queued when the workspace has no integral list or it is empty.
		if(integralList==null||integralList.getIntegrals().isEmpty())
			return;
		// The runnable captures the final id and ws, so it acts on the data that was current when
		// this call was made, even if Python switches data before it runs.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run(){
				NMREditor editor = DPUtils.getNmrEditor(id);
				// When no editor is open for this data the update is only logged and skipped.
				if(editor == null){
					NmrDPLog.proLogger().info("Get NMREditor failed: " + id.treePath);
					return;
				}
				editor.addPage(5);		
				DiagEditorInput editorInput = (DiagEditorInput) editor.getEditorInput();
				int showStyle = editorInput.getShowStyle();
				// Diagram data is refreshed through DiagramUpdate unless the editor input's show
				// style is 1.
				if (showStyle != 1) {
					DiagramUpdate.UpdateData(id, true);
				}
				
				DiagCommonEditor diagCommonEditor = DPUtils.getFidSpecPage(id);
				// Returning here also skips the show_spec update further down.
				if(diagCommonEditor == null)
					return;
				diagCommonEditor.getDataSetNodes();
				if(diagCommonEditor instanceof DiagEditorPage){
					List<DiagData> diagDatas = ((DiagEditorPage)diagCommonEditor).getDataSetNodes();
					for(DiagData diagData : diagDatas){
						DiagFigRender figRender  = (DiagFigRender)diagData.getFigureRender();
						// Labels and lines are switched off and then on, so each 1D renderer ends
						// with both shown.
						figRender.setShowIntegralLabels(false);
						figRender.setShowIntegralLines(false);
						figRender.setShowIntegralLabels(true);
						figRender.setShowIntegralLines(true);
					}
				}
				else if(diagCommonEditor instanceof DiagEditorPage2D){
					DiagData2D data2d = ((DiagEditorPage2D)diagCommonEditor).getDiagData2d();
					DiagFigRender2D figRender2D = (DiagFigRender2D)data2d.getFigureRender();
					// A 2D page gets only its integral labels switched off and back on; no lines
					// are set there.
					figRender2D.setShowIntegralLabels(false);
					figRender2D.setShowIntegralLabels(true);
				}
				// A missing specshowparas set or show_spec parameter is passed over without error.
				ParameterSet specParas = ws.getParameterSet("specshowparas");
				if (specParas != null) {
					Parameter showPeakPara = specParas.getParameter("show_spec");
					if (showPeakPara != null) {
						showPeakPara.setValue(String.valueOf(true));
					}
				}
			}
		});
		NmrDPLog.proLogger().debug("end");
	}
	
	/**
	 * Builds a new IntegralList from the regions and their integration arrays. It stores the list
	 * in the current workspace and writes it into the current data file. It returns relative
	 * values times 1000.
	 */
	private float[] saveIntegrations(float[][] regionRange, float[][] values){
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		IntegralList integralList = new IntegralList();
		float[] integrationValues = new float[regionRange.length];
		// The first region's absolute value is the divisor for every region, so the first region's
		// relative value is 1 whenever its absolute value is nonzero.
		float stride = values[0][values[0].length-1];
		for(int i =0; i<regionRange.length;i++){
			float fromF1 = regionRange[i][0];
			float toF1 = regionRange[i][1];
			// Bounds are reordered so fromF1 holds the larger value: {2,5} is stored as from 5, to
			// 2.
			if(fromF1<toF1){
				float temp = toF1;
				toF1 = fromF1;
				fromF1 = temp;
			}
			double absValue  = values[i][values[i].length-1];
			// The cast binds to absValue first and the division is then done in float; absolute
			// values 40 and 10 with a divisor of 40 give 1.0 and 0.25.
			float ref = (float) absValue/stride;
			integrationValues[i] = ref;
			// Every integral gets spectrum number 0, and its integral number is its position in
			// regionRange.
			IntegralData integral = new IntegralData(0, i, fromF1, toF1, absValue, integrationValues[i]);
			integralList.addIntegral(integral);
			//returned values are scaled by 1000
			integrationValues[i]=integrationValues[i]*1000;
		}
		// The in-memory list is replaced before the file write. It stays updated when the write
		// returns false or throws HDFException, and either failure reaches the caller as an
		// IllegalStateException.
		ws.setIntegralList(integralList);
		try {
			WnmrOut wnmrOut = new WnmrOut();
			// The list is written into the data file at the node path formed by the data's tree
			// path, a slash and the list's name.
			boolean result = wnmrOut.writeIntegralListInNmrFile(
					new File(id.filePath), 
					id.treePath+"/"+integralList.getName(), 
					integralList,  false);
			if(!result){
				System.out.println("写入失败");
				throw new IllegalStateException("Save IntegralList failed: " + id.filePath);
			}
			// The region info goes to DPLog only after a successful write.
			DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "define integrals:", integralList.getRangeInfo());
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save IntegralList error. " + e.getMessage());
			throw new IllegalStateException("Save IntegralList error. " + e.getMessage(), e);
		}
		return integrationValues;
	}
	/**
	 * Checks the regions and converts each pair of bounds into point indices on the current
	 * workspace's spectrum. Row i holds {index of the smaller bound, index of the larger bound}.
	 */
	private int[][] checkInput(float[][] regionRange) throws Exception{
		// Null input raises StopException, while an empty or malformed input raises a plain
		// Exception.
		if(regionRange==null){
			NmrLog4j.log().info("Input is null");
			throw new StopException("Input is null");
		}
		if(regionRange.length==0){
			NmrLog4j.log().info("The format of input is wrong");
			throw new Exception("The format of input is wrong");
		}
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		ParameterSet acqParamSet = ws.getParameterSet("acquparas");
		ParameterSet proParamSet = ws.getParameterSet("procparas");
		String swAppend = ParameterManager.getSpecialAcquName(ws.getCurrchannel(),CommonStruct.DimensionType.D1);
		double sw = acqParamSet.getParameter("sw"+swAppend).getDoubleValue();
		double reffrq = ParamSetUtils.getParamter(proParamSet, "reffrq").floatValue();
		int si = proParamSet.getParameter("si").getIntValue();
		// Spacing between points is sw divided by si; sw 1000 and si 100000 give 0.01 per point.
		double stride = sw/si;
		int[][] data = new int[regionRange.length][2];
		for(int i = 0; i<data.length;i++){
			if(regionRange[i].length!=2){
				NmrLog4j.log().info("Group "+i+" data error, array length should be equal to 2");
				throw new Exception("Group "+i+" data error, array length should be equal to 2");
			}
			float start = regionRange[i][0];
			float end = regionRange[i][1];
			// A pair with equal bounds is rejected because it covers no width.
			if(start==end){
				NmrLog4j.log().info("Group "+i+" data error");
				throw new Exception("Group "+i+" data error");
			}
			// After the swap start is the smaller bound, so its index comes out as the larger one.
			if(start>end){
				float temp =  end;
				end = start;
				start = temp;
			}
			// With reffrq 10 and stride 0.01, bounds {2,1} become start 1, end 2, giving indices
			// round(9/0.01)=900 and round(8/0.01)=800.
			data[i][0] = (int) Math.round((reffrq-start)/stride);
			data[i][1] = (int) (Math.round((reffrq-end)/stride));
			// Only the larger index is compared with si and only the smaller with 0, and an index
			// equal to si is accepted.
			if(data[i][0]>si||data[i][1]<0){
				NmrLog4j.log().info("Group "+i+" data error, the input out of range");
				throw new Exception("Group "+i+" data error, the input out of range");
			}
		}
		return data;
	}

	/**
	 * Asks the user for a source folder and batch settings in two dialogs, then runs
	 * BatchIntegrateProcess.batchIntegration. The dialogs run through syncExec, so the calling
	 * thread waits until they close before it reads the field.
	 */
	public void batchIntegration() throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("BatchIntegration is stopped");
			throw new StopException("BatchIntegration is stopped.");
		}
		//dialog
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				/* Default source path. If select file in nmr navigator, the source path is the select folder path. */
				TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
				// Only a Folder as the last segment of the first selected tree path sets the
				// default folder; any other selection, or none, falls back to NmrUser.wksRoot.
				IPath path = null;
				if (s != null) {
					TreePath[] trees = s.getPaths();
					if (trees.length > 0) {
						Object o = trees[0].getLastSegment();
						if (o instanceof Folder) {
							path = ((Folder) o).getFullPath();
						}
					}
				}
				String sourcePath = "";
				if (path != null) {
					sourcePath = path.toString();
				} else {
					sourcePath = NmrUser.wksRoot;
				}
				/* choose source folder of data */
				ContainerSelectionDialog dialog = new ContainerSelectionDialog(Display.getCurrent().getActiveShell(), "", "", sourcePath);
				// Cancelling the folder dialog clears the field, so the caller returns without
				// processing.
				if (dialog.open() == Window.CANCEL) {
					bIntegralDialog = null;
					//canceled
					return;
				}
				sourcePath = dialog.getResultPath();
				// Replaces the first occurrence of the user name with the workspace root, quoted
				// so that both are taken literally. With user "user1" and root "/ws",
				// "/user1/data" becomes "/ws/data".
				sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
				/* BatchIntegrationDialog */
				bIntegralDialog = new BatchIntegrationDialog(Display.getCurrent().getActiveShell(), sourcePath);
				// Cancelling the settings dialog clears the field as well; on OK the closed dialog
				// stays in the field so its values can be read below.
				if (bIntegralDialog.open() == Window.CANCEL) {
					bIntegralDialog = null;
					//canceled
					return;
				}
			}
		});
		// syncExec has returned by now, so a null field here always means one of the dialogs was
		// cancelled.
		if(bIntegralDialog==null){
			return;
		}
		float normalizeValue = bIntegralDialog.getNormalizedValue();
		float[] regionRange = bIntegralDialog.getIntegralRange();
		float[][] excludeRanges = bIntegralDialog.getExcludeRange();
		float spacing = bIntegralDialog.getSegmentSpacing();
		String exportFile = bIntegralDialog.getSaveFile();
		// Every setting comes from the closed dialog and is passed unchanged to the batch process.
		String sourcePath = bIntegralDialog.getSourceFolder();
		//algorithm
		BatchIntegrateProcess.batchIntegration(sourcePath, exportFile, regionRange, excludeRanges, spacing, normalizeValue);
	}

	/**
	 * Runs segment integration on the current workspace and its data file after the file lock, 1D
	 * processed-data and spectrum checks; the calculation itself is done in
	 * BatchIntegrateProcess.segmentIntegration.
	 */
	public void segementIntegration(float[] regionRange, float[][] excludeRanges, 
			float spacing, float calibrationValue) throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("BatchIntegration is stopped");
			throw new StopException("BatchIntegration is stopped.");
		}
		//check, support, hasSpectrumData
		verifyFileLock();
		support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
		hasSpectrumData();
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		BatchIntegrateProcess.segmentIntegration(ws, id.filePath, regionRange, excludeRanges, spacing, calibrationValue);
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * Writes the current integral list as tab-separated text to a new .xls file in the system data
	 * folder, never overwriting an existing file.
	 */
	@Override
	public void exportIntegralList() throws Exception {
		String str = getXlsString();
		String path = SystemPathManager.getDataPath().getAbsolutePath();
		String name = "Integration";
		File file = new File(path, name + ".xls");
		int count = 1;
		// The first free name is used: if Integration.xls and Integration(1).xls exist, the file
		// becomes Integration(2).xls.
		while (file.exists()) {
			name = "Integration" + "(" + count + ")";
			file = new File(path, name + ".xls");
			count++;
		}
		
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		try {
			fos = new FileOutputStream(file);
			// Text is encoded as UTF-8.
			writer = new OutputStreamWriter(fos,"UTF-8");
			writer.write(str);
		} catch (IOException e) {
			// A write failure goes to the caller unchanged; the finally block still closes both
			// streams.
			throw e;
		} finally {
			// The writer is closed before the underlying stream, and any close failure is only
			// logged, so it cannot hide an earlier exception.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}
		}
	}
	/**
	 * Builds the export text. Three header lines give the data location as file path and tree path
	 * joined by "|", the creation time to the millisecond, and the operator. A column header row
	 * and one row per integral follow. Every line ends in CRLF, and each row keeps a tab before
	 * its line end.
	 */
	private String getXlsString() {
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		//前台界面current
		NmrDataID id = PythonDataCenter.getInstance().getCurrID();
		IntegralList list = ws.getIntegralList();
        StringBuffer sb = new StringBuffer();
        sb.append(NLS.bind(Messages.IntegrationListPage_path, id.filePath + "|" + id.treePath) + "\r\n");
        sb.append(NLS.bind(Messages.IntegrationListPage_createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
                                                                            .format(new Date())) + "\r\n");
        sb.append(NLS.bind(Messages.IntegrationListPage_operator, NmrUser.username) + "\r\n");
        sb.append(Messages.IntegrationListPage_specNo + "\t") 
        	    .append(Messages.IntegrationListPage_integralNo + "\t")
                .append(Messages.IntegrationListPage_freqStartPpm + "\t") 
                .append(Messages.IntegrationListPage_freqEndPpm + "\t");
    	sb.append(Messages.IntegrationListPage_absIntensity + "\t")
    		    .append(Messages.IntegrationListPage_relIntensity + "\t" + "\r\n");
        for(IntegralData integralData:list.getIntegrals()){
			sb.append(integralData.getSpecNo() + "\t");
			sb.append(integralData.getIntNo() + "\t");
			// Frequency bounds and the relative value get four decimals and the absolute value
			// two, through MathUtils.getStrForNDecimal.
			sb.append(MathUtils.getStrForNDecimal(integralData.getFromF1(), 4)+ "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getToF1(), 4)+ "\t");
			sb.append(MathUtils.getStrForNDecimal((float)integralData.getAbsValue(), 2)+ "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getRefValue(), 4)+ "\t" + "\r\n");
		}
		return sb.toString();
	}

	/**
	 * Hands the current workspace to BatchIntegrateProcess and returns its array unchanged.
	 */
	public float[] getCenterFreqOfIntegrals() throws Exception {
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		return BatchIntegrateProcess.getCenterFreqOfIntegrals(ws);
	}
	/**
	 * Hands the current workspace to BatchIntegrateProcess and returns its array unchanged.
	 */
	public float[] getRefValueOfIntegrals() throws Exception {
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		return BatchIntegrateProcess.getRefValueOfIntegrals(ws);
	}

	/**
	 * Same steps and result as the current-workspace calcIntegrations, but the lock, support,
	 * spectrum and parameter checks and the save all use the workspace and data ID carried by the
	 * Python object.
	 */
	@Override
	public float[] calcIntegrations(Object workspace4Python, float[][] regionRange) throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("AddIntegrationRegion is stopped");
			throw new StopException("AddIntegrationRegion is stopped.");
		}
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace4Python);
		WorkSpace ws = workSpace4Python.getWorkSpace();
		NmrDataID id = workSpace4Python.getNmrDataID();
		//check, support, hasSpectrumData
		verifyFileLock(id);
		verifyPermission("Integration");
		support(ws, CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
		hasSpectrumData(ws,id);
		//region check
		final int[][] indexRanges = checkInput(ws, regionRange);
		//algorithm
		NmrDPLog.proLogger().debug("begin");
		// Trace 0 of the passed workspace is integrated, so data shown in the editor is not
		// involved unless it is the same workspace.
		Trace trace = ws.getSpectrumData().getTrace(0);
		float[][] values = new float[indexRanges.length][];
		for (int i=0; i<indexRanges.length; i++) {
			int startIndex = indexRanges[i][0];
			int endIndex = indexRanges[i][1];
			values[i] = IntegratAlgorithm.integrat(trace, startIndex, endIndex);
		}
		//save integrals
		return saveIntegrations(ws, id, regionRange, values);
	}

	/**
	 * Same checks and index conversion as the one-argument checkInput, with sw, reffrq and si read
	 * from the given workspace.
	 */
	private int[][] checkInput(WorkSpace ws, float[][] regionRange) throws Exception{
		if(regionRange==null){
			NmrLog4j.log().info("Input is null");
			throw new StopException("Input is null");
		}
		if(regionRange.length==0){
			NmrLog4j.log().info("The format of input is wrong");
			throw new Exception("The format of input is wrong");
		}
		ParameterSet acqParamSet = ws.getParameterSet("acquparas");
		ParameterSet proParamSet = ws.getParameterSet("procparas");
		String swAppend = ParameterManager.getSpecialAcquName(ws.getCurrchannel(),CommonStruct.DimensionType.D1);
		double sw = acqParamSet.getParameter("sw"+swAppend).getDoubleValue();
		double reffrq = ParamSetUtils.getParamter(proParamSet, "reffrq").floatValue();
		int si = proParamSet.getParameter("si").getIntValue();
		double stride = sw/si;
		int[][] data = new int[regionRange.length][2];
		for(int i = 0; i<data.length;i++){
			if(regionRange[i].length!=2){
				NmrLog4j.log().info("Group "+i+" data error, array length should be equal to 2");
				throw new Exception("Group "+i+" data error, array length should be equal to 2");
			}
			float start = regionRange[i][0];
			float end = regionRange[i][1];
			if(start==end){
				NmrLog4j.log().info("Group "+i+" data error");
				throw new Exception("Group "+i+" data error");
			}
			if(start>end){
				float temp =  end;
				end = start;
				start = temp;
			}
			data[i][0] = (int) Math.round((reffrq-start)/stride);
			data[i][1] = (int) (Math.round((reffrq-end)/stride));
			if(data[i][0]>si||data[i][1]<0){
				NmrLog4j.log().info("Group "+i+" data error, the input out of range");
				throw new Exception("Group "+i+" data error, the input out of range");
			}
		}
		return data;
	}

	/**
	 * Same list building, scaling and file write as the other saveIntegrations, but the target
	 * workspace and data file come from the arguments.
	 */
	private float[] saveIntegrations(WorkSpace ws, NmrDataID id, float[][] regionRange, float[][] values){
		IntegralList integralList = new IntegralList();
		float[] integrationValues = new float[regionRange.length];
		float stride = values[0][values[0].length-1];
		for(int i =0; i<regionRange.length;i++){
			float fromF1 = regionRange[i][0];
			float toF1 = regionRange[i][1];
			if(fromF1<toF1){
				float temp = toF1;
				toF1 = fromF1;
				fromF1 = temp;
			}
			double absValue  = values[i][values[i].length-1];
			float ref = (float) absValue/stride;
			integrationValues[i] = ref;
			IntegralData integral = new IntegralData(0, i, fromF1, toF1, absValue, integrationValues[i]);
			integralList.addIntegral(integral);
			//returned values are scaled by 1000
			integrationValues[i]=integrationValues[i]*1000;
		}
		// The new list replaces the passed workspace's list before the write is attempted.
		ws.setIntegralList(integralList);
		try {
			WnmrOut wnmrOut = new WnmrOut();
			boolean result = wnmrOut.writeIntegralListInNmrFile(
					new File(id.filePath), 
					id.treePath+"/"+integralList.getName(), 
					integralList,  false);
			if(!result){
				System.out.println("写入失败");
				throw new IllegalStateException("Save IntegralList failed: " + id.filePath);
			}
			DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "define integrals:", integralList.getRangeInfo());
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save IntegralList error. " + e.getMessage());
			throw new IllegalStateException("Save IntegralList error. " + e.getMessage(), e);
		}
		return integrationValues;
	}

	/**
	 * Same display refresh as the current-workspace UpdateIntegrationShow, with the editor found
	 * through the passed object's data ID and show_spec set in its workspace.
	 */
	public void UpdateIntegrationShow(Object workspace4Python) throws Exception{
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("UpdateIntegrationShow is stopped");
			throw new StopException("UpdateIntegrationShow is stopped.");
		}
		NmrDPLog.proLogger().debug("begin");
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace4Python);
		final WorkSpace ws = workSpace4Python.getWorkSpace();
		final NmrDataID id = workSpace4Python.getNmrDataID();
		IntegralList integralList = ws.getIntegralList();
		if(integralList==null||integralList.getIntegrals().isEmpty())
			return;
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run(){
				NMREditor editor = DPUtils.getNmrEditor(id);
				if(editor == null){
					NmrDPLog.proLogger().info("Get NMREditor failed: " + id.treePath);
					return;
				}
				editor.addPage(5);		
				DiagEditorInput editorInput = (DiagEditorInput) editor.getEditorInput();
				int showStyle = editorInput.getShowStyle();
				if (showStyle != 1) {
					DiagramUpdate.UpdateData(id, true);
				}
				
				DiagCommonEditor diagCommonEditor = DPUtils.getFidSpecPage(id);
				if(diagCommonEditor == null)
					return;
				diagCommonEditor.getDataSetNodes();
				if(diagCommonEditor instanceof DiagEditorPage){
					List<DiagData> diagDatas = ((DiagEditorPage)diagCommonEditor).getDataSetNodes();
					for(DiagData diagData : diagDatas){
						DiagFigRender figRender  = (DiagFigRender)diagData.getFigureRender();
						figRender.setShowIntegralLabels(false);
						figRender.setShowIntegralLines(false);
						figRender.setShowIntegralLabels(true);
						figRender.setShowIntegralLines(true);
					}
				}
				else if(diagCommonEditor instanceof DiagEditorPage2D){
					DiagData2D data2d = ((DiagEditorPage2D)diagCommonEditor).getDiagData2d();
					DiagFigRender2D figRender2D = (DiagFigRender2D)data2d.getFigureRender();
					figRender2D.setShowIntegralLabels(false);
					figRender2D.setShowIntegralLabels(true);
				}
				ParameterSet specParas = ws.getParameterSet("specshowparas");
				if (specParas != null) {
					Parameter showPeakPara = specParas.getParameter("show_spec");
					if (showPeakPara != null) {
						showPeakPara.setValue(String.valueOf(true));
					}
				}
			}
		});
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * Runs segment integration on the passed workspace and writes against its data file, after the
	 * lock, 1D processed-data and spectrum checks for that data.
	 */
	@Override
	public void segementIntegration(Object workspace4Python, float[] regionRange, float[][] excludeRanges, float spacing,
			float calibrationValue) throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("BatchIntegration is stopped");
			throw new StopException("BatchIntegration is stopped.");
		}
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace4Python);
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		NmrDataID workSpaceId = workSpace4Python.getNmrDataID();
		//check, support, hasSpectrumData
		verifyFileLock(workSpaceId);
		support(workSpace,
				CommonStruct.ParaType.PROC,
				new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
		hasSpectrumData(workSpace, workSpaceId);
		BatchIntegrateProcess.segmentIntegration(workSpace,
												 workSpaceId.filePath,
												 regionRange,
												 excludeRanges,
												 spacing,
												 calibrationValue);
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * Same unique-name .xls export as exportIntegralList, with the text built from the passed
	 * workspace and data ID.
	 */
	@Override
	public void exportIntegralList(Object workspace4Python) throws Exception {		
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace4Python);
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		NmrDataID workSpaceId = workSpace4Python.getNmrDataID();
		String str = getXlsString(workSpace, workSpaceId);
		String path = SystemPathManager.getDataPath().getAbsolutePath();
		String name = "Integration";
		File file = new File(path, name + ".xls");
		int count = 1;
		while (file.exists()) {
			name = "Integration" + "(" + count + ")";
			file = new File(path, name + ".xls");
			count++;
		}
		
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		try {
			fos = new FileOutputStream(file);
			writer = new OutputStreamWriter(fos,"UTF-8");
			writer.write(str);
		} catch (IOException e) {
			throw e;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}
		}
	}
	/**
	 * Same layout as the no-argument getXlsString, with the header's file and tree path taken from
	 * the passed id.
	 */
	private String getXlsString(WorkSpace ws, NmrDataID id) {
		IntegralList list = ws.getIntegralList();
        StringBuffer sb = new StringBuffer();
        sb.append(NLS.bind(Messages.IntegrationListPage_path, id.filePath + "|" + id.treePath) + "\r\n");
        sb.append(NLS.bind(Messages.IntegrationListPage_createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
                                                                            .format(new Date())) + "\r\n");
        sb.append(NLS.bind(Messages.IntegrationListPage_operator, NmrUser.username) + "\r\n");
        sb.append(Messages.IntegrationListPage_specNo + "\t") 
        	    .append(Messages.IntegrationListPage_integralNo + "\t")
                .append(Messages.IntegrationListPage_freqStartPpm + "\t") 
                .append(Messages.IntegrationListPage_freqEndPpm + "\t");
    	sb.append(Messages.IntegrationListPage_absIntensity + "\t")
    		    .append(Messages.IntegrationListPage_relIntensity + "\t" + "\r\n");
        for(IntegralData integralData:list.getIntegrals()){
			sb.append(integralData.getSpecNo() + "\t");
			sb.append(integralData.getIntNo() + "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getFromF1(), 4)+ "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getToF1(), 4)+ "\t");
			sb.append(MathUtils.getStrForNDecimal((float)integralData.getAbsValue(), 2)+ "\t");
			sb.append(MathUtils.getStrForNDecimal(integralData.getRefValue(), 4)+ "\t" + "\r\n");
		}
		return sb.toString();
	}

	/**
	 * Returns BatchIntegrateProcess's result for the passed workspace.
	 */
	@Override
	public float[] getCenterFreqOfIntegrals(Object workspace4Python) throws Exception {
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace4Python);
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		return BatchIntegrateProcess.getCenterFreqOfIntegrals(workSpace);
	}

	/**
	 * Returns BatchIntegrateProcess's result for the passed workspace.
	 */
	@Override
	public float[] getRefValueOfIntegrals(Object workspace4Python) throws Exception {
		WorkSpace4Python workSpace4Python = transformObject2WorkSpace(workspace4Python);
		WorkSpace workSpace = workSpace4Python.getWorkSpace();
		return BatchIntegrateProcess.getRefValueOfIntegrals(workSpace);
	}

	/**
	 * Returns the argument cast to WorkSpace4Python, or null when it is null or of any other type.
	 */
	private WorkSpace4Python transformObject2WorkSpace(Object workspace){
		WorkSpace4Python workSpace4Python = null;
		if(workspace!=null && workspace instanceof WorkSpace4Python){
			workSpace4Python = (WorkSpace4Python) workspace;
		}
		return workSpace4Python;
	}
}
