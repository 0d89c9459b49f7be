/*
 * Bundle lifecycle hook for the logging UI plug-in: start prints a notice, runs the superclass
 * startup and then publishes this instance as the shared one, and stop clears it again before
 * shutting down.
 */
package com.solrotra.nmr.logging.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

	public class Activator extends AbstractUIPlugin {
		
		public static final String PLUGIN_ID = "com.solrotra.nmr.audit.ui";

		private static Activator plugin;
		
		@Override
		public void start(BundleContext context) throws Exception {
			System.out.println("start logging ui bundle");
			super.start(context);
			plugin = this;
		}
	
		@Override
		public void stop(BundleContext context) throws Exception {
			System.out.println("stop logging ui bundle");
	
			// Cleared before super.stop, so getDefault returns null while shutdown runs.
			plugin = null;
			super.stop(context);
		}
		
		/**
		 * 返回共享的插件实例
		 * 
		 * @return 插件实例，未启动时为 null
		 */
		public static Activator getDefault() {
			return plugin;
		}
		
	}
