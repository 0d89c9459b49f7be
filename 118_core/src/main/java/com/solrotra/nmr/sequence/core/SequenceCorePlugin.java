/*
 * Serves as the OSGi activator of the sequence core plug-in and as a shared holder of per-data
 * caches. start publishes the instance and builds an EMF adapter factory for the image helpers, so
 * those helpers need start to have run and must not run after stop. Parameter sets for data with
 * an empty file path live in an in-memory map, while data with a file path is resolved through the
 * data center's workspace. Script engines are cached one per data ID. stop drops all of these and
 * empties the temporary pulse-sequence folder.
 */
package com.solrotra.nmr.sequence.core;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SequenceCorePlugin extends AbstractUIPlugin {
	// The plug-in ID
	public static final String ID = "com.solrotra.nmr.sequence.core";
	// The shared instance
	private static SequenceCorePlugin instance;
	
	/**
	 * Created on the first getParameterSet call for unsaved data and filled with a LinkedHashMap,
	 * so entries keep insertion order.
	 */
	private HashMap<String, ParameterSet> parameterMap = null;
	/**
	 * Holds one engine per data ID, created in getScriptEngine and dropped by removeScriptEngin or
	 * stop.
	 */
	private Map<NmrDataID, JavaScriptEngine> engineMap = null;

	private ComposedAdapterFactory adapterFactory;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		System.out.println("start sequence.core bundle");
		instance = this;
		adapterFactory = createAdapterFactory();
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop sequence.core bundle");
		// Disposed before the caches are cleared; after this getItemImageDescriptor has no factory
		// to adapt with.
		adapterFactory.dispose();
		adapterFactory = null;
		instance = null;
		
		if(null != engineMap)
			engineMap.clear();
		engineMap = null;
		
		if(null != parameterMap)
			parameterMap.clear();
		parameterMap = null;
		
		clearTempFile();
		super.stop(context);
	}

	public static SequenceCorePlugin getInstance() {
		return instance;
	}
	
	protected ComposedAdapterFactory createAdapterFactory() {
		List<AdapterFactory> factories = new ArrayList<AdapterFactory>();
		fillItemProviderFactories(factories);
		return new ComposedAdapterFactory(factories);
	}
	
	protected void fillItemProviderFactories(List<AdapterFactory> factories) {
		factories.add(new ResourceItemProviderAdapterFactory());		
		factories.add(new ReflectiveItemProviderAdapterFactory());
	}
	
	public AdapterFactory getItemProvidersAdapterFactory() {
		return adapterFactory;
	}
	
	/**
	 * Adapts the item to a label provider through the composed factory and turns the provider's
	 * image object into a descriptor; returns null when no factory in the list adapts the item.
	 */
	public ImageDescriptor getItemImageDescriptor(Object item) {
		IItemLabelProvider labelProvider = (IItemLabelProvider) adapterFactory.adapt(
			item,
			IItemLabelProvider.class);
		if (labelProvider != null) {
			return ExtendedImageRegistry.getInstance().getImageDescriptor(labelProvider.getImage(item));
		}
		return null;
	}
	
	public static ImageDescriptor getBundledImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(ID, path); 
	}

	/**
	 * An absolute path with at least two segments names another plug-in first:
	 * /other.plugin/icons/a.gif loads /icons/a.gif from plug-in other.plugin. Any other path, such
	 * as icons/a.gif or /a.gif, is made absolute and looked up in this plug-in.
	 */
	public static ImageDescriptor findImageDescriptor(String path) {
		IPath p = new Path(path);
		if (p.isAbsolute() && p.segmentCount() > 1) {
			return AbstractUIPlugin.imageDescriptorFromPlugin(
				p.segment(0),
				p.removeFirstSegments(1).makeAbsolute().toString());
		} 
		else { // assume this plug-in
			return getBundledImageDescriptor(p.makeAbsolute().toString());
		}
	}
	
	/**
	 * Caches by path in the plug-in's image registry, which owns the images it creates. On a miss
	 * the descriptor is registered first, and the second get then creates the image.
	 */
	public Image getBundledImage(String path) {
		Image image = getImageRegistry().get(path);
		if (image == null) {
			getImageRegistry().put(path, getBundledImageDescriptor(path));
			image = getImageRegistry().get(path);
		}
		return image;
	}
	
	/**
	 * The leading percent sign makes Platform treat the key as a lookup in the bundle's localized
	 * resources rather than as literal text; getInstance must be non-null, so the plug-in must be
	 * started.
	 */
	public static String getString(String key) {
		return Platform.getResourceString(
			getInstance().getBundle(), 
			'%' + key);
	}
	
	// 清空psLib/temp_ps_lib目录下的文件
	private void clearTempFile() {
		// Only direct children are deleted and each delete result is ignored, so a non-empty
		// subdirectory stays in place; a missing folder leaves nothing to do.
		String filePath = SystemPathManager.getPslibPath().getAbsoluteFile() + "/temp_ps_lib";
		
		File file = new File(filePath);
		
		if(file.exists())
		{
			File[] files = file.listFiles();
			
			if(files.length == 0)
				return;
			
			for(File child : files)
				child.delete();
		}
	}

	/**
	 * Unsaved data (empty file path) gets a set from the in-memory map, made on first request and
	 * reused after that; status plays no part in this branch. Saved data is served by the
	 * workspace registered in the data center, or null if none is registered.
	 */
	public ParameterSet getParameterSet(NmrDataID nmrDataID, CommonStruct.ParaStatus status, CommonStruct.ParaType type) {
		if(nmrDataID.filePath.isEmpty())	{
			String name = parameterSetKey(nmrDataID, type);
			if(null == parameterMap)
				parameterMap = new LinkedHashMap<String, ParameterSet>();
			
			ParameterSet parameterSet = null;

			if(!parameterMap.containsKey(name)) {
				parameterSet = new ParameterSet(name);
				parameterMap.put(name, parameterSet);
			}
			else
				parameterSet = parameterMap.get(name);
			return parameterSet;
		}
		else {
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataID);
			return workSpace == null ? null : workSpace.getParameterSet(status, type);
		}
	}

	/**
	 * Gives an empty string for unsaved data, null when saved data has no workspace, and otherwise
	 * the workspace's active pulse sequence text.
	 */
	public String getActivePS(NmrDataID nmrDataID) {
		String psText = "";
		
		if(!nmrDataID.filePath.isEmpty())	{
			WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataID);
			if(workSpace == null)
				return null;
			
			psText = workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		}
		
		return psText;
	}

	/**
	 * Rebuilds the key for every type of this ID and removes each one; saved data is left
	 * untouched because its sets are held by the workspace.
	 */
	public void removeParameterSet(NmrDataID nmrDataID) {
		if(nmrDataID.filePath.isEmpty()) {
			if(null != parameterMap)
				for(CommonStruct.ParaType type : CommonStruct.ParaType.values())
					parameterMap.remove(parameterSetKey(nmrDataID, type));
		}
	}

	/**
	 * Joins the two parts with no separator, so the key is the tree path followed directly by the
	 * enum constant's name.
	 */
	private static String parameterSetKey(NmrDataID nmrDataID, CommonStruct.ParaType type) {
		return nmrDataID.treePath + type.name();
	}

	/**
	 * Returns null for a null ID. Otherwise it creates an engine on first use, registers its
	 * functions before caching it, and returns the cached engine on later calls, so they share its
	 * state.
	 */
	public JavaScriptEngine getScriptEngine(NmrDataID nmrDataID) {
		if(nmrDataID == null)
			return null;
		
		if(null == engineMap)
			engineMap = new HashMap<NmrDataID, JavaScriptEngine>();

		if(false == engineMap.containsKey(nmrDataID)) {
			JavaScriptEngine engine = new JavaScriptEngine();
			engine.registerFunctions();
			engineMap.put(nmrDataID, engine);
		}
		
		return engineMap.get(nmrDataID);
	}

	/**
	 * Does nothing when the map has not been created or holds no entry for the ID.
	 */
	public void removeScriptEngin(NmrDataID nmrDataID) {
		if(null != engineMap && engineMap.containsKey(nmrDataID))
			engineMap.remove(nmrDataID);
	}
	
}
