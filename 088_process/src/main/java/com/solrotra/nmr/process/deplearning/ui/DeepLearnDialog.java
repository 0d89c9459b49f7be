/*
 * Supports non-uniform sampling work on the active workspace. It draws a random sampling mask from
 * a percentage, exports the traces that mask selects, imports reconstructed data, and applies
 * window and phase processing. The two text fields are the shared state: the mask button writes
 * the rules field, and both export methods read both fields back, so a mask must be generated or
 * typed before a partial export. 2D data is handled in memory through the workspace spectrum,
 * while 3D data is read and written plane by plane in the dataset file. Files are exchanged
 * through a nus folder under the system data path.
 */
package com.solrotra.nmr.process.deplearning.ui;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.deplearning.Activator;
import com.solrotra.nmr.process.deplearning.util.PointBean;
import com.solrotra.nmr.process.deplearning.util.PointBean.PointBeanComparetor;
import com.solrotra.nmr.process.deplearning.util.ScheduleUtil;

import java.io.File;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DeepLearnDialog extends Dialog {
	
	/**
	 * Sampling percentage typed by the user; every reader divides it by 100 and falls back to 0.25
	 * when the text does not parse.
	 */
	Text ratioText=null;
	/**
	 * Sampling mask: comma-separated row numbers for 2D or semicolon-separated (x,y) pairs for 3D;
	 * written by the mask button and parsed by both export methods.
	 */
	Text rulesText=null;

	public DeepLearnDialog(Shell parent) {
		super(parent);
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite=new Composite(parent, SWT.NULL);
	    // Four equal columns, with each text field spanning two, so a row is a label, a text field
	    // and one more cell.
	    composite.setLayout(new GridLayout(4, true));
	    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    
	    SWTUtil.createLabel(composite, "sampled ratio:",null);
	    ratioText=SWTUtil.createText(composite,SWT.BORDER,"",new GridData(SWT.FILL,SWT.FILL,true,true,2,1));
	    
	    // The blank label fills the fourth cell so the Rules label starts the next row.
	    SWTUtil.createLabel(composite, "", null);
	    
	    SWTUtil.createLabel(composite, "Rules:", null);
	    rulesText=SWTUtil.createText(composite,SWT.BORDER,"", new GridData(SWT.FILL,SWT.FILL,true,true,2,1));
	    // Builds a random mask over the indirect increments and writes it into rulesText as text
	    // that the export methods parse back.
	    final Button acquBt=SWTUtil.createButton(composite, SWT.NULL, "acquition mask",null);
	    acquBt.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
	    		StringBuffer sb=new StringBuffer("");
				NmrDataCenter dataCenter=NmrDataCenter.getInstance();
				WorkSpace activeWS=dataCenter.getActiveWorkSpace();
				if(activeWS==null){
					NmrLog4j.log("no active workspace");
					return;
				}
				activeWS.getFidData().getTraceNum();
				activeWS.getFidData().getPointNum();
				ParameterSet paramset=activeWS.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
				// np1 and acqmode1 are needed for both 2D and 3D masks; if either is missing the
				// handler stops before the rules text changes.
				if(paramset==null||!paramset.contains("np1")||!paramset.contains("acqmode1")){
					NmrLog4j.log("failed to get active workspace.");
					return;
				}
				String acqmode1=(String)paramset.getParameter("acqmode1").getValue();
				
				if(ratioText==null){
					NmrLog4j.log("failed to get acquisition ratio.");
					return;
				}
				String ratio_text=ratioText.getText();
				if(ratio_text.isEmpty()){
					NmrLog4j.log("failed to get ratio_text.");
					return;
				}
				// Used only when the text is not a number; otherwise, for example, '30' gives
				// 0.30.
				double ratio=0.25;
				try{
					ratio=Double.parseDouble(ratio_text)/100;
				}catch(NumberFormatException e2){
					e2.printStackTrace();
				}
				
				if(activeWS.getDimension()==Dimension.DIM_2){
					int np1=(int) paramset.getParameter("np1").getValue();
					// For these quadrature modes np1 counts two rows per increment, so sampling
					// works on complex increments: np1=128 gives 64.
					if(acqmode1.equals("echo-antiecho")||acqmode1.equals("states")||acqmode1.equals("states-tppi"))
						np1=np1/2;
					// Capping the ratio at 1 keeps totalNum at or below np1, so the draw loop can
					// always finish; e.g. 64 increments at 25% gives 16.
					int totalNum=(int) (np1*Math.min(ratio, 1.0));
					Random random=new Random();
					List<Integer> nusNp1=new ArrayList<>();
					int num=0;
					int count=0,flag=0;
					// Draws until totalNum distinct indices are collected; a repeated index sets
					// flag and is discarded, so only new values are added.
					while (count<totalNum) {
						num=random.nextInt(np1);
						for (int i = 0; i < count; i++) {
							if(nusNp1.contains(num)){
								flag=1;
								break;
							}else {
								flag=0;
							}
						}
						if(flag==0){
							nusNp1.add(num);
							count++;
						}
					}
					// Ascending order is kept by the expansion below, which walks the list in
					// order.
					Collections.sort(nusNp1);
					// For echo-antiecho and states, each complex increment n becomes rows 2n and
					// 2n+1, so 16 indices become 32 row numbers; states-tppi indices stay at
					// increment scale.
					if(acqmode1.equals("echo-antiecho")||acqmode1.equals("states")){
						List<Integer> listPt=new LinkedList<>();
						for (int i = 0; i < nusNp1.size(); i++) {
							listPt.add(2*nusNp1.get(i));
							listPt.add(2*nusNp1.get(i)+1);
						}
						nusNp1.clear();
						nusNp1.addAll(listPt);
					}
						
					// Produces text such as '0, 2, 3', which exportNus2DData splits on commas and
					// trims.
					for (int i = 0; i < nusNp1.size(); i++) {
						if(i==nusNp1.size()-1)
							sb.append(nusNp1.get(i));
						else
							sb.append(String.valueOf(nusNp1.get(i))+", ");
					}
					rulesText.setText(sb.toString());
					System.out.println(sb.toString());
				}
				
				if(activeWS.getDimension()==Dimension.DIM_3){
					// acqmode1 and np1 describe one indirect axis and acqmode2 and np2 the other;
					// each count is halved on its own for the same quadrature modes.
					String acqmode1_2=(String)paramset.getParameter("acqmode2").getValue();
					int np1_3=(int) paramset.getParameter("np1").getValue();
					if(acqmode1.equals("echo-antiecho")||acqmode1.equals("states")||acqmode1.equals("states-tppi"))
						np1_3=np1_3/2;
					int np2_3=(int) paramset.getParameter("np2").getValue();
					if(acqmode1_2.equals("echo-antiecho")||acqmode1_2.equals("states")||acqmode1_2.equals("states-tppi"))
						np2_3=np2_3/2;
					StringBuffer sb_3d=new StringBuffer();
					
					// Samples the whole grid of increment pairs; e.g. 32×16 at 25% gives 128
					// points.
					int sampledNum=(int) (np1_3*np2_3*Math.min(ratio, 1.0));
					List<PointBean> sampledPt=ScheduleUtil.random_2d(sampledNum, np2_3, np1_3);
					
					// Pairs are joined as '(x,y);(x,y)', which exportNus3DData splits on ';'
					// before stripping the parentheses.
					if(!sampledPt.isEmpty()){
						String f=("("+sampledPt.get(0).x+","+sampledPt.get(0).y+")");
						sb_3d.append(f);
						for (int i = 1; i < sampledPt.size(); i++) {
							String temp=(";"+"("+sampledPt.get(i).x+","+sampledPt.get(i).y+")");
							sb_3d.append(temp);
						}
					}
					rulesText.setText(sb_3d.toString());
					System.out.println(sb_3d.toString());
				}
				
				
			}
	    });
	    
	    SWTUtil.createLabel(composite, "", null);
	    
	    // For 2D, applies the window function along the indirect dimension, then the external
	    // transform with acquisition mode and phases, and saves the result as the workspace
	    // spectrum. For 3D, runs process3DData for D2 and then D3.
	    Button processBt=SWTUtil.createButton(composite, SWT.NULL, "Data Process", null);
	    processBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NmrDataCenter dataCenter=NmrDataCenter.getInstance();
				WorkSpace activeWS=dataCenter.getActiveWorkSpace();
				if(activeWS.getDimension()==Dimension.DIM_2){
					String[] algorithms=new String[1];
					algorithms[0]="windowfunction";
					FTCompositeProcess process=new FTCompositeProcess(activeWS);
					process.setExeAlgNames(algorithms);
					CommonStruct.DimensionType dimType = CommonStruct.DimensionType.D2;
					SpectrumData spec=(SpectrumData) process.executeFor1Dim(dimType);
					float[][][] arr_spec=spec.toArray();
					
					String dimFlag = WNMRParaName.getParaNameFlagByDim(dimType);
					String acquMode_ex = dimFlag;
					// With an empty flag, the acquisition mode is looked up as acqmode1 while the
					// phase keys use the bare zph and fph names.
					if (acquMode_ex.isEmpty()) acquMode_ex = "1";
					// 取得acquMode的值
					ParameterSet acquStatusParams = activeWS.getParameterSet("acquparas");
					CommonStruct.AcquMode acquMode = CommonStruct.AcquMode.getEnumValue(
							acquStatusParams.getParameter("acqmode" + acquMode_ex).getStringValue());
					// 取得PH0与PH1的值
					ParameterSet procActiveParaSet = activeWS.getParameterSet("procpara");
					float ph0 = ParamSetUtils.getParamter(procActiveParaSet, "zph" + dimFlag);
					float ph1 = ParamSetUtils.getParamter(procActiveParaSet, "fph" + dimFlag);
					
					IAlgorithm algorithm = Activator.getAlgorithm();
					if (algorithm == null) return;
					// Transforms arr_spec in place; both enums are passed by position, so
					// reordering either enum changes the values sent.
					algorithm.fPIF2DTransform(arr_spec, acquMode.ordinal(), dimType.ordinal(), ph0, ph1);
					
					SpectrumData newspec=new SpectrumData();
					newspec.setName("spec");
					newspec.setData(arr_spec);
					try {
						// The transformed array is wrapped in a new SpectrumData, made the
						// workspace spectrum, and then saved to the active dataset.
						activeWS.setSpectrumData(newspec);
						WorkSpaceUtils.save(activeWS.getSpectrumData(),dataCenter.getActiveNmrDataSetID(), new boolean[]{false});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				if(activeWS.getDimension()==Dimension.DIM_3){
					NmrDataID id=NmrDataCenter.getInstance().getDataSetID(activeWS);
					
					// The D2 pass runs over F3-F2 planes and the D3 pass over F3-F1 planes; the
					// second pass reads the file contents the first one wrote back.
					process3DData(id, activeWS,CommonStruct.DimensionType.D2);
					process3DData(id, activeWS,CommonStruct.DimensionType.D3);
				}
			}
		});
	    
	    Button impBt=SWTUtil.createButton(composite, SWT.NULL, "Import", null);
	    impBt.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads nus/nusfid_rec under the data path, using si as points per trace and np1
				// (times np2 for 3D) as the trace count, and stores the result as the dataset
				// spectrum.
				WnmrIn win=new WnmrIn();
				WnmrOut wout=new WnmrOut();
				NmrDataCenter dataCenter=NmrDataCenter.getInstance();
				WorkSpace activeWS=dataCenter.getActiveWorkSpace();
				ParameterSet procstatusParaset=activeWS.getParameterSet("procparas");
				ParameterSet acqustatusParaset=activeWS.getParameterSet("acquparas");
					
				String datapath=SystemPathManager.getDataPath().getAbsolutePath();
				if (activeWS.getDimension()==Dimension.DIM_2) {
					int pointNum=(int) procstatusParaset.getParameter("si").getValue();
					int traceNum=(int) acqustatusParaset.getParameter("np1").getValue();
					
					List<Trace> list=new ArrayList<Trace>();
					float[][] specdata=win.importNusData(datapath+"/nus/nusfid_rec",pointNum,traceNum);
					for (int i = 0; i < specdata.length; i++) {
						// Each imported row becomes the real part of a trace; the imaginary part
						// is a zeroed array of the same length.
						list.add(new Trace(specdata[i], new float[specdata[i].length]));
					}
					SpectrumData spec=new SpectrumData("spec", Dimension.DIM_2, list);
					WorkSpaceUtils.save(spec, NmrDataCenter.getInstance().getActiveNmrDataSetID(),new boolean[]{false});
				}else if(activeWS.getDimension()==Dimension.DIM_3){
					int pointNum=(int) procstatusParaset.getParameter("si").getValue();
					int traceNum=(int) acqustatusParaset.getParameter("np1").getValue();
					int blockNum=(int) acqustatusParaset.getParameter("np2").getValue();
					
					float[][] specdata=null;
					try{
						// All planes arrive as one flat list of rows; a BufferUnderflowException
						// here means the file holds fewer values than si×np1×np2.
						specdata=win.importNusData(datapath+"/nus/nusfid_rec",pointNum,traceNum*blockNum);
					}catch(BufferUnderflowException e1){
						MessageBox box=new MessageBox(Display.getCurrent().getActiveShell());
						box.setMessage("The data in File is not enough for the parameters");
						box.open();
						return;
					}
					
					if(specdata==null){
						MessageBox box=new MessageBox(Display.getCurrent().getActiveShell());
						box.setMessage("Read Data Failed");
						box.open();
						return;
					}
					
					try {
						NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
						// An empty si×np1×np2 spectrum is created in the file first so that each
						// plane can then be written at its own index.
						wout.createZeroFidSpec(new File(id.filePath), id.treePath+"/spec", new int[]{pointNum, traceNum, blockNum}, Dimension.DIM_3, true, null, false);
						for (int k = 0; k < blockNum; k++) {
							List<Trace> list=new ArrayList<Trace>();
							for (int i = 0; i < traceNum; i++) {
								// Row k*traceNum+i is trace i of plane k; e.g. with np1=64, plane
								// 2 takes rows 128 to 191.
								list.add(new Trace(specdata[k*traceNum+i], new float[specdata[k*traceNum+i].length]));
							}
							
							SpectrumData spec=new SpectrumData("spec", Dimension.DIM_3, list);
							String indexInfo="F3-F2-"+k;
							wout.write3DPartFidSpetrumInNmrFile(new File(id.filePath), id.treePath+"/"+spec.getName(), indexInfo, spec, true, null, false);
						}
					} catch (HDFException e1) {
						e1.printStackTrace();
						MessageBox box=new MessageBox(Display.getCurrent().getActiveShell());
						box.setMessage("Write Data Failed");
						box.open();
						return;
					}
				}
				// Reached after any 2D import, or after a 3D import that took no early return.
				NmrDPLog.doubleProInfo("Import finish!");
			}
	    });
	    
	    Button expBtn=SWTUtil.createButton(composite, SWT.NULL, "Export", null);
	    expBtn.addSelectionListener(new SelectionAdapter() {
	    	@Override
			public void widgetSelected(SelectionEvent e) {
				if(rulesText==null){
					NmrLog4j.log("failed to get acquisition mask.");
					return;
				}
				if(ratioText==null){
					NmrLog4j.log("failed to get acquisition ratio.");
					return;
				}
				NmrDataCenter dataCenter=NmrDataCenter.getInstance();
				WorkSpace activeWS=dataCenter.getActiveWorkSpace();
				
				if (activeWS.getDimension()==Dimension.DIM_2) {
					exportNus2DData();
				}
				
				if(activeWS.getDimension()==Dimension.DIM_3){
					exportNus3DData();
				}
				NmrDPLog.doubleProInfo("Export finish!");
	    	}
	    });
	    
		return composite;
	}
	
	/**
	 * Exports the windowed 2D spectrum as FID traces to nus/nusfid: all traces when the ratio is
	 * between 0.99 and 1.01, otherwise only the traces whose row numbers the mask lists, in mask
	 * order.
	 */
	void exportNus2DData(){
		if(rulesText==null){
			NmrLog4j.log("failed to get acquisition mask.");
			return;
		}
		if(ratioText==null){
			NmrLog4j.log("failed to get acquisition ratio.");
			return;
		}
		String ratio_text=ratioText.getText();
		double ratio=0.25;
		try{
			ratio=Double.parseDouble(ratio_text)/100;
		}catch(NumberFormatException e2){
			e2.printStackTrace();
		}
		NmrDataCenter dataCenter=NmrDataCenter.getInstance();
		WorkSpace activeWS=dataCenter.getActiveWorkSpace();
		String[] algorithms=new String[1];
		algorithms[0]="windowfunction";
		FTCompositeProcess process=new FTCompositeProcess(activeWS);
		process.setExeAlgNames(algorithms);
		CommonStruct.DimensionType dimType = CommonStruct.DimensionType.D2;
		SpectrumData spec=(SpectrumData) process.executeFor1Dim(dimType);
		List<Trace> listTraces=null;
		// Full export when the percentage is about 100; e.g. '100' gives 1.0.
		if(ratio>0.99&&ratio<1.01){
			listTraces=spec.getTraceList();
		}else {
			String mask=rulesText.getText();
			if(mask.isEmpty()){
				NmrLog4j.log("acquisition mask is empty.");
				return;
			}
			String[] arr_mask=mask.split(",");
			NmrLog4j.log("acquisition mask "+mask);
			int[] int_mask=new int[arr_mask.length];
			
			for (int i = 0; i < arr_mask.length; i++) {
				// Each entry is trimmed before parsing; a non-integer entry makes Integer.valueOf
				// throw NumberFormatException, which ends the export before anything is written.
				int_mask[i]=Integer.valueOf(arr_mask[i].trim());
			}
			
			listTraces=new LinkedList<>();
			
			for (int i = 0; i < arr_mask.length; i++) {
				// Mask values are used directly as row numbers of the windowed spectrum, so they
				// must already be at row scale, as the mask button produces them.
				Trace trace=spec.getTrace(int_mask[i]);
				listTraces.add(trace);
			}
		}
		
		WnmrOut wnmrout=new WnmrOut();
		new SystemPathManager();
		File dataFile=SystemPathManager.getDataPath();
		if(dataFile==null)
			return;
		File nusFile=new File(dataFile, "nus");
		if(!nusFile.exists()){
			nusFile.mkdirs();
		}
		String newfidpath=nusFile.getAbsolutePath()+"/nusfid";
		File file=new File(newfidpath);
		// Any earlier nusfid is deleted so the export starts a new file.
		if(file.exists()){
			file.delete();
		}
		wnmrout.exportNusData(listTraces, newfidpath, false, new boolean[0]);
	}
	
	/**
	 * Exports 3D traces from the dataset file to nus/nusfid, either every F1 plane in full or only
	 * the (F1, F2) points listed in the mask, reading one plane at a time.
	 */
	void exportNus3DData(){
		if(rulesText==null){
			NmrLog4j.log("failed to get acquisition mask.");
			return;
		}
		if(ratioText==null){
			NmrLog4j.log("failed to get acquisition ratio.");
			return;
		}
		
		NmrDataCenter dataCenter=NmrDataCenter.getInstance();
		WorkSpace activeWS=dataCenter.getActiveWorkSpace();
		NmrDataID id=NmrDataCenter.getInstance().getDataSetID(activeWS);
		File nmrFile=new File(id.filePath);
		String specTreePath=id.treePath+"/spec";
		File dataFile=SystemPathManager.getDataPath();
		if(dataFile==null)
			return;
		File nusFile=new File(dataFile, "nus");
		if(!nusFile.exists()){
			nusFile.mkdirs();
		}
		String newfidpath=nusFile.getAbsolutePath()+"/nusfid";
		File file=new File(newfidpath);
		if(file.exists()){
			file.delete();
		}
		
		WnmrIn in=new WnmrIn();
		WnmrOut wnmrout=new WnmrOut();
		int[] blockNums=null;
		try {
			blockNums=in.read3DBlockNums(nmrFile, specTreePath);
		} catch (HDFException e) {
			e.printStackTrace();
			return;
		}
		// Block counts come in F3, F2, F1 order; each F3×F2 plane is loaded into the same spec
		// buffer.
		int f3Num=blockNums[0];
		int f2Num=blockNums[1];
		int f1Num=blockNums[2];

		AbstractFidSpectrumData spec=new SpectrumData("spec", Dimension.DIM_2, f3Num, f2Num);
		String ratio_text=ratioText.getText();
		double ratio=0.25;
		try{
			ratio=Double.parseDouble(ratio_text)/100;
		}catch(NumberFormatException e2){
			e2.printStackTrace();
		}
		if(ratio>0.99&&ratio<1.01){
			try {
				// The first plane written replaces the file and later planes are appended, so the
				// file holds the planes in F1 order.
				boolean append=false;
				for (int i = 0; i < f1Num; i++) {
					boolean result=new WnmrIn().read3DPartFidSpetrumInNmrFile(nmrFile, id.treePath+"/spec", "F3-F2-"+i, spec, true, "",false);
					if(result){
						if(i!=0)
							append=true;
						List<Trace> listTraces=spec.getTraceList();
						wnmrout.exportNusData(listTraces, newfidpath,append, new boolean[0]);
					}
				}
			} catch (HDFException e) {
				e.printStackTrace();
			}
		}else {
			String mask=rulesText.getText();
			if(mask.isEmpty()){
				NmrLog4j.log("acquisition mask is empty.");
				return;
			}else {
				NmrLog4j.log("acquisition mask "+mask);
			}
			String[] arr_mask=mask.split(";");
			
			ParameterSet paramset=activeWS.getParameterSet("acquparas");
			String acqmode1=(String)paramset.getParameter("acqmode1").getValue();
			String acqmode1_2=(String)paramset.getParameter("acqmode2").getValue();
			boolean f2phased=false,f1phased=false;
			if(acqmode1.equals("echo-antiecho")||acqmode1.equals("states")||acqmode1.equals("states-tppi"))
				f2phased=true;
			if(acqmode1_2.equals("echo-antiecho")||acqmode1_2.equals("states")||acqmode1_2.equals("states-tppi"))
				f1phased=true;
			List<PointBean> sampledPt=new LinkedList<>();
			for (int i = 0; i < arr_mask.length; i++) {
				String info=arr_mask[i];
				// Drops the first and last character of each segment, the parentheses, before
				// splitting it into x and y.
				info=info.substring(1, info.length()-1);
				String[] pointInfo=info.split(",");
				int f1Index=Integer.valueOf(pointInfo[0].trim());
				int f2index=Integer.valueOf(pointInfo[1].trim());
				// x is taken as the F1 (plane) index and y as the F2 (trace) index. Each phased
				// axis doubles its index into rows 2n and 2n+1, so one pair yields 1, 2 or 4
				// points; e.g. (3,5) with both axes phased gives (6,10), (6,11), (7,10) and
				// (7,11).
				if(!f2phased&&!f1phased){
					sampledPt.add(new PointBean(f1Index, f2index));
				}else if (f2phased&&!f1phased) {
					sampledPt.add(new PointBean(f1Index, f2index*2));
					sampledPt.add(new PointBean(f1Index, f2index*2+1));
				}else if (!f2phased&&f1phased) {
					sampledPt.add(new PointBean(f1Index*2, f2index));
					sampledPt.add(new PointBean(f1Index*2+1, f2index));
				}else if (f2phased&&f1phased) {
					sampledPt.add(new PointBean(f1Index*2, f2index*2));
					sampledPt.add(new PointBean(f1Index*2, f2index*2+1));
					sampledPt.add(new PointBean(f1Index*2+1, f2index*2));
					sampledPt.add(new PointBean(f1Index*2+1, f2index*2+1));
				}
			}
			sampledPt.sort(new PointBeanComparetor());
			//按 f1索引 f2索引相争大小排序
			List<Trace> listTraces=new LinkedList<>();
			int currF1Index=-1;
			// When points with the same F1 index sit together, each F3-F2 plane is read once and
			// its F2 traces are taken from the buffer.
			for (int i = 0; i < sampledPt.size(); i++) {
				int f1Index=sampledPt.get(i).x;
				int f2index=sampledPt.get(i).y;
				
				// A point outside the file's block counts ends the method before anything is
				// exported.
				if (f1Index>=f1Num ||f2index>=f2Num) {
					return;
				}
				//f1索引变化时读入新的F3-F2平面
				if(currF1Index!=f1Index){
					currF1Index=f1Index;
					String indexInfo="F3-F2-"+f1Index;
					try {
						in.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "",false);
					} catch (HDFException e) {
						e.printStackTrace();
						return;
					}
				}
				listTraces.add(spec.getTrace(f2index));
			}
			//输出到/data/nus/nusfid
			wnmrout.exportNusData(listTraces, newfidpath,false, new boolean[0]);
		}
			
	}
	
	/**
	 * Applies the window function and phase transform along one indirect axis of a 3D dataset,
	 * reading, processing and writing back each plane in the dataset file. Returns true when
	 * finished or when there is nothing to do, and false when a read, a write or the algorithm
	 * lookup fails; planes written before a failure stay changed.
	 */
	private boolean process3DData(NmrDataID id,WorkSpace ws,CommonStruct.DimensionType dimType) {
		
		String dimFlag = WNMRParaName.getParaNameFlagByDim(dimType);
		String acquMode_ex = dimFlag;
		if (acquMode_ex.isEmpty()) acquMode_ex = "1";
		// 取得PH0与PH1的值
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
		String wdw=ParamSetUtils.getStrParamter(procActiveParaSet, "wdw" + dimFlag);
		float ph0 = ParamSetUtils.getParamter(procActiveParaSet, "zph" + dimFlag);
		float ph1 = ParamSetUtils.getParamter(procActiveParaSet, "fph" + dimFlag);

		// Skips the pass when the window setting contains 'no' and both phases are zero within
		// 1e-6.
		if((wdw.contains("no"))&&(Math.abs(ph0)<0.000001)&&(Math.abs(ph1)<0.000001))
			return true;
		//读入
		File nmrFile=new File(id.filePath);
		String specTreePath=id.treePath+"/spec";
		WnmrIn in=new WnmrIn();
		WnmrOut out=new WnmrOut();
		int[] blockNums=null;
		try {
			blockNums=in.read3DBlockNums(nmrFile, specTreePath);
		} catch (HDFException e) {
			e.printStackTrace();
			return false;
		}
		int specF3Num=blockNums[0];
		int specF2Num=blockNums[1];
		int specF1Num=blockNums[2];

		int traceNum=0;
		int planeNum=0;
		String planeInfo="";
		// D2 walks the F1 planes of F3×F2 data and D3 walks the F2 planes of F3×F1 data, so the
		// same loop covers either axis.
		if(dimType==CommonStruct.DimensionType.D2){
			traceNum=specF2Num;
			planeNum=specF1Num;
			planeInfo="F3-F2";
		}else if (dimType==CommonStruct.DimensionType.D3) {
			traceNum=specF1Num;
			planeNum=specF2Num;
			planeInfo="F3-F1";
		}else {
			NmrDPLog.doubleProError("Input DimensionType is invalid.");
			return false;
		}
		// One buffer is reused for every plane read.
		SpectrumData specBeforeFT=new SpectrumData("spec", Dimension.DIM_2, specF3Num, traceNum);
		String indexInfo="";
		for (int i = 0; i < planeNum; i++) {
			indexInfo=planeInfo+"-"+i;
			//block读入
			try {
				in.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, specBeforeFT, true, "",false);
			} catch (HDFException e) {
				e.printStackTrace();
				return false;
			}
			//处理
			ws.setSpectrumData(specBeforeFT);
			String[] algorithms=new String[1];
			algorithms[0]="windowfunction";
			FTCompositeProcess process=new FTCompositeProcess(ws);
			process.setExeAlgNames(algorithms);
			SpectrumData spec=(SpectrumData) process.executeFor1Dim(dimType);
			
			//调用fPIF2DTransform变换
			float[][][] arr_spec=spec.toArray();

			ParameterSet acquStatusParams = ws.getParameterSet("acquparas");
			CommonStruct.AcquMode acquMode = CommonStruct.AcquMode.getEnumValue(
					acquStatusParams.getParameter("acqmode" + acquMode_ex).getStringValue());
			
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (algorithm == null) return false;
			algorithm.fPIF2DTransform(arr_spec, acquMode.ordinal(), dimType.ordinal(), ph0, ph1);
			//block写出
			try {
				// The result is written back to the plane index it was read from, overwriting that
				// plane in the file.
				out.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "",false);
			} catch (HDFException e) {
				e.printStackTrace();
				return false;
			}
		}
		NmrDPLog.doubleProDebug("process3DData finish.");
		return true;
	}

}
