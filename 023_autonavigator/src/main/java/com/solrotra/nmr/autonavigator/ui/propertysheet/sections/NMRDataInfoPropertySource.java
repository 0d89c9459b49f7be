/*
 * Read-only property source for an NmrData element that lists Name, Location and Type. Name and
 * Type come from the element, Type being the simple name of its runtime class. Location comes from
 * the id of the first element selected in AutoExplorer. Setting and resetting do nothing, and
 * isPropertySet always reports false.
 */
package com.solrotra.nmr.autonavigator.ui.propertysheet.sections;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class NMRDataInfoPropertySource implements IPropertySource {
	protected NmrData element = null ;
	protected NmrDataID id = null ;
	
	public NMRDataInfoPropertySource (NmrData aNmrData){
		this.element = aNmrData ;
		// The id is taken from the current selection at construction, not from the element, so a
		// later change of selection does not alter it; when it is null, every value is null.
		id = SelectionUtil.getIdOfFirstElementInSelectionOfAutoExplorer() ;
	}
	
	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> rpds = new ArrayList<IPropertyDescriptor>() ;		
		
		rpds.add(new PropertyDescriptor(IPropertyConstants.NAME, "Name")) ;
		rpds.add(new PropertyDescriptor(IPropertyConstants.LOCATION, "Location")) ;
		rpds.add(new PropertyDescriptor(IPropertyConstants.TYPE, "Type")) ;
		
		return rpds.toArray(new IPropertyDescriptor[rpds.size()]) ;
	}

	public Object getPropertyValue(Object aPropertyId) {
		if (element == null || id == null)
			return null ;
		
		String s = (String)aPropertyId;
		
		switch(s){
		case IPropertyConstants.NAME:
			return element.getName() ;
		case IPropertyConstants.LOCATION:
			return id.filePath ;
		case IPropertyConstants.TYPE:
			return element.getClass().getSimpleName() ;
		default: 
			return null ;		
		}
	}

	public boolean isPropertySet(Object aPropertyId) {
		return false;
	}

	public void resetPropertyValue(Object aPropertyId) {
	}

	public void setPropertyValue(Object aPropertyId, Object aValue) {
	}

}
