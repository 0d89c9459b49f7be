/*
 * Collects cut parameters for a list of spectrum excitation regions, runs the CutSpectrogram_New
 * algorithm on them and loads the resulting shapes into the shape-kit view. createDialogArea
 * builds one column per region, with left and right ppm limits, rotation type and shape. It also
 * adds the point size, the read-only frqb and frqohz workspace values and an alignment choice, and
 * text listeners keep the limits array in step with edits. On OK in a one-dimensional workspace,
 * buttonPressed writes the limits back into the regions as indices, runs the algorithm, stores its
 * inputs in DataCenter's excParams, replaces the parameter panels with new shape views and redraws
 * the amplitude and phase charts. The size, types and shapes accepted on OK and the last picked
 * alignment live in static fields, so the next dialog opens with them.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.algorithm.shapekit.CutSpectrogram_New;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.SWTUtils;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class CutSpecDialog extends Dialog {
	/**
	 * Regions in column order; on OK in one dimension their left and right indices are overwritten
	 * from the edited limits.
	 */
	private List<ExcitationRegion> excs;
	/**
	 * Row 0 holds left and row 1 right limits in ppm, column i matching excs.get(i); the arrays
	 * are handed straight to the algorithm and to excParams.
	 */
	private double[][] limits = null;
	private List<Text> excLeftLimits = new ArrayList<Text>();
	private List<Text> excRightLimits = new ArrayList<Text>();
	private Text frqohzV;
	private Text frqbV;
	private Text sizeV;
	/**
	 * Index i of both combo lists belongs to region i; choosing a type at i refills the items of
	 * the shape combo at i.
	 */
	private List<Combo> comboShapeList = new ArrayList<Combo>();
	private List<Combo> comboTypeList = new ArrayList<Combo>();

	/**
	 * Only DIM_1 makes OK run the cut; any other dimension just closes.
	 */
	private CommonStruct.Dimension dim;
	private WorkSpace workspace = null;
	private ShapeKitView view = null;

	/**
	 * Alignment code 1 to 3, matching the three radio buttons in order; static, so it carries over
	 * to the next dialog.
	 */
	private static int alignment = 1;

	/**
	 * Last accepted point size, used as the initial text of the size field.
	 */
	private static String size_S = "1000";

	/**
	 * Shape names from the last OK, by region index; read back when the dialog is rebuilt.
	 */
	public static List<String> excshapelist = new ArrayList<String>();

	/**
	 * Rotation type indexes from the last OK, filled alongside excshapelist, so index i exists in
	 * both lists.
	 */
	private static List<Integer> typeIndexList = new ArrayList<Integer>();

	/**
	 * Indexed by the shape number that addShapeView returns, not by region index.
	 */
	private List<HashMap<String, Widget>> widgetsMapList = null;
	private List<ShapeParameterSet> shapeParameterSetList = new ArrayList<ShapeParameterSet>();

	public CutSpecDialog(Shell parentShell, List<ExcitationRegion> excs, WorkSpace workspace) {
		super(parentShell);
		this.excs = excs;
		this.dim = workspace.getDimension();
		limits = new double[2][excs.size()];
		this.workspace = workspace;
		this.view = DataCenter.getInstance().getShapeKitView();
		this.widgetsMapList = DataCenter.getInstance().getWidgetsMapList();
		this.shapeParameterSetList = DataCenter.getInstance().getShapeParameterSetList();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		int labelwidth = 150;
		int wid = 0;

		Composite comp1 = new Composite(parent, wid);
		// One label column plus one column per region, so each createLabel followed by n controls
		// fills exactly one grid row.
		GridLayout layout1 = new GridLayout(excs.size() + 1, false);
		layout1.marginTop = wid;
		layout1.marginLeft = wid;
		layout1.marginRight = 20;
		layout1.horizontalSpacing = 1;
		comp1.setLayout(layout1);

		this.createLabel(comp1, 0, labelwidth, Messages.ExcitDialog_Num);
		for (int i = 0; i < excs.size(); i++) {
			this.createLabel(comp1, SWT.CENTER, 40, " (" + (i + 1) + ") ");
		}
		this.createLabel(comp1, 0, labelwidth, Messages.ExcitDialog_LeftLimit + " [ppm]");
		// Locale.ROOT keeps '.' as the decimal separator, which Double.valueOf in the text
		// listeners expects.
		NumberFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		Iterator<ExcitationRegion> it = excs.iterator();
		int i0index = 0;
		int left = 0, right = 1;
		while (it.hasNext()) {
			int i = i0index;
			ExcitationRegion exc = it.next();
			Text text_left = null;
			float left_value = 0.0f;
			// One-dimensional parents convert the index with DiagDataUtils; two-dimensional
			// parents use the F2 base frequency, reference frequency and stride in ppm.
			if (exc.getParent() instanceof DiagData) {
				DiagData dd = (DiagData) exc.getParent();
				float index = exc.getLeft_index();
				left_value = DiagDataUtils.getXValueByIndex(index, dd);
				text_left = createText(comp1, SWT.BORDER, 100, formatter.format(left_value));
			} else if (exc.getParent() instanceof DiagData2D) {
				DiagData2D dd = (DiagData2D) exc.getParent();
				float index = exc.getLeft_index();
				left_value = DiagDataUtils2D.getValueByIndex(index, dd.getFrqb(), dd.getRefFrq(), dd.getStride(), "ppm");
				text_left = createText(comp1, SWT.BORDER, 100, formatter.format(left_value));
			}
			// The listener is attached after createText has set the text, so the initial setText
			// does not write into limits.
			addListener(text_left, left, i);
			i0index++;
			// Limits keep the unrounded value: a limit of 4.567 shows as 4.57 but stays 4.567
			// until the field is edited.
			limits[left][i] = (Float) left_value;
			excLeftLimits.add(text_left);
		}

		i0index = 0;
		this.createLabel(comp1, 0, labelwidth, Messages.ExcitDialog_RightLimit + " [ppm]");
		float right_value = 0;
		it = excs.iterator();
		while (it.hasNext()) {
			int i = i0index;
			ExcitationRegion exc = it.next();
			Text text_right = null;
			if (exc.getParent() instanceof DiagData) {
				DiagData dd = (DiagData) exc.getParent();
				float index = exc.getRight_index();
				right_value = DiagDataUtils.getXValueByIndex(index, dd);
				text_right = createText(comp1, SWT.BORDER, 100, formatter.format(right_value));
			} else if (exc.getParent() instanceof DiagData2D) {
				DiagData2D dd = (DiagData2D) exc.getParent();
				float index = exc.getRight_index();
				right_value = DiagDataUtils2D.getValueByIndex(index, dd.getFrqb(), dd.getRefFrq(), dd.getStride(), "ppm");
				text_right = createText(comp1, SWT.BORDER, 100, formatter.format(right_value));
			}

			addListener(text_right, right, i);
			i0index++;
			limits[right][i] = (Float) right_value;
			excRightLimits.add(text_right);
		}
		this.createLabel(comp1, 0, labelwidth, Messages.ExcitDialog_ExcShape);
		for (int i = 0; i < excs.size(); i++) {
			// Starts with no items; the type combo's listener fills it with the shape list for the
			// chosen type.
			final Combo select_shape = createCombo(comp1, SWT.READ_ONLY, new String[] {});
			select_shape.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					// Gauss270 is never left selected; the nested modify event sees Gauss90 and
					// stops.
					if ("Gauss270".equals(select_shape.getText())) {
						select_shape.setText("Gauss90");
					}

				}
			});

			select_shape.select(0);
			comboShapeList.add(select_shape);
		}

		this.createLabel(comp1, 0, labelwidth, Messages.ExcitDialog_TypeOfRotatoin);
		for (int i = 0; i < excs.size(); i++) {
			final Combo select_type = createCombo(comp1, SWT.READ_ONLY,
					new String[] { "Excitation(lz->ly)", "Inversion(lz->-lz)", "Refocussing(ly->-ly)" });
			// Copied into a local so the listener can find its paired shape combo.
			int index = i;
			// Selecting 1 before the listener exists and 0 after it makes the later select a real
			// change of selection, which is what the listener reacts to.
			select_type.select(1);
			select_type.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					int selectIndex = select_type.getSelectionIndex();

					Combo shapeCb = comboShapeList.get(index);
					// CutSpectrogram_New.shapes is indexed by rotation type, so each type offers
					// its own shape list.
					shapeCb.setItems(CutSpectrogram_New.shapes[selectIndex]);
					shapeCb.select(0);
				}
			});

			select_type.select(0);

			comboTypeList.add(select_type);
		}

		// Regions beyond the saved lists fall back to the first type and shape; the others get
		// their last accepted choice.
		for (int i = 0; i < excs.size(); i++) {
			if (i > typeIndexList.size() - 1) {
				comboTypeList.get(i).select(0);
				comboShapeList.get(i).select(0);
			} else {
				comboTypeList.get(i).select(typeIndexList.get(i));
				// The type is selected first so the shape items are rebuilt; a read-only combo
				// then shows the saved name only if it is in that list.
				comboShapeList.get(i).setText(excshapelist.get(i));
			}

		}

		//Size
		Composite comp2 = new Composite(parent, wid);
		comp2.setLayout(new GridLayout(2, false));
		this.createLabel(comp2, 0, labelwidth, Messages.ExcitDialog_Size + " [pt]");
		this.sizeV = createText(comp2, SWT.BORDER, 100, size_S);
		sizeV.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(sizeV.getText());
					// The candidate text gets a '0' appended so an empty field parses as 0, which
					// also scales the value tenfold: "10000" becomes 100000 and passes, "10001"
					// becomes 100010 and is refused.
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					int value = Integer.valueOf(buffer.toString());
					if (value < 0 || value > 100000)
						e.doit = false;
				} catch (NumberFormatException ex) {
					// Non-digits and values past the int range both end here and cancel the
					// keystroke.
					e.doit = false;
				}

			}
		});

		this.createLabel(comp2, 0, labelwidth, Messages.ExcitDialog_Frqb + " [MHz]");
		// frqb and frqohz come from the workspace's acquisition status parameters; the fields are
		// read-only, so OK parses exactly these values.
		String frqbValue = String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "frqb").getValue());
		this.frqbV = createText(comp2, SWT.BORDER | SWT.READ_ONLY, 100, frqbValue);

		this.createLabel(comp2, 0, labelwidth, Messages.ExcitDialog_Frqohz + " [Hz]");
		String frqohzValue = String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "frqohz").getValue());
		this.frqohzV = createText(comp2, SWT.BORDER | SWT.READ_ONLY, 100, frqohzValue);

		Composite comp3 = new Composite(parent, wid);
		GridLayout layout3 = new GridLayout(1, false);
		layout3.marginTop = wid;
		layout3.marginLeft = wid;
		layout3.marginRight = 0;
		layout3.horizontalSpacing = 1;

		comp3.setLayout(layout3);
		comp3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group group = new Group(comp3, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(new GridLayout(1, false));
		group.setText("   Alignment");

		final Composite aligcom = new Composite(group, SWT.NONE);

		aligcom.setLayout(new GridLayout(1, false));
		aligcom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button[] bts = new Button[3];

		bts[0] = this.createRadio(aligcom, "Beginning at phase = 0(ly->lz)", 1);
		bts[1] = this.createRadio(aligcom, "Phase=0 at middle of shape(ly->-ly,lz->-lz)", 2);
		bts[2] = this.createRadio(aligcom, "Ending at phase = 0(lz->-ly)", 3);
		// alignment 1 to 3 maps to button index 0 to 2.
		bts[alignment - 1].setSelection(true);
		return parent;
	}

	/**
	 * Selecting the button stores its code i in the static alignment read by buttonPressed.
	 */
	private Button createRadio(Composite parent, String text, final int i) {
		Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				alignment = i;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return radio;
	}

	private void addListener(final Text text, final int side, final int num) {
		text.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				try {
					// A text that does not parse, such as a lone "-", leaves the previous limit
					// unchanged.
					limits[side][num] = Double.valueOf(text.getText());
				}

				catch (NumberFormatException e1) {
				}
			}
		});
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				SWTUtils.verifyFloat(e);
			}
		});
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ExcitDialog_Title);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any button but OK skips processing and only closes the
		// dialog.
		if (buttonId == IDialogConstants.OK_ID) {
			// Only the one-dimensional path converts limits and runs the algorithm.
			if (dim == CommonStruct.Dimension.DIM_1) {
				String sizeText = sizeV.getText();
				int inputsize;
				try {
					inputsize = Integer.valueOf(sizeText);
				} catch (NumberFormatException ex) {
					// Returning before super.buttonPressed keeps the dialog open, for example when
					// the size field is empty.
					return;
				}
				size_S = sizeText;
				for (int i = 0; i < excs.size(); i++) {
					ExcitationRegion exc = excs.get(i);
					// The cast relies on every region having a DiagData parent in this branch.
					DiagData dd = (DiagData) exc.getParent();
					// The ppm limits go back into data indices on the region objects themselves.
					float indexL = DiagDataUtils.getIndexByXValue(dd, (float) limits[0][i]);
					float indexR = DiagDataUtils.getIndexByXValue(dd, (float) limits[1][i]);
					exc.setLeft_index(indexL);
					exc.setRight_index(indexR);
				}

				CutSpectrogram_New cut = new CutSpectrogram_New();
				DataCenter.getInstance().setCurrentAlgo(cut);

				double frqohz = Double.valueOf(frqohzV.getText());
				double frqb = Double.valueOf(frqbV.getText());

				String[] shapes = new String[comboShapeList.size()];

				// The static lists are refilled here so the next dialog restores these choices.
				excshapelist.clear();
				for (int i = 0; i < comboShapeList.size(); i++) {
					shapes[i] = comboShapeList.get(i).getText();
					excshapelist.add(i, shapes[i]);
				}

				//将初始相位加入算法参数中
				double[] initialphase = new double[limits[0].length];

				int[] excitation_types = new int[comboTypeList.size()];

				typeIndexList.clear();
				for (int i = 0; i < comboTypeList.size(); i++) {
					excitation_types[i] = comboTypeList.get(i).getSelectionIndex();
					typeIndexList.add(excitation_types[i]);
				}

				// Inputs are the point size, frqb in MHz, frqohz in Hz, both limit rows, phases,
				// type indexes, shape names, the alignment code and the global spectrum-reverse
				// flag.
				cut.get_process_spectra_excitation(inputsize, frqb, frqohz, limits[0], limits[1], initialphase, excitation_types, shapes, alignment, NMRGlobal.getInstance()
						.isSpecReverse());

				double[] amp = cut.getAmplitudeCoordinates();
				double[] phase = cut.getMutipleOrSinglePhaseCoordinates();
				double[] pulseLength = cut.getAllPulseLength();
				double[] offset = cut.getOffset();
				int[] size = cut.getAllSize();

				double gammaB1 = cut.getGammaB1();
				// Rounds to two decimals: 1234.5678 times 100 rounds to 123457, giving 1234.57.
				gammaB1 = (double) Math.round(gammaB1 * 100) / 100;

				double corresp = cut.getCorresp_90_square_pulse();
				// Rounds to five decimals the same way.
				corresp = (double) Math.round(corresp * 100000) / 100000;

				DataCenter.getInstance().setGammaB1(gammaB1);
				// The values go into the first widget map as well as DataCenter.
				SWTUtils.setValue(DataCenter.getInstance().getWidgetsMapList().get(0), "sim_yB1max", gammaB1, 5);
				DataCenter.getInstance().setCorresp_90_square_pulse(corresp);

				SWTUtils.setValue(DataCenter.getInstance().getWidgetsMapList().get(0), "sim_corresp_90_square_pulse", corresp, 5);

				//保存结果参数
				HashMap<String, Object> excParams = DataCenter.getInstance().getExcParams();
				excParams.put("size", inputsize);
				excParams.put("frqb", frqb);
				excParams.put("frqohz", frqohz);
				excParams.put("leftLimits", limits[0]);
				excParams.put("rightLimits", limits[1]);

				String[] useshapes = new String[comboShapeList.size()];
				for (int i = 0; i < comboShapeList.size(); i++) {
					Combo cc = comboShapeList.get(i);
					useshapes[i] = cc.getText().trim();
				}
				excParams.put("shape", useshapes);
				excParams.put("aglinment", alignment);

				excParams.put("rotation_type", excitation_types);
				excParams.put("initialphase", initialphase);

				List<Composite> paramCompoList = DataCenter.getInstance().getParamCompoList();
				// Each old parameter panel owns title and offset composites stored as widget data;
				// all three are disposed before the new shapes are added.
				for (Composite paramcom : paramCompoList) {
					if (paramcom != null && !paramcom.isDisposed()) {
						((Composite) paramcom.getData("title")).dispose();
						((Composite) paramcom.getData("offset")).dispose();
						paramcom.dispose();
					}
				}

				// More than one result shape turns on the combined shape display.
				if (size.length > 1)
					view.showCombinedShape(true);
				else
					view.showCombinedShape(false);

				int[] nums = new int[size.length];
				//add new shape
				for (int i = 0; i < size.length; i++) {
					// Rounds to one decimal: 12.34 becomes 123.4, rounds to 123, giving 12.3.
					pulseLength[i] = (double) Math.round(pulseLength[i] * 10) / 10;
					String shape = ShapekitUtil.getRealShapeName(comboShapeList.get(i).getText());
					// The returned number indexes shapeParameterSetList and widgetsMapList, so the
					// parameter set and its widgets are updated as a pair.
					int num = view.addShapeView(shape, false, true);
					view.setOffset(num, offset[i]);
					nums[i] = num;
					ShapeParameterSet shapeParameterSet = shapeParameterSetList.get(num);
					HashMap<String, Widget> widgetsMap = widgetsMapList.get(num);
					shapeParameterSet.putParam("pulse_length", String.valueOf(pulseLength[i]));
					((Text) widgetsMap.get("pulse_length")).setText(String.valueOf(pulseLength[i]));
					shapeParameterSet.putParam("size", String.valueOf(size[i]));
					((Text) widgetsMap.get("size")).setText(String.valueOf(size[i]));
					// Both factors are reset to 0.0 for every new shape.
					shapeParameterSet.putParam("bandwidthFactor", "0.0");
					((Text) widgetsMap.get("bandwidthFactor")).setText("0.0");
					shapeParameterSet.putParam("integralFactor", "0.0");
					((Text) widgetsMap.get("integralFactor")).setText("0.0");

					// CutSpectrogram_New.types is indexed by the same rotation type index as the
					// combo.
					String type = CutSpectrogram_New.types[comboTypeList.get(i).getSelectionIndex()];
					shapeParameterSet.putParam("excitation_type", type);
					((Combo) widgetsMap.get("excitation_type")).setText(type);
				}
				DataCenter.getInstance().setCurrentShapeNum(nums);

				AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
				// Chart 0 shows amplitude and chart 1 phase of the combined result.
				ap_chart[0].drawLine(amp, "amplitude", null);
				ap_chart[1].drawLine(phase, "phase", null);
				int maxid = cut.getMaxID();
				// The combined shape takes its size and pulse length from the entry at the
				// algorithm's max id.
				view.setCombinedShapeParas(size[maxid], pulseLength[maxid]);
				view.sortOrderNumber();
				view.adjustPanelSize();
			} else {//excs from 2D dimension
				CommonStruct.Dimension dimension = CommonStruct.Dimension.DIM_2;
			}
			// Runs for both dimensions once OK is pressed.
			DataCenter.getInstance().getShapeKitView().setGroupText("");
		}
		// Dialog maps OK to okPressed and Cancel to cancelPressed, and both close the dialog.
		super.buttonPressed(buttonId);
	}

	private Combo createCombo(Composite parent, int type, String[] items) {
		Combo combo = new Combo(parent, type);
		GridData data = new GridData();
		data.widthHint = 100;
		data.horizontalIndent = 20;
		// Linux gets a 150-pixel combo instead of 100.
		boolean isLinux = (System.getProperty("os.name").toLowerCase().contains("linux"));
		if (isLinux)
			data.widthHint = 150;
		combo.setLayoutData(data);
		combo.setItems(items);
		combo.select(0);
		return combo;
	}

	private Text createText(Composite parent, int type, int width, String text) {
		Text txt = new Text(parent, type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		txt.setLayoutData(data);
		txt.setText(text);
		return txt;
	}

	private Label createLabel(Composite parent, int type, int width, String text) {
		Label label = new Label(parent, type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		label.setText(text);
		return label;
	}
}
