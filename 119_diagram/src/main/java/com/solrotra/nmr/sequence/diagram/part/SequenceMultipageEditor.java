/*
 * Runs a multi-page editor for pulse sequence XML with a diagram page, a source text page and a
 * parameter table page, and keeps the three in step. It works in two modes. A file opened through
 * a URIEditorInput is editable and is read from disk. A DiagEditorInput switches to workspace
 * mode, which reads the active pulse sequence of a WorkSpace and writes it back on every save and
 * page change. The parameter blocks are cut out of the XML into parameterMap before the diagram
 * loads the text, and they are added back whenever text is regenerated from the diagram.
 * psSourceText holds the last text synced between pages, and basePsText is an empty Sequence
 * template used as a fallback. The editor also listens to the workspace, the acquisition parameter
 * set, the decon parameters and SequenceListener, and dispose takes those registrations back down.
 */
package com.solrotra.nmr.sequence.diagram.part;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.Stage;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.RegisterEngineUtil;
import com.solrotra.nmr.sequence.diagram.actions.ValidateAction;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditor;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditorPlugin;
import com.solrotra.nmr.sequence.diagram.diagrameditor.paramsync.SequenceListener;
import com.solrotra.nmr.sequence.diagram.editorinput.DiagramEditorInput;
import com.solrotra.nmr.sequence.diagram.editorinput.DiagramStorage;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.paramsviewer.ParamAttributeValueEditingSupport;
import com.solrotra.nmr.sequence.diagram.paramsviewer.ParamsTableContentProvider;
import com.solrotra.nmr.sequence.diagram.paramsviewer.ParamsTableLabelProvider;
import com.solrotra.nmr.sequence.diagram.paramsviewer.ParamsTableViewer;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;
import com.solrotra.nmr.sequence.diagram.util.SequenceXMLUtil;
import com.solrotra.nmr.sequence.xmleditor.part.SequenceSourceEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;

/**
 * Registers itself as a PropertyChangeListener on several objects it does not own, so every
 * registration made in getWorkSpace and createParamTableView has a matching removal in dispose.
 */
public class SequenceMultipageEditor extends FormEditor implements
		IDPEditorPart, PropertyChangeListener {
	/** xml multipage editor id */
	public final static String ID = "com.solrotra.nmr.sequence.diagram.part.SequenceDiagramEditorID";
	/**
	 * Shares the "sequence" logger category with the rest of the sequence code.
	 */
	Logger log = LoggerFactory.getLogger("sequence");

	/** diagram editor */
	private SequenceDiagramEditor psDiagramEditor = null;

	/** text/xml editor */
	private TextEditor psTextEditor = null;

	/** parameter viewer */
	private ParamsTableViewer paramsTableViewer = null;

	/**
	 * Set only in editable mode, to the original file input, which createPSTPage then hands to the
	 * text page.
	 */
	private IEditorInput input = null;

	/**
	 * Set only in workspace mode; wraps the full pulse text, parameters included, as the text page
	 * input.
	 */
	private IStorageEditorInput storageEditorInput = null;

	/**
	 * Cached diagram input; an editable editor returns it on every later call, and workspace mode
	 * reuses it only while the last parse succeeded.
	 */
	private IStorageEditorInput baseStorageEditorInput = null;

	/**
	 * Empty Sequence document carrying only the sequence name; diagram text equal to it is treated
	 * as "nothing parsed".
	 */
	private String basePsText = "";

	/** Operation status */
	private boolean editEnable = true;
	/** Whether pulse sequence files can be successfully parsed */
	private boolean isParseCorrect = true;

	/** Parent multipageEditor */
	private MultiPageEditorPart parent = null;

	/** Parameters */
	private HashMap<String, HashMap<String, LinkedHashMap<String, String>>> parameterMap = new LinkedHashMap<String, HashMap<String, LinkedHashMap<String, String>>>();

	/**
	 * Last full text synced between the pages; update and updatePSDEditor stop early when the
	 * incoming text matches it after trimming.
	 */
	private String psSourceText = "";

	/**
	 * Key under which the script engine and parameter sets are kept in SequenceCorePlugin; it
	 * comes from the DiagEditorInput in workspace mode and from psID in editable mode.
	 */
	private NmrDataID nmrDataID = null;

	/**
	 * Static, so the counter is shared by all instances; each editable editor that builds its
	 * input takes the next value, giving IDs "1", "2" and so on with an empty file path.
	 */
	private static long psID = 0L;
	
	/** 默认全局参数*/
	private ParameterSet configAcquParaSet = null;

	/**
	 * super.init must run first so getEditorInput is available; updateTitle then builds the inputs
	 * and may switch editEnable off, and only after that is the flag pushed to the plugin.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		updateTitle();
		SequenceDiagramEditorPlugin.getInstance().setEditEnable(editEnable);
	}

	/**
	 * getSequenceEditorInput has side effects: the first call reads the sequence, fills
	 * parameterMap and registers parameters, so this title update also does the initial load.
	 */
	private void updateTitle() {
		if (this.getSequenceEditorInput() == null) {
			return;
		}
		setPartName(Messages.SequenceMultipageEditor_pseditor);
		setTitleToolTip(this.getSequenceEditorInput().getToolTipText());
	}

	@Override
	protected void addPages() {
		// Order matters: the diagram becomes page 0, the text page 1 and the parameter table page
		// 2. doSave and pageChange switch on those indices.
		createPSDPage();
		createPSTPage();
		createParamTableView();
		// Both nested editors are saved once, with a null progress monitor, right after all pages
		// exist, just as doSave and pageChange do after each sync.
		if (psTextEditor != null) {
			psTextEditor.doSave(null);
		}
		if (psDiagramEditor != null) {
			psDiagramEditor.doSave(null);
		}
	}

	/**
	 * Nested editors get a SubMultiPageEditorSite tied to this editor instead of the default
	 * nested site.
	 */
	@Override
	protected IEditorSite createSite(IEditorPart editor) {
		return new SubMultiPageEditorSite(this, editor);
	}

	/**
	 * Fixed type code reported through IDPEditorPart.
	 */
	@Override
	public int getEditorType() {
		return 2;
	}

	/**
	 * get the intial editorinput when the multipageEditor was openned.
	 */
	private IEditorInput getSequenceEditorInput() {
		// A DiagEditorInput switches the editor to workspace mode for good; nothing sets
		// editEnable back to true.
		if (this.getEditorInput() instanceof DiagEditorInput) {
			editEnable = false;
		}
		if (!editEnable) {
			// A cached input is reused only after a good parse, so a failed parse makes the next
			// call reread the workspace text.
			if (baseStorageEditorInput != null && isParseCorrect) {
				return baseStorageEditorInput;
			}
			WorkSpace workSpace = getWorkSpace();
			if (workSpace != null) {
				// The template name is the pulseseq parameter value plus ".ps", or stays empty
				// when there is no active acquisition set.
				ParameterSet parameterSet = getParameterSet();
				String psName = "";
				if (parameterSet != null) {
					psName = (String) parameterSet.getParameter("pulseseq")
							.getValue() + ".ps";
				}
				String pulseText = workSpace
						.getPulseSequence(ParaStatus.ACTIVE);
				basePsText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n"
						+ "<Sequence xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns=\"sequence.nmr.solrotra.com\" name=\""
						+ psName
						+ "\" dimension=\"\">\n<description/>\n<description_zh_CN/>\n </Sequence>";
				basePsText = basePsText.trim();
				// An empty workspace sequence is replaced by the template so that the parsing
				// below always has a document.
				if (pulseText.isEmpty()) {
					pulseText = basePsText;
				}
				pulseText = processDeconParam(pulseText);

				log.debug("pulseSequence : " + psName + "\n" + pulseText);

				// removeParameter fills parameterMap with the cut-out parameter blocks, keyed by
				// section ("Params.en" and "Process.en" are read elsewhere), and returns the text
				// without them.
				parameterMap.clear();
     			String diagramText = new SequenceXMLUtil()
     					.removeParameter(pulseText, basePsText,parameterMap);
				// The text page gets the full pulseText while the diagram gets the stripped text,
				// or the template when that text fails the check, so the diagram always opens on
				// some document.
				try {
					DiagramStorage storage = new DiagramStorage(pulseText);
					storageEditorInput = new DiagramEditorInput(storage);
					isParseCorrect = new SequenceXMLUtil()
							.checkEditorInput(diagramText);
					if (!isParseCorrect) {
						storage = new DiagramStorage(basePsText);
						baseStorageEditorInput = new DiagramEditorInput(storage);
					}else {
						storage = new DiagramStorage(diagramText);
						baseStorageEditorInput = new DiagramEditorInput(storage);
					}
					psSourceText = pulseText;
					// Registers every parameter of the full source text for this data ID, which is
					// why this step runs after psSourceText is set.
					RegisterEngineUtil
							.registerAllParas(getNmrDataID(), psSourceText);
					return baseStorageEditorInput;
				} catch (Exception e) {
					// On any failure the method returns null, so the diagram page is added with a
					// null input.
					log.debug("read pulse text failed.");
				}
				return null;
			} else {
				return null;
			}
		} else {
			// Editable mode on a later call: the parameters in parameterMap are created again for
			// the ACQU and PROC types before the cached input is returned.
			if (baseStorageEditorInput != null) {
				new SequenceXMLUtil()
						.createParameter(parameterMap.get("Params.en"), nmrDataID, ParaType.ACQU);
				new SequenceXMLUtil()
						.createParameter(parameterMap.get("Process.en"), nmrDataID, ParaType.PROC);
				return baseStorageEditorInput;
			}
			psID++;
			nmrDataID = new NmrDataID("", String.valueOf(psID));
			URIEditorInput editorInput = (URIEditorInput) getEditorInput();
			String path = editorInput.getURI().devicePath();
			// devicePath is URI-encoded, so "%20" becomes a space.
			path = URI.decode(path);
			File file = new File(path);
			// Same template as workspace mode, but named after the opened file.
			basePsText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n"
					+ "<Sequence xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns=\"sequence.nmr.solrotra.com\" name=\""
					+ file.getName()
					+ "\" dimension=\"\">\n<description/>\n<description_zh_CN/>\n </Sequence>";
			psSourceText = FileOperator.readTextFile(file);				
			String psDiagSource = new SequenceXMLUtil().removeParameter(psSourceText,basePsText,parameterMap);
			// Acquisition parameters come from the "Params.en" section and processing parameters
			// from "Process.en".
			new SequenceXMLUtil()
					.createParameter(parameterMap.get("Params.en"), nmrDataID, ParaType.ACQU);
			new SequenceXMLUtil()
					.createParameter(parameterMap.get("Process.en"), nmrDataID, ParaType.PROC);
			input = getEditorInput();
			RegisterEngineUtil.registerAllParas(nmrDataID, psSourceText);
			DiagramStorage storage = new DiagramStorage(psDiagSource);
			baseStorageEditorInput = new DiagramEditorInput(storage);
			// Loaded only in editable mode, so it stays null in workspace mode when
			// addPhasesAndParams passes it on.
			configAcquParaSet = getConfigAcquParaSet();
			return baseStorageEditorInput;
		}
	}

	/**
	 * Goes through getWorkSpace, so it also refreshes this editor's listener registrations.
	 */
	private ParameterSet getParameterSet() {
		WorkSpace workSpace = getWorkSpace();
		if (workSpace != null) {
			ParameterSet parameterSet = workSpace.getParameterSet(
					ParaStatus.ACTIVE, ParaType.ACQU);
			return parameterSet;
		}
		return null;
	}

	/**
	 * Fills the ID lazily from a DiagEditorInput; in editable mode the ID is already set by
	 * getSequenceEditorInput, so the cast is not reached.
	 */
	private NmrDataID getNmrDataID() {
		if (nmrDataID == null) {
			DiagEditorInput deInput = (DiagEditorInput) this.getEditorInput();
			if (deInput == null) {
				return null;
			}
			nmrDataID = deInput.getNmrDataId();
		}
		return nmrDataID;
	}

	 /**
	  * Overwrites nmrDataID from the input on every call and returns null when there is no input
	  * or no WorkSpace under that ID.
	  */
	 private WorkSpace getWorkSpace() {
		DiagEditorInput deInput = (DiagEditorInput) this.getEditorInput();
		if (deInput == null) {
			return null;
		}
		nmrDataID = deInput.getNmrDataId();
		log.debug("FilePath: " + nmrDataID.filePath + " TreePath: "
				+ nmrDataID.treePath);

		WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance()
				.getNmrDataSet(nmrDataID);
		if (workSpace == null) {
			return null;
		}
		// Each listener is removed before it is added so that the repeated calls from doSave and
		// pageChange do not stack registrations on the workspace, the acquisition set or the four
		// decon parameters.
		workSpace.removePropertyChangeListener(this);
		workSpace.addPropertyChangeListener(this);
		ParameterSet acqSet = workSpace.getParameterSet(ParaStatus.ACTIVE,
				ParaType.ACQU);
		if (acqSet != null) {
			acqSet.removePropertyChangeListener(this);
			acqSet.addPropertyChangeListener(this);
			// Each of decon, decon1, decon2 and decon3 is watched separately; their "value" events
			// reach propertyChange and can add a Stage to the diagram.
			if (acqSet.contains("decon")) {
				Parameter parameter = acqSet.getParameter("decon");
				if (parameter != null) {
					parameter.removePropertyChangeListener(this);
					parameter.addPropertyChangeListener(this);
				}
			}
			if (acqSet.contains("decon1")) {
				Parameter parameter = acqSet.getParameter("decon1");
				if (parameter != null) {
					parameter.removePropertyChangeListener(this);
					parameter.addPropertyChangeListener(this);
				}
			}
			if (acqSet.contains("decon2")) {
				Parameter parameter = acqSet.getParameter("decon2");
				if (parameter != null) {
					parameter.removePropertyChangeListener(this);
					parameter.addPropertyChangeListener(this);
				}
			}
			if (acqSet.contains("decon3")) {
				Parameter parameter = acqSet.getParameter("decon3");
				if (parameter != null) {
					parameter.removePropertyChangeListener(this);
					parameter.addPropertyChangeListener(this);
				}
			}
		}
		return workSpace;
	}

	private void createPSDPage() {
		try {
			log.debug("create diagramEditor, isEditEnable : " + editEnable);
			// nmrDataID is already set here, because init ran getSequenceEditorInput; the second
			// call in addPage's arguments then returns the cached input or rebuilds it.
			psDiagramEditor = new SequenceDiagramEditor(editEnable, nmrDataID);
			int index = addPage(psDiagramEditor, getSequenceEditorInput());
			setPageText(index, Messages.SequenceMultipageEditor_diagram);
			log.debug("add Page end.");
		} catch (PartInitException e) {
			log.debug("creating nested diagram editor failed.");
			ErrorDialog.openError(getSite().getShell(),
					"Error creating nested diagram editor", null,
					e.getStatus());
		}
	}

	/**
	 * Locks are checked by the data ID's file path, which is empty for editable editors.
	 */
	private boolean isFileLocked() {
		NmrDataID id = getNmrDataID();
		return Util.isDataLock(id.filePath);
	}

	private void createPSTPage() {
		try {
			log.debug("create TextEditor");
			psTextEditor = new SequenceSourceEditor(editEnable, isFileLocked());
			int index = -1;
			// Editable mode edits the original file directly; workspace mode edits the in-memory
			// storage, which holds the full text with parameters.
			if (editEnable) {
				index = addPage(psTextEditor, input);
			} else {
				index = addPage(psTextEditor, storageEditorInput);
			}
			setPageText(index, Messages.SequenceMultipageEditor_source);
			// Registers ValidateAction on the text page under the validate action ID.
			psTextEditor.setAction("com.solrotra.nmr.sequence.diagram.actions.validate",
					new ValidateAction());
		} catch (PartInitException e) {
			log.debug("creating nested text editor failed.");
			ErrorDialog.openError(getSite().getShell(),
					"Error creating nested text editor", null, e.getStatus());
		}
	}

	private void createParamTableView() {
		log.debug("create parameter tableview");
		Composite composite = new Composite(getContainer(), SWT.NONE);
		paramsTableViewer = new ParamsTableViewer(composite, editEnable);
		paramsTableViewer
				.setContentProvider(new ParamsTableContentProvider());
		paramsTableViewer.setLabelProvider(new ParamsTableLabelProvider());
		// The table shows the active ACQU set that SequenceCorePlugin keeps for this data ID.
		paramsTableViewer.setInput(SequenceCorePlugin.getInstance().getParameterSet(nmrDataID, ParaStatus.ACTIVE, ParaType.ACQU));
		// the values the page accepts come back through propertyChange
		SequenceListener.getInstance().addPropertyChangeListener(SequenceListener.parameter, this);
		SequenceDocumentProvider.ResourceSetInfo info = ((SequenceDocumentProvider) psDiagramEditor
				.getDocumentProvider()).getResourceSetInfo(psDiagramEditor
				.getEditorInput());
		// Without resource set info the composite is built but never added, which leaves the
		// editor with just two pages while the listener above stays registered.
		if (info == null) {
			return;
		}

		int pageIndex = addPage(composite);
		setPageText(pageIndex, Messages.SequenceMultipageEditor_params);
	}

	public void doSave(IProgressMonitor monitor) {
		// Page 0 regenerates the text from the diagram. Page 1 first checks the text, and text
		// that fails the check aborts the whole save, so the workspace write and the nested saves
		// are skipped too. Page 2 syncs nothing.
		switch (getActivePage()) {
		case 0:
			updatePSTEditorFromPSDEditor();
			break;
		case 1:
			if (!new SequenceXMLUtil().checkEditorInput(psTextEditor
					.getDocumentProvider().getDocument(
							psTextEditor.getEditorInput()).get())) {
				return;
			}
			updatePSDEditor("");
			break;
		default:
			break;
		}
		// Workspace mode pushes psSourceText, with parameters added back and the decon temporaries
		// removed, to the workspace as its active pulse sequence.
		if (psTextEditor != null && !editEnable) {
			WorkSpace workSpace = getWorkSpace();
			if (workSpace != null) {
				String psText = new SequenceXMLUtil().addParameter(
						psSourceText, parameterMap);
				psText = new SequenceXMLUtil().removeDecTemp(psText, "");
				getWorkSpace().setPulseSequence(ParaStatus.ACTIVE, psText);
			}
		}
		if (psTextEditor != null) {
			psTextEditor.doSave(null);
		}
		if (psDiagramEditor != null) {
			psDiagramEditor.doSave(null);
		}
	}

	public void doSaveAs() {
		return;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void pageChange(int newPageIndex) {
		log.debug("begin - newPageIndex: " + newPageIndex);
		// Read before super.pageChange, which makes getCurrentPage return the new index.
		int oldPageIndex = getCurrentPage();
		super.pageChange(newPageIndex);
		// Entering the diagram page reloads it from the text; entering the text page regenerates
		// the text from the diagram. Entering page 2 syncs from the page left: the text from the
		// diagram after page 0, the diagram from the text after page 1.
		switch (newPageIndex) {
		case 0:
			updatePSDEditor("");
			break;
		case 1:
			updatePSTEditorFromPSDEditor();
			break;
		case 2:
			if (oldPageIndex == 0) {
				updatePSTEditorFromPSDEditor();
			} else if (oldPageIndex == 1) {
				updatePSDEditor("");
			}
			break;

		}
		// Every page switch writes to the workspace and saves both nested editors, just as doSave
		// does.
		if (psTextEditor != null && !editEnable) {
			WorkSpace workSpace = getWorkSpace();
			if (workSpace != null) {
				String psText = new SequenceXMLUtil().addParameter(
						psSourceText, parameterMap);
				psText = new SequenceXMLUtil().removeDecTemp(psText, "");
				getWorkSpace().setPulseSequence(ParaStatus.ACTIVE, psText);
			}
		}
		if (psTextEditor != null) {
			psTextEditor.doSave(null);
		}
		if (psDiagramEditor != null) {
			psDiagramEditor.doSave(null);
		}
		log.debug("end");
	}

	/**
	 * Update psDiagramEditor by psText, sourcePsText.
	 */
	private void updatePSDEditor(String psText) {
		SequenceDocumentProvider.ResourceSetInfo info = ((SequenceDocumentProvider) psDiagramEditor
				.getDocumentProvider()).getResourceSetInfo(psDiagramEditor
				.getEditorInput());
		XMIResource semanticResource = (XMIResource) info.getResourceSet()
				.getResource(SequenceDiagramEditorUtil.SEQUENCE_URI, false);

		// An empty argument means "take the text from the text page". It is then stripped of
		// parameters, checked, decon-processed and registered with the script engine; text passed
		// in is loaded as it stands.
		if (psText.isEmpty()) {
			psText = psTextEditor
					.getDocumentProvider()
					.getDocument(psTextEditor.getEditorInput()).get();
			parameterMap.clear();
			psText = new SequenceXMLUtil().removeParameter(psText, basePsText,
					parameterMap);
			if (editEnable) {
				new SequenceXMLUtil().createParameter(parameterMap.get("Params.en"), nmrDataID, ParaType.ACQU);
				new SequenceXMLUtil().createParameter(parameterMap.get("Process.en"), nmrDataID, ParaType.PROC);
			}
			// Text equal to the template counts as a failed parse, so psSourceText is later taken
			// from the text page rather than from the diagram.
			if (psText.trim().equals(basePsText.trim())) {
				isParseCorrect = false;
			} else if (new SequenceXMLUtil().checkEditorInput(psText)) {
				isParseCorrect = true;
			} else {
				isParseCorrect = false;
			}
			if (isParseCorrect && !psText.trim().equals(basePsText.trim())) {

				psText = processDeconParam(psText);
			}
			// No reload happens when the stripped text already equals the last synced text.
			if (psText.trim().equals(psSourceText.trim())) {
				return;
			}
			// Phases and define parameters are registered from the unstripped text page content.
			updatePhaseDefineParastoJS(psTextEditor
					.getDocumentProvider()
					.getDocument(psTextEditor.getEditorInput()).get());
		}
		ByteArrayInputStream si = null;
		try {
			si = new ByteArrayInputStream(psText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			log.debug("edcoding text failed.");
		}

		if (!semanticResource.getContents().isEmpty()) {
			EObject element = semanticResource.getContents().get(0);
			if (element != null) {
				element = null;
			}
		}
		// The resource is unloaded first because EMF does not reload a resource that is already
		// loaded.
		semanticResource.unload();
		try {
			semanticResource.load(si, SequenceDiagramEditorUtil
					.getSaveOptions());
			if (si != null) {
				si.close();
			}
		} catch (IOException e) {
			NMRLog.error(e.getMessage());
		}
		// The viewer's listeners are cleared before its contents are replaced below.
		if (psDiagramEditor != null
				&& psDiagramEditor.getDiagramGraphicalViewer() instanceof SequenceDiagramGraphicalViewer) {
			((SequenceDiagramGraphicalViewer) psDiagramEditor
					.getDiagramGraphicalViewer()).clearListeners();
		}
		EObject rootElement = null;
		if (!semanticResource.getContents().isEmpty()) {
			rootElement = semanticResource.getContents().get(0);
			if (rootElement == null) {
				return;
			}
			// Builds a fresh notation Diagram for the newly loaded root element.
			final Diagram diagram = ViewService.createDiagram(rootElement,
					"Sequence",
					SequenceDiagramEditorPlugin.DIAGRAM_PREFERENCES_HINT);
			TransactionalEditingDomain editingDomain = TransactionUtil
					.getEditingDomain(semanticResource);
			if (editingDomain == null) {
				return;
			}
			// In a transactional domain, resource contents may change only inside a write
			// transaction; returning false from canUndo keeps this reload from being offered as an
			// undo step.
			RecordingCommand openDiagramCommand = new RecordingCommand(
					editingDomain) {
				@Override
				protected void doExecute() {
					// The diagram resource sits at the semantic file path plus "_diagram" and is
					// created on demand.
					Resource diagramResource = info.getResourceSet()
							.getResource(
									URI.createFileURI(SequenceDiagramEditorUtil.SEQUENCE_URI.toFileString()
											+ "_diagram"), true);
					if (!diagramResource.getContents().isEmpty()) {
						EObject element = diagramResource.getContents().get(0);
						if (element != null) {
							element = null;
						}
					}
					diagramResource.getContents().clear();
					diagramResource.getContents().add(diagram);
					EditPart editPart = psDiagramEditor
							.getDiagramGraphicalViewer().getContents();
					if (editPart != null) {
						editPart = null;
					}
					psDiagramEditor.getDiagramGraphicalViewer().setContents(
							diagram);
					// After a good parse the synced text is the diagram's serialization; otherwise
					// it is the raw text page, and an empty text page is filled with the template.
					if (isParseCorrect) {
						psSourceText = getPSDEditorText();
					} else {
						psSourceText = psTextEditor
								.getDocumentProvider()
								.getDocument(psTextEditor.getEditorInput())
								.get();
						if (psSourceText.isEmpty()) {
							psSourceText = basePsText;
							psTextEditor
									.getDocumentProvider()
									.getDocument(psTextEditor.getEditorInput())
									.set(psSourceText);
						}
					}
				}

				@Override
				public boolean canUndo() {
					return false;
				}
			};
			editingDomain.getCommandStack().execute(openDiagramCommand);
			return;
		}
	}

	/**
	 * The diagram is serialized, parameters from parameterMap are added back and decon temporaries
	 * are removed. The text page is overwritten only when the last parse was good and the text
	 * differs, so text that failed to parse is not replaced by the fallback diagram.
	 */
	private void updatePSTEditorFromPSDEditor() {
		log.debug("begin");
		String psText = psTextEditor.getDocumentProvider()
				.getDocument(psTextEditor.getEditorInput()).get();
		psSourceText = getPSDEditorText();
		psSourceText = new SequenceXMLUtil().addParameter(psSourceText,
				parameterMap);
		psSourceText = new SequenceXMLUtil().removeDecTemp(psSourceText, "");

		if (isParseCorrect && !psText.trim().equals(psSourceText.trim())) {
			psTextEditor
					.getDocumentProvider()
					.getDocument(psTextEditor.getEditorInput())
					.set(psSourceText);
			// Read back from the document so that psSourceText matches exactly what the text page
			// holds.
			psSourceText = psTextEditor
					.getDocumentProvider()
					.getDocument(psTextEditor.getEditorInput())
					.get();
		}
		log.debug("end");
	}

	public String getPSDEditorText() {
		SequenceDocumentProvider.ResourceSetInfo info = ((SequenceDocumentProvider) psDiagramEditor
				.getDocumentProvider()).getResourceSetInfo(psDiagramEditor
				.getEditorInput());

		// Loads the semantic resource on demand and serializes it with the shared save options;
		// after an IOException it returns whatever was written, trimmed.
		XMIResource psddResource = (XMIResource) info.getResourceSet()
				.getResource(SequenceDiagramEditorUtil.SEQUENCE_URI, true);
		StringWriter stringWriter = new StringWriter(2000);
		try {
			psddResource.save(stringWriter,
					SequenceDiagramEditorUtil.getSaveOptions());
		} catch (IOException e) {
			log.debug("getPSDEditorText failed.");
		}
		return stringWriter.toString().trim();
	}

	/**
	 * Only PsData selections belong to this editor.
	 */
	public boolean isContain(Object selected) {

		if (selected instanceof PsData) {

			return true;
		} else {
			return false;
		}

	}

	public void setParent(MultiPageEditorPart multiPageEditor) {
		parent = multiPageEditor;
	}

	public MultiPageEditorPart getParent() {
		return parent;
	}

	public void refresh() {
	}

	/**
	 * Prepends a random long seeded from the clock until no child of the folder has the name; for
	 * example, a taken "a.ps" becomes "<number>a.ps". The prefix builds on the previous try, and a
	 * null folder gives "".
	 */
	private String getValidPsName(File file, String psName) {
		if (file == null) {
			return "";
		}
		String newName = psName;
		Random r;
		while (isValid(file, newName)) {
			r = new Random(System.currentTimeMillis());
			newName = String.valueOf(r.nextLong()) + newName;
		}
		return newName;
	}

	/**
	 * test the IDfile if exist
	 */
	private boolean isValid(File file, String psName) {
		// Returns true when a direct child of the folder has exactly this name, so "valid" here
		// means the name is taken.
		boolean exitPs = false;
		File[] files = file.listFiles();
		if (files.length == 0) {
			return exitPs;
		}
		for (final File child : files) {
			if (child.getName().equals(psName)) {
				exitPs = true;
				break;
			}
		}
		return exitPs;
	}

	@Override
	public void dispose() {
		log.debug("SequenceMultipageEditor is dispose.");
		// Removing the script engine and parameter set drops the state keyed by nmrDataID; later
		// engine lookups for this ID return nothing.
		SequenceListener.getInstance().removePropertyChangeListener(SequenceListener.parameter, this);
		SequenceCorePlugin.getInstance().removeScriptEngin(nmrDataID);
		SequenceCorePlugin.getInstance().removeParameterSet(nmrDataID);
		// Nested editors are accessed before super.dispose, which disposes the pages, and the
		// fields are nulled only afterwards.
		SequenceDocumentProvider.ResourceSetInfo info = ((SequenceDocumentProvider) psDiagramEditor
				.getDocumentProvider())
				.getResourceSetInfo(psDiagramEditor.getEditorInput());
		if (info != null) {
			info.dispose();
		}
		if (psDiagramEditor.getDiagramGraphicalViewer() != null) {
			EditPart part;
			part = psDiagramEditor.getDiagramGraphicalViewer().getContents();
			if (part != null) {
				part = null;
			}
		}
		// Empties every inner map as well as the outer one, so callers that kept the reference
		// from getParameterMap see empty maps.
		if (parameterMap != null) {
			for (String key : parameterMap.keySet()) {
				HashMap<String, LinkedHashMap<String, String>> param = parameterMap
						.get(key);
				if (param != null) {
					for (String att : param.keySet()) {
						param.get(att).clear();
					}
					param.clear();
				}
			}
			parameterMap.clear();
		}
		// Looks the workspace up directly instead of through getWorkSpace, which would register
		// the listeners again.
		WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance()
				.getNmrDataSet(nmrDataID);
		if (workSpace != null) {
			workSpace.removePropertyChangeListener(this);
			ParameterSet acqSet = workSpace.getParameterSet(ParaStatus.ACTIVE,
					ParaType.ACQU);
			if (acqSet != null) {
				acqSet.removePropertyChangeListener(this);
				if (acqSet.contains("decon")) {
					Parameter parameter = acqSet.getParameter("decon");
					if (parameter != null) {
						parameter.removePropertyChangeListener(this);
					}
				}
				if (acqSet.contains("decon1")) {
					Parameter parameter = acqSet.getParameter("decon1");
					if (parameter != null) {
						parameter.removePropertyChangeListener(this);
					}
				}
				if (acqSet.contains("decon2")) {
					Parameter parameter = acqSet.getParameter("decon2");
					if (parameter != null) {
						parameter.removePropertyChangeListener(this);
					}
				}
				if (acqSet.contains("decon3")) {
					Parameter parameter = acqSet.getParameter("decon3");
					if (parameter != null) {
						parameter.removePropertyChangeListener(this);
					}
				}
			}
		}
		super.dispose();
		psTextEditor = null;
		psDiagramEditor = null;
	}

	public void propertyChange(final PropertyChangeEvent evt) {
		// A value or attribute the Parameters page accepted for this editor's parameter goes at once
		// to the Param the file is written from, and the text page is regenerated from it as on
		// leaving the page, which makes the editor dirty until saved.
		if (evt.getPropertyName().equals("parameter")) {
			Parameter parameter = (Parameter) evt.getNewValue();
			// For this event the new value carries the Parameter and the old value the attribute
			// name.
			String attribute = (String) evt.getOldValue();
			LinkedHashMap<String, String> fileParam = parameterMap.get("Params.en") == null ? null
					: parameterMap.get("Params.en").get(parameter.getName());
			// SequenceListener is a shared instance, so the identity check against this data ID's
			// active set skips events for other editors' parameters.
			if (fileParam != null && parameter == SequenceCorePlugin.getInstance()
					.getParameterSet(nmrDataID, ParaStatus.ACTIVE, ParaType.ACQU).getParameter(parameter.getName())) {
				fileParam.put(attribute, attribute.equals("value") ? ParamAttributeValueEditingSupport.valueText(parameter) : parameter.getAttribute(attribute));
				updatePSTEditorFromPSDEditor();
			}
			return;
		}
		// The remaining events are handled later on the UI thread, since they can arrive from
		// other threads and each one touches the editors' widgets or documents.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (evt.getPropertyName().equals("active PulseSequence")) {
					String psText = (String) evt.getNewValue();
					update(psText);
				} else if (evt.getPropertyName().equals("addParameter")) {
					if (evt.getNewValue() instanceof Parameter) {
						Parameter parameter = (Parameter) evt.getNewValue();
						String name = parameter.getName();
						// Decon changes are skipped while the diagram holds only the template.
						if (name.startsWith("decon")
								&& !getPSDEditorText().equals(basePsText)) {
							addPropertyChangeListener(parameter);
							updatePSDEditor(processDeconParam(getPSDEditorText()));
						}
					}
				} else if (evt.getPropertyName().equals("value")) {
					if (evt.getSource() instanceof Parameter) {
						Parameter parameter = (Parameter) evt.getSource();
						if (parameter.getName().startsWith("decon")
								&& !getPSDEditorText().equals(basePsText)) {
							// A decon value starting with "y" makes sure the sequence has a Stage
							// slice before the decon processing runs.
							addStage(parameter);
							updatePSDEditor(processDeconParam(getPSDEditorText()));
						}
					}
				} else if (evt.getPropertyName().equals("removeParameter")) {
					if (evt.getNewValue() instanceof Parameter) {
						Parameter parameter = (Parameter) evt.getNewValue();
						String name = parameter.getName();
						if (name.startsWith("decon")
								&& !getPSDEditorText().equals(basePsText)) {
							removePropertyChangeListener(parameter);
							updatePSDEditor(processDeconParam(getPSDEditorText()));
						}
					}
				}
			}
		});

	}

	private void addPropertyChangeListener(Parameter parameter) {
		if (parameter != null) {
			parameter.removePropertyChangeListener(this);
			parameter.addPropertyChangeListener(this);
		}
	}

	private void removePropertyChangeListener(Parameter parameter) {
		if (parameter != null) {
			parameter.removePropertyChangeListener(this);
		}
	}

	/**
	 * most import method for update multipageEditor
	 */
	public void update(String psText) {
		// Stops when either editor is missing, or when the text already matches the text page or
		// the last synced text. Text that fails the check is replaced by the template. Otherwise
		// the diagram is reloaded, the text regenerated and both editors saved.
		if (psTextEditor != null && psDiagramEditor != null) {
			if (psText.trim().equals(
					psTextEditor.getDocumentProvider()
							.getDocument(psTextEditor.getEditorInput()).get()
							.trim())) {
				return;
			}
		} else {
			return;
		}
		if (psText.trim().equals(psSourceText.trim())) {
			return;
		}
		parameterMap.clear();
		psText = new SequenceXMLUtil().removeParameter(psText, basePsText,
				parameterMap);
		// Parameters are created only in editable mode; workspace mode takes them from the
		// workspace.
		if (editEnable) {
			new SequenceXMLUtil().createParameter(parameterMap.get("Params.en"), nmrDataID, ParaType.ACQU);
			new SequenceXMLUtil().createParameter(parameterMap.get("Process.en"), nmrDataID, ParaType.PROC);
		}
		if (!new SequenceXMLUtil().checkEditorInput(psText)) {
			isParseCorrect = false;
			psText = basePsText;
		} else {
			isParseCorrect = true;
		}
		if (isParseCorrect && !psText.trim().equals(basePsText.trim())) {

			psText = processDeconParam(psText);
		}
		updatePSDEditor(psText);
		updatePSTEditorFromPSDEditor();
		if (psTextEditor != null) {
			psTextEditor.doSave(null);
		}
		if (psDiagramEditor != null) {
			psDiagramEditor.doSave(null);
		}
	}

	private String processDeconParam(String psText) {
		return new SequenceXMLUtil().processDecTemp(nmrDataID, psText);
	}

	/**
	 * Only decon-named parameters with a string value starting with "y" count. At most one Stage
	 * is added: for a value "y" the Stage is added only if none exists yet, and a value "n"
	 * changes nothing. Errors are logged, not thrown.
	 */
	private void addStage(final Parameter deconParam) {
		log.debug("begin");
		if (deconParam == null || !deconParam.getName().startsWith("decon")) {
			log.error("Invalid argument.");
			return;
		}
		String value = deconParam.getStringValue();
		if (value == null || !value.startsWith("y")) {
			return;
		}
		try {
			boolean containsStage = false;
			Slices slices = psDiagramEditor.getSequence().getSlices();
			for (AbstractSlice slice : slices.getSlices()) {
				if (slice instanceof Stage) {
					containsStage = true;
					break;
				}
			}
			if (!containsStage) {
				slices.getSlices().add(SequenceFactory.eINSTANCE.createStage());
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		log.debug("end");
	}

	/**
	 * update the phase and define params's value to engine
	 */
	private void updatePhaseDefineParastoJS(String psText) {
		// Does nothing when no engine is registered for this data ID, for example after dispose
		// has removed it.
		JavaScriptEngine engine = SequenceCorePlugin.getInstance()
				.getScriptEngine(nmrDataID);
		if (engine == null) {
			return;
		}
		RegisterEngineUtil.registerPhase(engine, psText);
		RegisterEngineUtil.registerDefineParams(engine, psText);
	}

	private ParameterSet getConfigAcquParaSet() {
		// The console type's (Q1 or Q2) acqupara.xml, copied into the console's config directory;
		// null when the copy is absent.
		return ParamSetUtils.getConfigParaSet("acqupara.xml");
	}

	/**
	 * Passes the config acquisition set (null in workspace mode) and the live parameterMap to the
	 * shared helper.
	 */
	public void addPhasesAndParams(Element psElem) {
		Sequence sequence = psDiagramEditor.getSequence();
		new SequenceXMLUtil().addPhasesAndAcquParams(psElem, nmrDataID,
				configAcquParaSet, sequence, parameterMap);
	}

	/**
	 * Last synced text, not necessarily what the text page currently holds.
	 */
	public String getPsText() {
		return psSourceText;
	}

	/**
	 * Returns the live map, so changes made by callers show up in the next text generated from the
	 * diagram.
	 */
	public HashMap<String, HashMap<String, LinkedHashMap<String, String>>> getParameterMap() {
		return parameterMap;
	}

	/**
	 * For file inputs only: it writes the diagram serialization, with parameters added back and
	 * decon temporaries removed, as UTF-8 over the file, without touching the text page. Write
	 * errors are logged and not rethrown.
	 */
	public void savePSDEditorText() {
		log.debug("begin");
		IEditorInput input = getEditorInput();
		if (input != null && input instanceof URIEditorInput) {
			URIEditorInput editorInput = (URIEditorInput) getEditorInput();
			String path = editorInput.getURI().devicePath();
			path = URI.decode(path);
			File file = new File(path);
			String psText = new SequenceXMLUtil().addParameter(
					getPSDEditorText(), parameterMap);
			psText = new SequenceXMLUtil().removeDecTemp(psText, "");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(psText.getBytes("UTF-8"));
			} catch (IOException e) {
				log.error("saving pulse sequence file failed: " + e.getMessage(), e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						log.error(e1.getMessage());
					}
				}
			}
			log.debug("end");
		}
	}
}
