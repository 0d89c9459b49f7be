/*
 * Supplies the icon and text for each auto navigator tree element. Icons are looked up through
 * ResourcesBuffer in the com.solrotra.nmr.common.ui bundle, chosen by element type. Text is the
 * element's name. Listener, state and description methods do nothing.
 */
package com.solrotra.nmr.autonavigator.ui;

import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.navigator.common.util.AutoNavigatorParentNode;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * Label provider for the auto navigator view.
 */
public class AutoDataLabelProvider implements ILabelProvider, ICommonLabelProvider {

	/**
	 * No listeners are kept, so this provider never tells viewers that labels have changed.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {

		// Returning false means that property updates on an element never cause the viewer to
		// redraw its label.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	/**
	 * Icons come from the com.solrotra.nmr.common.ui bundle. A parent node uses its imgName, so
	 * "study" gives "/resource/icons/study.png". Checks run in order, and an element matching an
	 * earlier type gets that icon even if it is also an NmrData.
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof AutoNavigatorParentNode) {
			// The icon name is the imgName that the content provider assigns by depth.
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui",
					"/resource/icons/" + ((AutoNavigatorParentNode)element).getImgName() + ".png");
			// A missing image resource falls through to the final return and leaves the element
			// without an icon.
			if (img != null)
				return img;
		} else if (element instanceof ParameterSet) {
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui",
					"/resource/icons/ParameterSet16.png" );
			if (img != null)
				return img;
		} else if (element instanceof FidData) {
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui", 
					"/resource/icons/FidData16.png");
			if (img != null)
				return img;
		} else if (element instanceof SpectrumData) {
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui", 
					"/resource/icons/SpectrumData16.png");
			if (img != null)
				return img;
		} else if (element instanceof IntegralList) {
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui", 
					"/resource/icons/IntegralList16.png");
			if (img != null)
				return img;
		} else if (element instanceof PeakList) {
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui",
					"/resource/icons/PeakList16.png");
			if (img != null)
				return img;
		} else if (element instanceof PsData) {
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui",
					"/resource/icons/PsData16.png");
			if (img != null)
				return img;
		} else if (element instanceof NmrDataSet
			   ||  element instanceof NmrData) {
			// Data sets and any other NmrData not matched by an earlier branch share the file
			// icon.
			Image img = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui",
					"/resource/icons/NmrFile16.png");
			if (img != null)
				return img;
		}
		// Reached for unmatched types and for missing icon resources.
		return null;
	}

	@Override
	public String getText(Object element) {
		// Parent nodes and NmrData show their names. Any other element gets null text.
		if (element instanceof AutoNavigatorParentNode){
			return ((AutoNavigatorParentNode)element).getName();
		}else if (element instanceof NmrData)
			return ((NmrData)element).getName();
		
		return null;
	}

	@Override
	public void restoreState(IMemento aMemento) {

	}

	@Override
	public void saveState(IMemento aMemento) {

	}

	@Override
	public String getDescription(Object anElement) {
		// An empty description is returned for every element.
		return "";
	}

	// -----------------------private methods-----------------------
	
	/* 获取完整的用户路径 */
	private String searchUserName(Object parent,String oldstr){
		// Walks upward and appends "/" plus each node's name until it reaches a non-node or a node
		// whose name is the same String instance as AutomationUser.username. For example, starting
		// with "" at node "b", whose parent "a" sits under the user node, gives "/b" and then
		// "/b/a", so the segments come out child first.
		if(parent instanceof AutoNavigatorParentNode
			&& ((AutoNavigatorParentNode)parent).getName()!=AutomationUser.username)
		{
			String pname = ((AutoNavigatorParentNode)parent).getName();
			oldstr = searchUserName(((AutoNavigatorParentNode)parent).getParent(), oldstr +"/" +pname);
		}
		return oldstr;
	}
	
	/**
	 * Nothing is read from the extension site.
	 */
	public void init(ICommonContentExtensionSite aConfig) {
	}
}
