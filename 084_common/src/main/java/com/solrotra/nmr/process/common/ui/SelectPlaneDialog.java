/*
 * Dialog for choosing one plane of three-dimensional data: either F3-F2 at an F1 index or F3-F1 at
 * an F2 index, picked by a radio button that enables the matching index field. Point counts np,
 * np1 and np2 are read once from the active workspace's acquparas parameter set and bound the
 * valid index ranges shown beside each field. Both fields accept only digits as typed, and
 * okPressed clamps the index into range and stores text such as "F3-F2-5" that getPlaneInfo
 * returns.
 */
package com.solrotra.nmr.process.common.ui;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Select plane dialog class.
 */

public class SelectPlaneDialog extends Dialog implements SelectionListener {
	String planeInfo = "";
	private final String f3f2 = "F3-F2";
	private final String f3f1 = "F3-F1";
	private Button btnF3F2;
	private Button btnF3F1;
	private Text textF1;
	private Text textF2;
	private Label labelF1Index;
	private Label labelF2Index;
	private WorkSpace currWs = null;
	private int f3Num = 0;
	private int f2Num = 0;
	private int f1Num = 0;
	private VerifyListener intListener = null;
	private boolean initF3F2Seletion = true;
	
	public SelectPlaneDialog(Shell parentShell, boolean F3F2Selection) {
		super(parentShell);
		currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		initF3F2Seletion = F3F2Selection;
		ParameterSet acquParams = null;
		// Any failure, such as no active workspace or a missing parameter, is swallowed and leaves
		// the counts at 0, so the shown ranges become [0,0].
		try {
			acquParams = currWs.getParameterSet("acquparas");
			f3Num = acquParams.getParameter("np").getIntValue();
			f2Num = acquParams.getParameter("np1").getIntValue();
			f1Num = acquParams.getParameter("np2").getIntValue();
		} catch (Exception e1) {
		}
		// One listener is shared by both index fields and rejects any edit that would leave a
		// non-digit in the text.
		intListener = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e,"[0-9]*");
			}
		};
	}

	private boolean verify(VerifyEvent e, String regex) {
		Text sourceText = (Text) e.getSource();
		// Builds the text as it would read after the edit: in "12", typing "a" at offset 1 gives
		// "1a2", which fails the pattern and is refused.
		String value = replace(sourceText.getText(), e.text, e.start, e.end);
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(value);
		if (matcher.matches()) {
			return true;
		} else {
			// An empty result is accepted, so the field may be cleared; okPressed then treats it
			// as 0.
			if (value.length() > 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	private static String replace(String inputStr, String replacement, int startIndex, int endIndex) {
		// Offsets outside the string leave it unchanged; otherwise the range from startIndex up to
		// endIndex is replaced, so ("12", "3", 2, 2) yields "123".
		if (startIndex < 0 || startIndex > endIndex || endIndex > inputStr.length())
			return inputStr;

		String before = inputStr.substring(0, startIndex);
		String after = inputStr.substring(endIndex, inputStr.length());

		return before + replacement + after;
	}

	@Override
	protected Point getInitialSize(){
		return new Point(super.getInitialSize().x + 70, super.getInitialSize().y);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select a plane");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);

		Group group = new Group(composite, SWT.NONE);
		// Four columns per row: radio button, axis label, index field and range label.
		group.setLayout(new GridLayout(4, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(group);

		btnF3F2 = new Button(group, SWT.RADIO);
		btnF3F2.setText(f3f2);
		btnF3F2.addSelectionListener(this);

		Label labelF1 = new Label(group, SWT.NONE);
		labelF1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		labelF1.setText("F1:");
		textF1 = new Text(group, SWT.NONE);
		textF1.setEnabled(false);
		textF1.addVerifyListener(intListener);
		textF1.setLayoutData(new GridData(GridData.FILL_BOTH));

		PixelConverter converter = new PixelConverter(textF1.getFont());
		int width = converter.convertWidthInCharsToPixels(10);
		int height = converter.convertHeightInCharsToPixels(1);
		textF1.setSize(width, height);
		labelF1Index = new Label(group, SWT.NONE);

		btnF3F1 = new Button(group, SWT.RADIO);
		btnF3F1.setText(f3f1);
		btnF3F1.addSelectionListener(this);
		Label labelF2 = new Label(group, SWT.NONE);
		labelF2.setText("F2:");
		textF2 = new Text(group, SWT.NONE);
		textF2.setLayoutData(new GridData(GridData.FILL_BOTH));
		textF2.setEnabled(false);
		textF2.addVerifyListener(intListener);
		textF2.setSize(width, height);
		labelF2Index = new Label(group, SWT.NONE);
		try {
			initDiaglogValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return group;
	}
	
	private void initDiaglogValue() throws Exception {
		String defaultValue = "0";
		btnF3F2.setSelection(initF3F2Seletion);
		btnF3F1.setSelection(!initF3F2Seletion);
		textF1.setText(defaultValue);
		textF1.setEnabled(initF3F2Seletion);
		textF2.setText(defaultValue);
		textF2.setEnabled(!initF3F2Seletion);
		// The upper bound is the count minus one, floored at 0: f1Num 64 shows [0,63], and a count
		// of 0 shows [0,0] rather than [0,-1].
		labelF1Index.setText("     [" + 0 + "," + Math.max(f1Num-1, 0) + "]");
		labelF2Index.setText("     [" + 0 + "," + Math.max(f2Num-1, 0) + "]");
	}
	
	@Override
	protected void okPressed() {
		String plane = "";
		String indexStr = "";
		int planeIndex = 0;
		int planeIndexCheck = 0;
		if (btnF3F2.getSelection()) {
			plane = f3f2;
			indexStr = textF1.getText();
			if (indexStr.isEmpty())
				indexStr = "0";
			// BigInteger parses digit strings of any length and caps them at Integer.MAX_VALUE, so
			// "99999999999" becomes 2147483647 and is then clamped to the range instead of failing
			// to parse.
			planeIndex = new BigInteger(indexStr).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
			planeIndexCheck = checkIndex(0, Math.max(f1Num-1, 0), planeIndex);
			// An out-of-range entry is written back as the clamped value so the field matches the
			// index that was used.
			if (planeIndex != planeIndexCheck) {
				textF1.setText(String.valueOf(planeIndexCheck));
			}
		} else if (btnF3F1.getSelection()) {
			plane = f3f1;
			indexStr = textF2.getText();
			if (indexStr.isEmpty())
				indexStr = "0";
			planeIndex = new BigInteger(indexStr).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
			planeIndexCheck = checkIndex(0, Math.max(f2Num-1, 0), planeIndex);
			if (planeIndex != planeIndexCheck) {
				textF2.setText(String.valueOf(planeIndexCheck));
			}
		}
		planeInfo = plane + "-" + planeIndexCheck;
		super.okPressed();
	}
	
	private int checkIndex(int start, int end, int index) {
		// Clamps index into [start, end]: with range 0 to 63, 70 gives 63 and -1 gives 0.
		int outIndex = index;
		if (outIndex < start) {
			outIndex = start;
		} else if (outIndex > end) {
			outIndex = end;
		}
		return outIndex;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		// SWT fires selection events both for the radio being deselected and for the one selected,
		// so getSelection picks out the newly chosen button.
		if (source == btnF3F2 && btnF3F2.getSelection()) {
			textF1.setEnabled(true);
			textF2.setEnabled(false);
		} else if (source == btnF3F1 && btnF3F1.getSelection()) {
			textF2.setEnabled(true);
			textF1.setEnabled(false);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	public String getPlaneInfo() {
		return planeInfo;
	}
	
}
