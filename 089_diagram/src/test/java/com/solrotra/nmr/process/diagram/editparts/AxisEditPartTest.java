/*
 * Builds a bottom spectrum axis in memory, gives its edit part a figure with a parent, refreshes
 * it once, and then reads the axis label. Before that, a common editor Activator is started
 * against proxy OSGi objects and the preference defaults are initialised, so the axis is drawn
 * with them in place.
 */
package com.solrotra.nmr.process.diagram.editparts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.solrotra.nmr.process.common.editor.Activator;
import com.solrotra.nmr.process.common.editor.models.HorizontalAxis;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.pref.DPPrefInitializer;

/** A spectrum axis is labelled with its dimension and unit by its first refresh: the first display
 * of a 2D spectrum refreshes its new axes only once. */
class AxisEditPartTest {

	@Test
	void firstRefreshLabelsTheSpectrumAxis() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display.getDefault();
		// 085's plug-in started with its preference defaults, which the axis renders read
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		// The proxies answer only the calls they name: getSymbolicName returns the editor
		// plug-in's id and getBundle returns that bundle; any other call returns null.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		PreferenceStore store = new PreferenceStore();
		// The started Activator is this anonymous one, whose preference store is the local store.
		new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context);
		new DPPrefInitializer().initializeDefaultPreferences();
		HorizontalAxis axis = new HorizontalAxis(LayoutOrient.BOTTOM);
		axis.getFigureRender().setVisible(true);
		axis.setISSpec(true);
		axis.setDimInfo("F2");
		// Tick settings are passed as a map keyed by min, factor and count.
		Map<String, Float> ticks = new HashMap<String, Float>();
		ticks.put("min", 0f);
		ticks.put("factor", 1f);
		ticks.put("count", 11f);
		axis.setAxis(ticks);

		AxisEditPart part = new AxisEditPart();
		part.setModel(axis);
		// Gives the axis figure a parent before the single refresh.
		new Figure().add(part.getFigure());
		part.refresh();

		String text = null;
		// If several labels are children, the text of the last one is kept.
		for (Object child : part.getFigure().getChildren()) {
			if (child instanceof Label) {
				text = ((Label) child).getText();
			}
		}
		// The expected text ends with a space after the unit.
		assertEquals("F2 [ppm] ", text);
	}
}
