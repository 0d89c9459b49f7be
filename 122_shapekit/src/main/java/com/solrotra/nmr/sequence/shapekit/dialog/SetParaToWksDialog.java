/*
 * A JFace dialog that sends the shape being edited in the shape kit to an open workspace. The user
 * picks a workspace whose active pulse sequence has shaped pulses, a nucleus whose pw90 and plvl90
 * come from the probe parameters, and the acquisition parameter names for the shape file, length
 * and power. The pulse power is derived as plvl90 minus the current algorithm's change of power
 * level. On OK, the shape is written into the workspace and its data file, shapes no longer
 * referenced are removed, the three parameters are set, and a copy goes to the user shape library.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.algorithm.shapekit.CombinedShape_New;
import com.solrotra.nmr.algorithm.shapekit.CutSpectrogram_New;
import com.solrotra.nmr.algorithm.shapekit.Shapes;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.helper.ShapePulseParamManager;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.SWTUtils;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.ServiceReference;

public class SetParaToWksDialog extends Dialog {

	/**
	 * Its text is the workspace file path; every workspace lookup below builds an NmrDataID from
	 * it, so the other lookups depend on it being created first.
	 */
	private Combo selectWorkspace = null;
	private Combo pulseshapeName = null;
	/**
	 * Name of the shape file to write; getShapeNames also uses it as the value of whichever
	 * parameter is chosen in pulseshapeName.
	 */
	private Text pulseshapeValue = null;
	private Combo pulseLengthName = null;
	private Text pulseLengthValue = null;
	private Combo pulsePowerName = null;
	/**
	 * Stays null until createParameters runs; calcPulsePower returns early while it is null.
	 */
	private Text pulsePowerValue = null;
	private Combo selectNucleus = null;
	/**
	 * Read-only probe values shown to the user; calcPulsePower parses both with Double.valueOf, so
	 * they must hold a number ("0" by default).
	 */
	private Text plvl90 = null;
	private Text pw90 = null;
	/**
	 * Shape-name text fields, indexed by the shape numbers returned from
	 * DataCenter.getCurrentShapeNum.
	 */
	private List<Text> selectShapeList = null;
	public SetParaToWksDialog(Shell parentShell,List<Text> selectShapeList) {
		super(parentShell);
		this.selectShapeList = selectShapeList;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.SetToDialog_Params_Required);
		GridData data = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(data);
		group.setLayout(new GridLayout(1, true));
		Composite com1 = new Composite(group, SWT.NONE);
		com1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		com1.setLayout(new GridLayout(2, false));
		createLabel(com1, SWT.NONE, 140, Messages.SetToDialog_Target_Workspace);
		selectWorkspace = createSelectWorkspaces(com1, SWT.READ_ONLY);
		Composite com2 = new Composite(group, SWT.NONE);
		com2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		com2.setLayout(new GridLayout(3, true));
		createNucleusInfo(com2);
		Composite com3 = new Composite(group, SWT.NONE);
		com3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		com3.setLayout(new GridLayout(3, true));
		createParameters(com3);
		calcPulsePower();
		return parent;
	}
	
	private void createNucleusInfo(Composite parent) {
		// Lays out a three-column grid: a row of headings, then the nucleus combo with its pw90
		// and plvl90 fields.
		createLabel(parent, SWT.NONE, 100, Messages.SetToDialog_NucleusInfo);
		createLabel(parent, SWT.NONE, 100, Messages.SetToDialog_Pw90);
		createLabel(parent, SWT.NONE, 100, Messages.SetToDialog_Plvl90);
		String allnucleus[] = getAllNucleusFromWorkSpace();
		// A null nucleus array leaves the combo empty, since createCombo skips setItems on null,
		// and the initial lookup below is then skipped.
		selectNucleus = createCombo(parent, SWT.READ_ONLY | SWT.BORDER, allnucleus);
		pw90 = createText(parent, SWT.READ_ONLY | SWT.BORDER, 100, "0");
		plvl90 = createText(parent, SWT.READ_ONLY | SWT.BORDER, 100, "0");
		selectNucleus.select(0);
		final String probeID = ProbeConstants.Probe_Param_File;
		// Each nucleus change reloads pw90 and plvl90 from the probe's "pulse" parameters and
		// recomputes the power; if a lookup throws, the fields keep their old values but the power
		// is still recomputed.
		selectNucleus.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if(selectNucleus.getText() == null || selectNucleus.getText().isEmpty())
					return;
				try {
					double pw90Value = ProbeHeadManager.getInstance().getNucParam(probeID,
							selectNucleus.getText(), "pw90",new String[] {"pulse"});
					pw90.setText(String.valueOf(pw90Value));
					double plvl90Value = ProbeHeadManager.getInstance().getNucParam(probeID,
							selectNucleus.getText(), "plvl90",new String[] {"pulse"});
					plvl90.setText(String.valueOf(plvl90Value));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				calcPulsePower();
			}
		});
		// Repeats the listener's lookup for the nucleus selected at build time, without
		// recomputing power, since pulsePowerValue does not exist yet at this point.
		if(selectNucleus.getText()!= null && !selectNucleus.getText().isEmpty()){
			try {
				double pw90Value = ProbeHeadManager.getInstance().getNucParam(probeID,
						selectNucleus.getText(), "pw90",new String[] {"pulse"});
				pw90.setText(String.valueOf(pw90Value));
				double plvl90Value = ProbeHeadManager.getInstance().getNucParam(probeID,
						selectNucleus.getText(), "plvl90",new String[] {"pulse"});
				plvl90.setText(String.valueOf(plvl90Value));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Pulse power is plvl90 minus the algorithm's change of power level, with the algorithm's hard
	 * 90 pulse length set to pw90. For example plvl90 "3.5" and a change of 12.25 give "-8.750".
	 */
	private void calcPulsePower(){
		if(this.pulsePowerValue == null)
			return;
		ShapeKitView view = DataCenter.getInstance().getShapeKitView();
		int num = view.getFirstShapeNum();
		Text selectshape = view.getShapeTexts().get(num);
		// The pw90 override is made on a clone rather than on the entry in DataCenter's parameter
		// set list.
		ShapeParameterSet paramset = DataCenter.getInstance().getShapeParameterSetList().get(num).clone();
		paramset.putParam("Integrate_shape_90_hard_pulse_length",pw90.getText());
		Shapes algorithm = DataCenter.getInstance().getCurrentAlgo();
		// These two algorithm kinds recompute their change of power in place from pw90; any other
		// kind is rebuilt from the selected shape with the cloned parameters.
		if(algorithm instanceof CutSpectrogram_New){
			((CutSpectrogram_New)algorithm).calcChangeOfPower(Double.valueOf(pw90.getText()));
		}else if(algorithm instanceof CombinedShape_New){
			((CombinedShape_New)algorithm).calcChangeOfPower(Double.valueOf(pw90.getText()));
		}else{
			HashMap<String,Widget> widgetsMap = DataCenter.getInstance().getWidgetsMapList().get(num);
			// The parameter composite sits two parents above the "size" text widget, and its
			// openedMutiple flag decides whether the phase-modulation table is passed on.
			Composite paramCom = ((Text) widgetsMap.get("size")).getParent().getParent();
			boolean hasMultiplePhaseModulation = (Boolean)paramCom.getData(DataName.openedMutiple);
			double[][] validTableValues = null;
			if(hasMultiplePhaseModulation){
				int index = 0;
				List<double[]> list = new ArrayList<double[]>();
				// Each selected row index takes one column from the three rows of tableValues; for
				// example selected {true, false, true} yields two groups, from columns 0 and 2.
				for(boolean select : SWTUtils.selected){
					if(select){
						double[] group = new double[]{SWTUtils.tableValues[0][index],SWTUtils.tableValues[1][index],SWTUtils.tableValues[2][index]};
						list.add(group);
					}
					index++;
				}
				
				double[][] temp = list.toArray(new double[list.size()][3]);
				// With no rows selected the power field is left unchanged.
				if(temp.length==0 || temp == null)
					return;
				// transpose the selected rows into one array per table column
				validTableValues = new double[temp[0].length][temp.length];
				// With the example above, temp [[a0,b0,c0],[a2,b2,c2]] becomes
				// [[a0,a2],[b0,b2],[c0,c2]], the same row layout as tableValues limited to the
				// selected columns.
				for(int i = 0; i < temp.length; i++) {
					for(int j = 0; j < temp[0].length; j++) {
						validTableValues[j][i] = temp[i][j];
					}
					
				}
			}
			// When the multiple-modulation flag is off, validTableValues stays null.
			algorithm = ShapekitUtil.getAlgorithmBySelection(selectshape.getText(), paramset,algorithm.getProcessStatus(),validTableValues,true);
		}
		if(algorithm == null)
			return;
		double change = algorithm.getChangeOfPowerLevel();
		// Locale.ROOT keeps '.' as the decimal separator, so the text stays parseable by
		// Double.valueOf and by the power field's verify listener.
		DecimalFormat df = new DecimalFormat("##0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		pulsePowerValue.setText(df.format((Double.valueOf(plvl90.getText()) - change)));
	}
	/**
	 * The default name lists below are used only when getShapeFromWorkSpace returns null, that is
	 * when no open workspace matches the selected path.
	 */
	private void createParameters(Composite parent) {
		createLabel(parent, SWT.NONE, 100, Messages.SetToDialog_Attribute_Name);
		createLabel(parent, SWT.NONE, 150, Messages.SetToDialog_Parameter_Name);
		createLabel(parent, SWT.NONE, 80, Messages.SetToDialog_Value);
		String pulseshapes[] = { "pulseshape", "pulseshape1",
				"pulseshape2", "pulseshape3", "pulseshape4", "pulseshape5",
				"pulseshape6", "pulseshape7", "pulseshape8", "pulseshape9" };
		String sps[] = { "sp", "sp1", "sp2", "sp3", "sp4", "sp5", "sp6", "sp7",
				"sp8", "sp9" };
		String splvls[] = { "splvl", "splvl1", "splvl2", "splvl3", "splvl4",
				"splvl5", "splvl6", "splvl7", "splvl8", "splvl9" };
		Shapes algo = DataCenter.getInstance().getCurrentAlgo();
		DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Two decimals, so a pulse length of 1000 shows as "1000.00".
		String pulselength = df.format(algo.getPulseLengthToShow());
		List<List<String>> shapeInfo = getShapeFromWorkSpace();
		if(shapeInfo != null){
			pulseshapes = shapeInfo.get(0).toArray(new String[shapeInfo.get(0).size()]);
			sps = shapeInfo.get(1).toArray(new String[shapeInfo.get(1).size()]);
			splvls = shapeInfo.get(2).toArray(new String[shapeInfo.get(2).size()]);
		}
		
		String savedShapeName = "unnamed.rf";
		int[] nums = DataCenter.getInstance().getCurrentShapeNum();
		String[] selectShapes = new String[nums.length];
		for(int i = 0 ; i < nums.length; i++) {
			selectShapes[i] = selectShapeList.get(nums[i]).getText();
		}
		// The shape file name defaults to the first selected shape's text in lower case plus
		// ".rf", e.g. "Gauss" becomes "gauss.rf"; this needs at least one current shape number.
		savedShapeName = selectShapes[0].toLowerCase() + ".rf";
		createLabel(parent, SWT.NONE, 120, "Pulse shape");
		pulseshapeName = createCombo(parent, SWT.READ_ONLY | SWT.BORDER, pulseshapes);
		pulseshapeValue = createText(parent, SWT.BORDER, 80, savedShapeName);
		createLabel(parent, SWT.NONE, 120, "Pulse length [us]");
		pulseLengthName = createCombo(parent, SWT.READ_ONLY | SWT.BORDER, sps);
		pulseLengthValue = createText(parent, SWT.BORDER, 80, pulselength);
		pulseLengthValue.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					// Builds the text as it would read after the edit and appends '0' so partial
					// input still parses: "" becomes "0" and "12." becomes "12.0". Edits giving a
					// value outside 0 to 100000, or non-numeric text, are rejected.
					StringBuffer buffer = new StringBuffer(pulseLengthValue.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					float a = Float.valueOf(buffer.toString());
					if(a < 0 || a >100000)
						e.doit = false;
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		});
		createLabel(parent, SWT.NONE, 120, "Pulse power [dB]");
		pulsePowerName = createCombo(parent, SWT.READ_ONLY | SWT.BORDER, splvls);
		pulsePowerValue = createText(parent, SWT.BORDER, 80, "10");
		pulsePowerValue.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					// Same check as the length field, with a range of -1000 to 1000; a leading "-"
					// is accepted because "-0" parses.
					StringBuffer buffer = new StringBuffer(pulsePowerValue.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					float a = Float.valueOf(buffer.toString());
					if(a < -1000 || a > 1000)
						e.doit = false;
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		});
		
		// Shows the first entry of each workspace list, so the three combos start on matching
		// rows.
		if(shapeInfo != null){
			pulseshapeName.setText(shapeInfo.get(0).get(0));
			pulseLengthName.setText(shapeInfo.get(1).get(0));
			pulsePowerName.setText(shapeInfo.get(2).get(0));
		}
		// Links the three name combos so that choosing a row in one moves the others to the same
		// row.
		changeSelectionListener(shapeInfo);
	}
	
	private void changeSelectionListener(List<List<String>> shapeInfo){
		addSelectionListener(pulseshapeName,shapeInfo);
		addSelectionListener(pulseLengthName,shapeInfo);
		addSelectionListener(pulsePowerName,shapeInfo);
	}
	
	private void addSelectionListener(Combo combo,final List<List<String>> shapeInfo){
		// Earlier selection listeners are removed first; this method runs again on each workspace
		// change, and without the removal the listeners would stack up and each would hold an old
		// shapeInfo.
		Listener[] listeners = combo.getListeners(SWT.Selection);
		if(listeners.length > 0){
			for(Listener listener:listeners){
				combo.removeListener(SWT.Selection, listener);
			}
		}
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rows are linked only when the three lists have equal length; choosing index 2 in
				// the sp combo, for example, sets the pulseshape and splvl combos to their entries
				// at index 2 as well. Otherwise the combos stay independent.
				if(shapeInfo != null && shapeInfo.get(0).size() ==  shapeInfo.get(1).size() && shapeInfo.get(1).size() == shapeInfo.get(2).size()){
					Combo cb = (Combo) e.getSource();
					int index = cb.getSelectionIndex();
					pulseshapeName.setText(shapeInfo.get(0).get(index));
					pulseLengthName.setText(shapeInfo.get(1).get(index));
					pulsePowerName.setText(shapeInfo.get(2).get(index));
				}
			}
		});
	}
	
	/**
	 * Returns the nucleus names of the channels that carry shaped pulses, read from the
	 * acquisition parameters. Returns null when the workspace is not open, its active sequence is
	 * empty, the pulse sequence service is unavailable, or the sequence fails to load.
	 */
	private String[] getAllNucleusFromWorkSpace() {
		WorkSpace workspace = (WorkSpace) NmrDataCenter.getInstance()
				.getNmrDataSet(new NmrDataID(selectWorkspace.getText(), "/"));
		if (workspace == null)
			return null;
		String psText = workspace.getPulseSequence(ParaStatus.ACTIVE);
		if (psText == null || psText.isEmpty())
			return null;

		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return null;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		if (!pulSeq.loadPulseSeq(psText)) {
			// The service reference is released on the failure path as well as after the loop.
			PulSeqFactory.getInstance().ungetService(ref);
			return null;
		}
		List<String> list = new ArrayList<String>();
		ParameterSet acquActiveParaSet = workspace.getParameterSet("acqupara");
		List<Integer> fns = pulSeq.getFnsOfShapedPulses();
		String param;
		// Channel numbers start at 1: channel 1 maps to "nuc" and channel k to "nuc(k-1)", so
		// channel 2 reads "nuc1". Channels whose parameter is missing are skipped.
		for (int rex : fns) {
            if (--rex == 0)
                param = "nuc";
            else
                param = "nuc" + rex;
            Parameter p = acquActiveParaSet.getParameter(param);
            if (p != null)
                list.add(p.getStringValue());
        }
		PulSeqFactory.getInstance().ungetService(ref);
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * Returns three lists in a fixed order (shape, length and power parameter names) taken from
	 * ShapePulseParamManager's analysis of the workspace sequence, or null when the workspace is
	 * not open.
	 */
	private List<List<String>> getShapeFromWorkSpace() {
		List<List<String>> shapeList = new ArrayList<List<String>>();
		List<String> shapeItem = new ArrayList<String>();
		List<String> lengthItem = new ArrayList<String>();
		List<String> powerItem = new ArrayList<String>();
		WorkSpace workspace = (WorkSpace) NmrDataCenter.getInstance()
				.getNmrDataSet(new NmrDataID(selectWorkspace.getText(), "/"));
		if (workspace == null)
			return null;
	
		ShapePulseParamManager spm = new ShapePulseParamManager();
		spm.analysisPulseSequence(workspace);
		shapeItem = spm.getShapeItem();
		lengthItem = spm.getLengthItem();
		powerItem = spm.getPowerItem();
		shapeList.add(shapeItem);
		shapeList.add(lengthItem);
		shapeList.add(powerItem);
		return shapeList;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Order on OK: the shape is written first, then the workspace parameters, then the library
		// copy. Each step only logs its failures, so the dialog still closes through
		// super.buttonPressed.
		if (buttonId == IDialogConstants.OK_ID) {
			saveShapeToNmrFile();
			setWorkSpaceParameters();
			saveShape2ShapeLibrary();
			
		}
		super.buttonPressed(buttonId);
	}
	
	private void saveShape2ShapeLibrary(){
		// The user library folder under the data path is created if missing.
		File shapedir = new File(SystemPathManager.getDataPath(),"shapelib"+File.separator+"user");
		if(!shapedir.exists()){
			shapedir.mkdirs();
		}
		int[] nums = DataCenter.getInstance().getCurrentShapeNum();
		if(nums == null)
			return;
		String[] selectShapes = new String[nums.length];
		for(int i = 0; i < nums.length; i++) {
			selectShapes[i] = selectShapeList.get(nums[i]).getText();
		}
		// The library file name comes from ShapekitUtil.getStandardShapeFileName, not from the
		// name typed in pulseshapeValue.
		String filename = ShapekitUtil.getStandardShapeFileName() + ".rf";
		File desFile = new File(shapedir,filename);
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		// Amplitude is read from the first chart and phase from the second, as their Y series.
		double[] amplitude = ap_chart[0].getSeriesSet().getSeries("amplitude").getYSeries();
		double[] phase = ap_chart[1].getSeriesSet().getSeries("phase").getYSeries();
		double[][] data = new double[][]{amplitude,phase};
		ShapekitUtil.saveShapeFile(desFile.getAbsolutePath(), data, nums, selectShapes);
	}

	@SuppressWarnings("unchecked")
	private void saveShapeToNmrFile() {
		WorkSpace workspace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(
				new NmrDataID(selectWorkspace.getText(), "/"));
		if(workspace == null){
			NmrLog4j.log().error("Workspace is closed!");
			return;
		}
		String shapeName = this.pulseshapeValue.getText();
		ShapeKitView view = DataCenter.getInstance().getShapeKitView();
		int num = view.getFirstShapeNum();
		List<ShapeParameterSet> paramsetList = DataCenter.getInstance().getShapeParameterSetList();
		ShapeParameterSet paramset = paramsetList.get(num);
		
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
		double[] amplitude = ap_chart[0].getSeriesSet().getSeries("amplitude").getYSeries();
		double[] phase = ap_chart[1].getSeriesSet().getSeries("phase").getYSeries();
		double[][] data = new double[][]{amplitude,phase};
		
		Text selectShape = view.getShapeTexts().get(num);
		int[] nums = DataCenter.getInstance().getCurrentShapeNum();
		String[] selectShapes = new String[nums.length];
		for(int i = 0 ; i < nums.length; i++) {
			selectShapes[i] = selectShapeList.get(nums[i]).getText();
		}
		String content = ShapekitUtil.generateShapeContent(data,nums, selectShapes);
		String pulSeqTxt = workspace.getPulseSequence(ParaStatus.ACTIVE);
		if (pulSeqTxt == null || pulSeqTxt.isEmpty()){
			NmrLog4j.log().error("Pulse sequence is invalid !");
			return;
		}
		
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return;
		}
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		if (!pulSeq.loadPulseSeq(pulSeqTxt)) {
			PulSeqFactory.getInstance().ungetService(ref);
			return;
		}
		List<String> rfShapeParaNames = pulSeq.getRfShapeParaName();
		List<String> gradShapeParaNames = pulSeq.getGradShapeParaName();
		List<String> psoFiles = pulSeq.getCompositePsoFileNames();
		// The service is released once the names are read; the later steps work only on the
		// workspace and the file.
		PulSeqFactory.getInstance().ungetService(ref);
		// getShapeNames puts the dialog's new file name in place of the chosen pulseshape
		// parameter's value, so the new shape counts as referenced before setWorkSpaceParameters
		// runs. If that parameter held "old.rf" and the user typed "gauss.rf", "old.rf" is pruned
		// below unless another parameter still uses it.
		List<String> rfShapeNames = this.getShapeNames(rfShapeParaNames, workspace);
		List<String> gradShapeNames = this.getShapeNames(gradShapeParaNames, workspace);
		List<String> allShapeNames = new ArrayList<String>();
		for(int i = 0; i < rfShapeNames.size(); i++){
			if(!allShapeNames.contains(rfShapeNames.get(i)))
				allShapeNames.add(rfShapeNames.get(i));
		}
		for(int i = 0; i < gradShapeNames.size(); i++){
			if(!allShapeNames.contains(gradShapeNames.get(i)))
				allShapeNames.add(gradShapeNames.get(i));
		}
		for(int i = 0; i < psoFiles.size(); i++){
			if(!allShapeNames.contains(psoFiles.get(i)))
				allShapeNames.add(psoFiles.get(i));
		}
		Map<String,String> mapShapes = new LinkedHashMap<String,String>();
		// An unreferenced name leaves mapShapes empty, so nothing new is written, but the pruning
		// still runs.
		if(allShapeNames.contains(shapeName)){
			workspace.addShape(shapeName, content);
			mapShapes.put(shapeName,content);
		}
		WnmrOut out = new WnmrOut();
		WnmrIn in = new WnmrIn();
		// The workspace combo text is the file path, so it also names the data file.
		File nmrfile = new File(selectWorkspace.getText());
		List<String> activeShapes = null;
		try {
			out.writeShapeInNmrFile(nmrfile, ParaStatus.ACTIVE, mapShapes, null,false);
			activeShapes = in.getAllGroupMembers(selectWorkspace.getText(), "shape");
			if(activeShapes == null)
				NmrLog4j.log().error("failed to get group members for shapes");
		} catch (Exception e) {
			NmrLog4j.log().error("failed to get active shapes!");
			e.printStackTrace();
		}
		// If the file's shape group could not be read, pruning is skipped instead of working from
		// an unknown list.
		if(activeShapes == null)
			return;
		for(String shape : activeShapes){
			if(!allShapeNames.contains(shape)){
				try {
					out.deleteObjectInNmrFile(nmrfile,"shape/"+shape);
				} catch (HDFException e) {
					NmrLog4j.log().error("failed to delete shape "+shape+"!");
					e.printStackTrace();
				}
				// The workspace copy is removed even if deleting it from the file threw.
				workspace.deleteShape(shape);
			}
		}
	}

	/**
	 * Each of the three acquisition parameters is set only if the workspace defines it. A missing
	 * power parameter logs a warning to the user; a missing shape or length parameter is skipped
	 * silently. The length goes through setValueWithJS, the other two through setValue.
	 */
	private void setWorkSpaceParameters() {
		WorkSpace workspace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(
				new NmrDataID(selectWorkspace.getText(), "/"));
		if(workspace == null){
			NmrLog4j.log().error("Workspace is closed!");
			return;
		}
		ParameterSet acquActiveParaSet = workspace.getParameterSet("acqupara");
		Parameter pulseshape = acquActiveParaSet.getParameter(pulseshapeName.getText());
		if (pulseshape != null) {
			pulseshape.setValue(pulseshapeValue.getText());
		}
		Parameter pulseLength = acquActiveParaSet.getParameter(pulseLengthName.getText());
		if (pulseLength != null) {
			pulseLength.setValueWithJS(pulseLengthValue.getText());
		}
		Parameter pulsePower = acquActiveParaSet.getParameter(pulsePowerName.getText());
		if (pulsePower != null) {
			pulsePower.setValue(pulsePowerValue.getText());
		}else{
			NmrDPLog.doubleProWarn(pulsePowerName.getText()+" "+Messages.SetToDialog_CannotSetPulsePower);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		// Sets the localized dialog title.
		super.configureShell(shell);
		shell.setText(Messages.SetToDialog_Title);
	}

	/**
	 * Lists only open workspaces whose active sequence loads and has at least one shaped pulse,
	 * and preselects the shape kit view's new file path when it is among them, otherwise the first
	 * entry.
	 */
	private Combo createSelectWorkspaces(Composite parent, int type) {
		Combo combo = new Combo(parent, type);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		combo.setLayoutData(data);
		Map<NmrDataID, NmrDataSet> datas = NmrDataCenter.getInstance().getDatas();
		boolean support = false;
		String newFilePath = DataCenter.getInstance().getShapeKitView().getNewFilePath();
		if(newFilePath != null) {
			// Backslashes become '/' so that a Windows-style path from the view can equal the
			// NmrDataID file path.
			newFilePath = newFilePath.replace("\\", "/");
		}
		
		for (NmrDataID id : datas.keySet()) {
			NmrDataSet set = datas.get(id);
			
			if (set instanceof WorkSpace) {
				WorkSpace wks = (WorkSpace) set;
				String psText = wks.getPulseSequence(ParaStatus.ACTIVE);
				if (psText == null || psText.isEmpty())
					continue;
				List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
				if (refPulSeq == null) {
					NmrLog4j.log().error("Get pulse sequence referrence failed!");
					return null;
				}
				ServiceReference ref = (ServiceReference) refPulSeq.get(0);
				IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
				if (!pulSeq.loadPulseSeq(psText)) {
					PulSeqFactory.getInstance().ungetService(ref);
					continue;
				}
				boolean haspulseshape = false;
				List<PsShapedPulse> shapes = pulSeq.getAllShapedPulses();
				// The service is released right after reading the shaped pulses and before the
				// combo is updated.
				PulSeqFactory.getInstance().ungetService(ref);
				if(shapes.size() > 0)
					haspulseshape = true;
				if(haspulseshape){
					if(id.filePath.equals(newFilePath))
						support = true;
					combo.add(id.filePath);
				}
					
			}
		}
		combo.select(0);
		if(support)
			combo.setText(newFilePath);
		// A workspace change reloads the three parameter name lists, shows their first entries,
		// relinks the combos, and refills the nucleus list from the new workspace.
		combo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				List<List<String>> shapeInfo = getShapeFromWorkSpace();
				if(shapeInfo.size() == 0){
				}else{
					pulseshapeName.setItems(shapeInfo.get(0).toArray(new String[shapeInfo.get(0).size()]));
					pulseLengthName.setItems(shapeInfo.get(1).toArray(new String[shapeInfo.get(1).size()]));
					pulsePowerName.setItems(shapeInfo.get(2).toArray(new String[shapeInfo.get(2).size()]));
					pulseshapeName.setText(shapeInfo.get(0).get(0));
					pulseLengthName.setText(shapeInfo.get(1).get(0));
					pulsePowerName.setText(shapeInfo.get(2).get(0));
				}
				changeSelectionListener(shapeInfo);
				String allnucleus[] = getAllNucleusFromWorkSpace();
				selectNucleus.removeAll();
				selectNucleus.setItems(allnucleus);
				selectNucleus.select(0);
			}
		});
		return combo;
	}

	/**
	 * Always selects the first item, which does nothing when the list is empty.
	 */
	private Combo createCombo(Composite parent, int type, String[] items) {
		Combo combo = new Combo(parent, type);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		combo.setLayoutData(data);
		if (items != null)
			combo.setItems(items);
		combo.select(0);
		return combo;
	}

	private Text createText(Composite parent, int type, int width, String text) {
		Text txt = new Text(parent, type);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		txt.setLayoutData(data);
		txt.setText(text);
		return txt;
	}

	private Label createLabel(Composite parent, int type, int width, String text) {
		Label label = new Label(parent, type);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		label.setLayoutData(data);
		label.setText(text);
		return label;
	}
	@Override
	protected int getShellStyle() {
		// Adds maximize, resize and minimize to the default dialog shell style.
		return super.getShellStyle() | SWT.MAX | SWT.RESIZE | SWT.MIN;
	}
	/**
	 * Maps each shape parameter name to its active ACQU value, except the parameter currently
	 * chosen in pulseshapeName, which maps to the dialog's new file name. Values are cast to
	 * String, so each listed parameter must hold a string.
	 */
	public List<String> getShapeNames(List<String> shapeParaNames, WorkSpace ws){
		List<String> shapeNames = new ArrayList<String>();
		ParameterSet parameterSet = ws.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU);
		if(parameterSet == null)
			NmrLog4j.log().error("failed to get parameterSet!");
		for(String paramName : shapeParaNames){
			if(paramName.equals(this.pulseshapeName.getText())){
				shapeNames.add(pulseshapeValue.getText());
				continue;
			}
			Object filename = parameterSet.getParameter(paramName).getValue();
			shapeNames.add((String)filename);
		}
		return shapeNames;
	}
}
