/*
 * Shows one row for each child of the first probe-info node named "actuatorfreq": its description,
 * a frequency spinner limited to 0..10000 and a set button. The constructor registers the dialog
 * with the experiment control service for HTTP data code 289, and close deregisters it, so the
 * dialog must be closed to stop receiving callbacks. Spinners start disabled; handleHttpData
 * enables the spinner whose index arrives in a reply and shows the reported frequency. Keyboard
 * and mouse-wheel edits are clamped to the range and written back as the "value" attribute of the
 * matching node.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ActFreqSetttingDialog extends Dialog implements IHttpDataListener{

	private Logger		log				= LoggerFactory.getLogger(ActFreqSetttingDialog.class);
	private TreeNode	actFreqTreeNd;
	/**
	 * Holds the spinners in child order, so index i belongs to the i-th child of actFreqTreeNd;
	 * handleHttpData relies on this order.
	 */
	private List<Spinner> allSpinners =new LinkedList<Spinner>();
	
	public ActFreqSetttingDialog(Shell parentShell,List<TreeNode> probeInfos) {
		super(parentShell);
		for (TreeNode treeNode : probeInfos) {
			// Only the first match is used; if there is none, actFreqTreeNd stays null and the
			// dialog shows just the header row.
			if("actuatorfreq".equals(treeNode.getName())){
				this.actFreqTreeNd =treeNode;
				break;
			}
		}
		if(! addHttpListener()){
			log.error("failed to add http listener");
		}
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL));
		// Three equal columns hold the actuator label, the spinner and the set button of each row,
		// which is why the header ends with an empty third label.
		GridLayout gridLayout = new GridLayout(3, true);
		gridLayout.marginTop=10;
		gridLayout.marginLeft=0;
		gridLayout.marginRight=20;
		gridLayout.marginBottom=10;
		composite.setLayout(gridLayout);
		
		//create table header
		SysConfigUtil.createLabel(composite, Messages.ActFreqSetttingDialog_ActNo, SysConfigUtil.getGridData(true, 1), SWT.CENTER);
		SysConfigUtil.createLabel(composite, Messages.ActFreqSetttingDialog_Freq, SysConfigUtil.getGridData(true, 1), SWT.CENTER);
		SysConfigUtil.createLabel(composite,"", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
		
		//create table
		if (actFreqTreeNd != null) {
			List<TreeNode> nodes = actFreqTreeNd.getChildren();
			for (TreeNode paramNode : nodes) {
				final Map<String,String> params =paramNode.getAttributes();
				String description =params.get("description");
				
				// Falls back to the name attribute when the description is missing or empty.
				if(description == null || description.isEmpty()){
					description = params.get("name");
				}
				
				SysConfigUtil.createLabel(composite, description, SysConfigUtil.getGridData(true, 1), SWT.CENTER);
				
				// The value attribute must hold an integer; a missing or non-numeric value makes
				// parseInt throw out of createDialogArea.
				int freq =Integer.parseInt( params.get("value"));
				final Spinner spinner = SysConfigUtil.creatSpinner(composite, SWT.BORDER, freq, SysConfigUtil.getGridData(true, 1));
				settingSpinnerAttr(spinner,0,10000,1,params);
				allSpinners.add(spinner);
				
				Button bt = SysConfigUtil.creatButton(composite, Messages.ActFreqSetttingDialog_set, SysConfigUtil.getGridData(true, 1));
				
				bt.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						int actNo = Integer.parseInt(params.get("name"));
						int freq = spinner.getSelection();
					}
				});
			}
		}
		init();
		return composite;
	}
	
	private void init(){
		
		
		if(allSpinners.size() > 0){
			for (int i = 0; i < allSpinners.size(); i++) {
			}
		}
	}
	
	private void  settingSpinnerAttr(final Spinner spinner ,final int min ,final int max ,final int inCrement ,final Map<String,String> params){
		if(spinner != null){
			spinner.setDigits(0);
			spinner.setMaximum(max);
			spinner.setMinimum(min);
			spinner.setIncrement(inCrement);
			addModifyListener(spinner, params);
			addMouseWheelListener(spinner, params);
			// Left disabled until handleHttpData reports a frequency for this spinner.
			spinner.setEnabled(false);
		}
	}
	
	private void addModifyListener(final Spinner spinner ,final Map<String,String> params){
		if(spinner != null){
			spinner.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Empty text resets to the minimum; otherwise an out-of-range number is
					// clamped, e.g. 12000 becomes 10000. The final selection is then stored as the
					// node's value attribute.
					if(!spinner.getText().equals("")){
						int targetValue = Integer.parseInt(spinner.getText().trim());
						
						if(targetValue > spinner.getMaximum()){
							spinner.setSelection(spinner.getMaximum());
						}else if(targetValue < spinner.getMinimum()){
							spinner.setSelection(spinner.getMinimum());
						}
					}else{
						spinner.setSelection(spinner.getMinimum());
					}
					
					params.put("value", spinner.getSelection()+"");
				}
			});
		}
	}
	
	private void addMouseWheelListener(final Spinner spinner ,final Map<String,String> params){
		if(spinner !=null){
			spinner.addMouseWheelListener(new MouseWheelListener() {
				public void mouseScrolled(MouseEvent e) {
					// A positive count steps up by one increment and a negative count steps down,
					// each clamped: at 10000 scrolling up stays at 10000, and at 0 scrolling down
					// computes -1 and falls back to 0.
					if(e.count > 0){
						int value = Integer.parseInt(spinner.getText())+spinner.getIncrement();
						
						if(value > spinner.getMaximum()){
							spinner.setSelection(spinner.getMaximum());
						}else{
							spinner.setSelection(value);
						}
					}else{
						int value = Integer.parseInt(spinner.getText())-spinner.getIncrement();
						
						if(value > spinner.getMinimum()){
							spinner.setSelection(value);
						}else{
							spinner.setSelection(spinner.getMinimum());
						}
					}
					
					params.put("value", spinner.getSelection()+"");
				}
			});
		}
	}

	/**
	 * Returning null stops the base Dialog from creating its default buttons; initializeBounds
	 * adds this dialog's own buttons through super.createButton instead.
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return null;
	}

	/**
	 * Runs after the contents exist and before the shell is sized, so the added buttons count
	 * toward the initial size.
	 */
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, 0, Messages.ActFreqSetttingDialog_setAll, false);
		super.createButton(comp, 1, Messages.ActFreqSetttingDialog_OK, true);

		super.initializeBounds();
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == 0) {
			int i = 0;
			for (Spinner spinner : allSpinners) {
				i++;
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	
	@Override
	public void handleHttpData(int info, final Object data, final Object minor) {
		// Only code 289, the code registered in addHttpListener, is handled; other codes are
		// ignored.
		if(info == 289){
			log.debug("handle calibrate result " + info);
			// The callback can arrive off the UI thread, so the widget update is posted to the
			// display thread, where SWT widgets may be touched.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(data != null && minor !=null){
						// data is the zero-based actuator index into allSpinners and minor is the
						// frequency; both must parse as integers, and an index outside the list
						// throws.
						int actNo = Integer.parseInt(String.valueOf( data ));
						int freq = Integer.parseInt(String.valueOf( minor ));
						Spinner spinner = allSpinners.get(actNo);
						// The dialog may have closed before the posted update runs, so disposed
						// spinners are skipped.
						if(spinner != null && !spinner.isDisposed()){
							spinner.setEnabled(true);
							spinner.setSelection(freq);
						}
					}
				}
			});
		}

	}
	
	private boolean addHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}

		// Looks the service up on every call; once getService has succeeded, the reference is
		// released whether registration succeeds or fails.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}

		if (!expCtrlService.addHttpDataListener(289, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	public boolean removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}

		// Mirrors addHttpListener but deregisters this dialog; it logs and returns false when the
		// context, the service or the removal is missing.
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	@Override
	public boolean close() {
		// A failed deregistration is only logged; the dialog closes regardless.
		if(! removeHttpListener()){
			log.error("failed to remove http listener");
		}
		return super.close();
	}
}
