/*
 * Contract for a print editor that exposes its diagram containers, their data nodes and the print
 * workspace container, and lets callers clear or set edit-part selection and refresh the layout.
 */
package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;

import java.util.List;

public interface IPrintArrayManager {
	public List getPDataSetNodes();
	
	public List<PrintDiagContainer> getPDiagContainers();
	
	public void deselectAll();
	
	public void updateWsLayout();
	
	public void setEditPartSelected(int no);
	
	public PWorkspaceContainer getPWSContainer();
	
	public void setPWSContainer(Object container);
}
