package com.solrotra.nmr.sequence.tabbedproperties.util;

import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Combo;

/**
 * Items of the shape combos: the file names (with extension) in the shape library folder whose
 * extension fits the element's kind of shape.
 */
public class ShapeItemProvider {

	public enum ShapeType {
		PULSE(".rf"), GRADIENT(".grd"), DECOUPLING(".dec", ".pso"), COMPOSITE(".dec");

		private final String[] extensions;

		private ShapeType(String... extensions) {
			this.extensions = extensions;
		}
	}

	/**
	 * Sorted by name; empty when the library folder is missing or unreadable.
	 */
	public static List<String> getShapeList(ShapeType type) {
		List<String> shapes = new ArrayList<String>();
		File shapelib = SystemPathManager.getShapelibPath();
		File[] files = shapelib == null ? null : shapelib.listFiles();
		if (files == null) {
			return shapes;
		}
		for (File file : files) {
			for (String extension : type.extensions) {
				if (file.isFile() && file.getName().endsWith(extension)) {
					shapes.add(file.getName());
				}
			}
		}
		Collections.sort(shapes);
		return shapes;
	}

	public static void setComboItem(Combo combo, List<String> shapes) {
		combo.setItems(shapes.toArray(new String[shapes.size()]));
	}
}
