/*
 * Base edit part for sequence diagram elements: while active it listens to the preference store,
 * and it tells child sequence parts when their visuals are added or removed. After each child add,
 * remove or reorder it asks the active multipage editor, through reflection, to save its text.
 * Edit policies are chosen by the editable flag. Subclasses get helpers to read acquisition
 * parameters, turn phase expressions or phase table ids into numbers, evaluate expressions with
 * the script engine tied to nmrDataId, and convert times between seconds and unit prefixes.
 * Dragging uses an inner tracker that deselects the dragged part's ancestors and descendants and
 * publishes its property text on the viewer.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.policies.CustomNonResizableEditPolicy;
import com.solrotra.nmr.sequence.preference.PreferencePlugin;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TopGraphicEditPart;
import org.eclipse.gmf.runtime.diagram.ui.tools.DragEditPartsTrackerEx;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public abstract class AbstractSequenceEditPart extends TopGraphicEditPart implements IPropertyChangeListener{
	// edit is to enable edit the sequence only to graphical level . that's not bold stype
	protected boolean editable = true;
	
	private Logger logger = LoggerFactory.getLogger("sequence");
	
	public AbstractSequenceEditPart(View view) {
		super(view);
	}
	
	public AbstractSequenceEditPart(View view,boolean editAble){
		this(view);
	    this.editable = editAble;
	}

	@Override
	public void activate(){
		super.activate();
		// Paired with the removal in deactivate, so the preference store holds this part only
		// while it is active.
		PreferencePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	@Override
	public void deactivate(){
		super.deactivate();
		PreferencePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
	
	@Override
	protected void addChildVisual(EditPart childEditPart, int index) {
		super.addChildVisual(childEditPart, index);
		// Only sequence parts get the hook, and the base hooks are empty, so a subclass must
		// override them to react.
		if (childEditPart instanceof AbstractSequenceEditPart){
			((AbstractSequenceEditPart)childEditPart).addChannelChangeListener();
		}
	}
	
	@Override
	protected void removeChildVisual(EditPart childEditPart) {
		super.removeChildVisual(childEditPart);
		if (childEditPart instanceof AbstractSequenceEditPart){
			((AbstractSequenceEditPart)childEditPart).removeChannelChangeListener();
		}
	}
	
	public void removeChannelChangeListener(){
		
	}

	public void addChannelChangeListener(){
		
	}
	
	@Override
	protected void addChild(EditPart child, int index) {
		super.addChild(child, index);
		// Every child added, removed or moved asks the multipage editor to save its text, as do
		// removeChild and reorderChild.
		savePSDEditorText();
	}
	
	@Override
	protected void removeChild(EditPart child) {
		super.removeChild(child);
		savePSDEditorText();
	}
	
	@Override
	protected void reorderChild(EditPart child, int index) {
		super.reorderChild(child, index);
		savePSDEditorText();
	}
	
	/**
	 * Matches the active editor by simple class name and calls its own declared no-argument
	 * savePSDEditorText by reflection, so this class needs no compile-time link to that editor.
	 * Any exception, such as no active page or no such method, is only logged.
	 */
	private void savePSDEditorText() {
		try{
			IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if(activeEditor != null && activeEditor.getClass().getSimpleName().equals("SequenceMultipageEditor")){
				Method method = activeEditor.getClass().getDeclaredMethod("savePSDEditorText");
				method.invoke(activeEditor);
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}
	}

	@Override
	protected final void createDefaultEditPolicies() {
		if (editable){
			super.createDefaultEditPolicies();
			createEditAbleEditPolicies();
		}
		else
			createCannotBeEditedEditPolicies();
	}
	
	protected abstract void createEditAbleEditPolicies();
	
	/**
	 * Read-only parts get only the primary drag role policy.
	 */
	protected void createCannotBeEditedEditPolicies(){
		installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE,
				new CustomNonResizableEditPolicy());
	}
	
	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		refreshBounds();
	}

	/**
	 * Copies size and location from the notation view into the parent's layout constraint; width
	 * 40, height 20 at (10, 5) gives Rectangle(10, 5, 40, 20). A failed Integer cast or a parent
	 * that is not a GraphicalEditPart is caught and logged, leaving the old bounds.
	 */
	protected void refreshBounds() {
		try{
			int width = (Integer) getStructuralFeatureValue(NotationPackage.eINSTANCE.getSize_Width());
			int height = (Integer) getStructuralFeatureValue(NotationPackage.eINSTANCE.getSize_Height());
			Dimension size = new Dimension(width, height);
			int x = (Integer) getStructuralFeatureValue(NotationPackage.eINSTANCE.getLocation_X());
			int y = (Integer) getStructuralFeatureValue(NotationPackage.eINSTANCE.getLocation_Y());
			Point loc = new Point(x, y);
			((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(),
				new Rectangle(loc, size));
		}catch(Exception e){
			logger.error(e.getMessage());
		}
	}
	
	@Override
	public DragTracker getDragTracker(Request request) {
		return new SequenceDragEditPartsTracker(this);
	}
	
	// have phase table list, then it is true
	public List<PhaseTable> getPhaseTableList() {
		// Immutable shared empty list; parts that own phase tables override this, and callers must
		// not add to the result.
		return Collections.EMPTY_LIST;
	}
	
	class SequenceDragEditPartsTracker extends DragEditPartsTrackerEx {
		public SequenceDragEditPartsTracker(EditPart sourceEditPart) {
			super(sourceEditPart);
		}
		
		/**
		 * Skips revealing when the part has no viewer.
		 */
		protected void reveal(EditPart editpart) {
	        EditPartViewer viewer = editpart.getViewer();
	        if(viewer != null)
	            viewer.reveal(editpart);
	    }
		
		@Override
		protected void performSelection() {
			// After normal selection, selected ancestors and descendants are cleared so nested
			// parts are not selected together with the dragged one.
			super.performSelection();
			
			// deselect parents part
			deselectParentTree(getSourceEditPart());
			
			// deselect children part
			deselectChildrenTree(getSourceEditPart());
			
			EditPart editPart = getSourceEditPart();
			if (editPart == null)
				return;
			
			// Only these three kinds publish "property value"; for any other part the viewer
			// property keeps its last value.
			if (editPart instanceof AbstractElementEditPart) {
				editPart.getViewer().setProperty(
						"property value",
						((AbstractElementEditPart) editPart).getPropertyValue());
			} else if (editPart instanceof SliceEditPart) {
				editPart.getViewer().setProperty(
						"property value",
						((SliceEditPart) editPart).getPropertyValue());
			} else if (editPart instanceof AbstractControlEditPart) {
				editPart.getViewer().setProperty(
						"property value",
						((AbstractControlEditPart) editPart).getPropertyValue());
			}
		}

		/**
		 * Walks up to the root, deselecting every ancestor that has any selection state.
		 */
		private void deselectParentTree(EditPart child) {
			EditPart parent = child.getParent();
			if (parent != null) {
				if (parent.getSelected() != EditPart.SELECTED_NONE)
					getCurrentViewer().deselect(parent);
				deselectParentTree(parent);
			}
		}
		
		/**
		 * Depth-first over the whole subtree below the given part.
		 */
		private void deselectChildrenTree(EditPart parent) {
			List<EditPart> children = parent.getChildren();
			if (children != null) {
				for (EditPart child : children) {
					if (child.getSelected() != EditPart.SELECTED_NONE)
						getCurrentViewer().deselect(child);
					deselectChildrenTree(child);
				}
			}else
				return;
		}
	}
	
	/* --------------------------------------------
	 * deal with dm, dmm, dmf, dres struct info
	 * 
	 */
	// id: dmm/dmf/dres etc.
	public Parameter getParam(String id){
		// Uses the active acquisition parameter set of nmrDataId and returns the first parameter
		// whose name equals id exactly, or null when the set or the name is missing.
		ParameterSet para = SequenceCorePlugin.getInstance().getParameterSet(nmrDataId,CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if (para == null)
			return null;
		for (Parameter param : para.getParameters()){
			if (param.getName().equals(id))
				return param;
		}
		return null;
	}
	
	/**
	 * Null input gives {0}, as do an unknown phase table and text that is neither a literal list
	 * nor a name.
	 */
	public double[] getPhaseArray(String expre) {
		if (expre == null)
			return new double[]{0};
		
		// delete space
		expre = expre.trim();
		// delete "[" and "]"
		if (expre.startsWith("[") && expre.endsWith("]"))
			expre = expre.substring(1,expre.length()-1);
		
		// literal list of phase values, otherwise the name of a phase table
		if (expre.matches("[\\d+(,\\s)*]+")) {
			// Splits on one separator character, so "[0 90, 180]" becomes "0", "90", "", "180";
			// the empty token is skipped and copyOf trims the result to {0, 90, 180}.
			String[] phaseArray = expre.split("[,\\s]");
			double[] phases = new double[phaseArray.length];
			int i = 0;
			for (String phase : phaseArray){
				if (phase.equals(""))
					continue;
				phases[i++] = Double.parseDouble(phase);
			}
			return Arrays.copyOf(phases, i);
		} else if (expre.matches("([A-Z]|[a-z]|_|\\$)((\\w|\\$)*)")) {
			PhaseTable phaseTable = getPhaseTable(expre);
			if (phaseTable != null) {
				String phaseArray = phaseTable.getValue();
				// The table's value is parsed by the same rules, so it may hold a literal list or
				// the id of another table.
				return getPhaseArray(phaseArray);
			}
		}
		return new double[]{0};
	}
	
	/**
	 * Walks root contents, expected to be a SequenceEditPart, to its Sequence model; a null at any
	 * step gives null.
	 */
	protected PhaseTables getPhaseTables(){
		if (getRoot() == null)
			return null;
		
		SequenceEditPart sequenceEditPart = (SequenceEditPart) getRoot().getContents();
		if (sequenceEditPart == null)
			return null;
		Sequence sequence = (Sequence) ((View)sequenceEditPart.getModel()).getElement();
		if (sequence == null)
			return null;
		
		return sequence.getPhaseTables();
	}
	
	/**
	 * Same walk as getPhaseTables, then returns the first table whose id equals expre exactly.
	 */
	protected PhaseTable getPhaseTable(String expre) {
		if (getRoot() == null)
			return null;
		
		SequenceEditPart sequenceEditPart = (SequenceEditPart) getRoot().getContents();
		if (sequenceEditPart == null)
			return null;
		Sequence sequence = (Sequence) ((View)sequenceEditPart.getModel()).getElement();
		if (sequence == null)
			return null;
		
		PhaseTables pts = sequence.getPhaseTables();
		if (pts == null)
			return null;
		List<PhaseTable> phaseTableList = pts.getPhaseTable();
		for (PhaseTable phaseTable : phaseTableList) {
			if (phaseTable.getId().equals(expre))
				return phaseTable;
		}
		return null;
	}
	
	/**
	 * Null until a subclass constructor sets it; it selects both the parameter set in getParam and
	 * the script engine in calculateExpre.
	 */
	public NmrDataID nmrDataId = null;
	/**
	 * Null or empty text, a missing engine or a null result all give Integer 0. When the first
	 * result's text contains a letter it is evaluated once more, and that second value wins unless
	 * it is null.
	 */
	public Object calculateExpre(String expre){
		if (expre == null || expre.isEmpty())
			return 0;
		
		JavaScriptEngine engine = SequenceCorePlugin.getInstance().getScriptEngine(nmrDataId);
		if (engine == null)
			return 0;
		
		Object value = engine.eval(expre);
		if (value == null)
			return 0;
		
		// deal with case : dres*y etc.
		Object outValue = null;
		if (value.toString().matches(".*[a-zA-Z].*"))
			outValue = engine.eval(value.toString());
		
		return outValue != null ? outValue : value;
	}

	/**
	 * Converts a value in the given unit to seconds. A null or empty unit means seconds. Only the
	 * M, K, m, u and n forms are scaled; any other unit returns the value unchanged.
	 * Example: 5 with "ms" gives 0.005.
	 */
	public double convert2UnitValue(double value, String unit){
		double newValue = 0;
		if (unit == null || unit.isEmpty())
			unit = "s";
		
		// Case matters: M and K scale up to mega and kilo, while m, u and n scale down.
		if (unit.equals("M") || unit.equals("MS") || unit.equals("Ms"))
			newValue = value * 1000000;
		else if (unit.equals("K") || unit.equals("KS") || unit.equals("Ks"))
			newValue = value * 1000;
		else if (unit.equals("m") || unit.equals("ms") || unit.equals("mS"))
			newValue = value * 0.001;
		else if (unit.equals("u") || unit.equals("us") || unit.equals("uS"))
			newValue = value * 0.000001;
		else if (unit.equals("n") || unit.equals("ns") || unit.equals("nS"))
			newValue = value * 0.000000001;
		else 
			newValue = value;
		
		return newValue;
	}
	
	/**
	 * Inverse of convert2UnitValue: seconds become the given unit, then are rounded to two
	 * decimals. For example 0.00123 with "m" gives 1.23. Only null defaults to seconds; an empty
	 * unit falls to the unchanged branch, which has the same effect.
	 */
	public double convert2ActualValue(double value, String unit){
		double newValue = 0;
		if (unit == null)
			unit = "s";

		if (unit.equals("M") || unit.equals("MS") || unit.equals("Ms"))
			newValue = value * 0.000001;
		else if (unit.equals("K") || unit.equals("KS") || unit.equals("Ks"))
			newValue = value * 0.001;
		else if (unit.equals("m") || unit.equals("ms") || unit.equals("mS"))
			newValue = value * 1000;
		else if (unit.equals("u") || unit.equals("us") || unit.equals("uS"))
			newValue = value * 1000000;
		else if (unit.equals("n") || unit.equals("ns") || unit.equals("nS"))
			newValue = value * 1000000000;
		else 
			newValue = value;
		
		// 保留两位小数点
		DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Locale.ROOT keeps '.' as the decimal separator, so parseDouble can read the formatted
		// text back under any default locale.
		newValue = Double.parseDouble(format.format(newValue));
		return newValue;
	}
	
	// 验证时间的单位
	public String getUnit(double value){
		String unit = "s";
		if (value >= 100000.0)  // 100000 s
			unit = "M";
		else if (value >= 100.0)  // 100 s
			unit = "K";
		else if (value >= 0.1 || value == 0)   // 0.1 s
			unit = "s";
		else if (value >= 0.0001) // 0.0001 s
			unit = "m";
		else if (value >= 0.0000001) // 0.0000001 s
			unit = "u";
		else
			unit = "n";
		
		return unit;
	}
	
	public boolean isEditable(){
		return editable;
	}

	@Override
	public void performRequest(Request request) {
		// An open request, such as a double click, shows the Properties view if it is not open and
		// then returns focus to the diagram; every request, this one included, still reaches the
		// superclass.
		if(org.eclipse.gef.RequestConstants.REQ_OPEN.equals(request.getType())){
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IViewPart viewPart = page.findView("org.eclipse.ui.views.PropertySheet");  
				if (viewPart == null) {  // if property view is not open, open it .
					page.showView("org.eclipse.ui.views.PropertySheet");
					this.getViewer().getControl().setFocus();
				}
			} catch (PartInitException e) {
				logger.error(e.getMessage());
			}
		}
		
		super.performRequest(request);
	}
}
