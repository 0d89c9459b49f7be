/*
 * Lets the user type signal and noise region edges in ppm and a noise width in Hz or ppm, then run
 * the SNR calculation. Each Text is tagged with its ISNRConstants id. The shared verifyText and
 * modifyText listeners use that id to filter input and parse the entry into the matching ppms
 * slot, storing every value in ppm. init fills the fields once the widgets exist, with settingText
 * blocking the parse-back. On OK, JsSnrCommand.canCalculate checks the values; if accepted, the
 * edges go to the SNRFigHandler, the width to the SNRUI, and the calculation runs.
 */
package com.solrotra.nmr.analysis.snr.ui;

import com.solrotra.nmr.analysis.snr.handlers.SNRFigHandler;
import com.solrotra.nmr.analysis.snr.jscommands.JsSnrCommand;
import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * edit signal and noise regions manually
 */
public class EditRegionsDialog extends Dialog implements VerifyListener,
		ModifyListener
{
	/**
	 * Filled by createText; init walks it to show the stored values.
	 */
	private Map<Integer, Text> texts = new HashMap<Integer, Text>();

	private DiagEditorPage editor = null;
	/**
	 * Slots follow the ISNRConstants ids: four region edges and the noise width, all in ppm. A
	 * caller's array replaces this one, so edits write straight into the caller's array.
	 */
	private float[] ppms = new float[5];
	/**
	 * Axis limits of the trace at the given index, used only in the range hint.
	 */
	private float[] xRange = new float[2];
	/**
	 * Index 0 is Hz and index 1 is ppm; init, modifyText and the combo listener all branch on
	 * these two strings.
	 */
	private String[] units = new String[] { "Hz", "ppm" };
	private Combo unit;
	private String dialog_unit;
	private int currIndex = 0;
	/**
	 * True while the dialog itself sets a Text, so modifyText does not parse the shown text back
	 * into ppms.
	 */
	private boolean settingText;

	public EditRegionsDialog(Shell parentShell, DiagEditorPage editor,
			float[] ppms, int index)
	{
		super(parentShell);

		// Falls back to the active graphical editor, whose workspace is needed here for the x
		// range and later for every unit conversion.
		this.editor = editor != null ? editor
				: (DiagEditorPage) DPUtils.getActiveGraphicalEditor();
		dialog_unit = "[ppm] : ";
		if (ppms != null)
		{
			this.ppms = ppms;
		}
		this.currIndex = index;

		xRange = JsSnrCommand.getXRange(this.editor.getWorkSpace(), index);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		final Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns: a row label, then the From and To fields; in the width row the combo
		// takes the third column.
		composite.setLayout(new GridLayout(3, false));

		// tip for x axis range
		final Label messageLabel = SWTUtil.createLabel(composite, NLS.bind(
				Messages.EditRegionsDialog_range, MathUtils.getStrForNDecimal(
						xRange[0], 4), MathUtils.getStrForNDecimal(xRange[1], 4)),
				new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		messageLabel.setForeground(ColorConstants.blue);

		// column headers
		SWTUtil.createLabel(composite, null, null);
		SWTUtil.createLabel(composite, Messages.EditRegionsDialog_fromLabel,
				new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		SWTUtil.createLabel(composite, Messages.EditRegionsDialog_toLabel,
				new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		SWTUtil
				.createLabel(composite,
						Messages.EditRegionsDialog_signalLabel + dialog_unit,
						null);
		// left signal value
		createText(composite, SWT.BORDER, "0.0000", //$NON-NLS-1$
				new GridData(GridData.FILL_HORIZONTAL), ISNRConstants.LSIGNAL_ID);
		// right signal value
		createText(composite, SWT.BORDER, "0.0000", //$NON-NLS-1$
				new GridData(GridData.FILL_HORIZONTAL), ISNRConstants.RSIGNAL_ID);

		SWTUtil.createLabel(composite,
				Messages.EditRegionsDialog_noiseLabel + dialog_unit, null);
		// left noise value
		createText(composite, SWT.BORDER, null,
				new GridData(GridData.FILL_HORIZONTAL), ISNRConstants.LNOISE_ID);
		// right noise value
		createText(composite, SWT.BORDER, null,
				new GridData(GridData.FILL_HORIZONTAL), ISNRConstants.RNOISE_ID);

		final Label label_noiseWidth = SWTUtil.createLabel(composite,
				Messages.EditRegionsDialog_noiseWidthLabel + "[Hz] :" + "    ", //$NON-NLS-1$
				null);
		// noise width value
		final Text text_unit = createText(composite, SWT.BORDER, null,
				new GridData(GridData.FILL_HORIZONTAL), ISNRConstants.WIDTH_ID);
		unit = SWTUtils
				.addCombo(composite, units, new GridData(GridData.FILL_BOTH));
		unit.addModifyListener(new ModifyListener()
		{
			// Tracks the unit the width field last showed (2 for Hz, 1 for ppm), so picking the
			// same unit again does not reformat the field.
			int flag = 2;

			public void modifyText(ModifyEvent e)
			{
				String str = unit.getText();

				// The text is rebuilt from the stored ppm width rather than the shown text, so
				// switching back and forth does not pile up rounding. At frqb 400, a stored 0.05
				// shows as 0.0500 in ppm and as 20 in Hz.
				if (str.equals(units[1]) && flag != 1)
				{
					DecimalFormat df = new DecimalFormat("#0.0000");
					String str1 = df.format(ppms[ISNRConstants.WIDTH_ID]);
					label_noiseWidth
							.setText(Messages.EditRegionsDialog_noiseWidthLabel
									+ "[ppm] : "); //$NON-NLS-1$
					// Keeps modifyText from parsing this text back and overwriting ppms with a
					// rounded value.
					settingText = true;
					text_unit.setText(str1);
					settingText = false;
					flag = 1;
				}
				else if (str.equals(units[0]) && flag != 2)
				{
					String str1 = String.valueOf(Math.round(ppmToHz(ppms[ISNRConstants.WIDTH_ID])));
					label_noiseWidth
							.setText(Messages.EditRegionsDialog_noiseWidthLabel
									+ "[Hz] : "); //$NON-NLS-1$
					settingText = true;
					text_unit.setText(str1);
					settingText = false;
					flag = 2;
				}
			}
		});
		
		SWTUtil.createLabel(composite, null, null);

		// Must run after the Texts and the combo exist, since init reads both.
		init();

		return composite;
	}

	/**
	 * ppm to hz, using the base frequency of the current channel
	 * 
	 * @param ppm
	 * @return value in hz
	 */
	private float ppmToHz(double ppm)
	{
		// Reads frqb from the acquparas parameter set on each call, suffixed by getNucAppendName
		// for the current channel and dimension D1. For example, 0.05 ppm at frqb 400 gives 20 Hz.
		WorkSpace ws = editor.getWorkSpace();
		ParameterSet parameterSet = ws.getParameterSet("acquparas");
		int currChannel = ws.getCurrchannel();
		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel,
				CommonStruct.DimensionType.D1, ws
						.getDimFns(CommonStruct.ParaStatus.STATUS));

		Parameter param = parameterSet.getParameter("frqb" //$NON-NLS-1$
				+ nucAppend_1);
		double frqb = (Double) param.getValue();

		return (float) (ppm * frqb);
	}

	/**
	 * hz to ppm, using the base frequency of the current channel
	 * 
	 * @param hz
	 * @return value in ppm
	 */
	private float hzToPPM(double hz)
	{
		// Same frqb lookup as ppmToHz, but dividing: 20 Hz at frqb 400 gives 0.05 ppm.
		WorkSpace ws = editor.getWorkSpace();
		ParameterSet parameterSet = ws.getParameterSet("acquparas");
		int currChannel = ws.getCurrchannel();
		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel,
				CommonStruct.DimensionType.D1, ws
						.getDimFns(CommonStruct.ParaStatus.STATUS));

		Parameter param = parameterSet.getParameter("frqb" //$NON-NLS-1$
				+ nucAppend_1);
		double frqb = (Double) param.getValue();

		return (float) (hz / frqb);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);

		getButton(IDialogConstants.OK_ID)
				.setText(Messages.EditRegionsDialog_calculate);
	}

	/**
	 * Generate Text
	 * 
	 * @param parent
	 *            parent container
	 * @param style
	 * @param text
	 * @param gridData
	 * @param id
	 *            text id
	 * @return Text
	 */
	protected Text createText(Composite parent, int style, String text,
			GridData gridData, int id)
	{
		Text text1 = SWTUtil.createText(parent, style, text, gridData);
		text1.addVerifyListener(this);
		text1.addModifyListener(this);

		// verifyText and modifyText read this id to know which slot a Text edits.
		text1.setData(new Integer(id));
		texts.put(new Integer(id), text1);

		return text1;
	}

	/**
	 * 给文本框初始化参数
	 */
	private void init()
	{
		// Without a five-slot array the fields keep their creation defaults.
		if (this.ppms == null || this.ppms.length != 5)
		{
			return;
		}

		// Works on a copy so converting the width to Hz for display leaves this.ppms unchanged.
		// settingText keeps modifyText from parsing the rounded text back into this.ppms.
		float[] ppms = new float[5];
		System.arraycopy(this.ppms, 0, ppms, 0, 5);
		ppms[ISNRConstants.WIDTH_ID] = ppmToHz(this.ppms[ISNRConstants.WIDTH_ID]);

		settingText = true;
		for (Map.Entry<Integer, Text> entry : texts.entrySet())
		{
			if (entry.getKey() == ISNRConstants.WIDTH_ID)
			{
				if (unit.getText().equals(units[0]))
				{
					// When the combo shows Hz, the width appears in whole Hz; the region edges get
					// four decimals.
					entry.getValue().setText(
							String.valueOf(Math.round(ppms[entry.getKey()])));
				}
				else if (unit.getText().equals(units[1]))
				{
					entry.getValue().setText(
							MathUtils.getStrForNDecimal(ppms[entry.getKey()],
									2));
				}
			}
			else
			{
				entry
						.getValue()
						.setText(
								MathUtils.getStrForNDecimal(
										ppms[entry.getKey()], 4));
			}
		}
		settingText = false;
	}

	public void modifyText(ModifyEvent e)
	{
		// Skips changes the dialog makes itself and sources that are not Text widgets.
		if (settingText || e.getSource() == null || !(e.getSource() instanceof Text))
			return;

		int textId = (Integer) ((Text) e.getSource()).getData();

		try
		{
			// The width is stored in ppm whatever unit is shown: with Hz selected, typing 20 at
			// frqb 400 stores 0.05.
			if (textId == ISNRConstants.WIDTH_ID)
			{
				if (unit.getText().equals(units[0]))
				{ // Hz
					ppms[textId] = hzToPPM(Float.parseFloat(((Text) e
							.getSource()).getText().trim()));
				}
				else if (unit.getText().equals(units[1]))
				{ // ppm
					ppms[textId] = Float.parseFloat(((Text) e.getSource())
							.getText().trim());
				}
			}
			else
			{
				ppms[textId] = Float.parseFloat(((Text) e.getSource()).getText()
						.trim());
			}
		}
		catch (NumberFormatException e1)
		{
			// Unparsable or empty text is logged, and the slot keeps its previous value.
			NmrDPLog.proLogger().error("Invalid text input, text id:" + textId); //$NON-NLS-1$
		}
	}

	public void verifyText(VerifyEvent e)
	{
		if (e.getSource() == null || !(e.getSource() instanceof Text))
			return;

		int textId = (Integer) ((Text) e.getSource()).getData();

		if (textId == ISNRConstants.WIDTH_ID)
		{
			// Deletions in the width field always pass; any other change is refused unless a rule
			// below accepts it.
			if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL)
			{
				e.doit = true;
				return;
			}

			// 除了数字键、小数点键之外的其余键都屏蔽掉
			e.doit = false;

			Text text = (Text) e.widget;
			final String textStr = text.getText();

			// 输入的是单个字符
			if (e.text.length() == 1)
			{
				char myChar = e.text.charAt(0);
				// A typed '.' passes only if the text has none yet and the caret is not at the
				// start; any other single character must be a digit.
				if (myChar == '.')
				{
					// 输入的是小数点后，如果前面已经有小数点了，则屏蔽掉，注意：当Selection的起始位置是在第一个字符之前时，也不允许插入小数点
					if (textStr.indexOf(".") == -1 && e.start != 0)
					{
						e.doit = true;
					}
				}
				else if ((myChar >= '0') && (myChar <= '9'))
				{
					e.doit = true;
				}

				return;
			}
			else
			{ // 如果是一次输入多个字符时：
				try
				{
					// Multi-character changes, such as a paste or a setText call, are judged on
					// the resulting text. It must be empty or parse to a number above zero, so '0'
					// is refused and the field keeps its old text.
					StringBuffer buffer = new StringBuffer(textStr);
					buffer.delete(e.start, e.end).insert(e.start, e.text);

					if (!buffer.toString().equals("")) //$NON-NLS-1$
					{
						float f = Float.valueOf(buffer.toString());
						e.doit = (f > 0);
					}
					else
					{
						e.doit = true;
					}
				}
				catch (NumberFormatException e1)
				{
					e.doit = false;
				}
			}
		}
		else
			SWTUtil.verifyFloat(e);
	}

	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.EditRegionsDialog_title);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// The editor's process UI is cast to SNRUI. The handler's edit part is used first, then
		// EditPartUtils; with neither, an error is shown and the dialog stays open.
		SNRFigHandler snrFigHandler = ((SNRUI) editor.getProcessUI())
				.getSnrFigHandler();
		DiagEditPart targetEditPart = snrFigHandler.getTargetEditPart();
		if (targetEditPart == null)
		{
			targetEditPart = EditPartUtils.getTargetDiagEditPart();
		}
		if (targetEditPart == null)
		{
			NmrDPLog.doubleProError(Messages.JsSnrCommand_calSnrError);
			return;
		}

		DiagData diagData = (DiagData) targetEditPart.getModel();

		// The container number of the target diagram is the index for both the check and the
		// calculation.
		int index = ((DiagContainer) diagData.getParent()).getNo();

		// If canCalculate refuses the values, the dialog stays open for correction.
		if (!JsSnrCommand.canCalculate(NmrDataCenter.getInstance()
				.getActiveWorkSpace(), ppms, index))
		{
			return;
		}

		super.okPressed();

		// The handler gets only the four edges, while calculateSino receives the full five-slot
		// array including the width.
		float[] ppms = new float[4];
		ppms[ISNRConstants.LSIGNAL_ID] = this.ppms[ISNRConstants.LSIGNAL_ID];
		ppms[ISNRConstants.RSIGNAL_ID] = this.ppms[ISNRConstants.RSIGNAL_ID];
		ppms[ISNRConstants.LNOISE_ID] = this.ppms[ISNRConstants.LNOISE_ID];
		ppms[ISNRConstants.RNOISE_ID] = this.ppms[ISNRConstants.RNOISE_ID];

		snrFigHandler.setPpms(ppms);

		((SNRUI) editor.getProcessUI()).setNoiseWidth(this.ppms[ISNRConstants.WIDTH_ID]);

		JsSnrCommand.calculateSino(diagData.getTrace(), this.ppms, index);
	}
}
