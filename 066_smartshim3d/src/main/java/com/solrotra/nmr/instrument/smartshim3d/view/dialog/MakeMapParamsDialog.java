/*
 * JFace dialog that edits the map-acquisition parameters held by SmartShim3DParamManager. Two
 * radio buttons choose automatic optimisation or manual entry, and nine fields show p1, plvl1,
 * gain, delta, ns, gzwin, iteration, fov X and fov Y. init fills the fields with defaults and then
 * overwrites them from the manager's parameter map. updataText uses that map's range attributes to
 * reject a typed value when focus leaves a text field or Return is pressed. On OK, saveParam2Map
 * writes the fields back into the same Parameter objects and hands the map to the manager; the
 * caller then reads isOptParam to learn the chosen mode.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * 设置predmap-acq map和auto acq-map的参数
 */

public class MakeMapParamsDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(MakeMapParamsDialog.class);
	private Text p1Text = null;
	private Text plvl1Text = null;
	private Text gainText = null;
	private Combo deltaCob = null;
	private Text nsText = null;
	private Combo gzwinCob = null;
	private Combo iteCob = null;
	private Combo fovXComb = null;
	private Combo fovYComb = null;
	/**
	 * True while the auto-optimise radio is selected; the radio listeners keep it in step, and
	 * callers read it through isOptParam after the dialog closes.
	 */
	private boolean isOptParam = true;
	private Button btnAuto = null;
	private Button btnManual = null;
	/**
	 * Both fields refer to the one map object taken in the constructor, so saveParam2Map changes
	 * the same Parameter objects that updataText reads its limits and fallback values from.
	 */
	private Map<String, Parameter> currShimParams = null;
	private Map<String, Parameter> shimParams = null;
	/**
	 * Stored from the constructor and only returned; nothing in the dialog changes it.
	 */
	private boolean isOptConvcompensate = false;
	
	public MakeMapParamsDialog(Shell parentShell, boolean optParam, boolean optConvcompensate) {
		super(parentShell);
		isOptParam = optParam;
		// The map is fetched once here, so the dialog works on whatever getShimParams returned
		// when the dialog was constructed.
		shimParams = SmartShim3DParamManager.getInstance().getShimParams();
		currShimParams = shimParams;
		isOptConvcompensate = optConvcompensate;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, 4);
		// Four equal columns: each field row holds two label/field pairs, while the radio buttons
		// span all four columns.
		GridLayout layout = new GridLayout(4, true);
		layout.marginTop = 10;
		layout.marginLeft = 5;
		layout.marginRight = 20;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.SmartShim3DSetParamsDialog_set_gradshim3d_params);
		
		//选择自动优化参数或者手动输入参数
		btnAuto = new Button(comp, SWT.RADIO);
		btnAuto.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, false, false, 4, 1));
		btnAuto.setText(Messages.MakeMapParamsDialog_auto_optimize_param);
		btnAuto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also sends a selection event to the radio being deselected, so this check
				// lets only the newly chosen button act.
				if (btnAuto.getSelection()) {
					isOptParam = true;
					// Disabling only blocks editing; the disabled fields keep their values, and
					// saveParam2Map still writes them on OK.
					p1Text.setEnabled(false);
					plvl1Text.setEnabled(false);
					gainText.setEnabled(false);
					deltaCob.setEnabled(false);
					nsText.setEnabled(false);
					gzwinCob.setEnabled(false);
					iteCob.setEnabled(false);
					fovXComb.setEnabled(false);
					fovYComb.setEnabled(false);
				} 
			}
		});
		
		btnManual = new Button(comp, SWT.RADIO);
		btnManual.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, false, false, 4, 1));
		btnManual.setText(Messages.MakeMapParamsDialog_set_params);
		btnManual.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnManual.getSelection()) {
					isOptParam = false;
					p1Text.setEnabled(true);
					plvl1Text.setEnabled(true);
					gainText.setEnabled(true);
					deltaCob.setEnabled(true);
					nsText.setEnabled(true);
					gzwinCob.setEnabled(true);
					iteCob.setEnabled(true);
					fovXComb.setEnabled(true);
					fovYComb.setEnabled(true);
				} 
			}
		});
		
		Label lblP1 = new Label(comp, SWT.NONE);
		lblP1.setText("p1:"); //$NON-NLS-1$
		lblP1.setAlignment(SWT.RIGHT);
		lblP1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		p1Text = new Text(comp, SWT.BORDER);
		p1Text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		p1Text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// e.text is the inserted text, either a keystroke or a paste; only digits and dots
				// pass, so a sign or exponent is refused, while a deletion carries empty text and
				// is allowed. The check looks at characters only, e.g. "1..2" still gets through
				// and is left to updataText.
				Pattern pattern = Pattern.compile("[.\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit=true;
				} else {
					e.doit=false;
				}
			}
		});
		// The same check runs on focus loss and, below, on Return, so a value is tested whether
		// the user moves away or presses Return.
		p1Text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataText(p1Text, "p1");
			}
		});
		p1Text.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Only Return is handled here; Tab and other traversals that move focus are caught
				// by focusLost.
				if(e.detail==SWT.TRAVERSE_RETURN)
				{
					updataText(p1Text, "p1");
				}
			}
		});
		
		Label lblPlvl1 = new Label(comp, SWT.NONE);
		lblPlvl1.setText("plvl1:"); //$NON-NLS-1$
		lblPlvl1.setAlignment(SWT.RIGHT);
		lblPlvl1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		plvl1Text = new Text(comp, SWT.BORDER);
		plvl1Text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		plvl1Text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[.\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit=true;
				} else {
					e.doit=false;
				}
			}
		});
		plvl1Text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataText(plvl1Text, "plvl1");
			}
		});
		plvl1Text.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail==SWT.TRAVERSE_RETURN)
				{
					updataText(plvl1Text, "plvl1");
				}
			}
		});
		
		Label lblGain = new Label(comp, SWT.NONE);
		lblGain.setText("gain:"); //$NON-NLS-1$
		lblGain.setAlignment(SWT.RIGHT);
		lblGain.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		gainText = new Text(comp, SWT.BORDER);
		gainText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		gainText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[.\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit=true;
				} else {
					e.doit=false;
				}
			}
		});
		gainText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataText(gainText, "gain");
			}
		});
		gainText.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail==SWT.TRAVERSE_RETURN) {
					updataText(gainText, "gain");
				}
			}
		});

		
		Label lblDelte = new Label(comp, SWT.NONE);
		lblDelte.setText("delta:"); //$NON-NLS-1$
		lblDelte.setAlignment(SWT.RIGHT);
		lblDelte.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Read-only combo: the user can only pick one of the items that init sets, so no verify
		// listener is needed.
		deltaCob = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		deltaCob.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Label lblNs = new Label(comp, SWT.NONE);
		lblNs.setText("ns:"); //$NON-NLS-1$
		lblNs.setAlignment(SWT.RIGHT);
		lblNs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		nsText = new Text(comp, SWT.BORDER);
		nsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		nsText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Digits only, without the dot the other fields accept, because saveParam2Map
				// parses ns with Integer.parseInt.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit=true;
				} else {
					e.doit=false;
				}
			}
		});
		nsText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updataText(nsText, "ns");
			}
		});
		nsText.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail==SWT.TRAVERSE_RETURN)
				{
					updataText(nsText, "ns");
				}
			}
		});

		
		Label lblGzlevel = new Label(comp, SWT.NONE);
		lblGzlevel.setText("gzwin:"); //$NON-NLS-1$
		lblGzlevel.setAlignment(SWT.RIGHT);
		lblGzlevel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		gzwinCob = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gzwinCob.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Label lblFovX = new Label(comp, SWT.NONE);
		lblFovX.setText("fov X:"); //$NON-NLS-1$
		lblFovX.setAlignment(SWT.RIGHT);
		lblFovX.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		fovXComb = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		fovXComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Label lblFovY = new Label(comp, SWT.NONE);
		lblFovY.setText("fov Y:"); //$NON-NLS-1$
		lblFovY.setAlignment(SWT.RIGHT);
		lblFovY.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		fovYComb = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		fovYComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Label lblIteration = new Label(comp, SWT.NONE);
		lblIteration.setText("iteration:"); //$NON-NLS-1$
		lblIteration.setAlignment(SWT.RIGHT);
		lblIteration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// The iteration choice is also parsed with Integer.parseInt on OK, so its items must be
		// whole numbers.
		iteCob = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		iteCob.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		// Must run after every widget above exists, since init fills and enables all of them.
		this.init();
		
		return comp;
	}
	
	/**
	 * Keeps the typed value when SysParamUtil accepts it for the parameter's type and range;
	 * otherwise the stored value is restored. A name missing from shimParams clears the field. The
	 * limits are floored to int before the check, e.g. max "12.7" and min "-0.5" become 12 and -1;
	 * a missing limit leaves that side open.
	 */
	protected void updataText(Text text, String name) {
		if(shimParams.containsKey(name)){
			String max=shimParams.get(name).getAttribute("max");
			String min=shimParams.get(name).getAttribute("min");
			ParaValueType paraType=shimParams.get(name).getType();
			if(paraType !=null)
			{
				String value=text.getText();
				// A limit beyond the int range is clamped by the cast, e.g. a max of 1e12 becomes
				// Integer.MAX_VALUE.
				int znumMax=max==null ? Integer.MAX_VALUE : (int)Math.floor(Double.parseDouble(max));
				int znumMin=min==null ? Integer.MIN_VALUE : (int)Math.floor(Double.parseDouble(min));
				boolean isvalue=SysParamUtil.vertifyParam(value, paraType, znumMax, znumMin);
				if (!isvalue) {
					// The fallback is the value still held in the parameter map, which changes
					// only on OK. So with 80 stored, an edit to 90 followed by a rejected entry
					// puts the field back to 80, not 90.
					text.setText(shimParams.get(name).getStringValue());
				}
			} else {
				log.error("failed to get parameter type");
				text.setText(shimParams.get(name).getStringValue());
			}
		}  else {
			text.setText("");
		}
	}
	
	private void init() {
	    // A missing phase code is only logged; initialisation goes on.
	    if (SmartShim3DParamManager.getInstance().getPhasecode() == null) {
	    	log.error("failed to get phase code");
	    }
	    // setSelection called from code sends no selection event, so the radio listeners do not
	    // run; the enabled state is applied explicitly at the end of init.
	    btnAuto.setSelection(isOptParam);
	    btnManual.setSelection(!isOptParam);
	    // Items must be set before setText: on a read-only combo, setText selects only a string
	    // already among the items and is otherwise ignored.
	    fovXComb.setItems(SmartShim3DParamManager.getInstance().getFovxs());
	    fovYComb.setItems(SmartShim3DParamManager.getInstance().getFovys());
		deltaCob.setItems(SmartShim3DParamManager.getInstance().getDeltaCombox());
		iteCob.setItems(SmartShim3DParamManager.getInstance().getIterationCombox());
		// Defaults come first, so any name missing from the parameter map keeps its default after
		// initParams overwrites the rest.
		p1Text.setText("80"); //$NON-NLS-1$
		plvl1Text.setText("60"); //$NON-NLS-1$ 
		gainText.setText("40"); //$NON-NLS-1$
		deltaCob.setText("0.01"); //$NON-NLS-1$
		nsText.setText("4"); //$NON-NLS-1$
		// gzwin gets items but no default, so it stays blank unless the map holds a gzwin value
		// that is among those items.
		gzwinCob.setItems(SmartShim3DParamManager.getInstance().getGzwinCombox());
		iteCob.setText("10"); //$NON-NLS-1$
		initParams(shimParams);
		
		if (isOptParam) {
			p1Text.setEnabled(false);
			plvl1Text.setEnabled(false);
			gainText.setEnabled(false);
			deltaCob.setEnabled(false);
			nsText.setEnabled(false);
			gzwinCob.setEnabled(false);
			iteCob.setEnabled(false);
			fovXComb.setEnabled(false);
			fovYComb.setEnabled(false);
		} else {
			p1Text.setEnabled(true);
			plvl1Text.setEnabled(true);
			gainText.setEnabled(true);
			deltaCob.setEnabled(true);
			nsText.setEnabled(true);
			gzwinCob.setEnabled(true);
			iteCob.setEnabled(true);
			fovXComb.setEnabled(true);
			fovYComb.setEnabled(true);
		}
	}
	
	/**
	 * Dispatches by parameter name: unknown names are skipped, and a combo value not among that
	 * combo's items leaves the previous text shown.
	 */
	private void initParams(Map<String, Parameter> params) {
		if (params != null) {
			for(String name : params.keySet()){
				String value=params.get(name).getStringValue();
				if(name.equals("p1")){
					p1Text.setText(value);
				} else if (name.equals("plvl1")) {
					plvl1Text.setText(value);
				} else if (name.equals("gain")) {
					gainText.setText(value);
				} else if (name.equals("delta")) {
					deltaCob.setText(value);
				} else if (name.equals("ns")) {
					nsText.setText(value);
				} else if (name.equals("gzwin")) {
					gzwinCob.setText(value);
				} else if (name.equals("iteration")) {
					iteCob.setText(value);
				} else if (name.equals("fovx")) {
					fovXComb.setText(value);
				} else if (name.equals("fovy")) {
					fovYComb.setText(value);
				}
			}
		} else {
			log.error("init 3D GradShim Parameters failed");
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		// Saving runs before super.buttonPressed, which for OK calls okPressed and closes the
		// dialog, disposing the fields that saveParam2Map reads.
		if(buttonId==IDialogConstants.OK_ID) {
			saveParam2Map();
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Writes each recognised name's field into its Parameter in place, then passes the same map
	 * back to the manager. ns and iteration are stored as ints and the rest as doubles, e.g. ns
	 * "4" gives 4 and delta "0.01" gives 0.01. Fields disabled in auto mode are written too.
	 */
	private void saveParam2Map() {
		if (currShimParams != null ) {
			for (String name : currShimParams.keySet()) {
				Parameter param = currShimParams.get(name);
				if(name.equals("p1")) {
					param.setValue(Double.parseDouble(p1Text.getText()));
				} else if (name.equals("plvl1")) {
					param.setValue(Double.parseDouble(plvl1Text.getText()));
				} else if (name.equals("gain")) {
					param.setValue(Double.parseDouble(gainText.getText()));
				} else if (name.equals("delta")) {
					param.setValue(Double.parseDouble(deltaCob.getText()));
				} else if (name.equals("ns")) {
					param.setValue(Integer.parseInt(nsText.getText()));
				} else if (name.equals("gzwin")) {
					param.setValue(Double.parseDouble(gzwinCob.getText()));
				} else if (name.equals("iteration")) {
					param.setValue(Integer.parseInt(iteCob.getText()));
				} else if (name.equals("fovx")) {
					param.setValue(Double.parseDouble(fovXComb.getText()));
				} else if (name.equals("fovy")) {
					param.setValue(Double.parseDouble(fovYComb.getText()));
				}
			}
			SmartShim3DParamManager.getInstance().setShimParams(currShimParams);
		} else {
			log.error("Failed to save 3D smart shim parameters");
		}
	}
	
	/**
	 * Usable after the dialog closes, because it reads the plain field rather than the disposed
	 * radio button.
	 */
	public boolean isOptParam() {
		return isOptParam;
	}

	public boolean isOptConvcompensate() {
		return isOptConvcompensate;
	}
	
}
