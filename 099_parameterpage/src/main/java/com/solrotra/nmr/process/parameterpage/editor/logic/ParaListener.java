/*
 * Listens for property changes on a parameter set, on each of its parameters and on the owning
 * workspace, and turns them into refreshes of one tab's parameter viewer. Value changes update the
 * matching viewer row on the UI thread. For nucleus parameters they also check the paired
 * frequency against the console, and a "dimension" change rebuilds the active editor's first page.
 * Added or removed parameters rebuild or trim the viewer input, and the full refresh that follows
 * is coalesced through a one-second timer guarded by an atomic flag. dispose cancels the timer and
 * clears the tab, and every callback checks for that before it touches the tab.
 */
package com.solrotra.nmr.process.parameterpage.editor.logic;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.parameterpage.editor.helper.TabItemComposite;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterElement;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;
import com.solrotra.nmr.process.parameterpage.others.Messages;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ParaListener implements PropertyChangeListener {
	
	private TabItemComposite tabItem = null;
	private Timer refreshTimer = new Timer();
	/**
	 * True means no delayed refresh is pending. compareAndSet(true, false) lets only the first add
	 * or remove in a burst schedule a refresh, and the timer task sets the flag back to true once
	 * it has queued that refresh.
	 */
	final AtomicBoolean timeOut = new AtomicBoolean(true);
	
	public ParaListener(TabItemComposite tabItem) {
		this.tabItem = tabItem;
	}
	
	/**
	 * The set itself emits addParameter and removeParameter events, and each parameter present now
	 * emits "value" events; parameters added later are not registered here.
	 */
	public void addListenerForParams(ParameterSet paraSet) {
		paraSet.addSinglePropertyChangeListener(this);
		for(Parameter parameter : paraSet.getParameters()) {
			parameter.addSinglePropertyChangeListener(this);
		}
	}
	
	
	public void addListenerForModel(ParameterSet paraSet) {
		addListenerForParams(paraSet);
		
		// The set's parent must be a WorkSpace, or this cast throws; the pulse-sequence events
		// come from the workspace.
		WorkSpace ws = (WorkSpace)paraSet.getParent();
		ws.addSinglePropertyChangeListener(this);
	}
	
	/**
	 * Undoes addListenerForModel for the set, its current parameters and its workspace.
	 */
	public void removeListenerForModel(ParameterSet parameterSet) {
		parameterSet.removePropertyChangeListener(this);
		for(Parameter parameter : parameterSet.getParameters()) {
			parameter.removePropertyChangeListener(this);
		}
		WorkSpace ws = (WorkSpace)parameterSet.getParent();
		ws.removePropertyChangeListener(this);
	}
	
	/**
	 * propertyChange returns at once when tabItem is null, so new events never reach the cancelled
	 * timer, and UI runnables that are already queued also return.
	 */
	public void dispose() {
		refreshTimer.cancel();
		this.tabItem = null;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(tabItem == null) {
			return;
		}
		if(evt.getPropertyName().equals("value")){
			Object para = evt.getSource();
			if(para instanceof Parameter) {
				String paraName = ((Parameter) para).getName();
				valueChanged(paraName);
				
				if(paraName.equals("dimension")){
					// For "dimension" the new value must be an Integer, since it is cast and
					// unboxed here.
					dimensionChanged((Integer)evt.getNewValue());
				}
			}
		}else if(evt.getPropertyName().equals("addParameter")) {
			Object paraSet  = evt.getSource();
			if(paraSet instanceof ParameterSet) {
				paraAdded((ParameterSet) paraSet);
			}
		}else if(evt.getPropertyName().equals("removeParameter")) {
			// For a removal, the removed parameter arrives as the event's new value, not as its
			// source.
			Object removePara = evt.getNewValue();
			if(removePara instanceof Parameter) {
				String removeParaName = ((Parameter) removePara).getName();
				paraRemoved(removeParaName);
			}
		}else if(evt.getPropertyName().equals("active PulseSequence")){
			activePSChanged();
		}else if(evt.getPropertyName().equals("status PulseSequence")) {
			statusPSChanged();
		}
	}

	private void statusPSChanged() {
		if(tabItem == null) {
			return;
		}
		CommonStruct.ParaStatus paraStatus = tabItem.getParaStatus();
		CommonStruct.ParaType paraType = tabItem.getParaType();
		// Only an acquisition tab that shows status parameters reloads. The input is reset on the
		// calling thread, while the repaint is queued on the display thread.
		if(paraType == CommonStruct.ParaType.ACQU && paraStatus == CommonStruct.ParaStatus.STATUS) {
			ParameterSet input = tabItem.getInputParamterSet();
			tabItem.setViewerInput(input);
			//update UI
			Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				public void run() {
					if(tabItem == null) {
						return;
					}
					tabItem.refreshUI();
				}
			});
		}
	}

	private void activePSChanged() {
		if(tabItem == null) {
			return;
		}
		CommonStruct.ParaStatus paraStatus = tabItem.getParaStatus();
		CommonStruct.ParaType paraType = tabItem.getParaType();
		// Same as statusPSChanged, but for a tab that shows the active acquisition parameters.
		if(paraType == CommonStruct.ParaType.ACQU && paraStatus == CommonStruct.ParaStatus.ACTIVE) {
			ParameterSet input = tabItem.getInputParamterSet();
			tabItem.setViewerInput(input);
			//update UI
			Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				public void run() {
					if(tabItem == null) {
						return;
					}
					tabItem.refreshUI();
				}
			});
		}
	}

	private void valueChanged(final String paraName) {
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				if(tabItem == null) {
					return;
				}
				Object input = tabItem.getViewer().getInput();
				if(input instanceof UIParameterGroup) {
					UIParameterElement changeElement = ((UIParameterGroup)input).getParameter(paraName);
					// For example "nuc2" gives the suffix "2", so "frqb2" is read from the same
					// set. If the console reports that frequency unavailable, a warning opens. A
					// failed read is printed and the row update below still runs.
					if(paraName.startsWith("nuc") && changeElement != null) {
						ParameterSet parameterSet = (ParameterSet)changeElement.getParameter().getParent();
						String s = paraName.substring(3);
						if (parameterSet.contains("frqb" + s)) {
							Parameter frqbParam = parameterSet.getParameter("frqb" + s);
							try {
								double frqb = frqbParam.getDoubleValue();
								if (!CompManager.getInstance().isFreqAvailable(frqb))
									MessageDialog.openWarning(null, "Warning", Messages.ParamsValueOutOfRange_fraq);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if(changeElement != null) {
						// Passing null properties refreshes that one row rather than the whole
						// tree.
						tabItem.getViewer().update(changeElement, null);
					}
				}
			}
		});
	}

	private void paraRemoved(final String removeName) {
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				if(tabItem == null) {
					return;
				}
				// Assumes the viewer input is a UIParameterGroup. The removal is queued before the
				// delayed full refresh, so it lands first.
				UIParameterGroup group = (UIParameterGroup) tabItem.getViewer().getInput();
				group.removeParameter(removeName);
			}
		});
		
		// Removals at 0, 200 and 500 ms schedule one task, which queues a single refreshUI at
		// about 1000 ms. Adds share the same flag.
		if(timeOut.compareAndSet(true, false)) {
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Display display = Display.getDefault();
					display.asyncExec(new Runnable() {
						public void run() {
							if(tabItem == null) {
								return;
							}
							tabItem.refreshUI();
						}
					});
					timeOut.set(true);
				}
			}, 1000);
		}
	}

	private void paraAdded(final ParameterSet paraSet) {
		if(tabItem == null) {
			return;
		}
		// The whole viewer input is rebuilt from the set at once; only the repaint is delayed and
		// coalesced, as in paraRemoved.
		tabItem.setViewerInput(paraSet);
		if(timeOut.compareAndSet(true, false)) {
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Display display = Display.getDefault();
					display.asyncExec(new Runnable() {
						public void run() {
							if(tabItem == null) {
								return;
							}
							tabItem.refreshUI();
						}
					});
					timeOut.set(true);
				}
			}, 1000);
		}
		
	}
	
	private void dimensionChanged(final int dim) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(tabItem == null) {
					return;
				}
				NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
				if(nmrEditor != null){
					// Removing and re-adding page 0 rebuilds the editor's first page; the dim
					// value itself is not read.
					nmrEditor.removePage(0);
					nmrEditor.addPage(0);
				}
			}
		});
	}
	
}
