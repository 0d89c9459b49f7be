/*
 * Extends the Eclipse UI plugin lifecycle for the sequence diagram editor and holds plugin-wide
 * state. start registers this instance, the diagram preference store and an EMF adapter factory,
 * then copies bundled pslib and shapelib resources into the system data folders; stop disposes the
 * factory and clears the instance. Static helpers resolve images and resource strings against this
 * bundle and need start to have run first. The plugin also keeps an edit-enable flag and a list of
 * parameter ids, which parseSequenceParam fills from pulse sequence XML.
 */
package com.solrotra.nmr.sequence.diagram.diagrameditor;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.diagram.part.SequenceDocumentProvider;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

public class SequenceDiagramEditorPlugin extends AbstractUIPlugin {

	/**
	 * Passed as the bundle id to Platform.getBundle and imageDescriptorFromPlugin, so it must
	 * match this bundle's symbolic name.
	 */
	public static final String ID = "com.solrotra.nmr.sequence.diagram"; //$NON-NLS-1$
	
	public static final PreferencesHint DIAGRAM_PREFERENCES_HINT = new PreferencesHint(ID);

	/**
	 * Set in start and cleared in stop, so getInstance and getString only work while the bundle is
	 * started.
	 */
	private static SequenceDiagramEditorPlugin instance;

	private ComposedAdapterFactory adapterFactory;

	private boolean isEditEnable = false;

	private static BundleContext context = null;

	/**
	 * Only parseSequenceParam adds to this list, and getParamNameList returns the list itself, not
	 * a copy.
	 */
	private List<String> paramNameList = new ArrayList<String>();
	

	private Logger logger = LoggerFactory.getLogger("sequence"); //$NON-NLS-1$

	/**
	 * super.start runs first so getPreferenceStore and getBundle are usable; initConfig runs last,
	 * after the instance and factory exist.
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start sequence.diagram bundle");
		super.start(context);
		instance = this;
		PreferencesHint.registerPreferenceStore(DIAGRAM_PREFERENCES_HINT, getPreferenceStore());
		adapterFactory = createAdapterFactory();
		this.context = context;
		
		initConfig();
	}

	public void stop(BundleContext context) throws Exception {

		System.out.println("stop sequence.diagram bundle");
		
		// The factory is disposed before the reference is dropped, so item providers it created
		// release their adapters.
		adapterFactory.dispose();
		adapterFactory = null;
		instance = null;
		super.stop(context);
	}

	/**
	 * A null data path or pslib path aborts the whole method, so neither the pslib copy nor the
	 * shapelib copy happens.
	 */
	private void initConfig() {
		File dataPath = SystemPathManager.getDataPath();
		if (dataPath == null) {
			logger.error("dataPath not found"); //$NON-NLS-1$
			return;
		}
		File psFile = SystemPathManager.getPslibPath();
		if (psFile == null) {
			logger.error("psFile not found"); //$NON-NLS-1$
			return;
		}
		
		try {
			// The console version picks which bundled pslib subfolder is copied: Quantum-II on a
			// Q2 console, Quantum-I otherwise.
			String fileName = "Quantum-I"; //$NON-NLS-1$
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				fileName = "Quantum-II"; //$NON-NLS-1$
			}
			URL pslibUrl = Platform.getBundle(SequenceDiagramEditorPlugin.ID).getResource("/resources/pslib/"+fileName);
			if (pslibUrl == null) {
				logger.error("bundled pslib folder not found: " + fileName); //$NON-NLS-1$
				return;
			}
			// FileLocator.toFileURL gives a file-system URL, extracting the bundle entry if
			// needed, so the folder can be listed with File.
			String srcDir = FileLocator.toFileURL(pslibUrl).getPath();
			File file = new File(srcDir);
			if (!file.exists()){
				// This return, like the one above it, exits initConfig, so the shapelib setup
				// below is skipped as well.
				return;
			}
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Only the entry name is taken from the listing; the copy itself goes through
					// the bundle resource path built from that name.
					ConfigFileManager.copyFileToSystemPath(getClass(), "/resources/pslib/"+fileName+"/"+f.getName(), psFile.getAbsolutePath(), false);
				}
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		
		// The shapelib and user folders are created before copying so the destinations exist.
		File shapeFile = new File(dataPath, "shapelib"); //$NON-NLS-1$
		if (!shapeFile.exists()){
			shapeFile.mkdirs();
		}
		File userFile = new File(shapeFile, "user"); //$NON-NLS-1$
		if (!userFile.exists()){
			userFile.mkdirs();
		}
		
		try {
			String srcDir = FileLocator.toFileURL(Platform.getBundle(SequenceDiagramEditorPlugin.ID).getResource("/resources/shapelib")).getPath(); //$NON-NLS-1$
			File file = new File(srcDir);
			if (!file.exists()){
				return;
			}
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Files in any subdirectory are copied into the user folder, and their
					// resource path is always built under shapelib/user.
					if (f.isDirectory()){
						File[] userFiles = f.listFiles();
						if (userFiles != null) {
							for (File f2 : userFiles) {
								ConfigFileManager.copyFileToSystemPath(getClass(), "/resources/shapelib/user/"+f2.getName(), userFile.getAbsolutePath(), false);
							}
						}
					}else{
						ConfigFileManager.copyFileToSystemPath(getClass(), "/resources/shapelib/"+f.getName(), shapeFile.getAbsolutePath(), false);
					}
				}
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	
	public static BundleContext getContext() {
		return context;
	}
	
	public static SequenceDiagramEditorPlugin getInstance() {
		return instance;
	}

	protected ComposedAdapterFactory createAdapterFactory() {
		List<AdapterFactory> factories = new ArrayList<AdapterFactory>();
		fillItemProviderFactories(factories);
		return new ComposedAdapterFactory(factories);
	}

	/**
	 * The resource factory is listed first, so the composed factory asks it before the reflective
	 * one.
	 */
	protected void fillItemProviderFactories(List<AdapterFactory> factories) {
		factories.add(new ResourceItemProviderAdapterFactory());
		factories.add(new ReflectiveItemProviderAdapterFactory());
	}

	public AdapterFactory getItemProvidersAdapterFactory() {
		return adapterFactory;
	}

	/**
	 * Returns null when no label provider adapts the item.
	 */
	public ImageDescriptor getItemImageDescriptor(Object item) {
		IItemLabelProvider labelProvider = (IItemLabelProvider) adapterFactory.adapt(item, IItemLabelProvider.class);
		if (labelProvider != null) {
			return ExtendedImageRegistry.getInstance().getImageDescriptor(labelProvider.getImage(item));
		}
		return null;
	}

	public static ImageDescriptor getBundledImageDescriptor(String path) {
		return imageDescriptorFromPlugin(SequenceDiagramEditorPlugin.ID, path);
	}
	
	 /**
	Resolves file path to image descriptor. If the path is absolute and has more than one segment,
	the first segment names the plugin the image is loaded from.
	Otherwise the path will be resolved with the context of this plugin.
	*/
	public static ImageDescriptor findImageDescriptor(String path)
	{
		IPath p = new Path(path);
		// For example, "/other.plugin/icons/a.gif" loads "/icons/a.gif" from bundle other.plugin,
		// and "icons/a.gif" is relative, so it loads "/icons/a.gif" from this bundle.
		if (p.isAbsolute() && p.segmentCount() > 1)
		{
			return imageDescriptorFromPlugin(p.segment(0), p.removeFirstSegments(1).makeAbsolute().toString());
		}
		else
		{
			return getBundledImageDescriptor(p.makeAbsolute().toString());
		}
	}
	 
	/**
	 * The image registry works as a cache keyed by path. The first call registers the descriptor
	 * and later calls return the same Image, which the registry owns.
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
	 * Returns the string from the plugin's resource bundle.
	 */
	public static String getString(String key) {
		// The "%" prefix makes Platform.getResourceString look up the key in the bundle's
		// localization file; this needs a started instance.
		return Platform.getResourceString(getInstance().getBundle(), "%" + key); //$NON-NLS-1$
	}
	
	public SequenceDocumentProvider getDocumentProvider(){
		// Each call returns a new provider; none is cached.
		return new SequenceDocumentProvider();
	}
	
	public List<String> getParamNameList() {
		return paramNameList;
	}
	
	/**
	 * Collects the id attribute of each child of the root's Params element. For example,
	 * <Seq><Params><p id="sw"/><p id="d1"/></Params></Seq> adds "sw" and "d1". Each call appends
	 * without clearing, so ids from earlier calls stay in the list.
	 */
	public void parseSequenceParam(String pulseText){
		
		
		try {
			//xml parser
			SAXBuilder builder=new SAXBuilder();
			// External general and parameter entities are turned off, so entity references in a
			// DOCTYPE are not loaded from outside sources.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			Document document=builder.build(new InputSource(new StringReader(pulseText)));
			Element element = document.getRootElement();
			if (element == null) {
				logger.error("pulse sequence format error."); //$NON-NLS-1$
				return;
			}
			Element params = element.getChild("Params"); //$NON-NLS-1$
			if (params == null) {
				// A missing or empty Params element returns quietly and leaves the list unchanged.
				return;
			}
			List<Element> children = params.getChildren();
			if (children.isEmpty()) {
				return;
			}
			for (Element child:children) {
				// With JDOM, a child that has no id attribute adds null.
				paramNameList.add(child.getAttributeValue("id")); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// Parse and I/O errors are only logged; the caller gets no signal.
			logger.error(e.getMessage());
			return;
		}
	
	}

	public boolean isEditEnable() {
		return isEditEnable;
	}

	public void setEditEnable(boolean isEditEnable) {
		this.isEditEnable = isEditEnable;
	}
	

}
