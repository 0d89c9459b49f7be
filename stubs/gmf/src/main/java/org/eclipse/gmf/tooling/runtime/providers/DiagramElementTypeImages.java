/*
 * Stand-in for the GMF tooling runtime's DiagramElementTypeImages, called members only, written
 * from our callers: the image of an element type is the item-provider image of an instance of its
 * EClass, taken from the given adapter factory; images are made once and kept.
 */
package org.eclipse.gmf.tooling.runtime.providers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class DiagramElementTypeImages {

	private final AdapterFactory adapterFactory;
	private final Map<ENamedElement, Image> images = new HashMap<>();

	public DiagramElementTypeImages(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	public ImageDescriptor getImageDescriptor(ENamedElement element) {
		if (element instanceof EClass && !((EClass) element).isAbstract()) {
			EObject instance = EcoreUtil.create((EClass) element);
			IItemLabelProvider labelProvider = (IItemLabelProvider) adapterFactory.adapt(instance, IItemLabelProvider.class);
			if (labelProvider != null) {
				return ExtendedImageRegistry.getInstance().getImageDescriptor(labelProvider.getImage(instance));
			}
		}
		return null;
	}

	public synchronized Image getImage(ENamedElement element) {
		if (!images.containsKey(element)) {
			ImageDescriptor descriptor = getImageDescriptor(element);
			images.put(element, descriptor == null ? null : descriptor.createImage());
		}
		return images.get(element);
	}
}
