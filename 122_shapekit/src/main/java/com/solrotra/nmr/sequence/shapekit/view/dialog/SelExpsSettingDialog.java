/*
 * Collects settings for selective NMR experiments from the excitation regions of a DiagData and,
 * on OK, computes shaped-pulse data and builds one or more SelExpParam results. setDiagData must
 * be called before the dialog area is created, because createDialogArea reads the regions to build
 * one row of editable ppm limits each. It then builds the path, name, shape and advanced widgets,
 * and only after that does init fill them from the passed SelExpParam and attach listeners.
 * Listeners write edits into the shared limits array and into selParams. On OK the input is
 * validated, shape content is generated through CutSpectrogram_New and the DataCenter singleton,
 * and names are checked against the target directory before the dialog closes.
 */
package com.solrotra.nmr.sequence.shapekit.view.dialog;

import com.solrotra.nmr.algorithm.shapekit.CutSpectrogram_New;
import com.solrotra.nmr.common.param.SelExpParam;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.helper.ShapePulseParamManager;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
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

/**
 * @Description: A pop-up dialog for setting up selective experiments
 */
public class SelExpsSettingDialog extends Dialog {

	/**
	 * Input settings: init reads them to seed the widgets, and listeners write back the directory,
	 * name, alignment and probe flag. The generators also copy the template name, NOE flag,
	 * solvent-suppress flag and copy-file path from it into every result.
	 */
	private SelExpParam selParams;

	/**
	 * Results of the last OK. Each generation clears and refills this list, so pressing OK again
	 * does not stack old entries. It holds one entry per region in individual mode and a single
	 * entry in combined mode.
	 */
	private List<SelExpParam> selExpList = new ArrayList<SelExpParam>();
	
	/**
	 * Must be set through setDiagData before the dialog area is built; its ExcitationRegion
	 * children become the region rows.
	 */
	private DiagData diagData;

	/**
	 * limits[0][i] is the left ppm and limits[1][i] the right ppm of region i. The array is sized
	 * to the region count when the rows are built, kept current by the text listeners, and read by
	 * both generators. init reads limits[0].length to decide whether to offer the
	 * combined/individual choice.
	 */
	private double[][] limits = null;

	/**
	 * Template name: used as the shell title, as the input to getShapeParamName and as each
	 * result's template name.
	 */
	private String title;

	// Directory setting
	private Text expDirText;

	/**
	 * Opens the container browser; its listener is attached in init, not when the button is
	 * created.
	 */
	private Button dirSelectBtn;

	// Name setting
	private Text expNameText;

	// Sel-1D setting
	private Combo shapeCb;

	/**
	 * Starts at "8" when created; init replaces that with the NS from selParams.
	 */
	private Text nsText;

	// Sel-noe setting
	private Text mixTimeText;

	// Excitation regions// combined or individual
	private Button[] typeButtons = new Button[2];

	// Advanced setting
	private Composite advanceComp;

	/**
	 * Toggles the advanced section; its label shows "<<" while the section is expanded and ">>"
	 * while it is collapsed.
	 */
	private Button advanceBtn;

	private Button getProbeBtn;

	private Text sizeText;

	private Combo rotationCb;

	/**
	 * Alignment radios in order: bts[i] stands for alignment value i + 1, matching the values
	 * passed to createRadio, so alignment must stay within 1..3.
	 */
	private Button[] bts;

	private Label typeLabel;

	/**
	 * selParams is dereferenced here, so it has to be non-null by the time the dialog is
	 * constructed.
	 */
	public SelExpsSettingDialog(Shell parentShell, SelExpParam selParams) {
		super(parentShell);
		this.title = selParams.getTemplateName();
		this.selParams = selParams;
	}

	/**
	 * Order matters: the region group must be built first because it sizes limits, which init
	 * reads, and every widget must exist before init fills it. All groups share one four-column
	 * grid, so each row has to add up to four cells.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(title);

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		comp.setLayout(gridLayout);

		// excitation regions; when one region exist, no relative params set
		createExcitationRegionGroup(comp);

		// shapefile path and spectrum name
		createExpPathGroup(comp);

		// shape setting
		createSelParamGroup(comp);

		// advanced setting
		createAdvancedGroup(comp);

		// init data
		init();
		return comp;
	}

	private void createExcitationRegionGroup(Composite comp) {
		// Header row: a blank cell, "Left(ppm)", "Right(ppm)" and a blank filler, giving the four
		// columns.
		SWTUtil.createLabel(comp, "", SWTUtil.getFirstColGridData(1));
		SWTUtil.createLabel(comp, Messages.Sel_Dialog_Left + "(ppm)", SWTUtil.getGridData(1));// 左边界
		SWTUtil.createLabel(comp, Messages.Sel_Dialog_Right + "(ppm)", SWTUtil.getGridData(1));
		SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));

		// limits is sized from the region count; a region whose parent is not a DiagData gets only
		// its label, and its two limits stay 0.0.
		List<ExcitationRegion> excs = diagData.getChildren(ExcitationRegion.class);
		limits = new double[2][excs.size()];
		int count = 1;
		// Locale.ROOT fixes the decimal separator as '.', which Double.valueOf in the modify
		// listener can parse back; for example, 4.7 ppm is shown as "4.7000".
		NumberFormat formatter = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		for (ExcitationRegion exc : excs) {
			SWTUtil.createLabel(comp, Messages.Sel_Dialog_Region + count, SWTUtil.getFirstColGridData(1));
			if (exc.getParent() instanceof DiagData) {
				DiagData dd = (DiagData) exc.getParent();
				float ppm = DiagDataUtils.getXValueByIndex(exc.getLeft_index(), dd);

				Text text_left = SWTUtil.createText(comp, SWT.BORDER, formatter.format(ppm), SWTUtil.getGridData(1));
				// count is the 1-based number shown in the label, while count - 1 is the 0-based
				// column in limits.
				this.addListenerForRegionText(text_left, 0, count - 1);
				limits[0][count - 1] = ppm;

				ppm = DiagDataUtils.getXValueByIndex(exc.getRight_index(), dd);

				Text text_right = SWTUtil
						.createText(comp, SWT.BORDER, formatter.format(ppm), SWTUtil.getGridData(1));
				this.addListenerForRegionText(text_right, 1, count - 1);
				limits[1][count - 1] = ppm;

				SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));
			}
			count++;
		}
	}

	/**
	 * Binds one region text to a single cell: side 0 is the left limit and side 1 the right one,
	 * and num is the region index.
	 */
	private void addListenerForRegionText(final Text text, final int side, final int num) {
		// Change the range ppm value
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					// Text that cannot be parsed, such as an empty field or a lone "-" during
					// typing, leaves the previous value in limits.
					limits[side][num] = Double.valueOf(text.getText());
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		});
		// Prohibit input of other characters, and only floating point numbers can be changed
		text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
	}

	/**
	 * 初始化界面数据
	 */
	private void init() {
		// The early return leaves every field at its creation default and attaches no listeners.
		if (selParams == null) {
			return;
		}

		// Directory selection
		expDirText.setText(selParams.getExpDir());
		dirSelectBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseDir(selParams.getExpDir());
			}

		});

		// Initialize spectral name
		String name = selParams.getTemplateName();
		// Default experiment name: "SH1PUL" becomes "Sel1H". Other non-solvent-suppress templates
		// lose their first 3 characters and get the prefix "Sel", or lose 5 characters and get
		// "Selgrad" when they start with "SELGP"; "SELGPNOE", for example, becomes "SelgradNOE".
		// Solvent-suppress templates keep the template name unchanged.
		if ("SH1PUL".equals(name)) {
			name = "Sel1H";
		} else if (!selParams.isSolventSuppress()) {
			int beginIndex = 3;
			if (name.startsWith("SELGP")) {
				beginIndex = 5;
			}
			String suffix = name.substring(beginIndex);
			if (beginIndex == 3) {
				name = "Sel" + suffix;
			} else {
				name = "Selgrad" + suffix;
			}
		}
		// Keeps the unsuffixed base so that suffixes do not pile up: the loop yields "Sel1H(1)",
		// then "Sel1H(2)", rather than "Sel1H(1)(2)".
		final String finalName = name;

		if (!expDirText.getText().isEmpty()) {
			// Removes the first "<username>/" from the shown path and resolves the rest under
			// NmrUser.wksRoot, so "<username>/data" maps to wksRoot/data.
			String filePath = expDirText.getText().replaceFirst(Pattern.quote(NmrUser.username + "/"), "");
			File file = new File(NmrUser.wksRoot, filePath);
			if (file.exists()) {
				String[] fileNames = file.list();
				int count = 1;
				// Increments the suffix until "<name>.nmr" is missing from the directory listing;
				// the check is case-sensitive.
				while (checkExpNameconflict(fileNames, name)) {
					name = finalName + "(" + count++ + ")";
				}
			}
		}
		// Writes the de-duplicated name back so that selParams and the text field agree.
		selParams.setExpName(name);
		expNameText.setText(name);

		// Only allow valid file name characters
		expNameText.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// Checks only the inserted text, not the whole field: it is accepted when it
				// matches RegExp.windows_filename and rejected otherwise. Pure deletions, where
				// e.text is empty, are always let through.
				Pattern pattern = Pattern.compile(RegExp.windows_filename);
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else if (e.text.length() > 0) {
					e.doit = false;
				} else {
					e.doit = true;
				}
			}
		});

		// Initialize the shape
		shapeCb.setItems(new String[] { "Gauss90", "GaussCascadeQ5", "E-burp2" });
		// Items set here are a starting list; the rotation listener later replaces them with
		// CutSpectrogram_New.shapes for the chosen rotation type.
		shapeCb.setText(selParams.getShape());
		//Disable Gauss270
		shapeCb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Swaps a "Gauss270" choice, which can come from the replaced item lists, back to
				// "Gauss90".
				if ("Gauss270".equals(shapeCb.getText())) {
					shapeCb.setText("Gauss90");
				}
			}
		});

		// mixTimeText exists only for sel-NOE templates, because createSelParamGroup creates it
		// just then.
		if (mixTimeText != null) {
			mixTimeText.setText("" + selParams.getMixingTime());
			// 拦截非浮点型输入
			mixTimeText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		}

		// Solvent suppression forces NS to 16 before nsText is filled below, overriding any stored
		// NS.
		if (selParams.isSolventSuppress()) {
			selParams.setNs(16);
		}

		// With a single region, combined and individual give the same result, so individual is
		// forced and the choice is hidden. With several regions the default is combined for
		// solvent suppression and individual otherwise.
		if (this.limits[0].length == 1) {
			this.typeButtons[0].setSelection(false);
			this.typeButtons[1].setSelection(true);
			SWTUtil.setVisible(false, typeLabel, typeButtons[0], typeButtons[1]);
		} else {
			this.typeButtons[0].setSelection(this.selParams.isSolventSuppress());
			this.typeButtons[1].setSelection(!this.selParams.isSolventSuppress());
		}
		this.nsText.setText("" + selParams.getNs());
		nsText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());

		// Init advanced
		if (advanceComp != null) {
			// The advanced section starts expanded, so the first click collapses it.
			advanceBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleAdvancedButtonSelected(advanceBtn, advanceComp, true);
				}
			});
			getProbeBtn.setSelection(selParams.isGetProbeParam());
			getProbeBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selParams.setGetProbeParam(getProbeBtn.getSelection());
				}

			});

			// The size verifier builds the text as it would look after the edit and appends '0',
			// so an empty field ("0") and a lone "-" ("-0") still parse while the user types.
			sizeText.setText("" + String.valueOf(selParams.getSize()));
			sizeText.addVerifyListener(new VerifyListener() {

				@Override
				public void verifyText(VerifyEvent e) {
					try {
						StringBuffer buffer = new StringBuffer(sizeText.getText());
						buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
						int value = Integer.valueOf(buffer.toString());

						// Because of the appended digit, the bound applies to ten times the typed
						// value: "10000" becomes 100000 and passes, while "10001" becomes 100010
						// and is rejected. Any negative number such as "-5" becomes -50 and is
						// refused, leaving a lone "-" as the only non-digit state, which
						// checkParamters then rejects.
						if (value < 0 || value > 100000) {
							e.doit = false;
						}
					} catch (NumberFormatException ex) {
						e.doit = false;
					}
				}
			});
			rotationCb.setItems(new String[] { "Excitation(lz->ly)", "Inversion(lz->-lz)", "Refocussing(ly->-ly)" });
			rotationCb.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Excitation (index 0) selects the third radio, and Refocussing (index 2)
					// selects the second. Inversion (index 1) leaves the radios and the alignment
					// unchanged.
					int selectIndex = rotationCb.getSelectionIndex();
					for (int i = 0; i < bts.length; i++) {
						if (selectIndex == 0) {
							bts[i].setSelection(i == 2);
						} else if (selectIndex == 2) {
							bts[i].setSelection(i == 1);
						}
					}
					// setSelection on a radio does not send a selection event, so the matching
					// alignment is stored here directly instead of through the createRadio
					// listeners.
					if (selectIndex == 0) {
						selParams.setAlignment(3);
					} else if (selectIndex == 2) {
						selParams.setAlignment(2);
					}

					// The shape list follows the rotation type; the first shape is selected, or
					// the fourth for Excitation under solvent suppression.
					shapeCb.setItems(CutSpectrogram_New.shapes[selectIndex]);
					shapeCb.select(0);
					if (selectIndex == 0 && selParams.isSolventSuppress()) {
						shapeCb.select(3);
					}
				}
			});
			// Restores the stored rotation type and alignment; getAlignment() - 1 must be a valid
			// index into bts.
			rotationCb.select(selParams.getRotation_type());
			bts[selParams.getAlignment() - 1].setSelection(true);
		}
	}

	/**
	 * @Title: checkExpNameconflict
	 * @Description: Check if the spectrum exists
	 */
	private boolean checkExpNameconflict(String[] fileNames, String name) {
		// Compares against "<name>.nmr" exactly, as spelled in the listing.
		String expName = name + ".nmr";
		for (String fileName : fileNames) {
			if (expName.equals(fileName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @Title:getSelExpShapeContent
	 * @Description: Generate shape content
	 */
	private String getSelExpShapeContent(CutSpectrogram_New cut, String[] shapes) {
		// Relies on the caller having stored the shape numbers with setCurrentShapeNum first.
		// nums[i] is the slot in DataCenter's shared lists where entry i is written.
		int[] nums = DataCenter.getInstance().getCurrentShapeNum();
		String[] realShapeName = new String[shapes.length];
		for (int i = 0; i < realShapeName.length; i++) {
			realShapeName[i] = ShapekitUtil.getRealShapeName(shapes[i]);
		}

		double[] amp = cut.getAmplitudeCoordinates();
		double[] phase = cut.getMutipleOrSinglePhaseCoordinates();
		int[] size = cut.getAllSize();
		// Row 0 is amplitude and row 1 is phase; this array, the numbers and the shape names are
		// all that generateShapeContent receives.
		double[][] data = { amp, phase };

		double[] pulseLength = cut.getAllPulseLength();
		List<String[]> paramNums = DataCenter.getInstance().getParamNums();
		List<ShapeParameterSet> shapeParameterSetList = DataCenter.getInstance().getShapeParameterSetList();
		for (int i = 0; i < nums.length; i++) {
			// Uses the first shape's parameter names for every entry; in both callers all entries
			// of shapes hold the same combo text.
			String[] paramNames = ShapekitUtil.getShapeParamNames(realShapeName[0]);

			// Save the number and name of the shape parameter
			if (paramNums.size() < nums[i] + 1) {
				// Pads with nulls so that set(nums[i]) is in range. For nums {1, 2} on an empty
				// list, the first pass adds 2 nulls and fills slot 1, the second adds 1 null and
				// fills slot 2, and slot 0 stays null.
				int diff = nums[i] + 1 - paramNums.size();
				for (int j = 0; j < diff; j++) {
					paramNums.add(null);
				}
			}
			paramNums.set(nums[i], paramNames);

			// Save parameters
			pulseLength[i] = Math.round(pulseLength[i] * 10.0) / (10.0);
			ShapeParameterSet shapeParameterSet = ShapekitUtil.getShapeParameterSet(realShapeName[i]);
			// Pulse length has just been rounded to one decimal, so 12.34 becomes
			// Math.round(123.4) = 123, then 12.3. The remaining keys are fixed values that
			// describe a 90-degree excitation.
			shapeParameterSet.putParam("pulse_length", String.valueOf(pulseLength[i]));
			shapeParameterSet.putParam("size", String.valueOf(size[i]));
			shapeParameterSet.putParam("bandwidthFactor", "0.0");
			shapeParameterSet.putParam("integralFactor", "0.0");
			shapeParameterSet.putParam("excitation_type", "Excitation");
			shapeParameterSet.putParam("rotationAngle", "90");
			shapeParameterSet.putParam("excitation_mode", "Excitation");

			// Set the currently generated shape parameter class object
			if (shapeParameterSetList.size() < nums[i] + 1) {
				int diff = nums[i] + 1 - shapeParameterSetList.size();
				for (int j = 0; j < diff; j++) {
					shapeParameterSetList.add(null);
				}
			}
			shapeParameterSetList.set(nums[i], shapeParameterSet);

		}
		// Generate code
		String content = ShapekitUtil.generateShapeContent(data, nums, realShapeName);

		// DataCenter's parameter-name and parameter-set lists are updated as a side effect of
		// producing this text.
		return content;
	}

	/**
	 * @Title getShapeParamName
	 * @Description Get the parameter names of shape/pulselength/power
	 * @param template
	 * @return List<String>
	 */
	private List<String> getShapeParamName(String template) {
		// Parses the template's pulse sequence and returns at most three names: the first shape,
		// length and power names, in that order, skipping any category that is empty. Positions in
		// the list are therefore not fixed when a category is missing.
		String psText = TemplateProvider.getInstance().getPulseSequence(true, template);
		ShapePulseParamManager spm = new ShapePulseParamManager();
		spm.analysisPulseSequence(psText);

		List<String> shapeItem = spm.getShapeItem();
		List<String> lengthItem = spm.getLengthItem();
		List<String> powerItem = spm.getPowerItem();

		List<String> paramName = new ArrayList<String>();
		if (!shapeItem.isEmpty()) {
			paramName.add(shapeItem.get(0));
		}
		if (!lengthItem.isEmpty()) {
			paramName.add(lengthItem.get(0));
		}
		if (!powerItem.isEmpty()) {
			paramName.add(powerItem.get(0));
		}

		return paramName;
	}

	/**
	 * @Title:createRadio
	 * @Description: Create an alignment radio button
	 */
	private Button createRadio(Composite parent, String text, final int alignment) {
		// Each radio stores its own alignment value, and bts relies on these values being 1, 2 and
		// 3 in creation order.
		final Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio being deselected as well, so only the
				// newly selected radio updates the alignment.
				if (radio.getSelection()) {
					selParams.setAlignment(alignment);
				}
			}
		});
		return radio;
	}

	private void createExpPathGroup(Composite comp) {
		SWTUtil.createLabel(comp, com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_dirLabel,
				SWTUtil.getFirstColGridData(1));
		// Read-only: the directory changes only through the "..." browser, which also updates
		// selParams.
		expDirText = SWTUtil.createText(comp, SWT.BORDER | SWT.READ_ONLY, "", SWTUtil.getGridData(2));
		dirSelectBtn = SWTUtil.creatButton(comp, "...", new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		SWTUtil.createLabel(comp, com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_expNameLabel,
				SWTUtil.getFirstColGridData(1));
		expNameText = SWTUtil.createText(comp, SWT.BORDER, "", SWTUtil.getGridData(2));
		SWTUtil.createLabel(comp, null, SWTUtil.getGridData(1));
	}

	private void createSelParamGroup(Composite parent) {

		// Every row here fills all four columns: a label, a 2-column field and a blank filler.
		// "0.8" and "8" are replaced by init.
		SWTUtil.createLabel(parent, Messages.SelectionItem_Shape, SWTUtil.getFirstColGridData(1));// 形状
		shapeCb = SWTUtil.createCombo(parent, SWT.READ_ONLY, null, SWTUtil.getGridData(2));
		SWTUtil.createLabel(parent, null, SWTUtil.getGridData(1));

		// Mixing time, sel-noe
		if (selParams.isSelNoe()) {
			SWTUtil.createLabel(parent, "Mixingtime(s)", SWTUtil.getFirstColGridData(1));
			mixTimeText = SWTUtil.createText(parent, SWT.BORDER, "0.8", SWTUtil.getGridData(2));
			SWTUtil.createLabel(parent, null, SWTUtil.getGridData(1));
		}

		SWTUtil.createLabel(parent, "NS", SWTUtil.getFirstColGridData(1));
		nsText = SWTUtil.createText(parent, SWT.BORDER, "8", SWTUtil.getGridData(2));
		SWTUtil.createLabel(parent, null, SWTUtil.getGridData(1));

		// Excitation type, individual or combined
		typeLabel = SWTUtil.createLabel(parent, Messages.Sel_Dialog_Type, SWTUtil.getFirstColGridData(1));
		// The combined radio spans 1 column and the individual radio 2, completing the label's
		// row.
		Button button = SWTUtil.createButton(parent, Messages.Sel_Dialog_Type_Combined, SWTUtil.getGridData(1),
				SWT.RADIO);
		Button button2 = SWTUtil.createButton(parent, Messages.Sel_Dialog_Type_Individual, SWTUtil.getGridData(2),
				SWT.RADIO);
		// Index 0 is combined and index 1 individual; buttonPressed uses combined generation
		// exactly when index 0 is selected.
		this.typeButtons[0] = button;
		this.typeButtons[1] = button2;
	}

	private void createAdvancedGroup(Composite comp) {
		// advance
		advanceBtn = SWTUtil.creatButton(comp, "<<" + Messages.SelExpsSettingDialog_Advance,
				SWTUtil.getFirstColGridData(1));
		SWTUtil.createLabel(comp, null, SWTUtil.getGridData(3));

		// The advanced composite spans all four parent columns and uses its own four-column grid,
		// with each label and field spanning 2.
		advanceComp = new Composite(comp, SWT.NONE);
		advanceComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		GridLayout glayout = new GridLayout(4, false);
		glayout.marginTop = 10;
		glayout.marginLeft = 10;
		glayout.marginRight = 10;
		glayout.horizontalSpacing = 5;
		advanceComp.setLayout(glayout);

		// size
		SWTUtil.createLabel(advanceComp, Messages.ExcitDialog_Size, SWTUtil.getFirstColGridData(2));
		sizeText = SWTUtil.createText(advanceComp, SWT.BORDER, "", SWTUtil.getGridData(2));

		// Rotation type
		SWTUtil.createLabel(advanceComp, Messages.ExcitDialog_TypeOfRotatoin, SWTUtil.getFirstColGridData(2));
		rotationCb = SWTUtil.createCombo(advanceComp, SWT.READ_ONLY, null, SWTUtil.getGridData(2));

		// Alignment
		Group group = new Group(advanceComp, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		group.setLayout(new GridLayout(1, false));
		group.setText("   Alignment");

		// The alignment values 1, 2 and 3 given here are the ones init uses to index bts.
		Button radio1 = createRadio(group, "Beginning at phase = 0(ly->lz)", 1);
		Button radio2 = createRadio(group, "Phase=0 at middle of shape(ly->-ly,lz->-lz)", 2);
		Button radio3 = createRadio(group, "Ending at phase = 0(lz->-ly)", 3);
		bts = new Button[] { radio1, radio2, radio3 };

		// Get ProbeParam
		Composite getProbeComp = new Composite(advanceComp, SWT.NONE);
		getProbeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		getProbeComp.setLayout(new GridLayout(3, false));
		getProbeBtn = SWTUtil.createButton(getProbeComp, Messages.SelExpsSettingDialog_Get_Probe_Params,
				SWTUtil.getFirstColGridData(1), SWT.CHECK);
		SWTUtil.createLabel(getProbeComp, "", SWTUtil.getGridData(2));
	}

	private void handleBrowseDir(String path) {
		// Refreshes the user's project one level deep so that newly created folders show in the
		// browser.
		IProject userP = ResourcesPlugin.getWorkspace().getRoot().getProject(NmrUser.username);
		if (userP != null) {
			try {
				userP.refreshLocal(IResource.DEPTH_ONE, null); // refresh direct members
			} catch (CoreException e) {
				e.printStackTrace();
			}

			try {
				IResource[] members = userP.members();
				for (IResource member : members) {
					int type = member.getType();
					if ((type | IResource.FOLDER) == IResource.FOLDER) {
						break;
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

		ContainerSelectionDialog dialog = new ContainerSelectionDialog(this.getShell(), "Selec dir", "",
				expDirText.getText());

		// Uses the project's parent, the workspace root, as the tree input, with the current text
		// as the initial selection.
		dialog.setInput(userP.getParent());
		if (dialog.open() == IDialogConstants.OK_ID) {
			// A confirmed choice goes to both the text field and selParams; cancelling leaves both
			// untouched.
			expDirText.setText(dialog.getResultPath());
			selParams.setExpDir(dialog.getResultPath());
		}
	}

	/**
	 * Implement the function of << , >> button
	 *
	 * @param button
	 *            button
	 * @param composite
	 *            displayed component
	 * @param setSize
	 *            if set shell size
	 */
	private void handleAdvancedButtonSelected(Button button, Composite composite, boolean setSize) {
		Shell shell = this.getShell();
		Point shellSize = shell.getSize();
		// The section's height is measured before toggling, so the shell shrinks or grows by
		// exactly its preferred height.
		Point compositeSize = composite.computeSize(-1, -1, true);
		int compositeHeight = compositeSize.y;

		if (composite.getVisible()) { // expanded
			SWTUtil.setVisible(composite, !composite.getVisible());
			shell.setSize(shellSize.x, shellSize.y - compositeHeight);
			button.setText(Messages.SelExpsSettingDialog_Advance + ">>");

		} else { // hidden
			SWTUtil.setVisible(composite, !composite.getVisible());
			((GridData) composite.getLayoutData()).exclude = false;
			// Re-lays out the parent after un-excluding the section so that it takes up space
			// again before the shell is enlarged.
			composite.getParent().layout();
			if (setSize) {
				shell.setSize(shellSize.x, shellSize.y + compositeHeight);
			}
			button.setText("<<" + Messages.SelExpsSettingDialog_Advance);
		}
	}

	@Override
	protected int getShellStyle() {
		// Lets the user resize and maximise the dialog, which matters when the advanced section
		// grows the shell.
		return SWT.RESIZE | SWT.MAX;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButton(parent, IDialogConstants.OK_ID, Messages.System_OK, false);
		super.createButton(parent, IDialogConstants.CANCEL_ID, Messages.System_Cancel, false);
		super.initializeBounds();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any failed step returns without calling super, so the dialog stays open; Cancel skips
		// straight to super and closes.
		if (buttonId == IDialogConstants.OK_ID) {
			if (!checkParamters()) {
				return;
			}

			boolean generated;
			// Combined generation builds one experiment covering all regions; individual
			// generation builds one per region.
			if (this.typeButtons[0].getSelection()) {
				generated = calcuAndGenerateSelExpParamByCombined();
			} else {
				generated = calcuAndGenerateSelExpParam();
			}
			if (!generated) {
				return;
			}

			String projectName = NmrUser.username;
			// The directory and name checks run only when a directory is set; an empty directory
			// skips straight to closing.
			if (!expDirText.getText().isEmpty()) {
				String filePath = expDirText.getText().replaceFirst(Pattern.quote(projectName + "/"), "");
				File file = new File(NmrUser.wksRoot, filePath);
				if (!file.exists()) {
					MessageDialog.openError(null, Messages.SelExpsSettingDialog_Error, "Root file does not exist:" + file.getAbsolutePath());// 根目录文件不存在：
					return;
				}
				String[] fileNames = file.list();
				String expName = expNameText.getText().trim();
				// With several results, the user is told they will be named "<name>_1", "<name>_2"
				// and so on.
				if (this.selExpList.size() > 1) {
					MessageDialog.openInformation(null, Messages.Sel_Dialog_SetupExp,
							NLS.bind(Messages.Prompt_EXPNamedWith, expName, this.selExpList.size()));
				}

				for (int i = 0; i < this.selExpList.size(); i++) {
					SelExpParam selExpParam = this.selExpList.get(i);
					expName = selExpParam.getExpName();
					// Renaming happens in place before the conflict check; a later OK regenerates
					// the list, so suffixes do not accumulate.
					if (this.selExpList.size() > 1) {
						expName += "_" + (i + 1);
					}
					selExpParam.setExpName(expName);
					expName += ".nmr";
					for (String fileName : fileNames) {
						if (expName.equals(fileName)) {
							MessageDialog.openError(null, Messages.SelExpsSettingDialog_Error,
									Messages.SelExpsSettingDialog_Rename);
							return;
						}
					}
				}
			}
		}

		super.buttonPressed(buttonId);
	}

	private boolean calcuAndGenerateSelExpParam() {
		// Individual mode: each region gets its own CutSpectrogram_New with single-element arrays,
		// and each of its shapes uses shape number 1.
		List<ExcitationRegion> excs = this.diagData.getChildren(ExcitationRegion.class);

		// Get the frequency
		WorkSpace workspace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Frequencies come from the active workspace's acquisition status parameters, stored as
		// text and parsed.
		double frqohz = Double.parseDouble(String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU, "frqohz").getValue()));
		double frqb = Double.parseDouble(String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU, "frqb").getValue()));

		// Safe to parse only because checkParamters rejects an empty or "-" size and the verifier
		// admits only such partial inputs.
		int size = Integer.valueOf(sizeText.getText());
		double[] initialphase = new double[1];
		int[] excitation_types = new int[] { rotationCb.getSelectionIndex() };
		String[] shapes = new String[] { shapeCb.getText() };
		int alignment = selParams.getAlignment();
		boolean isSpecReverse = NMRGlobal.getInstance().isSpecReverse();

		// Calculate the parameters
		double pw90Value = 0, plvl90Value = 0;
		// If the probe lookup throws, an error is shown and no experiment is generated.
		try {
			pw90Value = ProbeHeadManager.getInstance().getNucParam(ProbeConstants.Probe_Param_File, "H1", "pw90",
					new String[] { "pulse" });
			plvl90Value = ProbeHeadManager.getInstance().getNucParam(ProbeConstants.Probe_Param_File, "H1", "plvl90",
					new String[] { "pulse" });
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(null, Messages.SelExpsSettingDialog_Error,
					"Probe parameters could not be read: " + e.getMessage());
			return false;
		}

		int[] nums = new int[] { 1 };
		HashMap<String, Object> excParams = DataCenter.getInstance().getExcParams();
		excParams.put("size", size);
		excParams.put("frqb", frqb);
		excParams.put("frqohz", frqohz);
		excParams.put("shape", shapes);
		excParams.put("aglinment", alignment);
		excParams.put("rotation_type", excitation_types);
		excParams.put("initialphase", initialphase);

		this.selExpList.clear();

		// The parameter names depend only on the template, so they are computed once for all
		// regions.
		List<String> paramName = getShapeParamName(this.title);

		for (int i = 0; i < excs.size(); i++) {
			CutSpectrogram_New cut = new CutSpectrogram_New();
			DataCenter.getInstance().setCurrentAlgo(cut);

			ExcitationRegion exc = excs.get(i);
			DiagData dd = (DiagData) exc.getParent();
			// Writes the possibly edited ppm limits back into the region as spectrum indices;
			// unlike the combined path, no reffrq shift is applied.
			float indexL = DiagDataUtils.getIndexByXValue(dd, (float) this.limits[0][i]);
			float indexR = DiagDataUtils.getIndexByXValue(dd, (float) this.limits[1][i]);
			exc.setLeft_index(indexL);
			exc.setRight_index(indexR);

			double[] leftLimit = new double[] { this.limits[0][i] };
			double[] rightLimit = new double[] { this.limits[1][i] };
			// excParams is a shared map overwritten on each pass, so after the loop it holds the
			// last region's limits.
			excParams.put("leftLimits", leftLimit);
			excParams.put("rightLimits", rightLimit);
			// Generated excitation region data
			cut.get_process_spectra_excitation(size, frqb, frqohz, leftLimit, rightLimit, initialphase,
					excitation_types, shapes, alignment, isSpecReverse);

			// Must precede getSelExpShapeContent, which reads these numbers from DataCenter.
			DataCenter.getInstance().setCurrentShapeNum(nums);
			// Generate a shape file
			String content = getSelExpShapeContent(cut, shapes);

			double pulseLength = cut.getPulseLengthToShow();
			cut.calcChangeOfPower(pw90Value);
			double change = cut.getChangeOfPowerLevel();
			// The shaped pulse's power is the probe's 90-degree level minus the level change that
			// the cut computes from pw90.
			double power = plvl90Value - change;

			SelExpParam params = new SelExpParam();
			params.setShape(ShapekitUtil.getRealShapeName(shapes[0]).toLowerCase() + ".rf");
			params.setContent(content);
			params.setPulseLength(pulseLength);
			params.setPower(power);
			params.setExpName(this.expNameText.getText().trim());
			params.setNs(Integer.valueOf(this.nsText.getText()));
			params.setExpDir(this.expDirText.getText());
			params.setTemplateName(this.title);
			params.setSelNoe(selParams.isSelNoe());
			params.setGetProbeParam(this.getProbeBtn.getSelection());
			params.setPathOfCopyFile(this.selParams.getPathOfCopyFile());
			params.setSolventSuppress(this.selParams.isSolventSuppress());

			DataCenter.getInstance().setActiveShapename(ShapekitUtil.getRealShapeName(shapes[0]).toLowerCase());
			DataCenter.getInstance().setGammaB1(cut.getGammaB1());
			String shapeFileName = ShapekitUtil.getStandardShapeFileName();
			params.setShapeFileName(shapeFileName);

			if (this.mixTimeText != null) {
				params.setMixingTime(Double.valueOf(this.mixTimeText.getText()));
			}
			params.setShapeParamName(paramName);

			this.selExpList.add(params);
		}
		return true;
	}

	private boolean calcuAndGenerateSelExpParamByCombined() {
		// Combined mode: a single CutSpectrogram_New covers every region, with shape numbers 1..n,
		// and yields one SelExpParam.
		List<ExcitationRegion> excs = this.diagData.getChildren(ExcitationRegion.class);

		// Get the frequency
		WorkSpace workspace = NmrDataCenter.getInstance().getActiveWorkSpace();
		double frqohz = Double.parseDouble(String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU, "frqohz").getValue()));
		double frqb = Double.parseDouble(String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU, "frqb").getValue()));
		double frqo = Double.parseDouble(String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU, "frqo").getValue()));
		double sw = Double.parseDouble(String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU, "sw").getValue()));
		double reffrq = Double.parseDouble(String.valueOf(workspace.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.PROC, "reffrq").getValue()));
		// Offset between the processing reference and the spectrum centre. With frqo 1000, sw 8000
		// and reffrq 5002, for example, it is 5002 - 5000 = 2, and every limit is lowered by 2.
		double dertaReffrq = reffrq - (frqo + sw / 2);

		int size = Integer.valueOf(sizeText.getText());
		double[] initialphase = new double[excs.size()];
		int[] excitation_types = new int[excs.size()];
		int alignment = selParams.getAlignment();
		boolean isSpecReverse = NMRGlobal.getInstance().isSpecReverse();

		// Calculate the parameters
		double pw90Value = 0, plvl90Value = 0;
		try {
			pw90Value = ProbeHeadManager.getInstance().getNucParam(ProbeConstants.Probe_Param_File, "H1", "pw90",
					new String[] { "pulse" });
			plvl90Value = ProbeHeadManager.getInstance().getNucParam(ProbeConstants.Probe_Param_File, "H1", "plvl90",
					new String[] { "pulse" });
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(null, Messages.SelExpsSettingDialog_Error,
					"Probe parameters could not be read: " + e.getMessage());
			return false;
		}

		CutSpectrogram_New cut = new CutSpectrogram_New();
		DataCenter.getInstance().setCurrentAlgo(cut);

		int[] nums = new int[excs.size()];
		String[] shapes = new String[excs.size()];
		// Cloning leaves the dialog's limits untouched, so repeated OK presses do not apply the
		// shift twice.
		double[] leftLimits = limits[0].clone();
		double[] rightLimits = limits[1].clone();
		for (int i = 0; i < excs.size(); i++) {
			shapes[i] = shapeCb.getText();
			nums[i] = i + 1;
			excitation_types[i] = rotationCb.getSelectionIndex();

			// Adjust the ppm value according to reffrq
			if (Math.abs(dertaReffrq) > 0.001) {
				// Differences of 0.001 or less are treated as no offset and left unshifted.
				leftLimits[i] -= dertaReffrq;
				rightLimits[i] -= dertaReffrq;
			}
		}
		// Generated excitation region data
		cut.get_process_spectra_excitation(size, frqb, frqohz, leftLimits, rightLimits, initialphase, excitation_types,
				shapes, alignment, isSpecReverse);

		// The map records the shifted limits actually passed to the cut.
		HashMap<String, Object> excParams = DataCenter.getInstance().getExcParams();
		excParams.put("size", size);
		excParams.put("frqb", frqb);
		excParams.put("frqohz", frqohz);
		excParams.put("shape", shapes);
		excParams.put("aglinment", alignment);
		excParams.put("rotation_type", excitation_types);
		excParams.put("initialphase", initialphase);
		excParams.put("leftLimits", leftLimits);
		excParams.put("rightLimits", rightLimits);

		// Must be set before getSelExpShapeContent, which reads the numbers 1..n from DataCenter.
		DataCenter.getInstance().setCurrentShapeNum(nums);
		double pulseLength = cut.getPulseLengthToShow();
		cut.calcChangeOfPower(pw90Value);
		double change = cut.getChangeOfPowerLevel();
		double power = plvl90Value - change;

		// Generate a shape file
		String content = getSelExpShapeContent(cut, shapes);

		SelExpParam params = new SelExpParam();
		params.setShape(ShapekitUtil.getRealShapeName(shapes[0]).toLowerCase() + ".rf");
		params.setContent(content);
		params.setPulseLength(pulseLength);
		params.setPower(power);

		params.setExpName(this.expNameText.getText().trim());
		params.setNs(Integer.valueOf(this.nsText.getText()));
		params.setExpDir(this.expDirText.getText());
		params.setTemplateName(this.title);
		params.setSelNoe(selParams.isSelNoe());
		params.setGetProbeParam(this.getProbeBtn.getSelection());
		params.setPathOfCopyFile(this.selParams.getPathOfCopyFile());
		params.setSolventSuppress(this.selParams.isSolventSuppress());
		params.setShapeParamName(getShapeParamName(this.title));

		// The list is cleared only after every step has succeeded; an earlier probe failure
		// returns false with the previous results still in place.
		this.selExpList.clear();
		this.selExpList.add(params);
		return true;
	}

	/**
	 * @Title:checkParamters
	 * @Description: Check the data entered by the user
	 */
	private boolean checkParamters() {
		// Checks run in order and stop at the first empty field, showing one error. The directory
		// and the region limits are not checked here.
		if ((this.expNameText != null && this.expNameText.getText().isEmpty())) {

			MessageDialog
					.openError(
							null,
							Messages.SelExpsSettingDialog_Error,
							NLS.bind(Messages.SelExpsSettingDialog_Param_IsEmpty,
									com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_expNameLabel));
			return false;
		} else if (this.nsText != null && this.nsText.getText().isEmpty()) {
			MessageDialog.openError(null, Messages.SelExpsSettingDialog_Error,
					NLS.bind(Messages.SelExpsSettingDialog_Param_IsEmpty, "NS"));
			return false;
		} else if (this.mixTimeText != null && this.mixTimeText.getText().isEmpty()) {
			MessageDialog.openError(null, Messages.SelExpsSettingDialog_Error,
					NLS.bind(Messages.SelExpsSettingDialog_Param_IsEmpty, "Mix time"));
			return false;
		} else if (this.sizeText != null && (this.sizeText.getText().isEmpty() || "-".equals(this.sizeText.getText()))) {
			// A lone "-" passes the size verifier, so it is rejected here as if empty.
			MessageDialog.openError(null, Messages.SelExpsSettingDialog_Error,
					NLS.bind(Messages.SelExpsSettingDialog_Param_IsEmpty, Messages.ExcitDialog_Size));
			return false;
		}

		return true;
	}

	/**
	 * Returns the dialog's own list, which is filled only after a successful OK.
	 */
	public List<SelExpParam> getSelExpList() {
		return selExpList;
	}

	public DiagData getDiagData() {
		return diagData;
	}

	/**
	 * Must be called before the dialog is opened, because building the region rows reads this
	 * object.
	 */
	public void setDiagData(DiagData diagData) {
		this.diagData = diagData;
	}

}
