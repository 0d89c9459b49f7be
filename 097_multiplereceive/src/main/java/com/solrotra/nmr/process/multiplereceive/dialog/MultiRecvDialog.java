/*
 * Modal dialog that shows each receiver-to-channel pair of one data set as a radio button,
 * labelled with the channel number and its nuclei. It records which receiver was current when it
 * opened and which one the user picks. On OK, if a different receiver was picked, it finds the
 * open NMREditor for the same data ID and closes it without saving. It then drops the data set
 * from the data center, writes the new current channel into the file's "/routings" group, reopens
 * the editor through a command and restores the previously active page.
 */
package com.solrotra.nmr.process.multiplereceive.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.slf4j.Logger;

public class MultiRecvDialog extends Dialog {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	private NmrDataID id = null;
	/**
	 * Keys are receiver names and values are channel numbers as decimal strings; createDialogArea
	 * iterates it, so it must be set before the dialog opens.
	 */
	private Map<String, String> fnRecvRelations = null;
	private String oldCurrChannel = null;
	/**
	 * Set together with newRecv by a radio selection, so both are null or both are set.
	 */
	private String newCurrChannel = null;
	/**
	 * Receiver whose channel matched the workspace's current channel when the buttons were built;
	 * stays null if none matched.
	 */
	private String oldRecv = null;
	/**
	 * Stays null when the user clicks no button, which makes okPressed change nothing.
	 */
	private String newRecv = null;
	
	/**
	 * Style makes the dialog resizable, maximisable and application modal.
	 */
	public MultiRecvDialog(Shell parentShell, NmrDataID id, String currChannel, Map<String, String> fnRecvRelations) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.id = id;
		this.oldCurrChannel = currChannel;
		this.fnRecvRelations = fnRecvRelations;
	}
	
	public MultiRecvDialog(IShellProvider parentShell) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Switching Channel");
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		Point size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Widens the natural size by a fifth, e.g. 300 px becomes 360; the height is kept.
		size.x = (int)(size.x * 1.2);
		return size;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		Composite container = new Composite(composite, SWT.NULL);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		
		// The cast requires the data set for this ID to be a WorkSpace.
		WorkSpace workSpace = (WorkSpace)NmrDataCenter.getInstance().getNmrDataSet(id);
		int currchannel = workSpace.getCurrchannel();
		Label label = SWTUtil.createLabel(container, "observation channel:", new GridData(GridData.FILL_HORIZONTAL));
		label.setFont(ResourcesBuffer.getFont("Times New Roman", 16, SWT.NORMAL));
		
		// One radio button per map entry, in the map's iteration order; they share one container,
		// so SWT keeps them mutually exclusive.
		for (Map.Entry<String, String> entry : this.fnRecvRelations.entrySet()) {
			final String recv = entry.getKey();
			final String fn = entry.getValue();
			Button radioButton = new Button(container, SWT.RADIO);
			// Integer.valueOf throws NumberFormatException if a channel value is not numeric.
			String nuc = getNucInfo(Integer.valueOf(fn), workSpace);
			radioButton.setText(" f" + fn + " (" + nuc + ")");
			radioButton.setFont(ResourcesBuffer.getFont("Times New Roman", 12, SWT.NORMAL));
			// Compared as strings, so "2" matches channel 2 but "02" would not.
			if (fn.equals(String.valueOf(currchannel))) {
				radioButton.setSelection(true);
				setOldRecv(recv);
			}
			radioButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT sends a selection event to the button losing selection as well as to the
					// one gaining it; only the gaining one records its receiver and channel.
					if (radioButton.getSelection()) {
						setNewRecv(recv);
						setNewCurrChannel(fn);
					} 
				}
			});
		}
		
		return composite;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// The dialog is closed first, so the reload below runs after it is gone.
		super.okPressed();
		// Null means no button was clicked and equal means the current receiver was re-picked; in
		// both cases nothing is rewritten.
		if (getNewRecv() != null && !getNewRecv().equals(getOldRecv())) {
			NMREditor editor = null;
			try {
				// getEditor(false) does not restore editors that are not yet instantiated; those
				// return null, fail the instanceof test and are skipped.
				IEditorReference[] references = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
				for (IEditorReference reference : references) {
					IEditorPart part = reference.getEditor(false);
					IEditorInput input = reference.getEditorInput();
					if (part instanceof NMREditor && input instanceof DiagEditorInput) {
						if (((DiagEditorInput)input).getNmrDataId().equals(id)) {
							editor = (NMREditor)part;
							break;
						}
					}
				}
				// With no matching open editor, neither the data center nor the file is changed.
				if (editor != null) {
					// get current active page 
					int index = editor.getActivePage();
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editor, false);
					NmrDataCenter.getInstance().removeNmrDataSet(id);
					
					WnmrOut out = new WnmrOut();
					// newCurrChannel is non-null here because it is set together with newRecv;
					// parseInt turns "2" into 2.
					out.setCurrChannel(new File(this.id.filePath), "/routings", Integer.parseInt(getNewCurrChannel()));
					
					executeOpenEditorCommand(id);
					
					// The page is set on whichever NMREditor is active after the command runs.
					NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
					nmrEditor.setActiveEditorPage(index);
				} 
			} catch (Exception e) {
				NmrDPLog.proLogger().error("Get editor references, or editor input error. " + e.getMessage());
				return;
			} 

		}
	}
	
	/**
	 * Passes the data ID as the command parameter, keyed by NmrDataID's class name. Failures are
	 * logged and rethrown as an unchecked exception.
	 */
	private void executeOpenEditorCommand(NmrDataID id) {
		log.debug("Open: " + id.filePath + "/" + id.treePath);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(NmrDataID.class.getName(), id);
			
			// An active part must exist, since its site supplies the command service.
			IWorkbenchSite site=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite();
			ICommandService commandService = site.getService(ICommandService.class);
			// Only the parameter map is filled; the command, trigger and application context are
			// null.
			ExecutionEvent event = new ExecutionEvent(null, map, null, null);
			commandService.getCommand("com.solrotra.nmr.process.diagram.commands.openeditor2").executeWithChecks(event);
		} catch(Exception e) {
			log.error("Open the new experiment error.", e);
			throw new IllegalStateException("Open the new experiment error.", e);
		}
		
	}

	public String getOldRecv() {
		return oldRecv;
	}

	public void setOldRecv(String oldRecv) {
		this.oldRecv = oldRecv;
	}

	public String getNewRecv() {
		return newRecv;
	}

	public void setNewRecv(String newRecv) {
		this.newRecv = newRecv;
	}

	public String getNewCurrChannel() {
		return newCurrChannel;
	}

	public void setNewCurrChannel(String newCurrChannel) {
		this.newCurrChannel = newCurrChannel;
	}
	
	/**
	 * Builds the nucleus label by reading one "nuc" acquisition parameter per dimension and
	 * joining their values with "-", e.g. values A and B give "A-B". values()[i + 1] skips the
	 * first DimensionType constant, so dimension index 0 maps to the second one. If any parameter
	 * is missing, an error is logged and the whole label is empty.
	 */
	private String getNucInfo(int channelNo, WorkSpace ws) {
		Vector<Integer> dimFn = ws.getDimFns(CommonStruct.ParaStatus.STATUS);
    	StringBuffer buffer = new StringBuffer();

    	for (int i = 0; i < dimFn.size(); i++) {
    		String appendName = ParameterManager.getNucAppendName(channelNo, CommonStruct.DimensionType.values()[i + 1], dimFn);
    		Parameter nucPara = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "nuc" + appendName);
		
    		if (nucPara == null) {
    			log.error("Get parameter failed: nuc" + appendName);
    			return "";
    		}
		
    		if (i != 0) {
    			buffer.append("-");
    		}
    		buffer.append(nucPara.getSingleValue());
    	}
		
     	return buffer.toString();
	} 

}
