/*
 * Reads the bundled 1D and DOSY templates with ParamsReader and checks their element names,
 * workspace entries, first parameter and page orientation. It then adds a text element, writes the
 * layout and page setup back to XML with PrintTemplateUtils.getXmlStr, and reads that string again
 * to see what survives the round trip. Each test is skipped when no DISPLAY is set.
 */
package com.solrotra.nmr.process.prints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.layoutmodel.PrintParamModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.paramedit.PrintTemplateUtils;
import com.solrotra.nmr.process.prints.utils.PageSetup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bundled print templates, read and written the way the print window reads and saves them.
 */
class PrintTemplateTest {

	@BeforeEach
	void display() {
		// the reader's default colours are draw2d colours
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
	}

	@Test
	void bundledTemplatesReadAsThePrintCommandsReadThem() throws Exception {
		// PrintHandler: /printtemplate/1D.xml for 1D data
		List<PrintLayoutModel> models = new ParamsReader().readLayout(Activator.class.getResourceAsStream("/printtemplate/1D.xml"));
		// Elements keep the file's order: index 2 is the workspace and index 3 the parameter list,
		// which the next assertions use.
		assertEquals("[title, logo, workspace, params, esign]", names(models));
		// wsNames joins the entry names with no separator, so this is the workspace entry names
		// run together.
		assertEquals("lineintegral linepeak linemultiplet linestructureaxisgridborder", wsNames(models.get(2)));
		assertEquals("exp name", models.get(3).getParams().get(0).getName());
		// getPageSetup is given a File here and the XML string in the other test, while readLayout
		// takes a stream.
		PageSetup page = new ParamsReader().getPageSetup(file("/printtemplate/1D.xml"));
		assertEquals("A4", page.getPaper().getName());
		// Orientation 1 for the 1D template, against 2 for the DOSY template below.
		assertEquals(1, page.getOrientation());
		// PrintDosyHandler1: /printtemplate/Dosy.xml, the DOSY page is the workspace alone
		models = new ParamsReader().readLayout(Activator.class.getResourceAsStream("/printtemplate/Dosy.xml"));
		assertEquals("[workspace]", names(models));
		assertEquals(2, new ParamsReader().getPageSetup(file("/printtemplate/Dosy.xml")).getOrientation());
	}

	@Test
	void savedTemplateKeepsTextLinesParamsAndPage() throws Exception {
		List<PrintLayoutModel> models = new ParamsReader().readLayout(Activator.class.getResourceAsStream("/printtemplate/1D.xml"));
		// The name is followed by four doubles; the round trip below checks only the name and the
		// text.
		PrintLayoutModel text = new PrintLayoutModel("text1", 0.1, 0.9, 0.5, 0.05);
		text.setFont("Arial/10/0");
		// Takes its colour from the title, which is element 0 as asserted in the other test.
		text.setColor(models.get(0).getColor());
		// The embedded newline must survive writing and reading; it is checked at index 5 after
		// the round trip.
		text.setText("first line\nsecond line");
		text.setIsShow("t");
		models.add(text);
		PrintContainer container = new PrintContainer();
		// The orientation is set only on the container, so the written XML must carry it for
		// getPageSetup(xml) to return 2.
		container.getPageSetup().setOrientation(2);

		String xml = PrintTemplateUtils.getXmlStr(models, container);
		List<PrintLayoutModel> read = new ParamsReader().readLayoutFromString(xml);

		assertEquals("[title, logo, workspace, params, esign, text1]", names(read));
		assertEquals("first line\nsecond line", read.get(5).getText());
		List<String> params = new ArrayList<>();
		for (PrintParamModel p : read.get(3).getParams()) {
			// Records each parameter as its type's getNameFile value, a colon and the parameter
			// name, for example acqu:nuc.
			params.add(p.getType().getNameFile() + ":" + p.getName());
		}
		assertEquals(models.get(3).getParams().size(), params.size());
		// The fifth parameter, at index 4, must read back with the same type and name.
		assertEquals("acqu:nuc", params.get(4));
		assertEquals(2, new ParamsReader().getPageSetup(xml).getOrientation());
	}

	/**
	 * Returns the model names in list order in List.toString form, for example [title, logo].
	 */
	private static String names(List<PrintLayoutModel> models) {
		List<String> names = new ArrayList<>();
		for (PrintLayoutModel m : models) {
			names.add(m.getName());
		}
		return names.toString();
	}

	private static String wsNames(PrintLayoutModel workspace) {
		StringBuilder sb = new StringBuilder();
		workspace.getWorkspace().forEach(w -> sb.append(w.getName()));
		return sb.toString();
	}

	private static File file(String resource) throws Exception {
		// new File(URI) accepts only file URIs, so this works only while the resource lies on the
		// file system and not inside a jar.
		return new File(Activator.class.getResource(resource).toURI());
	}
}
