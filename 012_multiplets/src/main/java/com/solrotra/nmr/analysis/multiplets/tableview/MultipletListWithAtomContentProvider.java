/*
 * Supplies the multiplets held by a MultipletListForTableViewer as table rows. It leaves listener
 * registration on those multiplets to that wrapper and refreshes a row only when its atom
 * connection changes.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.analysis.multiplets.modelforviewer.MultipletListForTableViewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class MultipletListWithAtomContentProvider implements IStructuredContentProvider,PropertyChangeListener {

	private TableViewer viewer = null;
	
	@Override
	public void dispose() {		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Kept for propertyChange, which therefore needs an input to have been set first.
		this.viewer = (TableViewer)viewer;
		
		// The wrapper attaches or detaches this listener on its multiplets, so old rows stop
		// sending updates.
		if( oldInput instanceof MultipletListForTableViewer ){
			((MultipletListForTableViewer)oldInput).removePropertyChangeListenerFromMultiplet(this);
		}
		
		if( newInput instanceof MultipletListForTableViewer ){
			((MultipletListForTableViewer)newInput).addPropertyChangeListenerToMultiplet(this);
		}
	}
	
	@Override
	public Object[] getElements(Object inputElement) {
		if( inputElement instanceof MultipletListForTableViewer ){
			MultipletListForTableViewer multipletList = ((MultipletListForTableViewer)inputElement);
			if( multipletList.getMultipletList() != null && ! multipletList.getMultipletList().isEmpty() ){
				return multipletList.getMultipletList().toArray();
			}			
		}
		// A null or empty multiplet list, or any other input type, gives no rows.
		return new Object[0];
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only atom connection changes refresh the row; other property events are ignored.
		if( "Multiplet_Atom_Connect".equals( evt.getPropertyName() ) ){
			viewer.update(evt.getSource(), null);
		}
		
	}

}
