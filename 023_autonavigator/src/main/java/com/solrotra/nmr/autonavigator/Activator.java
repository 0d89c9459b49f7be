package com.solrotra.nmr.autonavigator;

import com.solrotra.nmr.autonavigator.ui.handlers.CloseAutoNavigatorHandler;
import com.solrotra.nmr.autonavigator.ui.handlers.ShowAutoNavigatorHandler;
import com.solrotra.nmr.common.system.NmrListeners;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin implements PropertyChangeListener{

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.autonavigator";

	// The shared instance
	private static Activator plugin;
	private static BundleContext osgiContext = null;
	
	/**
	 * Listens on channels 27 and 28 of NmrListeners; stop removes the same two ids, so both lists
	 * must change together.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start auto navigator bundle!");
		super.start(context);
		osgiContext = context;
		plugin = this;
		//handle open auto navigator view property change event
		NmrListeners.getInstance().addPropertyChangeListener(27,this);
		//handle close auto navigator view property change event
		NmrListeners.getInstance().addPropertyChangeListener(28,this);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop auto navigator bundle!");
		// Listeners go before the instance is cleared and the superclass stops, so no event
		// reaches a stopped bundle.
		NmrListeners.getInstance().removePropertyChangeListener(27,this);
		//handle close auto navigator view property change event
		NmrListeners.getInstance().removePropertyChangeListener(28,this);
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Creating the handler is the whole response and the object is not kept; any other property
	 * name is ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		if(arg0.getPropertyName().equals("switchautonavigatorpath"))
		{
			new ShowAutoNavigatorHandler();
		}else if(arg0.getPropertyName().equals("closeautonavigator"))
		{
			new CloseAutoNavigatorHandler();
		}
	} // propertyChange
	
	/**
	 * Null before start runs.
	 */
	public static BundleContext getOsgiContext(){
		return osgiContext;
	}
}
