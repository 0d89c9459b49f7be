/*
 * Checks the tabbed property wiring in two stages. First it parses plugin.xml and instantiates
 * every section, filter and input class it names. It then starts the EMF transaction, validation
 * and sequence core plug-ins with proxy bundle contexts, builds an in-memory diagram holding one
 * delay, and drives the Delay section's widgets with SWT events. Model edits are checked on the
 * delay object and through the editing domain's undo stack; value edits are checked on the d1
 * parameter held by the sequence core plug-in.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Delay;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.parts.DelayEditPart;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * plugin.xml registers a section, its filter and its edit part for each element. The Delay section,
 * given a selected delay edit part, shows the delay and its fields write the model through the
 * element's editing domain and the duration parameter through the acquisition parameter set.
 */
class SequencePropertySectionsTest {

	@Test
	void delayTabWritesDurationAlignAndParameter() throws Exception {
		String screen = System.getenv("DISPLAY");
		// SWT needs an X display; assumeTrue skips the test rather than failing it on a headless
		// machine.
		Assumptions.assumeTrue(screen != null && !screen.isEmpty(), "no display");
		// every section of plugin.xml names a section, a filter and an edit part that exist
		String xml = new String(getClass().getResourceAsStream("/plugin.xml").readAllBytes(), StandardCharsets.UTF_8);
		// The class attribute must be followed directly by filter and then the input element; an
		// entry written in another order is not matched and the count check below fails.
		Matcher m = Pattern.compile("class=\"([\\w.]+)\"\\s+filter=\"([\\w.]+)\">\\s+<input type=\"([\\w.]+)\"").matcher(xml);
		int sections = 0;
		for (; m.find(); sections++) {
			AbstractPropertySection section = (AbstractPropertySection) Class.forName(m.group(1)).getDeclaredConstructor().newInstance();
			IFilter filter = (IFilter) Class.forName(m.group(2)).getDeclaredConstructor().newInstance();
			// The expected value is the section name with "Section" replaced, e.g.
			// DelayPropertySection gives DelayPropertySectionFilter; the section's own name is
			// only the failure message.
			assertEquals(m.group(1).replace("Section", "SectionFilter"), filter.getClass().getName(), section.getClass().getName());
			// Throws ClassNotFoundException if the input edit part class does not exist.
			Class.forName(m.group(3));
		}
		assertEquals(21, sections);
		// the EMF plug-ins read an (empty) extension registry when they start
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), null);
		// Set before any plug-in starts, because each start reads the registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Each context answers getBundle with a bundle whose symbolic name is the plug-in's ID.
		new EMFTransactionPlugin.Implementation().start(context("org.eclipse.emf.transaction"));
		new EMFModelValidationPlugin.Implementation().start(context("org.eclipse.emf.validation"));
		// Must run before SequenceCorePlugin.getInstance() below.
		new SequenceCorePlugin().start(context(SequenceCorePlugin.ID));

		// d1 = 1 s in the acquisition parameters of the data the diagram shows
		NmrDataID id = new NmrDataID("", "1");
		Parameter d1 = ParameterFactory.creatParameter("real", "d1", "1", new LinkedHashMap<>(), null, null);
		// Registering d1 with both the active acquisition set and the script engine lets an
		// expression like "d1*2" evaluate to 2.0 later in the test.
		SequenceCorePlugin.getInstance().getParameterSet(id, CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU).addParameter(d1);
		SequenceCorePlugin.getInstance().getScriptEngine(id).registerParam(d1);

		SequenceFactory f = SequenceFactory.eINSTANCE;
		Sequence sequence = f.createSequence();
		Slices slices = f.createSlices();
		Slice slice = f.createSlice();
		Delay delay = f.createDelay();
		delay.setChannel("f1");
		delay.setDuration("d1");
		delay.setAlign(Align.MIDDLE);
		slice.getElements().add(delay);
		slices.getSlices().add(slice);
		sequence.setSlices(slices);
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		diagram.setElement(sequence);
		Node node = NotationFactory.eINSTANCE.createNode();
		node.setType("3006");
		node.setElement(delay);
		diagram.getPersistedChildren().add(node);
		// Putting the resource into this domain's resource set is what lets the section find the
		// domain from the delay; its command stack is undone below.
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		Resource resource = new ResourceImpl(URI.createURI("memory:/test.ps"));
		resource.getContents().add(sequence);
		resource.getContents().add(diagram);
		domain.getResourceSet().getResources().add(resource);

		// The finally block disposes this display even when an assertion fails.
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			// the Properties view's page would lend its widget factory
			TabbedPropertySheetWidgetFactory factory = new TabbedPropertySheetWidgetFactory();
			// No property sheet page is supplied (setInput gets a null part), so the widget
			// factory is handed out directly.
			DelayPropertySection section = new DelayPropertySection() {
				public TabbedPropertySheetWidgetFactory getWidgetFactory() {
					return factory;
				}
			};
			section.createControls(shell, null);
			// The edit part built with true is editable; the one built with false, used later, is
			// the locked case whose value field must be disabled.
			StructuredSelection selection = new StructuredSelection(new DelayEditPart((View) node, true, id));
			assertTrue(new DelayPropertySectionFilter().select(selection.getFirstElement()));
			section.setInput(null, selection);
			section.refresh();

			List<Control> controls = new ArrayList<>();
			collect(shell, controls);
			// Indices count controls of that type in depth-first creation order, so adding a
			// control of the same type earlier in the section shifts them.
			ExpressionText durationExpre = nth(controls, ExpressionText.class, 0);
			Text durationValue = nth(controls, Text.class, 1);
			Combo unit = nth(controls, Combo.class, 0);
			assertEquals("d1", durationExpre.getText());
			// d1 = 1 is shown as "1.0" with unit "s".
			assertEquals("1.0", durationValue.getText());
			assertEquals("s", unit.getText());

			// enter() commits the field, after which the expression is stored as typed and the
			// value is re-evaluated: 1 × 2 = 2.0.
			durationExpre.setText("d1*2");
			enter(durationExpre);
			assertEquals("d1*2", delay.getDuration());
			assertEquals("2.0", durationValue.getText());
			// Undo restoring "d1" shows that the edit ran as a command on the domain's stack.
			domain.getCommandStack().undo();
			assertEquals("d1", delay.getDuration());

			Button right = nth(controls, Button.class, 2);
			// setSelection alone sends no event in SWT, so Selection is fired by hand.
			right.setSelection(true);
			right.notifyListeners(SWT.Selection, new Event());
			assertSame(Align.RIGHT, delay.getAlign());

			// 500 ms typed in the value field sets d1, a parameter in seconds
			section.refresh();
			// indexOf returns -1 for a missing prefix, and select(-1) leaves the old unit, which
			// would make the next check fail.
			unit.select(unit.indexOf("m"));
			durationValue.setText("500");
			enter(durationValue);
			// 500 with prefix m gives 500 × 1e-3 = 0.5 s.
			assertEquals(0.5, d1.getValue());
			// 500 ns sets d1 to 5e-7 s, not 0
			unit.select(unit.indexOf("n"));
			durationValue.setText("500");
			enter(durationValue);
			// 500 × 1e-9 = 5e-7; the delta absorbs floating-point rounding.
			assertEquals(5e-7, (Double) d1.getValue(), 1e-15);

			// a locked delay shows d1, yet its value field stays disabled
			durationExpre.setText("");
			section.setInput(null, new StructuredSelection(new DelayEditPart((View) node, false, id)));
			section.refresh();
			assertFalse(durationValue.isEnabled());
		} finally {
			display.dispose();
		}
	}

	/**
	 * A KeyDown carrying CR is delivered straight to the listeners, with no real keystroke needed.
	 */
	private static void enter(Control control) {
		Event event = new Event();
		event.character = SWT.CR;
		control.notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * Preorder walk: each parent comes before its children, which fixes the order nth counts in.
	 */
	private static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, controls);
			}
		}
	}

	/** The index-th control of the type, in the order the section creates them. */
	private static <T> T nth(List<Control> controls, Class<T> type, int index) {
		// orElseThrow raises NoSuchElementException when fewer than index + 1 controls of the type
		// exist.
		return controls.stream().filter(type::isInstance).map(type::cast).skip(index).findFirst()
				.orElseThrow();
	}

	/** A bundle context whose bundle answers the symbolic name, as the framework would start a plug-in. */
	private static BundleContext context(String symbolicName) {
		// The context answers getBundle with the bundle proxy, which in turn answers
		// getSymbolicName with the name.
		return (BundleContext) proxy(BundleContext.class, proxy(Bundle.class, symbolicName));
	}

	/** Answers a getter of next's type (bundle, name) with next, else nothing. */
	private static Object proxy(Class<?> type, Object next) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Class<?> r = method.getReturnType();
			// The match is by return type, so every no-argument method returning a String on the
			// bundle proxy returns the symbolic name.
			if (next != null && r.isInstance(next) && method.getParameterCount() == 0) {
				return next;
			}
			// A proxy returning null for a primitive return type throws NullPointerException, so
			// boolean, int and long get false or zero; all other types get null.
			return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
		});
	}
}
