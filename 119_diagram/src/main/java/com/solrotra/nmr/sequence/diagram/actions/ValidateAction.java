/*
 * Checks a pulse sequence by evaluating its XML attribute expressions in a JavaScript engine. run
 * resets the engine and the active acquisition parameter set, then finds the
 * SequenceMultipageEditor behind the active editor. It creates acquisition and processing
 * parameters from that editor's parameter map and takes the sequence text from the current page.
 * It registers acquisition, instrument, phase and define parameters, and gives a value of 1 to any
 * necessary parameter that is still unbound. parse builds a JDOM tree from the text and
 * parseAttributes walks it, evaluating attribute values in the prepared engine; parse and
 * evaluation failures are only logged.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.util.RegisterEngineUtil;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.part.SequenceMultipageEditor;
import com.solrotra.nmr.sequence.diagram.util.PsElemAttributes;
import com.solrotra.nmr.sequence.diagram.util.SequenceXMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.script.ScriptException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

public class ValidateAction extends Action implements IUpdate{
	/**ID*/
	public static final String ID = "com.solrotra.nmr.sequence.diagram.actions.validate";
	private Logger log = LoggerFactory.getLogger("sequence");
	
	/**
	 * 默认构造器
	 */
	public ValidateAction() {
		// The same ID serves as the action id, which the diagram context menu looks up, and as the
		// command definition id.
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ValidateAction_name);
	}
	
	@Override
	public void run(){
		NmrDataID nmrDataID = new NmrDataID("", "-1");
		// The engine is fetched for the same id as the parameter set. It is cleared of earlier
		// parameters and given its functions again before anything is registered, so values from a
		// previous run do not carry into this check.
		JavaScriptEngine scriptEngine = SequenceCorePlugin.getInstance().getScriptEngine(nmrDataID);
		scriptEngine.clearRegisterParams();
		scriptEngine.registerFunctions();
		ParameterSet acquParameterSet = SequenceCorePlugin.getInstance().getParameterSet(nmrDataID, CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		// 清空默认参数，防止和当前值串
		Iterator iter = acquParameterSet.getParalist().keySet().iterator();
		while (iter.hasNext()) {
			String paraName = (String) iter.next();
			acquParameterSet.removeParameter(paraName);
		}
		
		SequenceMultipageEditor activeEditor = null;
		IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // A nested editor is unwrapped from its NMREditor host; any other active editor is used
        // as is, and only a SequenceMultipageEditor is kept.
        Object part = (editorPart instanceof NMREditor ? ((NMREditor) editorPart).getActiveEditor() : editorPart);
        activeEditor = (part instanceof SequenceMultipageEditor ? (SequenceMultipageEditor) part : null);
		// Without a sequence editor there is no text to check, so the action ends here after
		// logging; by this point the acquisition parameters have already been emptied.
		if (activeEditor == null) {
			log.error("");
			return;
		}
		
		// The map is keyed by block name. Only the "Params.en" and "Process.en" blocks become
		// acquisition and processing parameters here, while the whole map is later merged into the
		// page 0 text.
		HashMap<String, HashMap<String, LinkedHashMap<String, String>>> parameterMap = activeEditor.getParameterMap(); 
		new SequenceXMLUtil().createParameter(parameterMap.get("Params.en"), nmrDataID, CommonStruct.ParaType.ACQU);
		new SequenceXMLUtil().createParameter(parameterMap.get("Process.en"), nmrDataID, CommonStruct.ParaType.PROC);
		String psText = "";
		// Page 0 text has the parameter map merged in and is passed through removeDecTemp; the
		// text page supplies the text it shows, any other page the text kept at the last sync.
		if (activeEditor.getActivePage() == 0) {
			psText = activeEditor.getPSDEditorText();
			psText = new SequenceXMLUtil().addParameter(psText, parameterMap);
			psText = new SequenceXMLUtil().removeDecTemp(psText, "");
		} else if (activeEditor.getActivePage() == 1) {
			ITextEditor textEditor = (ITextEditor) activeEditor.getActiveEditor();
			psText = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput()).get();
		} else {
			psText = activeEditor.getPsText();
		}

		// 将acqu参数注入到引擎中
		scriptEngine.registerParams(acquParameterSet.getParaMap());
		// 注册acqu和proc表中非脉冲序列参数
		RegisterEngineUtil.registerInstParams(scriptEngine);
		// 注册相位参数
		RegisterEngineUtil.registerPhase(scriptEngine, psText);
		// 注册define、declare、temp参数
		RegisterEngineUtil.registerDefineParams(scriptEngine, psText);
		// Names the workspace reports as necessary get a placeholder value of 1 only when the
		// registrations above left them unbound, so expressions using them can still be evaluated.
		// Registered values are never overwritten.
		List<String> plist = WorkspaceManager.getInstance().getNecessaryParas("2");
		if (plist != null && !plist.isEmpty()) {
			for (String s : plist) {
				if (scriptEngine.getBindings().get(s) == null)
					scriptEngine.getBindings().put(s, 1);
			}
		}
		// parse runs last, after every registration, because attribute expressions are evaluated
		// against the bindings set up above.
		parse(scriptEngine, psText);
	}
	
	/**
	 * Builds the document from the string in memory. A JDOMException for malformed XML, an
	 * IOException, or the first ScriptException from the walk is logged by message only, and the
	 * method returns normally, so the caller gets no result.
	 */
	private void parse(JavaScriptEngine scriptEngine, String expSequence){
		try {
			SAXBuilder saxBuilder = new SAXBuilder();
			// 不解析外部实体
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxBuilder.build(new InputSource(new StringReader(expSequence)));
            Element root = doc.getRootElement(); 
            parseAttributes(scriptEngine, root);
		} catch (JDOMException | IOException | ScriptException e) {
			NMRLog.error(e.getMessage());
		}
	}
	
	/**
	 * Depth-first walk. An element named Sequence has its attributes skipped, but its children are
	 * still visited. The parameter blocks (Params, Process, Defines) declare names and are not
	 * walked. CHANNEL and ALIGN values are never evaluated. The first ScriptException ends the
	 * whole walk.
	 */
	private void parseAttributes(JavaScriptEngine scriptEngine, Element node) throws ScriptException{
		if (node.getName().equals(SequenceXMLUtil.ACQU_PARAS) || node.getName().equals(SequenceXMLUtil.PROC_PARAS)
				|| node.getName().equals(SequenceXMLUtil.DEFINE_PARAS)) {
			return;
		}
		// The element name is matched against the Sequence class's simple name, so renaming that
		// class changes which element has its attributes skipped.
		if (!node.getName().equals(Sequence.class.getSimpleName())) {
			List<Attribute> atts = node.getAttributes();
			for (Attribute att : atts) {
				String attName = att.getName();
				if (attName.equals(PsElemAttributes.CHANNEL.toString()) 
						|| attName.equals(PsElemAttributes.ALIGN.toString())) {
					continue;
				} else {
					// Attributes are evaluated in document order, so a failing value stops the
					// later attributes on the same element from being checked.
					scriptEngine.eval1(att.getValue());
				}
			}
		} 
		
		// Children are visited after the element's own attributes, which makes the walk pre-order.
		List<Element> childrenNodes = node.getChildren();
		for (Element child : childrenNodes) {
			parseAttributes(scriptEngine, child);
		}
	}

	@Override
	public void update() {
		// Always enabled, whatever editor is active; run itself checks for a sequence editor and
		// returns if there is none.
		setEnabled(true);
	}
}
