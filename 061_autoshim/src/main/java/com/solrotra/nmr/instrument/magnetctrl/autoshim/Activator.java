/*
 * Bundle activator for the search-shim bundle. On start it stores the bundle context statically
 * and hooks the parameter listeners. It then gives AutoShimManager the context so it can register
 * for console data, loads the parameters, and seeds searchshim.nmr into the auto path. Finally it
 * publishes a SearchShimCommand as the ISearchShimCommand service. Stop removes the parameter
 * listeners, calls the manager's data-listener setter again and clears the static instance.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim;

import com.solrotra.nmr.common.interfaces.ISearchShimCommand;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.exp.AutoShimManager;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.method.SearchShimCommand;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID			= "com.solrotra.nmr.instrument.magnetctrl.autoshim";	
	private static Logger log = LoggerFactory.getLogger(Activator.class);
	
	private static Activator plugin	= null;
	/**
	 * Static so that other classes can reach OSGi services without an Activator instance, as
	 * AutoShimManager.prepareExp does through getContext; it is null before start.
	 */
	private static BundleContext	context	= null;
	
	public static BundleContext getContext() {
		return context;
	}
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start searchshim bundle");
		// Stored before any of the manager calls below, because those calls look up console
		// services.
		Activator.context = context;
		super.start(context);
		
		plugin = this;
		
		//为SearchShim参数模块增加监听器。
		AutoShimParamManager.getInstance().addListeners();
		
		//设置searchshim数据管理模块的bundle上下文。
		AutoShimManager.getInstance().setContext(context);
		// 注册http数据接收监听器
		AutoShimManager.getInstance().setSearchShimDataListener(AutoShimManager.getInstance());
		AutoShimParamManager.getInstance().iniParams();
		
		// Runs before the command service is registered, so the default searchshim.nmr exists
		// before other bundles can reach the command.
		initConfig();
		
		// Registered with no properties; OSGi drops a bundle's registered services when it stops,
		// so stop does not unregister it.
		context.registerService(ISearchShimCommand.class.getName(), new SearchShimCommand(), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop searchshim bundle");
		
		//删除监听器
		AutoShimParamManager.getInstance().removeListeners();
		AutoShimManager.getInstance().setSearchShimDataListener(null);
	
		// Cleared before super.stop, so getDefault returns null from then on.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	/** 
	 * Copies the default searchshim.nmr into the auto path if it is missing. 
	 */
	private void initConfig()
	{
		// The auto path depends on the console version; a null path aborts seeding with only a log
		// entry.
		File autoPath	= SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (null == autoPath) 
		{
			log.error("autoPath == null");
			return;
		}
		
		String nmrfile = "searchshim.nmr";
		File autoFile = new File(autoPath, nmrfile);
		if (!autoFile.exists())
		{
			// The template defaults to the Q1 resource folder, and Q2 consoles take the Q2 copy,
			// so the copied file matches the console type.
			String consoleType = "Q1";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion())
			{
				consoleType = "Q2";
			}
			
			ConfigFileManager.copyFileToSystemPath(
					Activator.class,
					"/resource/" + consoleType + "/" + nmrfile,
					autoPath.getAbsolutePath(),
					false);
		}
	}
}
