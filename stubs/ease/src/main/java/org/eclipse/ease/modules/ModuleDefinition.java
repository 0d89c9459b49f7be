/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (EnvironmentModule.loadModule and 036's engine, which wraps the methods and removes a
 * plug-in's modules by its id), not from EASE.
 */
package org.eclipse.ease.modules;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * One &lt;module id name class visible category&gt; contribution to org.eclipse.ease.modules. Its
 * path is "/" + the names of its category and the category's parents, outermost first, + "/" +
 * its name; without a category it is "/" + name.
 */
public class ModuleDefinition {

	public static final String MODULES_EXTENSION_POINT = "org.eclipse.ease.modules";

	private final IConfigurationElement element;

	private final String path;

	private ModuleDefinition(IConfigurationElement element, String path) {
		this.element = element;
		this.path = path;
	}

	/** Every contributed module, in registry order. */
	public static List<ModuleDefinition> getDefinitions() {
		List<ModuleDefinition> modules = new ArrayList<>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null)
			return modules;
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(MODULES_EXTENSION_POINT);
		// A category id declared twice keeps its first declaration.
		Map<String, IConfigurationElement> categories = new HashMap<>();
		for (IConfigurationElement element : elements)
			if ("category".equals(element.getName()))
				categories.putIfAbsent(element.getAttribute("id"), element);
		for (IConfigurationElement element : elements)
			if ("module".equals(element.getName()))
				modules.add(new ModuleDefinition(element,
						categoryPath(categories, element.getAttribute("category")) + "/" + element.getAttribute("name")));
		return modules;
	}

	private static String categoryPath(Map<String, IConfigurationElement> categories, String id) {
		String path = "";
		// The depth limit stops a category that is its own ancestor.
		for (int depth = 0; id != null && categories.containsKey(id) && depth < 16; depth++) {
			IConfigurationElement category = categories.get(id);
			path = "/" + category.getAttribute("name") + path;
			id = category.getAttribute("parent");
		}
		return path;
	}

	/**
	 * The module whose path equals name, else the first whose name equals it; null if none.
	 */
	public static ModuleDefinition getDefinition(String name) {
		List<ModuleDefinition> modules = getDefinitions();
		for (ModuleDefinition module : modules)
			if (module.getPath().equals(name))
				return module;
		for (ModuleDefinition module : modules)
			if (module.getName().equals(name))
				return module;
		return null;
	}

	public String getId() {
		return element.getAttribute("id");
	}

	public String getName() {
		return element.getAttribute("name");
	}

	public String getPath() {
		return path;
	}

	/** Id of the plug-in that contributes the module. */
	public String getPluginId() {
		return element.getContributor().getName();
	}

	/** Modules are visible unless visible="false". */
	public boolean isVisible() {
		return !"false".equalsIgnoreCase(element.getAttribute("visible"));
	}

	/** A new instance of the module class, made by the contributing plug-in. */
	public Object createModuleInstance() {
		try {
			return element.createExecutableExtension("class");
		} catch (CoreException e) {
			throw new IllegalStateException("Could not create module \"" + path + "\": " + e.getMessage(), e);
		}
	}

	/** The public methods of moduleClass (static ones too) marked @WrapToScript. */
	public static List<Method> getWrappedMethods(Class<?> moduleClass) {
		List<Method> methods = new ArrayList<>();
		for (Method method : moduleClass.getMethods())
			if (method.isAnnotationPresent(WrapToScript.class))
				methods.add(method);
		return methods;
	}

	/** The method's name, then its alias when it has another one. */
	public static List<String> getFunctionNames(Method method) {
		List<String> names = new ArrayList<>();
		names.add(method.getName());
		String alias = method.getAnnotation(WrapToScript.class).alias().trim();
		if (!alias.isEmpty() && !alias.equals(method.getName()))
			names.add(alias);
		return names;
	}
}
