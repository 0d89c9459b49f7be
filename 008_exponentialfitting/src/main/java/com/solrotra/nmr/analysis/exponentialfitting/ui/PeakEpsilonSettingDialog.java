/*
 * Lets the user set the peak search radius epsilon along F2 in data points, Hz or ppm. One value
 * is held in three fields that synchronizeEpsilon keeps consistent using the DiagData stride (ppm
 * per data point) and frqb (Hz per ppm). Typed text is committed on Enter or OK by
 * commitEpsilonText. It converts the input to data points for a range check and then resyncs the
 * other fields. Callers read the result in data points through getPeakSearchEpsilon.
 */
package com.solrotra.nmr.analysis.exponentialfitting.ui;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PeakEpsilonSettingDialog extends Dialog {
	/**
	 * The limit is checked on the value converted to data points, whatever unit was typed.
	 */
	private static final int MaxEpsilon = 200; //in terms of data points.
	
	private int epsilonDataPoint = 20; // epsilon in terms of data points in F2 dimension.
	private float epsilonHz = 0;  // epsilon in terms of Hz in F2 dimension.
	private float epsilonPpm = 0; // epsilon in terms of ppm in F2 dimension.
	/**
	 * Each dialog starts in data points, so the constructor syncs Hz and ppm from the given point
	 * count.
	 */
	private int unit = 0; // 0 = data point 1 = hz 2 = ppm

	private DiagData targetDiagData = null; // the diag data to be displayed in the picking-peak operation.
	/**
	 * Created in createDialogArea; commitEpsilonText and refreshEpsilonTextDisplay read it, so
	 * they must not run before the dialog area exists.
	 */
	private Text epsilonText = null;
	public PeakEpsilonSettingDialog(Shell parentShell, DiagData targetDiagData, int epsilonDataPoints) {
		super(parentShell);
		this.targetDiagData = targetDiagData;
		this.epsilonDataPoint = epsilonDataPoints;
		// With no DiagData this returns at once and leaves epsilonHz and epsilonPpm at 0.
		synchronizeEpsilon(unit);
	}
	
	/**
	 * Neither button is made the shell's default; Enter in the text field is handled by its own
	 * key listener.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
        this.createButton(parent, Dialog.OK, IDialogConstants.OK_LABEL, false);  
        this.createButton(parent, Dialog.CANCEL, IDialogConstants.CANCEL_LABEL, false);      
    }
	
	@Override
	protected void okPressed() {
		// The typed value is committed as on Enter; a value that is not taken keeps the dialog open.
		if (!commitEpsilonText()) return;
		super.okPressed();
	}
	
	/**
	 * Stores the typed epsilon for the current unit. An empty text stores nothing and shows the
	 * stored value again. Returns false when the text is no number or the value is out of range,
	 * so nothing was stored.
	 */
	private boolean commitEpsilonText() {
		// Without DiagData no conversion is possible, and returning true still lets OK close the
		// dialog.
		if (targetDiagData == null) return true;
		String input = epsilonText.getText();
		
		if (input == null || input.isEmpty()) {
			refreshEpsilonTextDisplay();
			return true;
		}
		float newEpsilon;
		try {
			newEpsilon = Float.parseFloat(input);
		} catch (Exception e1) {
			NmrDPLog.proLogger().error("Float.parseFloat() fail!");
			return false;
		}
		
		int epsilon = 0;
		// Everything is converted to whole data points, truncating toward zero. For example, 10 Hz
		// with frqb 400 gives 0.025 ppm, and with stride 0.01 that is 2.5, truncated to 2 points.
		switch (unit) {
		case 0: epsilon = (int) (newEpsilon); break;
		case 1:
			float epsilonPpm = newEpsilon/targetDiagData.getFrqb();
			epsilon = (int) (epsilonPpm / targetDiagData.getStride()); break;
		case 2: 
			epsilon = (int) (newEpsilon / targetDiagData.getStride()); break;
		}
		
		// Example: 0.5 ppm with stride 0.001 gives 500 points, above 200, so nothing is stored. A
		// Hz or ppm value is kept as typed; only the derived point count is truncated.
		if (epsilon >= 0 && epsilon <= MaxEpsilon) {
			switch (unit) {
			// Only the field for the current unit is stored. synchronizeEpsilon
			// then recomputes the other two from it.
			case 0: epsilonDataPoint = epsilon; break;
			case 1: epsilonHz = newEpsilon; break;
			case 2: epsilonPpm = newEpsilon; break;
			}
			synchronizeEpsilon(unit);
			return true;
		} else {
			NmrDPLog.doubleProWarn("Epsilon input is too large.");
		}
		return false;
	}
	
	@Override
	protected Control createDialogArea (Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		//1. out Composite
		Composite outComp = new Composite(composite, SWT.BORDER);
		outComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout outCompLayout = new GridLayout();
		outCompLayout.verticalSpacing = 15;
		outCompLayout.marginWidth = 15;
		outCompLayout.marginHeight = 10;
		outComp.setLayout(outCompLayout);
		
		//1.1 information label
		Label infoLabel = new Label(outComp, SWT.WRAP);
		GridData infoLabelGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		{
			infoLabelGD.widthHint = 450;
			infoLabel.setLayoutData(infoLabelGD);
			infoLabel.setText("Peak in different spectra may slightly shift relative to each other. The shifts are expected within a search radius epsilon.");
			// Enlarges the label's current font by one point.
			infoLabel.setFont(ResourcesBuffer.changeFontSize(infoLabel.getFont(), infoLabel.getFont().getFontData()[0].getHeight()+1));
		}
		
		//2. unit group
		Group unitGroup = new Group(outComp, SWT.NONE);
		{
			unitGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			unitGroup.setText("Select epsilon unit");
			unitGroup.setFont(ResourcesBuffer.changeFontStyle(unitGroup.getFont(), SWT.BOLD));
			GridLayout unitGroupLayout = new GridLayout(3, true);
			{
				unitGroupLayout.verticalSpacing = 10;
				unitGroupLayout.marginWidth = 25;
				unitGroupLayout.marginHeight = 10;
			}
			unitGroup.setLayout(unitGroupLayout);
		}
		// Each unit listener only switches the unit and redisplays the stored value in it, so
		// uncommitted text is discarded.
		Button dataPointBtn = SWTUtils.addButton(unitGroup, "data points", new GridData(SWT.CENTER, SWT.CENTER, true, false), SWT.RADIO);
		{
			dataPointBtn.setSelection(unit == 0);
			dataPointBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					unit = 0;
					refreshEpsilonTextDisplay();
				}
			});
		}
		
		Button hzBtn = SWTUtils.addButton(unitGroup, "Hz", new GridData(SWT.CENTER, SWT.CENTER, true, false), SWT.RADIO);
		{
			hzBtn.setSelection(unit == 1);
			hzBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					unit = 1;
					refreshEpsilonTextDisplay();
				}
			});
		}
		
		Button ppmBtn = SWTUtils.addButton(unitGroup, "ppm", new GridData(SWT.CENTER, SWT.CENTER, true, false), SWT.RADIO);
		{
			ppmBtn.setSelection(unit == 2);
			ppmBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					unit = 2;
					refreshEpsilonTextDisplay();
				}
			});
		}
		
		//3. epsilon text-input composite
		Composite epsilonComp = new Composite(outComp, SWT.NONE);
		epsilonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		epsilonComp.setLayout(new GridLayout(2, true));
		
		Label epsilonLabel = SWTUtils.addLabel(epsilonComp, "peak epsilon in F2", new GridData(SWT.FILL, SWT.CENTER, true, false));
		{		
			epsilonLabel.setFont(ResourcesBuffer.changeFontStyle(epsilonLabel.getFont(), SWT.BOLD));
		}
		
		// When DiagData is set, this initial text is replaced by the stored value when
		// refreshEpsilonTextDisplay runs below.
		epsilonText = SWTUtils.addText(epsilonComp, "50.0", new GridData(SWT.FILL, SWT.CENTER, true, false), SWT.BORDER);
		{
			epsilonText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
			epsilonText.addKeyListener(new KeyAdapter() {
				
				@Override
				public void keyReleased(KeyEvent e) {
					// A value is only committed when Enter is released.
					if (e.keyCode == SWT.CR) {
						// The result is ignored here; a rejected value leaves the text as typed
						// until the user corrects it or switches unit.
						commitEpsilonText();
					}
				}
			});
		}
		// Shows the stored value for the current unit, replacing the initial text.
		refreshEpsilonTextDisplay ();
		
		return composite;
	}
	
	/**
	 * Data points are shown as an integer, and Hz and ppm are shown with four decimals.
	 */
	private void refreshEpsilonTextDisplay () {
		if (targetDiagData == null) return;
		
		switch (unit) {
		case 0: epsilonText.setText(Integer.toString(epsilonDataPoint)); break;
		case 1: epsilonText.setText (MathUtils.getStrForNDecimal(epsilonHz, 4)); break;
		case 2: epsilonText.setText(MathUtils.getStrForNDecimal(epsilonPpm, 4)); break;
		}
	}
	/**
	 * The parameter shadows the unit field and names which field is the source. For example, from
	 * 20 points with stride 0.001 and frqb 400 this gives 0.02 ppm and 8 Hz.
	 */
	private void synchronizeEpsilon (int unit) {
		if (targetDiagData == null) return;
		
		if (unit == 0) {
			epsilonPpm = epsilonDataPoint * targetDiagData.getStride();
			epsilonHz = epsilonPpm * targetDiagData.getFrqb();
		} else if (unit == 1) {
			epsilonPpm = epsilonHz / targetDiagData.getFrqb();
			// The float division is truncated, so a result just below a whole number drops one
			// point.
			epsilonDataPoint = (int) (epsilonPpm / targetDiagData.getStride());
		} else if (unit == 2) {
			epsilonDataPoint = (int) (epsilonPpm / targetDiagData.getStride());
			epsilonHz = epsilonPpm * targetDiagData.getFrqb();
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Option");
	}

	/**
	 * Always in data points; after a Hz or ppm commit it is the truncated conversion.
	 */
	public int getPeakSearchEpsilon() {
		return epsilonDataPoint;
	}

	public void setPeakSearchEpsilon(int peakSearchEpsilon) {
		this.epsilonDataPoint = peakSearchEpsilon;
	}

	public DiagData getTargetDiagData() {
		return targetDiagData;
	}

	public void setTargetDiagData(DiagData targetDiagData) {
		this.targetDiagData = targetDiagData;
	}
}
