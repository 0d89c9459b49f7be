/*
 * Static helpers for the pulse-sequence diagram editor: opening sequence files in the workbench,
 * creating and saving EMF sequence models, exporting selected diagram fragments, and a few widget,
 * parser and icon helpers. The two savePSO variants export the same selection differently: one
 * builds a Sequence model by copying elements, slices and phase tables into fresh containers and
 * saves it through EMF, and the other hand-builds XML from element attributes and pretty-prints it
 * with JDOM. The EMF paths each make a private workspace editing domain and run their changes
 * inside a transactional command on the operation history. After saving, the file charset is set
 * to UTF-8. getExpreType and getPhaseType classify text fields against the shared int codes
 * ILLEGAL through NULL.
 */
package com.solrotra.nmr.sequence.diagram.util;

import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.DecOff;
import com.solrotra.nmr.sequence.DecOn;
import com.solrotra.nmr.sequence.DecTemp;
import com.solrotra.nmr.sequence.Delay;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.ExternOut;
import com.solrotra.nmr.sequence.GradBlank;
import com.solrotra.nmr.sequence.GradUnBlank;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.RfDetect;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.ShapePulse;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.SweepFreqPulse;
import com.solrotra.nmr.sequence.core.edit.parts.AbstractElementEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.AbstractSequenceEditPart;
import com.solrotra.nmr.sequence.diagram.actions.ElementNode;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.part.SequenceMultipageEditor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.WorkspaceEditingDomainFactory;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserService;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.ui.services.parser.ParserHintAdapter;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.tooling.runtime.part.DefaultDiagramEditorUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

public class SequenceDiagramEditorUtil {
	/**
	 * Shared by the save, charset and path helpers; they log failures here instead of throwing.
	 */
	private static Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * Result codes of getExpreType and getPhaseType; callers compare against these values, so
	 * renumbering changes their meaning.
	 */
	public final static int ILLEGAL=0;
	public final static int LITERAL=1;
	public final static int VARIABLE=2;
	public final static int EXPRESSION=3;
	public final static int NULL=4;

	public static URI SEQUENCE_URI = URI.createURI("pulse_sequence.ps");

	/**
	 * A new map is built on every call, so callers may change it freely. The string keys match
	 * EMF's XML resource encoding and keep-default-content options. The memory-buffer setting
	 * makes a save write the file only when the serialized bytes differ from what is already
	 * stored.
	 */
	public static Map<?, ?> getSaveOptions() {
		HashMap<String, Object> saveOptions = new HashMap<String, Object>();
		saveOptions.put("ENCODING", "UTF-8"); //$NON-NLS-1$
		saveOptions.put(Resource.OPTION_SAVE_ONLY_IF_CHANGED,
				Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER);
		saveOptions.put("KEEP_DEFAULT_CONTENT", Boolean.TRUE); //$NON-NLS-1$
		return saveOptions;
	}

	/**
	 * 
	 * @param diagram
	 * @return false if the editor could not be opened
	 */
	public static boolean openDiagram(Resource diagram) throws PartInitException {
		// The editor is opened from the resource URI alone, so the given Resource instance itself
		// is not handed to the editor.
		URIEditorInput input=new URIEditorInput(diagram.getURI());
		
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		// openEditor either returns the editor part or throws PartInitException; the false branch
		// covers only a null return.
		if (page
				.openEditor(input, "com.solrotra.nmr.sequence.diagram.part.SequenceDiagramEditorID") != null) {//$NON-NLS-1$
			return true;
		} else
			return false;
	}
	public static boolean openDiagram(URIEditorInput input) throws CoreException{
		// The parameter is already typed URIEditorInput, so this test fails only for null input,
		// which is then reported as a CoreException.
		if (!(input instanceof URIEditorInput)){
            throw new CoreException(new Status(IStatus.ERROR, "com.solrotra.nmr.sequence.diagram", 0,
            		NLS.bind(Messages.SequenceDocumentProvider_IncorrectInputError, input, "org.eclipse.emf.common.ui.URIEditorInput"), null));//$NON-NLS-1$
		}
		// devicePath gives the file-system form of the URI, and decode turns escapes such as %20
		// back into spaces before the File is built.
		String path=input.getURI().devicePath();
		 
		path=URI.decode(path);
		File file=new File(path);
		if(!file.exists()){
			NMRLog.error(NLS.bind(Messages.SequenceDiagramEditorUtil_notExist, path));
			return false;
		}if(file.isDirectory()){
			NMRLog.error(NLS.bind(Messages.SequenceCreationWizard_isFolder, path));
			return false;
		}
		// The file text is validated before any editor is looked up, so an invalid file neither
		// opens nor refreshes an existing editor.
		String psText=FileOperator.readTextFile(file);
		SequenceXMLUtil xmlUtil=new SequenceXMLUtil();
		if(!xmlUtil.checkEditorInput(psText)){
			return false;
		}
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage(); 
		// If the input is already open in a multipage editor, it is brought forward instead of
		// opening a second editor. The editor is reloaded only when its text differs from the
		// file, which keeps its in-memory state when nothing has changed.
		IEditorPart sme=page.findEditor(input);
		if(sme!=null && sme instanceof SequenceMultipageEditor){
			page.bringToTop(sme);
			if(!psText.equals(((SequenceMultipageEditor) sme).getPsText()))
				((SequenceMultipageEditor) sme).update(psText);
			return true;
		}
		if (page
				.openEditor(input, "com.solrotra.nmr.sequence.diagram.part.SequenceDiagramEditorID") != null) {//$NON-NLS-1$
			return true;
		} else
			return false;
		
	  
	}
	/**
	 * @param file
	 */
	public static void setCharset(IFile file) {
		// WorkspaceSynchronizer.getFile returns null for resources outside the workspace, so
		// callers can pass its result straight in.
		if (file == null) {
			return;
		}
		try {
			// A failure is logged and swallowed, so the saved file keeps whatever charset it
			// inherited.
			file.setCharset("UTF-8", new NullProgressMonitor());
		} catch (CoreException e) {
			logger.error("Unable to set charset for file " + file.getFullPath());
		}
	}

	/**
	 * @param containerFullPath
	 * @param fileName
	 * @param extension
	 * @return unique file name.
	 */
	public static String getUniqueFileName(IPath containerFullPath,
			String fileName, String extension) {
		// EXISTS_IN_WORKSPACE makes uniqueness be checked against workspace resources rather than
		// the raw file system.
		return DefaultDiagramEditorUtil.getUniqueFileName(containerFullPath,
				fileName, extension,
				DefaultDiagramEditorUtil.EXISTS_IN_WORKSPACE);
	}
	
	/**
	 * Builds a Sequence from copies of the selected fragments and saves it to modelURI. The work
	 * runs as a transactional command in a new editing domain, because EMF transactions require
	 * model changes to happen inside a command. A failed save is only logged; the command result
	 * is OK either way.
	 */
	public static void savePSO(URI modelURI, final List<ElementNode> fragments, IProgressMonitor progressMonitor) {
		final TransactionalEditingDomain editingDomain = WorkspaceEditingDomainFactory.INSTANCE
				.createEditingDomain();
		progressMonitor.beginTask("save pso", 4); //$NON-NLS-1$
		final Resource modelResource = editingDomain.getResourceSet()
				.createResource(modelURI); 

		AbstractTransactionalCommand command = new AbstractTransactionalCommand(
				editingDomain, "Save pso",
				Collections.EMPTY_LIST) {

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
					IAdaptable info) throws ExecutionException {
				// The fresh Sequence must be filled before it is added to the resource, so the
				// save writes the full contents.
				Sequence fragment = createInitialModel();
				attachContents(fragment, fragments);
				modelResource.getContents().add(fragment);
				try {
					modelResource.save(getSaveOptions());
				} catch (IOException e) {
					logger.error("Unable to store model and diagram resources"); //$NON-NLS-1$
				}
				
				return CommandResult.newOKCommandResult();
			}
		};
		try {
			OperationHistoryFactory.getOperationHistory().execute(
					command, new SubProgressMonitor(progressMonitor, 1), null);
		} catch (ExecutionException e) {
			logger.error("Unable to create model and diagram"); //$NON-NLS-1$
		}
		// The charset is set after the command finishes, when the file exists on disk.
		setCharset(WorkspaceSynchronizer.getFile(modelResource));
	}
	/**
	 * save the pso.
	 * @param filePath
	 * @param fragments
	 */
	public static void savePSO(String filePath, final List<ElementNode> fragments) throws IOException {
		// The XML is written as one string: a header and Sequence root, a SequModel wrapper, then
		// one line per recognised element. Non-element edit parts and elements that getElementInfo
		// does not handle add nothing.
		String fileContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n<Sequence xmlns=\"http://www.omg.org/XMI\">\n";
		String content = "<SequModel>\n";
		for (ElementNode ep : fragments) {
			List<GraphicalEditPart> gps = ep.getElementEditParts();
			for (GraphicalEditPart gp : gps) {
				if (gp instanceof AbstractElementEditPart) {
					Element el = (Element) ((View)gp.getModel()).getElement();
					String eleInfo = getElementInfo(el);
					if (eleInfo != null && !eleInfo.isEmpty()) {
						content += (eleInfo + "\n");
					}
				}
			}
		}
		content += "</SequModel>\n";
		fileContent += content + "</Sequence>";
		SAXBuilder build = new SAXBuilder();
		try {

			// The string is parsed back with JDOM only to pretty-print it. If parsing fails, the
			// stack trace is printed and the unformatted string is written as built.
			Document document = build.build(new InputSource(new StringReader(fileContent)));

			Format format = Format.getPrettyFormat();

			// 创建xml输出对象
			XMLOutputter output = new XMLOutputter(format);

			// 输出xml
			fileContent=output.outputString(document);
			output.clone();

		} catch (Exception e) {

			e.printStackTrace();
		}
		// The file is overwritten (or created) with UTF-8 encoding; try-with-resources closes the
		// writer even if the write fails, and IOException reaches the caller.
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"))) {
			bw.write(fileContent);
		}
	}

	/**
	 * Maps each supported element type to one self-closing XML tag whose attributes are its getter
	 * values, turned into strings by concatenation. Returns null for unsupported types so the
	 * caller can skip them. The checks run in order, so an element matching several instanceof
	 * tests takes the first branch that matches.
	 */
	private static String getElementInfo(Element el) {
		String eleInfo = "";
		if (el instanceof Delay) {
			Delay d = (Delay) el;
			eleInfo = "<Delay channel=\"" + d.getChannel() + "\" duration=\"" + d.getDuration()
					+ "\" />";
		} else if (el instanceof Pulse) {
			Pulse p = (Pulse) el;
			eleInfo = "<Pulse channel=\"" + p.getChannel() + "\" duration=\"" + p.getDuration()
					+ "\" offset=\"" + p.getOffset() + "\" phase=\"" + p.getPhase() + "\" power=\""
					+ p.getPower() + "\" align=\"" + p.getAlign() + "\" />";
		} else if (el instanceof ShapePulse) {
			ShapePulse p = (ShapePulse) el;
			eleInfo = "<Pulse channel=\"" + p.getChannel() + "\" duration=\"" + p.getDuration()
					+ "\" offset=\"" + p.getOffset() + "\" phase=\"" + p.getPhase() + "\" power=\""
					+ p.getPower() + "\" align=\"" + p.getAlign() + "\" shape=\"" + p.getShape() + "\" />";
		} else if (el instanceof RfDetect) {
			RfDetect p = (RfDetect) el;
			eleInfo = "<RfDetect channel=\"" + p.getChannel() + "\" duration=\"" + p.getDuration()
					+ "\" offset=\"" + p.getOffset() + "\" phase=\"" + p.getPhase() + "\" power=\""
					+ p.getPower() + "\" align=\"" + p.getAlign() + "\" pulsetime=\"" + p.getPulsetime() + "\" shape=\"" + p.getShape()+ "\" acqpoint=\"" + p.getAcqpoint()+ "\" />";
		} else if (el instanceof SweepFreqPulse) {
			SweepFreqPulse p = (SweepFreqPulse) el;
			eleInfo = "<SweepFreqPulse channel=\"" + p.getChannel() + "\" duration=\"" + p.getDuration()
					+ "\" phase=\"" + p.getPhase() + "\" power=\"" + p.getPower() + "\" align=\"" + p.getAlign()
					+ "\" freq=\"" + p.getFreq() + "\" bandwidth=\"" + p.getBandwidth() + "\" freqnum=\"" + p.getFreqnum() + "\" />";
		} else if (el instanceof GradUnBlank) {
			GradUnBlank g = (GradUnBlank) el;
			eleInfo = "<GradUnBlank channel=\"" + g.getChannel() + "\" duration=\"" + g.getDuration()
					+ "\" />";
		} else if (el instanceof GradBlank) {
			GradBlank g = (GradBlank) el;
			eleInfo = "<GradBlank channel=\"" + g.getChannel() + "\" duration=\"" + g.getDuration()
					+ "\" />";
		} else if (el instanceof DecOn) {
			DecOn d = (DecOn) el;
			eleInfo = "<DecOn channel=\"" + d.getChannel() + "\" power=\"" + d.getPower()
					+ "\" phase=\"" + d.getPhase() + "\" offset=\"" + d.getOffset() + "\" shape=\"" + d.getShape() + "\" />";
		} else if (el instanceof DecOff) {
			DecOff d = (DecOff) el;
			eleInfo = "<DecOff channel=\"" + d.getChannel() + "\"  />";
		} else if (el instanceof ExternOut) {
			ExternOut d = (ExternOut) el;
			eleInfo = "<ExternOut channel=\"" + d.getChannel() + "\" duration=\"" + d.getDuration()
					+ "\" port0=\"" + d.getPort0() + "\" port1=\"" + d.getPort1() + "\" />";
		} else if (el instanceof DecTemp) {
			DecTemp d = (DecTemp) el;
			eleInfo = "<DecTemp channel=\"" + d.getChannel() + "\"  />";
		} else {
			return null;
		}
		return eleInfo;
	}
	
	/**
	 * Attach copies of the elements and slices of the given nodes to the specified Sequence
	 * @param fragment
	 * @param fragments
	 */
	private static void attachContents(Sequence fragment,
			List<ElementNode> fragments) {
		// Each ElementNode becomes one entry in the Sequence's slices. A node with several edit
		// parts becomes one new Slice that holds copies of its element parts. A single part
		// becomes a new one-element Slice when it is an element, or otherwise a copy of the slice
		// model it shows. EcoreUtil.copy is used so that the originals stay in the open diagram's
		// model.
		Slices slices = fragment.getSlices();
		for (ElementNode ep : fragments) {
			List<GraphicalEditPart> gps = ep.getElementEditParts();
			if (gps.size() > 1) {
				Slice slice = SequenceFactory.eINSTANCE.createSlice();
				for (GraphicalEditPart gp : gps) {
					if (gp instanceof AbstractElementEditPart) {
						Element el = (Element) ((View)gp.getModel()).getElement();
						slice.getElements().add(EcoreUtil.copy(el));
						// Phase tables referenced by each element are merged into the sequence's
						// table list, deduplicated by id.
						addPhaseTableList(fragment.getPhaseTables(), ((AbstractSequenceEditPart)gp).getPhaseTableList());
					}
				}
				slices.getSlices().add(slice);
			} else {
				// Precondition: every node holds at least one edit part; an empty list would fail
				// here.
				GraphicalEditPart gp = gps.get(0);
				// Unlike the multi-part branch, this cast runs before the element check, so a lone
				// non-element part must also be an AbstractSequenceEditPart.
				addPhaseTableList(fragment.getPhaseTables(), ((AbstractSequenceEditPart)gp).getPhaseTableList());
				if (gp instanceof AbstractElementEditPart) {
					Slice slice = SequenceFactory.eINSTANCE.createSlice();
					Element el = (Element) ((View)gp.getModel()).getElement();
					slice.getElements().add(EcoreUtil.copy(el));
					slices.getSlices().add(slice);
				} else {
					// A single non-element part is assumed to show an AbstractSlice, which is
					// copied whole with its children.
					AbstractSlice sc = (AbstractSlice) ((View)gps.get(0).getModel()).getElement();
					slices.getSlices().add(EcoreUtil.copy(sc));
				}
			}
		}
	}
	/**
	 * Adds a copy of each non-null table whose id is not yet in phaseTables. Because added copies
	 * join the list being searched, duplicate ids within the input are also dropped. Example:
	 * input ids [p1, p2, p1] with p2 already present adds only one copy of p1. A null input list
	 * is ignored.
	 */
	private static void addPhaseTableList(PhaseTables phaseTables,
			List<PhaseTable> phaseTableList) {
		if(phaseTableList == null){
			return;
		}
		EList<PhaseTable> list = phaseTables.getPhaseTable();
		boolean isNew = true;
		for (PhaseTable p : phaseTableList) {
			if(p == null){
				continue;
			}
			// Reset for each candidate; otherwise one duplicate would suppress every later table.
			isNew = true;
			for (PhaseTable p1 : list) {
				if(p1 != null && p1.getId().equals(p.getId())){
					isNew = false;
					break;
				}
			}
			if(isNew){
				list.add(EcoreUtil.copy(p));
			}
		}
	}
	/**
	 * open the pso.
	 * @param uri
	 * @return Sequence model.
	 */
	public static Sequence openPSO(URI uri){
		// Each call loads into a new editing domain, so sequences opened separately do not share a
		// resource set.
		final TransactionalEditingDomain editingDomain = WorkspaceEditingDomainFactory.INSTANCE
				.createEditingDomain();
		Resource fragmentResource = editingDomain.getResourceSet().getResource(uri, true);
		// Precondition: the resource holds at least one root object and the first is a Sequence;
		// an empty file fails here.
		return (Sequence) fragmentResource.getContents().get(0);
	}
	/**
	 * @param modelURI
	 * @param progressMonitor
	 * @return domain model resource
	 */
	public static Resource createDomainModel(URI modelURI, IProgressMonitor progressMonitor) {
		// Creates a resource holding an empty Sequence and saves it. Unlike savePSO, a save
		// failure yields an error command result, but that result is not checked. The resource is
		// returned either way, so callers cannot tell from the return value whether the file was
		// written.
		final TransactionalEditingDomain editingDomain = WorkspaceEditingDomainFactory.INSTANCE
				.createEditingDomain();
		progressMonitor.beginTask(Messages.SequenceDiagramEditorUtil_CreateDiagramProgressTask, 3);
		final Resource modelResource = editingDomain.getResourceSet()
				.createResource(modelURI); 

		AbstractTransactionalCommand command = new AbstractTransactionalCommand(
				editingDomain, Messages.SequenceDiagramEditorUtil_CreateDiagramCommandLabel,
				Collections.EMPTY_LIST) {

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
					IAdaptable info) throws ExecutionException {
				Sequence model = createInitialModel();
				attachModelToResource(model, modelResource);
				try {
					modelResource.save(getSaveOptions());
				} catch (IOException e) {
					logger.error("Unable to store model and diagram resources"); //$NON-NLS-1$
					return CommandResult.newErrorCommandResult(e.getMessage());
				}
				
				return CommandResult.newOKCommandResult();
			}
		};
		try {
			OperationHistoryFactory.getOperationHistory().execute(
					command, new SubProgressMonitor(progressMonitor, 1), null);
		} catch (ExecutionException e) {
			logger.error("Unable to create model and diagram"); //$NON-NLS-1$
		}
		setCharset(WorkspaceSynchronizer.getFile(modelResource));
		return modelResource;
	}

	/**
	 * Create a new instance of domain element associated with canvas.
	 */
	private static Sequence createInitialModel() {
		// All three containers are set up front, so code that reads slices, channels or phase
		// tables from a new model never meets null.
		Sequence ps = SequenceFactory.eINSTANCE.createSequence();
		Channels channelPane = SequenceFactory.eINSTANCE.createChannels();
		Slices slicePane = SequenceFactory.eINSTANCE.createSlices();
		PhaseTables phaseTables = SequenceFactory.eINSTANCE.createPhaseTables();
		ps.setSlices(slicePane);
		ps.setChannels(channelPane);
		ps.setPhaseTables(phaseTables);
		return ps;
	}

	/**
	 * Store model element in the resource.
	 */
	private static void attachModelToResource(Sequence model, Resource resource) {
		resource.getContents().add(model);
	}

    /**
     * Wraps the element type and hint in an adapter, letting ParserService choose a parser by
     * element type as well as by object and hint.
     */
    public static IParser getParser(IElementType type, EObject object,
            String parserHint) {
        return ParserService.getInstance().getParser(
                new HintAdapter(type, object, parserHint));
    }

    /**
     * Adds the element type to what the standard parser hint adapter exposes, so providers asking
     * for IElementType get it.
     */
    private static class HintAdapter extends ParserHintAdapter {

        private final IElementType elementType;

        public HintAdapter(IElementType type, EObject object, String parserHint) {
            super(object, parserHint);
            // Checked only when assertions are enabled; otherwise a null type is stored and handed
            // to parser providers.
            assert type != null;
            elementType = type;
        }

        @SuppressWarnings("rawtypes")
		public Object getAdapter(Class adapter) {
            if (IElementType.class.equals(adapter)) {
                return elementType;
            }
            return super.getAdapter(adapter);
        }
    }
    public static void setText(Text text,String value){
		// Null is shown as an empty field, since setText on an SWT Text does not accept null.
		if(value==null)
			text.setText("");
		else text.setText(value);
	}
    /**
     * Acts like a radio group: all three buttons are cleared first, then the one matching the
     * align name is selected. Any other name leaves all three cleared. align must not be null.
     */
    public static void setAlignButton(Align align,Button left,Button middle,Button right){
    	
    	left.setSelection(false);
    	middle.setSelection(false);
    	right.setSelection(false);
    	switch (align.getName()) {
    	case "left": 
    		left.setSelection(true);
    		break;
    	case "right":
    		right.setSelection(true);
    		break;
    	case "middle":
    		middle.setSelection(true);
    		break;
    	}
    }
    /**
     * 获取表达式的类型
     * @param expre
     * @return
     */
	public static int getExpreType(String expre) {
		if(expre == null || expre.isEmpty()){
			return NULL;
		}
		if(isDouble(expre)){
			return LITERAL;
		}
		// An identifier starts with a letter, underscore or dollar sign and then holds only word
		// characters or dollar signs.
		if(expre.matches("([A-Z]|[a-z]|_|\\$)((\\w|\\$)*)")){
			return VARIABLE;
		}
		// Any single parenthesis or arithmetic operator found anywhere marks an expression; the
		// rest of the text is not checked.
		Pattern pt=Pattern.compile("[\\(\\)\\+\\-\\*\\/]");
		 Matcher m=pt.matcher(expre);
		 if(m.find()){
			 return EXPRESSION;
		 }else{
			 return ILLEGAL;
		 }
	}
	public static int getPhaseType(String expre) {
		if(expre == null || expre.isEmpty()){
			return NULL;
		}
		// Phase lists such as "0, 1, 2, 3" match here and count as LITERAL; the identifier test is
		// the same as in getExpreType.
		if(expre.matches("[\\d+(,\\s)*]+")){
			return LITERAL;
		}
		if(expre.matches("([A-Z]|[a-z]|_|\\$)((\\w|\\$)*)")){
			return VARIABLE;
		}
		return  ILLEGAL;
	}
	private static boolean isDouble(String expre)  
    {  
        try  
        {  
            // Relies on parseDouble's exception; the parsed value is discarded.
            Double.parseDouble(expre);  
        }  
        catch (NumberFormatException e)  
        {  
            return false;  
        }  
        return true;  
    }
	public static String getAbsolutePathFromRelativePath(String relativePath){
		// Looks the path up inside this plug-in's bundle and returns null when the bundle has no
		// such entry.
		Bundle bundle = Platform.getBundle("com.solrotra.nmr.sequence.diagram");
        URL url=FileLocator.find(bundle, new Path(relativePath), null);
        if(url==null)return null;
        try {
			// toFileURL gives a file-system URL for the entry. If it throws, the error is logged
			// and the path of the bundle URL found above is returned instead.
			url = FileLocator.toFileURL(url);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
        return url.getPath(); 
	}
	/*-----------images/icons --------*/
	public static final ImageDescriptor RESET = get("/icons/obj16/reset.png");
	public static final ImageDescriptor SHOW_TIME = get("/icons/obj16/action_show_time.png");
	public static final ImageDescriptor SHOW_POWER = get("/icons/obj16/action_show_power.png");
	public static final ImageDescriptor SHOW_PHASE = get("/icons/obj16/action_show_phase.png");
	public static final ImageDescriptor ZOOM_IN = get("/icons/obj16/zoom_in.png");
	public static final ImageDescriptor SHOW_GRADBLANK = get("/icons/obj16/gblank16.png");
	public static final ImageDescriptor ZOOM_OUT = get("/icons/obj16/zoom_out.png");
	public static final ImageDescriptor COPY = get("/icons/obj16/copy.png");
	public static final ImageDescriptor PASTE = get("/icons/obj16/paste.png");
	public static final ImageDescriptor LEFT = get("/icons/obj16/left.png");
	public static final ImageDescriptor RIGHT = get("/icons/obj16/right.png");
	public static final ImageDescriptor UNDO = get("/icons/obj16/undo.png");
	public static final ImageDescriptor REDO = get("/icons/obj16/redo.png");
	public static final ImageDescriptor CUT = get("/icons/obj16/cut.png");
	public static final ImageDescriptor DELETE = get("/icons/obj16/delete16.png");
	public static final ImageDescriptor OPEN = get("/icons/obj16/open16.png");
	public static final ImageDescriptor PROPERTIES = get("/icons/obj16/properties16.png");
	public static final ImageDescriptor SEQUENCE = get("/icons/obj16/Pulse_sequence.png");
	/**
	 * Returns an ImageDescriptor from the bundle.
	 */
	private static final ImageDescriptor get(String path) {
		// Looked up in this plug-in; imageDescriptorFromPlugin returns null when the image is not
		// found, so a missing icon leaves its field null.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.sequence.diagram", path);
	}
}
