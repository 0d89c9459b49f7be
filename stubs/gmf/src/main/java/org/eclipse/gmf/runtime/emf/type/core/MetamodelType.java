/*
 * Stand-in for the GMF runtime's MetamodelType, written from our callers: an element type read
 * from a metamodelType declaration. The EClass and the edit helper are resolved on first use, so
 * the metamodel's package only has to be registered by then.
 */
package org.eclipse.gmf.runtime.emf.type.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.type.core.edithelper.IEditHelper;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;

public class MetamodelType implements IElementType {

	private final String id;
	private final String displayName;
	private final String nsURI;
	private final String eClassName;
	private final IConfigurationElement config;
	private EClass eClass;
	private IEditHelper editHelper;

	MetamodelType(String nsURI, IConfigurationElement config) {
		this.id = config.getAttribute("id"); //$NON-NLS-1$
		this.displayName = config.getAttribute("name"); //$NON-NLS-1$
		this.eClassName = config.getAttribute("eclass"); //$NON-NLS-1$
		this.nsURI = nsURI;
		this.config = config;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public synchronized EClass getEClass() {
		if (eClass == null) {
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
			eClass = ePackage == null ? null : (EClass) ePackage.getEClassifier(eClassName);
		}
		return eClass;
	}

	public synchronized IEditHelper getEditHelper() {
		if (editHelper == null && config.getAttribute("edithelper") != null) { //$NON-NLS-1$
			try {
				editHelper = (IEditHelper) config.createExecutableExtension("edithelper"); //$NON-NLS-1$
			} catch (CoreException e) {
				throw new IllegalStateException("No edit helper for " + id, e); //$NON-NLS-1$
			}
		}
		return editHelper;
	}

	public ICommand getEditCommand(IEditCommandRequest request) {
		IEditHelper helper = getEditHelper();
		return helper == null ? null : helper.getEditCommand(request);
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	public String toString() {
		return id;
	}
}
