/*
 * Opens the FTP page in a wizard dialog of the size set here and checks that its connect timeout
 * field, found by its value 17, lies wholly inside the visible client area of the page's tab
 * folder. The page gets its data from an INMRDataBase proxy, reached through a BundleContext proxy
 * placed in the Activator's static context: selectList gives the single Global row and selectOne
 * an empty DataConvert. An empty first page makes the FTP page the second one, so it is built on
 * showPage.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.database.H2.bean.ftp.FTPInfo;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.sysconfig.dialog.CustomizedWizardDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The syscf wizard's FTP page at the size the wizard opens with (607x699).
 */
class FtpPageTest {

	@Test
	void timeoutFieldShowsWithoutResizingTheWizard() throws Exception {
		// The test is skipped when there is no X display.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		FTPInfo global = new FTPInfo();
		global.setTypeName("Global");
		global.setIp("127.0.0.1");
		global.setPort("21");
		global.setUseFTP("false");
		// 17 appears nowhere else on the page, so find() uses it to locate the timeout field.
		global.setConnectTime("17");
		INMRDataBase db = (INMRDataBase) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { INMRDataBase.class },
				(p, m, a) -> m.getName().equals("selectList") ? List.of(global) : m.getName().equals("selectOne") ? new DataConvert() : null);
		Object reference = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { org.osgi.framework.ServiceReference.class }, (r, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> INMRDataBase.class.getName().equals(a[0]) ? reference : null;
				case "getService" -> db;
				default -> m.getReturnType() == boolean.class ? false : null;
				});
		Field f = Activator.class.getDeclaredField("osgiContext");
		f.setAccessible(true);
		f.set(null, context);

		Display display = Display.getDefault();
		DataServicePage page = new DataServicePage("dataservice");
		Wizard wizard = new Wizard() {
			public void addPages() {
				addPage(new org.eclipse.jface.wizard.WizardPage("first") { // as the pages before it
					public void createControl(Composite parent) {
						setControl(new Composite(parent, org.eclipse.swt.SWT.NONE));
					}
				});
				addPage(page);
			}

			public boolean performFinish() {
				return true;
			}

		};
		CustomizedWizardDialog dialog = new CustomizedWizardDialog(new Shell(display), wizard);
		dialog.setBlockOnOpen(false);
		// create() builds the shell before open, so the size is in place before the dialog first
		// shows.
		dialog.create();
		dialog.getShell().setSize(607, 699);
		dialog.open();
		try {
			dialog.showPage(page); // Next: the page builds its tabs when first shown
			// Pending events are handled so the tabs are laid out before bounds are read.
			while (display.readAndDispatch()) {
			}
			Text timeout = find(page.cTabFolder, "17");
			assertNotNull(timeout);
			// The field's bounds are mapped from its parent into the folder's coordinates; a y of
			// 600 with a height of 25 ends at 625 and would fail against a client height of 620.
			Rectangle inFolder = display.map(timeout.getParent(), page.cTabFolder, timeout.getBounds());
			assertTrue(inFolder.y + inFolder.height <= page.cTabFolder.getClientArea().height,
					inFolder + " in " + page.cTabFolder.getClientArea());
		} finally {
			// The dialog is closed even when an assertion fails.
			dialog.close();
		}
	}

	/**
	 * Depth-first search that returns the first Text whose text equals the given string, or null
	 * when none does.
	 */
	private static Text find(Control control, String text) {
		if (control instanceof Text && text.equals(((Text) control).getText())) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
