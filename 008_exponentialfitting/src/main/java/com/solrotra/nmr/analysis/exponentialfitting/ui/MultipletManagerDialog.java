/*
 * Shows one multiplet of a spectrum in a dialog with no buttons and edits it directly. Edits apply
 * when the user presses Enter in a field or picks a kind. createDialogArea builds the widgets,
 * refreshWidgetContent fills them from the current multiplet, and addListenerToManager adds one
 * handler per field. Each handler checks the input, writes it to the multiplet (or to its
 * neighbours in diagData), then calls refreshWidgetContent to redisplay the stored values. Range
 * limits are stored as data-point indices and are converted to and from x values through
 * DiagDataUtils. Switching a kind to or from the solvent kind replaces the multiplet in diagData
 * with a copy and repoints the multiplet field, so later edits go to the replacement.
 */
package com.solrotra.nmr.analysis.exponentialfitting.ui;

import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *multiplet manager
 */
public class MultipletManagerDialog extends Dialog {
	/**
	 * Multiplet being shown and edited. When it is null, the fields stay empty and every handler
	 * only warns. The kind listener reassigns it when a multiplet is turned into or out of a
	 * solvent multiplet.
	 */
	private Multiplet multiplet = null;
	/**
	 * Spectrum that owns the multiplets. It converts between point indices and x values and
	 * supplies the multiplet list used when integration labels are rescaled. The range, coupling
	 * and integration handlers log an error and stop when it is null.
	 */
	private DiagData diagData = null;
	
	/**
	 * Read-only because the index is assigned by the code, not the user; the solvent conversion
	 * sets it to -1.
	 */
	private Text numText = null;;
	private Combo kindCombo = null;
	private Text displacementText = null;
	private Text couplingConstantText = null;
	private Text integrationText = null;
	private Text rangeLeftText = null;
	private Text rangeRightText = null;
	
	public MultipletManagerDialog(Shell parentShell,Multiplet multiplet,DiagData diagData) {
		super(parentShell);
		this.multiplet = multiplet;
		this.diagData = diagData;
	}

	/**
	 * The empty body leaves the dialog without OK or Cancel buttons. Every change is already
	 * written to the model by the listeners, so nothing is applied on close.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		Composite contentComp1 = new Composite(composite, SWT.BORDER);
		{
			GridData layoutData = new GridData(GridData.FILL_BOTH);
			layoutData.minimumWidth = 350;
			contentComp1.setLayoutData(layoutData);			
			// Four columns hold two label/field pairs per row; the coupling constant field spans
			// three columns so it fills its row.
			contentComp1.setLayout(new GridLayout(4,false));
			
			SWTUtils.addLabel(contentComp1, Messages.MultipletManager_index, new GridData(SWT.FILL,SWT.CENTER,false,false));
			numText = SWTUtils.addText(contentComp1, "");
			numText.setEditable(false);
			
			SWTUtils.addLabel(contentComp1, Messages.MultipletManager_kind, new GridData(SWT.FILL,SWT.CENTER,false,false));
			// "solvent" is only a display alias. The model stores the string from getSolventString
			// instead, and both refreshWidgetContent and the kind listener translate between the
			// two.
			String[] kindContent = {"s","d","t","q","p","dd","dt","dq","td","qd","ddd","m","solvent"};
			kindCombo = SWTUtils.addCombo(contentComp1,kindContent,new GridData(GridData.FILL_BOTH));
			
			SWTUtils.addLabel(contentComp1, Messages.MultipletManager_displacement, new GridData(SWT.FILL,SWT.CENTER,false,false));
			displacementText = SWTUtils.addText(contentComp1, "");
			
			SWTUtils.addLabel(contentComp1, Messages.MultipletManager_integration, new GridData(SWT.FILL,SWT.CENTER,false,false));
			integrationText = SWTUtils.addText(contentComp1, "");
			
			SWTUtils.addLabel(contentComp1, Messages.MultipletManager_couplingConstant, new GridData(SWT.FILL,SWT.CENTER,false,false));
			couplingConstantText = SWTUtils.addText(contentComp1, "",new GridData(SWT.FILL,SWT.FILL,true,true,3,1));
		}
		
		Group contentGroup3 = new Group(composite, SWT.NONE);
		{
			contentGroup3.setText(Messages.MultipletManager_range);
			contentGroup3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			contentGroup3.setLayout(new GridLayout(4,false));
			
			SWTUtils.addLabel(contentGroup3, Messages.MultipletManager_rangeFrom, new GridData(SWT.FILL,SWT.CENTER,false,false));
			rangeLeftText = SWTUtils.addText(contentGroup3, "");
			
			SWTUtils.addLabel(contentGroup3, Messages.MultipletManager_rangeTo, new GridData(SWT.FILL,SWT.CENTER,false,false));
			rangeRightText = SWTUtils.addText(contentGroup3, "");
		}
		// Filling and wiring must come after all widget fields are assigned, since both
		// dereference them.
		refreshWidgetContent();
		addListenerToManager();

		return composite;
	}

	/**
	 * Rebuilds every field from the model, so each handler can end by calling it to discard
	 * partial input and show the stored, formatted values.
	 */
	private void refreshWidgetContent() {
		if(multiplet == null){
			numText.setText("");
			kindCombo.setText("");
			displacementText.setText("");
			couplingConstantText.setText("");
			integrationText.setText("");
			rangeLeftText.setText("");
			rangeRightText.setText("");
		}else{
			numText.setText(String.valueOf(multiplet.getIndex()));
			
			String multipletKind = multiplet.getKind();
			String solvent = MultipletAnalysisUtil1D.getSolventString();
			// A kind equal to the solvent string is shown as the combo entry "solvent"; any other
			// kind, including a null one shown as empty, appears as stored.
			if(solvent == null || multipletKind == null || !solvent.equals(multipletKind)){
				kindCombo.setText(multipletKind == null ? "" : multipletKind);
			}else{
				kindCombo.setText("solvent");
			}
			
			displacementText.setText(MathUtils.getStrForNDecimal(multiplet.getDisplacement(),2));
			
			// solvent multiplets (index -1) show no coupling constants or integration
			if(multiplet.getIndex() != -1){
				StringBuilder couplingConstantString = new StringBuilder();
				// Joins the constants with commas and no trailing separator. A list of two values
				// gives "a,b", each value rounded to two decimals.
				for(int i = 0; i < multiplet.getCouplingConstantList().size(); i++){
					couplingConstantString.append(MathUtils.getStrForNDecimal(multiplet.getCouplingConstantList().get(i),2));
					if(i+1 < multiplet.getCouplingConstantList().size()){
						couplingConstantString.append(",");
					}
				}
				couplingConstantText.setText(couplingConstantString.toString());
				integrationText.setText(MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(),2));
			}else{
				integrationText.setText("");
				couplingConstantText.setText("");
			}
			// The stored range limits are indices. They are shown as x values, with the left limit
			// as the larger x value, as the displacement check relies on.
			rangeLeftText.setText(MathUtils.getStrForNDecimal(DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), diagData),2));
			rangeRightText.setText(MathUtils.getStrForNDecimal(DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), diagData),2));
		}
	}
	
	private void addListenerToManager() {
		// Compares the stored kind with the chosen one to pick a case. A plain change sets the
		// kind, and a move into or out of solvent swaps in a new multiplet. Choosing "solvent" for
		// a multiplet that is already solvent changes nothing but still refreshes.
		kindCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(multiplet != null){
					String oldKind = multiplet.getKind();
					String newKind = kindCombo.getText();
					String solvent = MultipletAnalysisUtil1D.getSolventString();
					// A null old kind, new kind or solvent string stops here without a refresh.
					if(oldKind == null || newKind == null || solvent == null){
						return;
					}
					if(!oldKind.equals(solvent) && !newKind.equals("solvent")){
						multiplet.setKind(kindCombo.getText());
					}else if(!oldKind.equals(solvent) && newKind.equals("solvent")){
						changeNormalMultipletToSolvent(multiplet);
					}else if(oldKind.equals(solvent) && !newKind.equals("solvent")){
						changeSolventMultipletToNormal(multiplet, newKind);
					}
					refreshWidgetContent();
				}else{
					NmrDPLog.doubleProWarn("Please select a multiplet first!");
				}
			}
		});

		// The verify listener limits typed characters to float input; the value is only committed
		// on Enter.
		displacementText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		displacementText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == '\r'){
					if(multiplet == null){
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					String newShiftString = displacementText.getText();
					if(newShiftString == null || newShiftString.isEmpty()){
						displacementText.setText(MathUtils.getStrForNDecimal(multiplet.getDisplacement(),2));
						NmrDPLog.doubleProWarn("The chemical shift of the input is empty!");
						return;
					}
					float newShift = Float.parseFloat(newShiftString);
					float rangeLeftPpm = DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), diagData);
					float rangeRightPpm = DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), diagData);
					// The shift must stay inside the range, whose left limit is the larger x. With
					// a range from 3.50 to 3.40, an input of 3.55 is rejected and the old value
					// restored, while 3.45 is accepted.
					if(newShift > rangeLeftPpm || newShift < rangeRightPpm){
						displacementText.setText(MathUtils.getStrForNDecimal(multiplet.getDisplacement(),2));
						NmrDPLog.doubleProWarn("The chemical shift of the input is beyond the range of the multiplet!");
						return;
					}
					multiplet.setDisplacement(newShift);
					refreshWidgetContent();
				}
			}
		});
		
		// non-negative numbers separated by commas, bars or spaces
		couplingConstantText.addModifyListener(new ModifyListener() {
			// The regex allows optional separators at both ends and non-negative numbers joined by
			// one or more commas, bars or spaces; the empty string also matches. "7.2, 1.5"
			// matches, while "7.2-1.5" and "-3" do not. This listener only colours the text red or
			// black and blocks nothing.
			private String notNegativeFloat = "(\\+?\\d+(\\.\\d+)?)";
			private String seperator = "[,| ]";
			private String regex = seperator + "*(" + notNegativeFloat + "(" + seperator + "+" + notNegativeFloat + ")*)?"	+ seperator + "*";
			@Override
			public void modifyText(ModifyEvent e) {
				String input = couplingConstantText.getText();
				boolean isMatch = Pattern.matches(regex, input);
				if(!isMatch){
					couplingConstantText.setForeground(ColorConstants.red);
				}else{
					couplingConstantText.setForeground(ColorConstants.black);
				}
			}
		});
		couplingConstantText.addKeyListener(new KeyAdapter() {
			// Same patterns as the modify listener. Both must stay identical, or the colour
			// feedback will disagree with what Enter accepts.
			private String notNegativeFloat = "(\\+?\\d+(\\.\\d+)?)";
			private String seperator = "[,| ]";
			private String regex = seperator + "*(" + notNegativeFloat + "(" + seperator + "+" + notNegativeFloat + ")*)?"	+ seperator + "*";
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == '\r'){
					if(diagData == null){
						NmrDPLog.proLogger().error("Diagdata is null in keyreleased function about couplingConstantText");
						return;
					}
					if(multiplet == null){
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String input = couplingConstantText.getText();
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(input);
					boolean isMatch = matcher.matches();
					if(isMatch){
						// The number of constants the multiplet's current kind requires, used to
						// reject inputs with too many or too few values.
						int couplingConstantNum = MultipletAnalysisUtil1D.getJCouplingConstantNumByKind(multiplet.getKind());
						Pattern patternFloat = Pattern.compile(notNegativeFloat);
						Matcher matcherFloat = patternFloat.matcher(input);
						List<String> floatStringList = new ArrayList<>();
						List<Float> floatList = new ArrayList<>();
						// find walks the whole input and takes every number in order, ignoring
						// separators. "7.2 | 1.5" yields 7.2 and 1.5.
						while(matcherFloat.find()){
							String floatString = matcherFloat.group();
							floatStringList.add(floatString);
							floatList.add(Float.parseFloat(floatString));
						}
						// If the count does not match, the text is restored from the model.
						// Otherwise the parsed list is shown in the canonical format and stored.
						if(floatList.size() != couplingConstantNum ){
							couplingConstantText.setText(MultipletAnalysisUtil1D.getMultipletJCouplingConstantsString(multiplet.getCouplingConstantList()));
							NmrDPLog.doubleProWarn("The number of coupling constants entered is incorrect!");
						}else{
							couplingConstantText.setText(MultipletAnalysisUtil1D.getMultipletJCouplingConstantsString(floatList));
							multiplet.setCouplingConstantList(floatList);
						}
					}else{
						couplingConstantText.setText(MultipletAnalysisUtil1D.getMultipletJCouplingConstantsString(multiplet.getCouplingConstantList()));
						NmrDPLog.doubleProWarn("The input coupling constant is incorrect!");
					}
					refreshWidgetContent();
				}
			}
		});
		
		integrationText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		integrationText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == '\r'){
					if(diagData == null){
						NmrDPLog.proLogger().error("diagdata is null in keyreleased function about integrationText");
						return;
					}
					// The list is fetched before the multiplet check because the rescale loop
					// below needs it. A null list ends the handler silently.
					List<Multiplet> multipletList = diagData.getChildren(Multiplet.class);
					if(multipletList == null){
						return;
					}
					
					if(multiplet == null){
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String newIntegrationString = integrationText.getText();
					if(newIntegrationString == null || newIntegrationString.isEmpty()){
						integrationText.setText(MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(),2));
						NmrDPLog.doubleProWarn("The integral of the input is empty!");
						return;
					}
					float newIntegration = Float.parseFloat(newIntegrationString);
					float oldIntegration = multiplet.getIntegrationLabel();
					// Rescales the other normal multiplets so relative integrals are kept. Old
					// label 2 and new label 1 give a ratio of 0.5, so a neighbour labelled 4
					// becomes 2. An old label of 0 makes the float ratio infinite or NaN, and that
					// value is multiplied into the others.
					float ratio = newIntegration / oldIntegration;
					// rescale the other normal multiplets by the same ratio
					for(Multiplet multiplet1: multipletList){
						// Skips the edited multiplet, which is matched by index, and any multiplet
						// with index -1 (solvent) or -2.
						if(multiplet1.getIndex() != multiplet.getIndex() && multiplet1.getIndex() != -1 && multiplet1.getIndex() !=-2 ){
							multiplet1.setIntegrationLabel(multiplet1.getIntegrationLabel() * ratio);
						}
					}
					// Set after the loop, so the loop reads the old label only through the ratio.
					multiplet.setIntegrationLabel(newIntegration);
					refreshWidgetContent();
				}
			}
		});
		
		rangeLeftText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		rangeLeftText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == '\r'){
					if(diagData == null){
						NmrDPLog.proLogger().error("diagdata in keyreleased function about rangeLeftText");
						return;
					}
					
					if(multiplet == null){
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String newRangeLeftString = rangeLeftText.getText();
					if(newRangeLeftString == null || newRangeLeftString.isEmpty() ){
						float oldRangeLeftValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), diagData);
						rangeLeftText.setText(MathUtils.getStrForNDecimal(oldRangeLeftValue,2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeLeftText");
						return;
					}
					
					// Point index 0 maps to the largest x and the point count maps to the
					// smallest, so x falls as the index rises.
					float xValueMin = DiagDataUtils.getXValueByIndex(diagData.getTrace().getRealData().length, diagData);
					float xValueMax = DiagDataUtils.getXValueByIndex(0.0f, diagData);
					List<Peak> peakList = multiplet.getPeakList();
					// Sorts the multiplet's own peak list in place by Peak's natural order so that
					// get(0) is the boundary peak. An empty peak list makes get(0) throw.
					Collections.sort(peakList);
					float firstPeakXValue = DiagDataUtils.getXValueByIndex(peakList.get(0).getIndex(), diagData);
					float newRangeLeft = Float.parseFloat(newRangeLeftString);
					
					// The new left limit must lie inside the spectrum, not below the right limit,
					// and not below the first peak's x. With a right limit of 3.40 and a first
					// peak at 3.48, an input of 3.45 is rejected and 3.52 is accepted.
					if(newRangeLeft < xValueMin || newRangeLeft > xValueMax || newRangeLeft < DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), diagData) || newRangeLeft < firstPeakXValue){
						float oldRangeLeftValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), diagData);
						rangeLeftText.setText(MathUtils.getStrForNDecimal(oldRangeLeftValue,2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeLeftText");
						return;
					}
						
					// The index from the x value is truncated toward zero by the int cast.
					multiplet.setRangeLeftX((int)DiagDataUtils.getIndexByXValue(diagData, newRangeLeft));
					int[] range = new int[2];
					range[0] = multiplet.getRangeLeftX();
					range[1] = multiplet.getRangeRightX();
					// Integrates the spectrum again over the new index range and scales the label
					// by the same factor as the raw integral. Old value 10, old label 2 and new
					// value 15 give a label of 3.
					float newIntegrationValue = MultipletAnalysisAlgorithm.calculateIntegrationValue(diagData, range);
					float oldIntegrationValue = multiplet.getIntegrationValue();
					float oldIntegrationLabel = multiplet.getIntegrationLabel();
					multiplet.setIntegrationValue(newIntegrationValue);
					multiplet.setIntegrationLabel((newIntegrationValue / oldIntegrationValue) * oldIntegrationLabel);
					refreshWidgetContent();
				}
			}
		});
		
		rangeRightText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		rangeRightText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == '\r'){
					if(diagData == null){
						NmrDPLog.proLogger().error("diagdata is null in keyReleased function about rangeRightText");
						return;
					}
					
					if(multiplet == null){
						NmrDPLog.doubleProWarn("Please select a multiplet first!");
						return;
					}
					
					String newRangeRightString = rangeRightText.getText();
					if(newRangeRightString == null || newRangeRightString.isEmpty()){
						float oldRangeRightValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), diagData);
						rangeRightText.setText(MathUtils.getStrForNDecimal(oldRangeRightValue,2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeRightText");
						return;
					}
					
					// Same x bounds as the left-limit handler.
					float xValueMin = DiagDataUtils.getXValueByIndex(diagData.getTrace().getRealData().length, diagData);
					float xValueMax = DiagDataUtils.getXValueByIndex(0.0f, diagData);
					List<Peak> peakList = multiplet.getPeakList();
					Collections.sort(peakList);
					// The right limit is checked against the last peak of the sorted list, so an
					// empty peak list throws here too.
					float lastPeakXValue = DiagDataUtils.getXValueByIndex(peakList.get(peakList.size() - 1).getIndex(), diagData);
					float newRangeRight = Float.parseFloat(newRangeRightString);
					// Mirror of the left-limit rule. The new right limit must not exceed the left
					// limit or the last peak's x, and must stay inside the spectrum.
					if(newRangeRight < xValueMin || newRangeRight > xValueMax || newRangeRight > DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), diagData) || newRangeRight > lastPeakXValue){
						float oldRangeRightValue = DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), diagData);
						rangeRightText.setText(MathUtils.getStrForNDecimal(oldRangeRightValue,2));
						NmrDPLog.proLogger().warn("new range input is illegal in keyreleased function about rangeRightText");
						return;
					}
						
					multiplet.setRangeRightX((int)DiagDataUtils.getIndexByXValue(diagData, newRangeRight));	
					int[] range = new int[2];
					range[0] = multiplet.getRangeLeftX();
					range[1] = multiplet.getRangeRightX();
					// Same proportional relabelling as for the left limit, so the ratio of label
					// to integral is unchanged.
					float newIntegrationValue = MultipletAnalysisAlgorithm.calculateIntegrationValue(diagData, range);
					float oldIntegrationValue = multiplet.getIntegrationValue();
					float oldIntegrationLabel = multiplet.getIntegrationLabel();
					multiplet.setIntegrationValue(newIntegrationValue);
					multiplet.setIntegrationLabel((newIntegrationValue / oldIntegrationValue) * oldIntegrationLabel);
					refreshWidgetContent();
				}
			}
		});
	}
	
	/**
	 * Turns a solvent multiplet back into a normal one with the given kind. It returns early on
	 * null inputs, a null diagData or solvent string, or a multiplet that is not currently
	 * solvent.
	 */
	private void changeSolventMultipletToNormal(Multiplet solventMultiplet, String kind){
		if(solventMultiplet == null || kind == null){
			NmrDPLog.proLogger().error("Param is null in getMultipletListInRange function!");
			return;
		}
		if(diagData == null){
			return;
		}
		String solvent = MultipletAnalysisUtil1D.getSolventString();
		if(solvent == null){
			NmrDPLog.doubleProWarn("Solvent is null!");
			return;
		}
		if(!solventMultiplet.getKind().equals(solvent)){
			return;
		}
		
		List<Multiplet> multipletsToDelete = new ArrayList<Multiplet>();
		multipletsToDelete.add(solventMultiplet);
		// The solvent multiplet is deleted before the list is read, so the normal-multiplet count
		// below does not include it.
		MultipletAnalysisUtil1D.deleteMultiplets(diagData, multipletsToDelete);
		List<Multiplet> multipletList = diagData.getChildren(Multiplet.class);
		
		Multiplet normalMultiplet = new Multiplet(solventMultiplet);
		// The copy takes the next index after the existing normal multiplets: with three normal
		// multiplets it becomes 4.
		normalMultiplet.setIndex(MultipletAnalysisAlgorithm.getNormalMultipletNumber(multipletList) + 1);
		normalMultiplet.setKind(kind);
		Multiplet ref = MultipletAnalysisAlgorithm.getFirstNormalMultiplet(multipletList);
		// The integration label is derived from the first normal multiplet in the list, so the new
		// multiplet's label stays on the same scale as the rest.
		MultipletAnalysisAlgorithm.calculateIntegrationLabelByRefMultiplet(ref,normalMultiplet);
		
		// Repoints the field before the copy is added, so the refresh that follows in the kind
		// listener shows the new object.
		multiplet = normalMultiplet;
		MultipletAnalysisUtil1D.addMultipletToDiagdata(diagData, normalMultiplet);
	}
	
	/**
	 * Replaces a normal multiplet with a solvent copy: index -1 and kind set to the solvent
	 * string. It stops on null input, a null diagData or solvent string, or a multiplet that is
	 * already solvent.
	 */
	private void changeNormalMultipletToSolvent(Multiplet targetMultiplet){
		if(targetMultiplet == null){
			NmrDPLog.proLogger().error("Param is null in getMultipletListInRange function!");
			return;
		}
		if(diagData == null){
			return;
		}
		String solvent = MultipletAnalysisUtil1D.getSolventString();
		if(solvent == null){
			NmrDPLog.doubleProWarn("Solvent is null!");
			return;
		}
		if(targetMultiplet.getKind().equals(solvent)){
			return;
		}
		// The copy is made before deletion, so it takes its data from the original while that is
		// still in diagData.
		Multiplet solventMultiplet = new Multiplet(targetMultiplet);
		solventMultiplet.setIndex(-1);
		solventMultiplet.setKind(solvent);
		
		List<Multiplet> multipletsToDelete = new ArrayList<Multiplet>();
		multipletsToDelete.add(targetMultiplet);
		MultipletAnalysisUtil1D.deleteMultiplets(diagData, multipletsToDelete);
		
		// Later edits in this dialog apply to the solvent copy, not to the deleted original.
		multiplet = solventMultiplet;
		MultipletAnalysisUtil1D.addMultipletToDiagdata(diagData, solventMultiplet);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Multiplet Manager");
	}

}
