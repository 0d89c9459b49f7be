/*
 * Turns a print page's editor elements into a flat list of layout models, then writes that list
 * and the page setup into an XML template. getAllLayoutModel walks the container's children and
 * turns each text, spectrum workspace, logo or parameter element into a model. Each model's
 * position and size are stored as fractions of the paper layout. createDocument writes a root
 * "group" element with paper, orientation and margins, and adds one "part" per model through
 * createElement, which nests "type" groups for parameters or workspace series. createXml saves the
 * result to a file and getXmlStr returns it as text; both catch and print exceptions instead of
 * throwing them.
 */
package com.solrotra.nmr.process.prints.paramedit;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.layoutmodel.PrintParamModel;
import com.solrotra.nmr.process.prints.layoutmodel.PrintWSLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintStruct;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.PageSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;

/**
 * Holds only static helpers and no fields, so calls share no state and may come in any order.
 */
public class PrintTemplateUtils {

	/**
	 * @param file
	 *            xml文件生成路径
	 * @param layoutModel
	 *            打印项配置
	 * @param printContainer
	 *            容器文件
	 */
	public static void createXml(File file, List<PrintLayoutModel> layoutModel, PrintContainer printContainer) {
		// Declared outside the try block so the finally block can close it when building or
		// writing fails part way.
		XMLWriter writer = null;// 声明写XML的对象
		try {
			Document document = createDocument(layoutModel, printContainer);
			OutputFormat format = OutputFormat.createPrettyPrint();

			// 设置编码格式
			format.setEncoding("UTF-8");
			FileOutputStream fos = new FileOutputStream(file);
			writer = new XMLWriter(fos, format);
			// Escaping is switched off here as in getXmlStr, so both outputs serialize values the
			// same way.
			writer.setEscapeText(false);// 设置是否转义，默认使用转义字符
			writer.write(document);
			writer.flush();
			// The earlier flush moves the XML into the file stream; sync then asks the operating
			// system to commit the bytes to storage before the method returns.
			fos.getFD().sync();
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The writer is still null only when createDocument or opening the file threw, so
			// there is no writer to close.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the same document as createXml but keeps it in memory. Returns the pretty-printed
	 * XML, or an empty string if building or writing throws.
	 */
	public static String getXmlStr(List<PrintLayoutModel> layoutModel, PrintContainer printContainer) {
		try {
			Document document = createDocument(layoutModel, printContainer);
			OutputFormat format = OutputFormat.createPrettyPrint();

			// 设置编码格式
			format.setEncoding("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLWriter writer = null;
			writer = new XMLWriter(out, format);
			writer.setEscapeText(false);// 设置是否转义，默认使用转义字符
			writer.write(document);
			writer.close();
			// The format above encoded the bytes as UTF-8, so they are decoded with the same
			// charset.
			return out.toString("UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The page setup must have a paper. Models are written in list order, one part each, and a
	 * model whose name matches no known kind adds nothing.
	 */
	private static Document createDocument(List<PrintLayoutModel> layoutModel, PrintContainer printContainer) {

		Document document = DocumentHelper.createDocument();
		// 创建根节点 printLayout;元素名称 无关联
		Element group = document.addElement("group");

		// 页面信息
		PageSetup pageSetup = printContainer.getPageSetup();

		group.addAttribute("name", "printLayout");
		String paperName = pageSetup.getPaper().getName();
		group.addAttribute("paper", paperName);
		int orientation = pageSetup.getOrientation();
		// numberToString maps 1 to "portrait" and 2 to "landscape".
		group.addAttribute("orientation", numberToString(orientation));
		group.addAttribute("left", String.valueOf(pageSetup.getMarginLeft()));
		group.addAttribute("right", String.valueOf(pageSetup.getMarginRight()));
		group.addAttribute("top", String.valueOf(pageSetup.getMarginTop()));
		group.addAttribute("bottom", String.valueOf(pageSetup.getMarginBottom()));

		// 组一个节点
		// part
		for (PrintLayoutModel model : layoutModel) {
			// Title, esign and pagination parts keep font, color, visibility and square flags but
			// pass an empty text, so no text attribute is written for them.
			if ("title".equals(model.getName()) || "esign".equals(model.getName()) || "pagination".equals(model.getName())) {
				createElement(group, "part", model.getName(), Double.toString(model.getX()), Double.toString(model.getY()),
						Double.toString(model.getWidth()), Double.toString(model.getHeight()), model.getFont(), "20",
						model.getColor(), "", model.getIsShow(), model.getIsSquare(), null, null);
			} else {
				// Only names that begin with "text" write their text format as the text attribute.
				if (model.getName().startsWith("text")) {
					createElement(group, "part", model.getName(), Double.toString(model.getX()), Double.toString(model.getY()),
							Double.toString(model.getWidth()), Double.toString(model.getHeight()), model.getFont(), "20",
							model.getColor(), model.getTextFormat(), model.getIsShow(), model.getIsSquare(), null, null);
				} else if ("params".equals(model.getName())) {
					createElement(group, "part", model.getName(), Double.toString(model.getX()), Double.toString(model.getY()),
							Double.toString(model.getWidth()), Double.toString(model.getHeight()), model.getFont(), "20",
							model.getColor(), "", model.getIsShow(), model.getIsSquare(), model.getParams(), null);
				} else if ("workspace".equals(model.getName())) {
					// An empty font drops the font attribute for the workspace; its nested series
					// come from the model's workspace list.
					createElement(group, "part", model.getName(), Double.toString(model.getX()), Double.toString(model.getY()),
							Double.toString(model.getWidth()), Double.toString(model.getHeight()), "", "", model.getColor(), "",
							model.getIsShow(), model.getIsSquare(), null, model.getWorkspace());
				} else if ("logo".equals(model.getName())) {
					// For the logo, the model text holds the image path set in getAllLayoutModel.
					// Empty font and color leave those attributes out.
					createElement(group, "part", model.getName(), Double.toString(model.getX()), Double.toString(model.getY()),
							Double.toString(model.getWidth()), Double.toString(model.getHeight()), "", "", "", model.getText(),
							model.getIsShow(), model.getIsSquare(), null, null);
				}
			}
		}

		return document;
	}

	// 创建一个节点下的属性
	private static void createElement(Element group, String elementName, String name, String x, String y,
			String width, String height, String font, String size, String color, String text, String isShow,
			String isSquare, List<PrintParamModel> paramModel, List<PrintWSLayoutModel> workspace) {
		// 第一个节点
		Element part = group.addElement(elementName);
		// Name, position and size are always written. The optional attributes below are skipped
		// when empty, and isEmpty is called on each, so none may be null.
		part.addAttribute("name", name);
		part.addAttribute("x", x);
		part.addAttribute("y", y);
		part.addAttribute("width", width);
		part.addAttribute("height", height);
		if (!font.isEmpty()) {
			part.addAttribute("font", font);
		}
		if (!color.isEmpty()) {
			part.addAttribute("color", color);
		}
		if (!text.isEmpty()) {
			part.addAttribute("text", text);
		}
		if (!isShow.isEmpty()) {
			part.addAttribute("isShow", isShow);
		}
		if (!isSquare.isEmpty()) {
			part.addAttribute("isSquare", isSquare);
		}

		if (paramModel != null && !paramModel.isEmpty()) {
			// The layout is chosen from the last parameter's type alone: ACQU or PROC gives the
			// one-dimensional groups, and any other type gives the two-dimensional ones. For
			// example, a list ending in F1PROC gets six groups.
			CommonStruct.Dimension dimension = CommonStruct.Dimension.DIM_2;
			PrintStruct.ParamType lastType = paramModel.get(paramModel.size() - 1).getType();
			if (lastType == PrintStruct.ParamType.ACQU || lastType == PrintStruct.ParamType.PROC) {
				dimension = CommonStruct.Dimension.DIM_1;
			}

			if (dimension == CommonStruct.Dimension.DIM_1) {
				// type
				Element basicType = part.addElement("type");
				basicType.addAttribute("name", PrintStruct.ParamType.BASIC.getNameFile());
				Element pulseType = part.addElement("type");
				pulseType.addAttribute("name", PrintStruct.ParamType.PULSESEQUENCE.getNameFile());
				Element acquType = part.addElement("type");
				acquType.addAttribute("name", "acqu");
				Element procType = part.addElement("type");
				procType.addAttribute("name", "proc");
				// param
				Element param = null;
				// Each parameter goes under the group for its type, in input order within that
				// group.
				for (PrintParamModel printParamModel : paramModel) {
					param = null;
					if (printParamModel.getType() == PrintStruct.ParamType.BASIC) {
						param = basicType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.PULSESEQUENCE) {
						param = pulseType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.ACQU) {
						param = acquType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.PROC) {
						param = procType.addElement("param");
					}
					param.addAttribute("name", printParamModel.getName());
					param.addAttribute("value", printParamModel.getValue());
				}
			} else if (dimension == CommonStruct.Dimension.DIM_2) {
				// type
				Element basicType = part.addElement("type");
				basicType.addAttribute("name", PrintStruct.ParamType.BASIC.getNameFile());
				Element pulseType = part.addElement("type");
				pulseType.addAttribute("name", PrintStruct.ParamType.PULSESEQUENCE.getNameFile());
				Element f2AcquType = part.addElement("type");
				f2AcquType.addAttribute("name", PrintStruct.ParamType.F2ACQU.getNameFile());
				Element f1AcquType = part.addElement("type");
				f1AcquType.addAttribute("name", PrintStruct.ParamType.F1ACQU.getNameFile());
				Element f2ProcType = part.addElement("type");
				f2ProcType.addAttribute("name", PrintStruct.ParamType.F2PROC.getNameFile());
				Element f1ProcType = part.addElement("type");
				f1ProcType.addAttribute("name", PrintStruct.ParamType.F1PROC.getNameFile());

				// param
				Element param = null;
				for (PrintParamModel printParamModel : paramModel) {
					param = null;
					if (printParamModel.getType() == PrintStruct.ParamType.BASIC) {
						param = basicType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.PULSESEQUENCE) {
						param = pulseType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.F2ACQU) {
						param = f2AcquType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.F1ACQU) {
						param = f1AcquType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.F2PROC) {
						param = f2ProcType.addElement("param");
					} else if (printParamModel.getType() == PrintStruct.ParamType.F1PROC) {
						param = f1ProcType.addElement("param");
					}
					param.addAttribute("name", printParamModel.getName());
					param.addAttribute("value", printParamModel.getValue());
				}
			}
		}

		// Each workspace series becomes one "type" element. Name and color are always written; the
		// other attributes only when they differ from the empty string.
		if (workspace != null && !workspace.isEmpty()) {
			for (PrintWSLayoutModel printWSLayoutModel : workspace) {
					Element type = part.addElement("type");
					type.addAttribute("name", printWSLayoutModel.getName());
					type.addAttribute("color", printWSLayoutModel.getColor());
					if (!"".equals(printWSLayoutModel.getColor2())) {
						type.addAttribute("color2", printWSLayoutModel.getColor2());
					}
					if (!"".equals(printWSLayoutModel.getLineWidth())) {
						type.addAttribute("lineWidth", printWSLayoutModel.getLineWidth());
					}
					if (!"".equals(printWSLayoutModel.getIsShow())) {
						type.addAttribute("isShow", printWSLayoutModel.getIsShow());
					}
					if (!"".equals(printWSLayoutModel.getXUnit())) {
						type.addAttribute("xUnit", printWSLayoutModel.getXUnit());
					}
					if (!"".equals(printWSLayoutModel.getYUnit())) {
						type.addAttribute("yUnit", printWSLayoutModel.getYUnit());
					}
			}
		}
	}

	/**
	 * 获取打印项列表
	 */
	public static List<PrintLayoutModel> getAllLayoutModel(PrintContainer printContainer) {
		// Children are visited in container order, and the result keeps that order. Children of
		// any other class are skipped.
		List<DPElement> childs = printContainer.getChildren();
		Rectangle paperLayout = printContainer.getLayout();
		// 打印项
		List<PrintLayoutModel> layoutModel = new ArrayList<PrintLayoutModel>();
		// 子类元素转换成打印项参数
		for (DPElement child : childs) {
			PrintLayoutModel model = null;
			if (child instanceof DescriptionModel) {// 文本
				DescriptionModel descrip = (DescriptionModel) child;
				// 位置
				Rectangle rec = descrip.getLayout();
				// Each rectangle value is divided by the paper's width or height. For example, x
				// 105 on a paper 210 wide gives 0.5.
				model = new PrintLayoutModel(descrip.getName(), getPercent(rec.x, paperLayout.width), getPercent(
						rec.y, paperLayout.height), getPercent(rec.width, paperLayout.width), getPercent(rec.height,
						paperLayout.height));
				model.setFont(fontToString(descrip.getFont()));
				// 颜色
				model.setColor(descrip.getColor().getRGB().toString());
				model.setText(descrip.getText());
				// 是否显示
				model.setIsShow(descrip.isVisible() ? "t" : "f");
			} else if (child instanceof PWorkspaceContainer) {// 光谱
				Rectangle rec = ((PWorkspaceContainer) child).getLayout();
				model = new PrintLayoutModel("workspace", getPercent(rec.x, paperLayout.width), getPercent(
						rec.y, paperLayout.height), getPercent(rec.width, paperLayout.width), getPercent(rec.height,
						paperLayout.height));
				List<PrintWSLayoutModel> printWSLayoutModels = null;
				PWorkspaceContainer pWorkspaceContainer = ((PWorkspaceContainer) child);
				// A one-dimensional workspace takes its background from its first PrintDiagData
				// child, so at least one must exist. A two-dimensional one is always given white,
				// and its series are read by the 2D reader.
				if (pWorkspaceContainer.getDimension().equals(CommonStruct.Dimension.DIM_1)) {
					List<PrintDiagData> diagDatas = DPPrintUtils.getChildren(
							pWorkspaceContainer, PrintDiagData.class);
					model.setColor(diagDatas.get(0).getBackgroundColor().getRGB().toString());
					printWSLayoutModels = new ParamsReader().getWorkSpaceModels((PWorkspaceContainer) child);
				} else {
					model.setColor(ColorConstants.white.getRGB().toString());
					printWSLayoutModels = new ParamsReader().getWorkSpaceModels2D((PWorkspaceContainer) child);
				}
				model.setWorkspace(printWSLayoutModels);
				model.setIsShow(((PWorkspaceContainer) child).isVisible() ? "t" : "f");

				// The square flag comes from the first PrintDiagContainer child, so a workspace
				// needs at least one.
				PrintDiagContainer diagContainer = ((PWorkspaceContainer) child)
						.getChildren(PrintDiagContainer.class).get(0);
				model.setIsSquare(diagContainer.isSquareLayout() ? "t" : "f");
			} else if (child instanceof LogoModel) {// logo图标
				Rectangle rec = ((LogoModel) child).getLayout();
				model = new PrintLayoutModel("logo", getPercent(rec.x, paperLayout.width), getPercent(
						rec.y, paperLayout.height), getPercent(rec.width, paperLayout.width), getPercent(rec.height,
						paperLayout.height));
				model.setIsShow(((LogoModel) child).isVisible() ? "t" : "f");
				// The image path is carried in the text field, and createDocument writes it as the
				// logo's text attribute.
				model.setText(((LogoModel) child).getImgPath());
			} else if (child instanceof ParamsModel) {// 参数列表ParamsModel
				ParamsModel params = (ParamsModel) child;
				Rectangle rec = params.getLayout();
				model = new PrintLayoutModel("params", getPercent(rec.x, paperLayout.width), getPercent(
						rec.y, paperLayout.height), getPercent(rec.width, paperLayout.width), getPercent(rec.height,
						paperLayout.height));
				model.setFont(fontToString(params.getFont()));
				model.setColor(params.getColor().getRGB().toString());
				// ParamsReader turns the element's parameter info into typed models, which
				// createElement groups by type.
				List<PrintParamModel> paraModels = new ParamsReader().getParamModels(params.getParamsInfo());
				model.setParams(paraModels);
				model.setIsShow(params.isVisible() ? "t" : "f");
			}
			if (model != null) {
				layoutModel.add(model);
			}
		}
		return layoutModel;
	}

	/**
	 * 字体转换为 name/fontSize/sytle
	 * 
	 * @param font
	 * @return
	 */
	private static String fontToString(Font font) {
		// Only the first FontData entry is used for name, style and height.
		String name = font.getFontData()[0].getName();
		// A leading "@" is removed, so "@Serif" becomes "Serif"; the name stops at the next "@" if
		// there is one.
		if (name.startsWith("@")) {
			name = name.split("@")[1];
		}
		int style = font.getFontData()[0].getStyle();
		int fontSize = font.getFontData()[0].getHeight();
		// Gives name/height/style, for example "Arial/10/1" for a 10-point font whose SWT style
		// value is 1.
		return name + '/' + fontSize + '/' + style;
	}

	/**
	 * 获取原数据占总数据百分比
	 * 
	 * @param numA
	 * @param numB
	 * @return
	 */
	private static double getPercent(int numA, int numB) {
		// Adding 0.0 forces floating-point division. For example, 2 over 3 gives 0.6666…, which
		// rounds to 0.667. A zero total gives infinity or NaN, and the BigDecimal constructor then
		// throws NumberFormatException.
		double num = numA / (numB + 0.0);
		BigDecimal bigDecimal = new BigDecimal(num);
		// The BigDecimal is built from the exact binary value of the double, so values that print
		// as a trailing 5 may sit just below the midpoint and round down.
		BigDecimal setScale = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
		return setScale.doubleValue();
	}

	/**
	 * Only orientation codes 1 and 2 are mapped; any other value returns null.
	 */
	private static String numberToString(int num) {
		String result = null;
		switch (num) {
		case 1:
			result = "portrait";
			break;
		case 2:
			result = "landscape";
			break;
		}
		return result;
	}
}
