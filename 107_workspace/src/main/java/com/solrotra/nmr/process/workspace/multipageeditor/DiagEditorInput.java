/*
 * Holds the identity and view settings of an editor opened on one NMR data set, acting as its
 * Eclipse editor input. The constructor rewrites the data id's file and tree paths to use forward
 * slashes, and an empty tree path becomes "/". This keeps equality and hashing consistent across
 * platforms, since both use only the data id. The show style, real/imaginary style, parameter
 * style and process state travel with the input for the editor to read and change. saveState
 * writes the two styles and both paths into child mementos tagged with the factory id.
 */
package com.solrotra.nmr.process.workspace.multipageeditor;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * DiagEditor的输入信息
 *
 */
public class DiagEditorInput implements IEditorInput, IPersistableElement {
	public static final String INPUT_KEY = "InputKey";
	public static final String INPUT_SHOWSTYLE = "InputShowStyle";
	public static final String INPUT_REIMSTYLE = "INPUTREIMSTYLE";
	public static final String INPUT_INPUTS = "InputInputs";

	public static final String INPUT_NMRDATAID = "InputNmrDataId";
	public static final String INPUT_FILEPATH = "InputFilePath";
	public static final String INPUT_TREEPATH = "InputTreePath";

	private String name; // 显示名字
	private NmrDataID nmrDataId;
	private int showStyle = 1;
	private int reImStyle = 2;
	private int paramsStyle = 7;
	private String oldCommandId = "";
	private boolean changeWorkSpace = false;

	private ProcessState processState = ProcessState.Default;

	public DiagEditorInput() {
	}

	public DiagEditorInput(NmrDataID nmrDataId) {
		// The display name is the last segment of the file path, taken before the slashes are
		// rewritten; nmrDataId must not be null here.
		this(new File(nmrDataId.filePath).getName(), nmrDataId);
	}

	public DiagEditorInput(String name, NmrDataID nmrDataId) {
		this.name = name;
		if (nmrDataId != null) {
			// The caller's id object is changed in place, so on Windows its "C:\data\1" becomes
			// "C:/data/1" for every holder of that object.
			nmrDataId.filePath = nmrDataId.filePath.replace(File.separator, "/");
			nmrDataId.treePath = nmrDataId.treePath.replace(File.separator, "/");
			if (nmrDataId.treePath.isEmpty()) {
				nmrDataId.treePath = "/";
			}
			this.nmrDataId = nmrDataId;
		}
	}

	public NmrDataID getNmrDataId() {
		return nmrDataId;
	}

	public void setNmrDataId(NmrDataID nmrDataId) {
		this.nmrDataId = nmrDataId;
	}

	@Deprecated
	public String getOldCommandId() {
		return oldCommandId;
	}

	@Deprecated
	public void setOldCommandId(String oldCommandId) {
		this.oldCommandId = oldCommandId;
	}

	@Deprecated
	public boolean isChangeWorkSpace() {
		return changeWorkSpace;
	}

	@Deprecated
	public void setChangeWorkSpace(boolean changeWorkSpace) {
		this.changeWorkSpace = changeWorkSpace;
	}

	public void setProcessState(ProcessState state) {
		processState = state;
	}

	public ProcessState getProcessState() {
		return processState;
	}

	public int getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	public int getReImStyle() {
		return reImStyle;
	}

	public void setReImStyle(int reImStyle) {
		this.reImStyle = reImStyle;
	}

	public int getParamsStyle() {
		return paramsStyle;
	}

	public void setParamsStyle(int paramsStyle) {
		this.paramsStyle = paramsStyle;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		// A name of only spaces, such as "  ", also counts as nonexistent.
		if (name == null || name.trim().equals("")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DiagEditorInput)) {
			return false;
		}

		DiagEditorInput otherInput = (DiagEditorInput) obj;
		// Only the data ids are compared, and the name, styles and process state are ignored, so
		// two distinct inputs whose ids are both null are unequal.
		if (!(otherInput.getNmrDataId() != null && otherInput.getNmrDataId().equals(this.getNmrDataId()))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Uses only the data id, matching equals, so equal inputs hash alike.
		result = 31 * result + (this.nmrDataId == null ? 0 : this.nmrDataId.hashCode());
		return result;
	}

	public boolean equalsShowStyle(DiagEditorInput input) {
		if (input == null) {
			return false;
		}
		// Only showStyle is compared, and reImStyle and paramsStyle are ignored.
		if (showStyle == input.getShowStyle()) {
			return true;
		}
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		if (nmrDataId != null) {
			return nmrDataId.toShowString();
		} else {
			return null;
		}
	}

	@Override
	public void saveState(IMemento memento) {
		// Only showStyle, reImStyle and the two paths are written, and nmrDataId must be non-null
		// or the path writes throw a NullPointerException.
		IMemento inputMem = memento.createChild(INPUT_KEY);
		IMemento nmrDataIdMem = memento.createChild(INPUT_NMRDATAID);
		inputMem.putInteger(INPUT_SHOWSTYLE, showStyle);
		inputMem.putInteger(INPUT_REIMSTYLE, reImStyle);
		nmrDataIdMem.putString(INPUT_FILEPATH, nmrDataId.filePath);
		nmrDataIdMem.putString(INPUT_TREEPATH, nmrDataId.treePath);
	}

	@Override
	public String getFactoryId() {
		// The memento is restored by the element factory registered under this id.
		return "com.solrotra.nmr.process.workspace.nmreditorfactory";
	}
}
