/*
 * Supplies a DiagData's Multiplet children as table rows, leaving out those with index -1 or -2.
 * When the input changes, it moves its change listener from the old DiagData and its rows to the
 * new ones. When multiplets are added it resets the whole input. When a multiplet's value changes
 * it refreshes just that row.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class MultipletListContentProvider implements IStructuredContentProvider,PropertyChangeListener {

	/**
	 * Set in inputChanged; propertyChange relies on it, so events must not arrive before an input
	 * is set.
	 */
	private TableViewer tableViewer = null;
	
	@Override
	public void dispose() {		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		tableViewer = (TableViewer)viewer;
		
		if( oldInput instanceof DiagData ){
			((DiagData)oldInput).removePropertyChangeListener(this);
			
			List<Multiplet> multipletList = ((DiagData)oldInput).getChildren(Multiplet.class);
			for( Multiplet multiplet:multipletList ){
				// The same -1/-2 filter as getElements, so only real rows are listened to.
				if( multiplet.getIndex() !=  -1 && multiplet.getIndex() !=  -2 ){
					multiplet.removePropertyChangeListener(this);
				}				
			}
		}
		
		if( newInput instanceof DiagData ){
			((DiagData)newInput).addPropertyChangeListener(this);
			
			List<Multiplet> multipletList = ((DiagData)newInput).getChildren(Multiplet.class);
			for( Multiplet multiplet:multipletList ){
				if( multiplet.getIndex() !=  -1 && multiplet.getIndex() !=  -2 ){
					multiplet.addPropertyChangeListener(this);
				}				
			}
		}
	}
		
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only an addition whose first element is a Multiplet resets the input. JFace's setInput
		// calls inputChanged again, so the newly added multiplets also get this listener.
		if( "Element_Add".equals(evt.getPropertyName())){
			if( evt.getNewValue() instanceof List ){
				List list = (List)evt.getNewValue();
				if( list != null && ! list.isEmpty() && list.get(0) instanceof Multiplet ){
					tableViewer.setInput(evt.getSource());
				}
			}
		}
		
		if("Multiplet_Value".equals(evt.getPropertyName())){
			// A null property array makes the viewer refresh the whole label of that multiplet's
			// row.
			tableViewer.update(evt.getSource(), null);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if( inputElement instanceof DiagData ){
			List<Multiplet> multipletList = ((DiagData)inputElement).getChildren(Multiplet.class);
		
			// Entries with index -1 or -2 are removed from the returned list through the iterator
			// before it becomes the row array.
			Iterator<Multiplet> it = multipletList.iterator();
			while(it.hasNext()){
				Multiplet multiplet = it.next();
				if( multiplet.getIndex() == -1 || multiplet.getIndex() ==  -2){
					it.remove();
				}
			}
			
			if( ! multipletList.isEmpty() ){
				return multipletList.toArray();
			}
		}
		
		// Non-DiagData input, or no rows left after filtering, gives an empty array.
		return new Object[0];		
	}

	

	
}
