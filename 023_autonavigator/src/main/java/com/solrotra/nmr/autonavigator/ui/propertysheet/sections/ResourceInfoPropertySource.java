/*
 * Read-only property source for a workspace resource. Every resource gets Name, Location and Last
 * Modified Time rows. A file that NavigatorUtil.isNmrFile accepts also gets Title and Vendor rows,
 * which getPropertyValue reads from the file's attributes through WnmrIn. Setting and resetting do
 * nothing.
 */
package com.solrotra.nmr.autonavigator.ui.propertysheet.sections;

import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ResourceInfoPropertySource implements IPropertySource {
	protected IResource element = null ;
	
	public ResourceInfoPropertySource(IResource aResource) {
		this.element = aResource ;
	}

	public Object getEditableValue() {
		return this ;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> rpds = new ArrayList<IPropertyDescriptor>() ;		
		
		rpds.add(new PropertyDescriptor(IPropertyConstants.NAME, "Name")) ;
		rpds.add(new PropertyDescriptor(IPropertyConstants.LOCATION, "Location")) ;
		rpds.add(new PropertyDescriptor(IPropertyConstants.LAST_MODIFIED, "Last Modified Time")) ;
		
		// Both conditions must hold, so folders and projects never show Title or Vendor.
		if (element instanceof IFile)
			if(NavigatorUtil.isNmrFile(element)){
				rpds.add(new PropertyDescriptor(IPropertyConstants.TITLE, "Title")) ;
				rpds.add(new PropertyDescriptor(IPropertyConstants.VENDOR, "Vendor")) ;
			}
		
		return rpds.toArray(new IPropertyDescriptor[rpds.size()]) ;
	}

	public Object getPropertyValue(Object aPropName) {
		if (element == null)
			return null ;
		// Property ids are cast to String; each one comes from a descriptor built in
		// getPropertyDescriptors.
		String propName = (String)aPropName ;
		switch(propName){
		case IPropertyConstants.NAME:
			return element.getName() ;
		case IPropertyConstants.LOCATION:
			// The location text goes through TextProcessor, then platform separators become
			// forward slashes, so C:\data\exp1 shows as C:/data/exp1 on Windows.
			return TextProcessor.process(IDEResourceInfoUtils.getLocationText(element)).replace(File.separator, "/"); //$NON-NLS-1$
		case IPropertyConstants.LAST_MODIFIED:
			return IDEResourceInfoUtils.getDateStringValue(element) ;
		case IPropertyConstants.TITLE:
			// The attribute is read from the file on disk each time this row is requested, with no
			// caching here.
			return new WnmrIn().getAttribute(element.getLocation().toFile(),"","title");
		case IPropertyConstants.VENDOR:
			return new WnmrIn().getAttribute(element.getLocation().toFile(),"","vendor");
		default:
			return null ;
		}
	}

	public boolean isPropertySet(Object aPropName) {
		return false;
	}

	public void resetPropertyValue(Object aPropName) {
	}

	public void setPropertyValue(Object aPropName, Object aVal) {
	}

}
