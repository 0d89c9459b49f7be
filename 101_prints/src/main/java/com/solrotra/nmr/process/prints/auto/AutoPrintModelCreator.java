/*
 * Builds a printable page model from an NMR workspace file, and edits the print layout XML kept
 * inside that file. createModel reads the workspace and resolves its "template" parameter, falling
 * back to a 1D or 2D default. It takes the layout stored in the file, or else the template XML
 * from the print-template directory, and turns each layout part into a child of the shared
 * PrintContainer, then positions the children with calPrintBounds. addTextToTemplate and
 * clearTextToTemplate use the same layout lookup, parse it with parseLayout, add or remove "text"
 * parts and write the XML back into the file.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.util.FileUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.PrintNmrDataCenter;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.helper.SetWorkspaceData;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintLayoutManager;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.slf4j.Logger;
import org.xml.sax.SAXException;

public class AutoPrintModelCreator {
	private Logger log = NmrDPLog.proLogger();
	/**
	 * Shared by createModel, updateModel and calPrintBounds; it is created once per instance and
	 * never cleared, so each createModel call on the same instance adds more children to it.
	 */
	private PrintContainer printContainer = new PrintContainer();

	public AutoPrintModelCreator() {
	}

	/**
	 * Returns null when wsContainer is null or the workspace or its spectrum data cannot be read.
	 * A read HDFException is only printed, which leaves workSpace null and ends in that null
	 * return.
	 */
	public PrintContainer createModel(String filePath,
			WorkspaceContainer wsContainer) {
		if (wsContainer == null) {
			NmrDPLog.proLogger().error("Input wsContainer is null.");
			return null;
		}
		// This id goes to updateLayoutParams; setActiveWorkSpace below gets its own NmrDataID
		// built from the same path.
		NmrDataID id = new NmrDataID(filePath, "");
		WorkSpace workSpace = null;
		try {
			workSpace = new WnmrIn().readWorkSpaceInNmrFile(new File(filePath),
					"", "", false, false);
		} catch (HDFException e1) {
			e1.printStackTrace();
		}
		if (workSpace == null || workSpace.getSpectrumData() == null) {
			NmrDPLog.proLogger().error(
					"initData faild,WorkSpace or SpectrumData is null.");
			return null;
		}
		PrintNmrDataCenter.getInstance().setActiveWorkSpace(workSpace,
				new NmrDataID(filePath, ""));
		Dimension dimension = workSpace.getDimension();

		// The ACTIVE "template" value is copied to the STATUS entry, so both hold the same
		// template name.
		Parameter tempParam = workSpace.getParameter(ParaStatus.ACTIVE,
				ParaType.PROC, "template");
		if (tempParam == null) {
			tempParam = initPrintParam(workSpace);
		}
		String tempValue = tempParam.getStringValue();
		workSpace.setParameter(ParaStatus.STATUS, ParaType.PROC, "template",
				tempValue);

		String wsPath = filePath;
		String layout = "";
		try {
			// On an HDFException the layout stays "", which sends the code into the template-file
			// branch below.
			layout = new WnmrIn().readTemp(wsPath, "");
		} catch (HDFException e) {
			log.error("Read print template failed: " + wsPath);
			e.printStackTrace();
		}

		List<PrintLayoutModel> layoutModel = null;
		PageSetup pageSetup = null;
		if (layout == null || layout.trim().isEmpty()) {
			// No layout stored in the file: fall back to the template file
			String path = SystemPathManager.getDataPrintTempPath()
					.getAbsolutePath()
					+ File.separator
					+ tempParam.getStringValue()
					+ ".xml";
			// If the named template XML is missing, the default templates are copied and the
			// parameter is reset to "1D" or "2D". The path is rebuilt afterwards because tempParam
			// may have changed: a 1D workspace naming a missing "custom" template ends up reading
			// ".../1D.xml".
			if (!new File(path).exists()) {
				PrintLayoutManager.getInstance().CopyDefaultTemplate();
				tempParam = initPrintParam(workSpace);
			}
			path = SystemPathManager.getDataPrintTempPath().getAbsolutePath()
					+ File.separator + tempParam.getStringValue() + ".xml";
			pageSetup = new ParamsReader().getPageSetup(new File(path));
			layoutModel = new ParamsReader().readLayout(new File(path));
			PrintLayoutManager.getInstance().updateLayoutParams(workSpace, id,
					layoutModel);
			try {
				// Passes the chosen template file name, e.g. "1D.xml", to writeTemp for the
				// "/template" entry of the workspace file.
				new WnmrOut().writeTemp(new File(wsPath), "/template",
						tempParam.getStringValue() + ".xml", "", false);
			} catch (HDFException e) {
				log.error("Read print template failed: " + wsPath);
				e.printStackTrace();
			}
		} else {
			// A layout stored in the file is parsed straight from the string, so the page setup
			// and parts come from the file rather than the template directory.
			pageSetup = new ParamsReader().getPageSetup(layout);
			layoutModel = new ParamsReader().readLayoutFromString(layout);
			PrintLayoutManager.getInstance().updateLayoutParams(workSpace, id,
					layoutModel);
		}
		// The dimension is set after updateModel, once all children have been added.
		updateModel(wsContainer, workSpace, layoutModel, pageSetup);
		// update dimension
		printContainer.setDimension(dimension);
		return printContainer;
	}

	// Initializes the "template" parameter to the default 1D or 2D template
	private Parameter initPrintParam(final WorkSpace ws) {
		// Callers use the returned parameter directly, so a null workspace leaves them with no
		// template.
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return null;
		}
		Dimension dimension = ws.getDimension();
		// The parameter is created before it is set; DIM_1 gets "1D" and any other dimension gets
		// "2D", in both ACTIVE and STATUS.
		ParameterManager.initialWsPara(ws, ParaType.PROC, "template");
		// modify template
		if (Dimension.DIM_1.equals(dimension)) {
			ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "template", "1D");
			ws.setParameter(ParaStatus.STATUS, ParaType.PROC, "template", "1D");
		} else {
			ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "template", "2D");
			ws.setParameter(ParaStatus.STATUS, ParaType.PROC, "template", "2D");
		}
		return ws.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "template");
	}

	private void updateModel(final WorkspaceContainer wsContainer,
			final WorkSpace workspace,
			final List<PrintLayoutModel> layoutModel, final PageSetup pageSetup) {
		// A null page setup keeps whatever page setup the container already has.
		if (pageSetup != null) {
			printContainer.setPageSetup(pageSetup);
		}
		// An empty layout adds no children and skips the bounds layout at the end.
		if (layoutModel.isEmpty()) {
			return;
		}
		// Parts are matched by name: "title", "workspace", "params", "esign" and "logo" exactly,
		// and "text" and "pagination" as prefixes. Parts with other names are ignored.
		for (PrintLayoutModel printLayoutModel : layoutModel) {
			DescriptionModel titleModel = null;
			// The title text comes from the workspace title, not from the layout text, and uses
			// setFontAndLayout where the other text parts use setFont.
			if ("title".equals(printLayoutModel.getName())) {
				String title = workspace.getTitle();
				titleModel = new DescriptionModel(printLayoutModel.getName(),
						title, DescriptionModel.TextType.TITLE);
				titleModel.setFontAndLayout(DPPrintUtils
						.strToFont(printLayoutModel.getFont()));
				titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
						.getColor()));
				// A part is visible only when isShow is exactly "t".
				titleModel.setVisible("t".equals(printLayoutModel.getIsShow()));
				printContainer.addChild(titleModel);
			} else if (printLayoutModel.getName().startsWith("text")) {
				String value = printLayoutModel.getText();
				titleModel = new DescriptionModel(printLayoutModel.getName(),
						value, DescriptionModel.TextType.TEXT);
				titleModel.setFont(DPPrintUtils.strToFont(printLayoutModel
						.getFont()));
				titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
						.getColor()));
				titleModel.setVisible("t".equals(printLayoutModel.getIsShow()));
				printContainer.addChild(titleModel);
			} else if (printLayoutModel.getName().startsWith("pagination")) {
				// Pagination always starts with the fixed text "1-1".
				titleModel = new DescriptionModel(printLayoutModel.getName(),
						"1-1", DescriptionModel.TextType.PAGINATION);
				titleModel.setFont(DPPrintUtils.strToFont(printLayoutModel
						.getFont()));
				titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
						.getColor()));
				titleModel.setVisible("t".equals(printLayoutModel.getIsShow()));
				printContainer.addChild(titleModel);
			} else if ("workspace".equals(printLayoutModel.getName())) {
				// The workspace part wraps the data identified by wsContainer's NmrDataID, filled
				// from the read workspace through SetWorkspaceData.
				PWorkspaceContainer pwsContainer = new PWorkspaceContainer(
						wsContainer.getNmrDataID());
				pwsContainer.setDimension(workspace.getDimension());
				pwsContainer.setVisible("t".equals(printLayoutModel.getIsShow()));
				SetWorkspaceData.setDataFirst(wsContainer, workspace,
						pwsContainer, true,
						printLayoutModel);
				printContainer.addChild(pwsContainer);
			} else if ("params".equals(printLayoutModel.getName())) {
				ParamsModel paramsModel = new ParamsModel();
				paramsModel
						.setParamsInfo(new ParamsReader().getParamInfo(
								printLayoutModel, workspace.getDimension()));
				paramsModel.setColor(DPPrintUtils.strToColor(printLayoutModel
						.getColor()));
				paramsModel.setFont(DPPrintUtils.strToFont(printLayoutModel
						.getFont()));
				paramsModel.setVisible("t".equals(printLayoutModel.getIsShow()));
				printContainer.addChild(paramsModel);
			} else if ("esign".equals(printLayoutModel.getName())) {
				String sign = "";
				// Signatures are read from wsContainer's file path, not from the filePath argument
				// of createModel.
				List<String> esignList = getEsign(wsContainer.getNmrDataID().filePath);
				if (esignList != null && !esignList.isEmpty()) {
					// At most three signatures are shown
					int num = esignList.size() < 3 ? esignList.size() : 3;
					for (int j = 0; j < num; j++) {
						if (j == num - 1) {
							sign += esignList.get(j);
						} else {
							sign += esignList.get(j) + "\r\n";
						}
					}
				}
				titleModel = new DescriptionModel(printLayoutModel.getName(),
						sign, DescriptionModel.TextType.ESIGN);
				titleModel.setFont(DPPrintUtils.strToFont(printLayoutModel
						.getFont()));
				titleModel.setColor(DPPrintUtils.strToColor(printLayoutModel
						.getColor()));
				// With no signatures the part is hidden, whatever isShow says.
				titleModel.setVisible(sign.isEmpty() ? false : "t"
						.equals(printLayoutModel.getIsShow()));
				printContainer.addChild(titleModel);
			} else if ("logo".equals(printLayoutModel.getName())) {
				LogoModel logoModel = null;
				logoModel = new LogoModel();

				String logoPath = printLayoutModel.getText();
				// The logo path is tried in order: the part's text, the "pathPreference"
				// preference, then the bundled icon path.
				if (logoPath.isEmpty() || !new File(logoPath).exists()) {
					IPreferenceStore store = Activator.getDefault()
							.getPreferenceStore();
					logoPath = store.getString("pathPreference");
					if (logoPath.isEmpty() || !new File(logoPath).exists()) {
						logoPath = "\\icons\\logo2200.png";
					}
				}
				logoModel.setImgPath(logoPath);
				logoModel.setVisible("t".equals(printLayoutModel.getIsShow()));
				printContainer.addChild(logoModel);
			}
		}// end for
		// Bounds are computed only after every child exists; a null or non-positive size leaves
		// the children unpositioned.
		Rectangle size = calPrintBounds();
		if (size != null && size.width > 0 && size.height > 0) {
			printContainer.setLayoutWithLayoutModel(size, layoutModel);
		}
	}

	/**
	 * Returns null when the file holds no signature text. Otherwise it returns a list, which is
	 * empty if reading threw before any line was added.
	 */
	private List<String> getEsign(String filePath) {
		List<String> signature = new ArrayList<String>();
		try {
			String signatures = new WnmrIn().readESignature(filePath, "");
			if (signatures == null || signatures.isEmpty()) {
				return null;
			}
			// Handles both LF and CRLF line ends, and blank lines are skipped.
			String[] sig = signatures.split("\\r?\\n");
			for (String element : sig) {
				if (element.isEmpty()) {
					continue;
				}
				// The -1 limit keeps empty trailing fields, so each line needs at least four "|"
				// fields. For example, "a|b|c|d" becomes "a   USERNAME : b   MEANING : c   COMMENT
				// : d".
				String message[] = element.split("\\|", -1);
				signature.add(message[0].trim() + "   USERNAME : "
						+ message[1].trim() + "   MEANING : "
						+ message[2].trim() + "   COMMENT : "
						+ message[3].trim());
			}
		} catch (HDFException e) {
			e.printStackTrace();
		}

		return signature;
	}

	/**
	 * Computes the print area bounds, centered in the client area and keeping
	 * the page aspect ratio.
	 */
	public Rectangle calPrintBounds() {
		if (printContainer == null) {
			return null;
		}
		Rectangle viewportBounds = PrintLayoutUtils.getClientArea();
		PageSetup pageSetup = printContainer.getPageSetup();
		// Example: a 800x600 viewport and a 200x280 mm page give height 800*280/200=1120, which is
		// over 600. Height is then capped at 600 and width becomes 600*200/280=428. With zoom 1.0
		// that yields w=424, h=596, x=188, y=2.
		float pageWidth = pageSetup.getPrintWidthInMM();
		float pageHeight = pageSetup.getPrintHeightInMM();
		int width = viewportBounds.width;
		int height = (int) (width * pageHeight / pageWidth);
		if (height > viewportBounds.height) {
			height = viewportBounds.height;
			width = (int) (height * pageWidth / pageHeight);
		}
		double zoominratio = PrintResolutionRatio.getInstance()
				.getPrintfZoominRatio();
		// The zoom ratio scales the page-shaped area, and 4 pixels are taken off each size.
		int w = (int) (width * zoominratio) - 4;
		int h = (int) (height * zoominratio) - 4;
		int x = (viewportBounds.width - w) / 2;
		int y = (viewportBounds.height - h) / 2;
		// When zoom makes the area larger than the viewport, x and y are clamped to 0 instead of
		// going negative.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		return new Rectangle(x, y, w, h);
	}

	/**
	 * The workspace is read only to find its template parameter. The layout is taken from the file
	 * or else from the template XML, one text part is appended, and the result is written back.
	 * The method returns true even when the write throws.
	 */
	public boolean addTextToTemplate(String wsPath, String text, Double x,
			Double y, String fontValue, String colorValue) {
		WorkSpace workSpace = null;
		try {
			workSpace = new WnmrIn().readWorkSpaceInNmrFile(new File(wsPath),
					"", "", false, false);
		} catch (HDFException e1) {
			e1.printStackTrace();
		}
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Failed to read workspace.");
			return false;
		}

		Parameter tempParam = workSpace.getParameter(ParaStatus.ACTIVE,
				ParaType.PROC, "template");
		if (tempParam == null) {
			tempParam = initPrintParam(workSpace);
		}

		String layout = "";
		try {
			layout = new WnmrIn().readTemp(wsPath, "");
		} catch (HDFException e) {
			log.error("Read print template failed: " + wsPath);
			e.printStackTrace();
		}

		// The template file is read as raw text here, since this method edits XML rather than
		// building models.
		if (layout == null || layout.trim().isEmpty()) {
			String path = SystemPathManager.getDataPrintTempPath()
					.getAbsolutePath()
					+ File.separator
					+ tempParam.getStringValue()
					+ ".xml";
			if (!new File(path).exists()) {
				PrintLayoutManager.getInstance().CopyDefaultTemplate();
				tempParam = initPrintParam(workSpace);
			}
			path = SystemPathManager.getDataPrintTempPath().getAbsolutePath()
					+ File.separator + tempParam.getStringValue() + ".xml";
			layout = FileUtil.readTextFile(path);
		}

		Document document = null;
		try {
			document = parseLayout(layout);
			Element rootElement = document.getRootElement();
			long currTime = System.currentTimeMillis();
			// The time-based "text" name lets clearTextToTemplate find the part by prefix. Two
			// calls in the same millisecond give the same name.
			String name = "text" + currTime;
			// Width and height are 1 minus the start, so the part reaches 1.0 on each axis. For
			// example, x=0.25 and y=0.9 give width 0.75 and height 0.09999999999999998.
			String width = String.valueOf(1 - x);
			String height = String.valueOf(1 - y);
			Element part = rootElement.addElement("part");
			part.addAttribute("name", name);
			part.addAttribute("x", String.valueOf(x));
			part.addAttribute("y", String.valueOf(y));
			part.addAttribute("width", width);
			part.addAttribute("height", height);
			part.addAttribute("font", fontValue);
			part.addAttribute("color", colorValue);
			// Line breaks are stored as "----", because the text is kept in an attribute.
			part.addAttribute("text", getTextFormat(text));
			part.addAttribute("isShow", "t");

		} catch (DocumentException e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
			return false;
		}
		layout = document.asXML();
		try {
			new WnmrOut().writePrintTemp(new File(wsPath), "/template", layout,
					"", false);
		} catch (HDFException e) {
			log.error("Read print template failed: " + wsPath);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns false when the workspace cannot be read, the XML cannot be parsed or the root is not
	 * "printLayout". In the last two cases nothing is written back.
	 */
	public boolean clearTextToTemplate(String wsPath) {
		NmrDataID id = new NmrDataID(wsPath, "");
		WorkSpace workSpace = null;
		try {
			workSpace = new WnmrIn().readWorkSpaceInNmrFile(new File(wsPath),
					"", "", false, false);
		} catch (HDFException e1) {
			e1.printStackTrace();
		}
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Failed to read workspace.");
			return false;
		}

		Parameter tempParam = workSpace.getParameter(ParaStatus.ACTIVE,
				ParaType.PROC, "template");
		if (tempParam == null) {
			tempParam = initPrintParam(workSpace);
		}

		String layout = "";
		try {
			layout = new WnmrIn().readTemp(wsPath, "");
		} catch (HDFException e) {
			log.error("Read print template failed: " + wsPath);
			e.printStackTrace();
		}

		if (layout == null || layout.trim().isEmpty()) {
			String path = SystemPathManager.getDataPrintTempPath()
					.getAbsolutePath()
					+ File.separator
					+ tempParam.getStringValue()
					+ ".xml";
			if (!new File(path).exists()) {
				PrintLayoutManager.getInstance().CopyDefaultTemplate();
				tempParam = initPrintParam(workSpace);
			}
			path = SystemPathManager.getDataPrintTempPath().getAbsolutePath()
					+ File.separator + tempParam.getStringValue() + ".xml";
			layout = FileUtil.readTextFile(path);
		}

		Document document = null;
		try {
			document = parseLayout(layout);
			Element root = document.getRootElement();
			// The root must carry name="printLayout"; any other root returns false before writing.
			if (!root.attributeValue("name").equals("printLayout")) {
				return false;
			}
			// Removes every part whose name starts with "text", whether it came from the template
			// or from addTextToTemplate.
			for (Iterator iter = root.elementIterator("part"); iter.hasNext();) {
				Element partElement = (Element) iter.next();
				String partName = partElement.attributeValue("name");
				if (partName.startsWith("text")) {
					root.remove(partElement);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
			return false;
		}
		layout = document.asXML();
		try {
			new WnmrOut().writePrintTemp(new File(wsPath), "/template", layout,
					"", false);
		} catch (HDFException e) {
			log.error("Read print template failed: " + wsPath);
			e.printStackTrace();
		}
		return true;
	}

	// Parses layout XML without resolving external entities or DTDs
	private Document parseLayout(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		// A parser that rejects a feature only gets the error logged; parsing still goes ahead.
		try {
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			reader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
		} catch (SAXException e) {
			log.error(e.getMessage());
		}
		// Malformed XML throws DocumentException, which both callers turn into a false return.
		return reader.read(new StringReader(text));
	}

	/**
	 * "\r\n" is replaced first so it becomes a single "----" rather than "\r----"; for example,
	 * "a\r\nb\nc" becomes "a----b----c". A lone "\r" is left as it is.
	 */
	private String getTextFormat(String text) {
		String outText = text;
		if (outText.contains("\r\n")) {
			outText = outText.replaceAll("\r\n", "----");
		}
		if (outText.contains("\n")) {
			outText = outText.replaceAll("\n", "----");
		}
		return outText;
	}

}
