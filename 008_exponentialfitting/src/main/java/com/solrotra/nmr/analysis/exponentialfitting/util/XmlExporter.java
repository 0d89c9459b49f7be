/*
 * Writes a list of fit results to an XML file at the given path, encoded as UTF-8 and indented.
 * The fitting type, data type, peak type and x unit are all taken from the first element and
 * applied to every element. The root element is named after the fitting type and holds the fit
 * formula, the extract mode, one FitResult per element with its fitted parameters, and one
 * DataList per element with each measured and fitted point. Failures are logged rather than
 * thrown, so callers get no return signal.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FormatUtil;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 导出工具类
 */
public class XmlExporter {
	
	/**
	 * An empty list or an empty path only logs a warning and returns without creating a file.
	 */
	public static void exportToXml(List<FitElement> successfulFitelements, String outputPath) {
		try {
			// 1. 检查数据是否非空
	        if (successfulFitelements == null || successfulFitelements.isEmpty()) {
	            NmrDPLog.doubleProWarn("No fitting result.");
	            return;
	        }

	        // 2. 检查文件名是否已填写
	        if (outputPath == null || outputPath.isEmpty()) {
	        	NmrDPLog.doubleProWarn("File name input is empty.");
	        	return;
	        }
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			Document doc = dBuilder.newDocument();
			
			//拟合类型
			FittingType fittingType = successfulFitelements.get(0).getFittingType();
			
			//根元素，如果是不同的就需要区分fitmodel，如果只有T1，T2，dosy就不需要
			Element root = doc.createElement(fittingType.getType());
			// Elements are built in order, so the file lists the formula, the extract mode, the
			// results and then the data lists.
			doc.appendChild(root);
			
			//展示使用的拟合数学方程
			Element fitModel = doc.createElement("FitModel");
			fitModel.setTextContent(fittingType.getFunction());
			root.appendChild(fitModel);

			//拟合峰强度积分
    		String dataTypeContent = successfulFitelements.get(0).getFitDataType();
    		
    		//拟合峰区域
    		String peakType = successfulFitelements.get(0).getPeakType();
    		
    		// Only the exact value "Peak" maps to "Intensity"; any other data type is written as
    		// "Integration".
    		String dataTypeString = dataTypeContent.equals("Peak")?"Intensity":"Integration";
			
			Element dataType = doc.createElement("I_t_Extract_Mode"); //第一个数据类型，由Intensity或者是Integration
			dataType.setTextContent(dataTypeString);
			root.appendChild(dataType);
			
			//横轴
			String xunit = successfulFitelements.get(0).getXunit();
			
			Element fitResults = doc.createElement("FitResults");
			for(int i = 0; i < successfulFitelements.size(); i++) {
				FitElement currFitElement = successfulFitelements.get(i);
				
				Element fitResult = doc.createElement("FitResult");
				// A "Peak" peak type labels each result by its first peak position; otherwise by
				// its range, written as "[start,end]" from the formatted ends followed by the
				// unit.
				if(peakType.equals("Peak")) {
					//拟合峰频率
					String peakValue = FormatUtil.doubleToString(currFitElement.getPeakPosition()[0], 3);
					fitResult.setAttribute("Peak", peakValue+xunit);
				}else {
					//拟合范围
					String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
					String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);
					String rangeValue = "["+rangeStart+","+rangeEnd+"]";
					fitResult.setAttribute("Region", rangeValue+xunit);
				}
				double[] fitParas = currFitElement.getFitParas();
				// DOSY uses the first two parameters as I0 and D, with D formatted in scientific
				// notation.
				if(fittingType == FittingType.Dosy) {
					//第一个参数拟合值
					String i0 = FormatUtil.doubleToString(fitParas[0], 1);
					//第二个参数拟合值
					String d = FormatUtil.doubleToString(fitParas[1], "0.000E0");
					fitResult.setAttribute("I0", i0);
					fitResult.setAttribute("D", d);
				}else {
					//T1，T2倒数第二个是拟合结果，倒数第一个是误差
					//拟合结果
					String column2 = FormatUtil.doubleToString(fitParas[fitParas.length-2], 6);
					//误差
					String column3 = FormatUtil.doubleToString(fitParas[fitParas.length-1], 8);
					// A type that is neither T1, T2 nor DOSY writes only the Error attribute.
					if(fittingType == FittingType.T1) {
						fitResult.setAttribute("T1", column2+"s");
					}else if(fittingType == FittingType.T2) {
						fitResult.setAttribute("T2", column2+"s");
					}
					fitResult.setAttribute("Error", column3+"s");
				}
				fitResults.appendChild(fitResult);
			}
			root.appendChild(fitResults);
			
			Element dataLists = doc.createElement("DataLists");
			for(int i = 0; i < successfulFitelements.size(); i++) {
				FitElement currFitElement = successfulFitelements.get(i);
				
				Element dataList = doc.createElement("DataList");
				if(peakType.equals("Peak")) {
					//拟合峰频率
					String peak = FormatUtil.doubleToString(currFitElement.getPeakPosition()[0], 3);
					dataList.setAttribute("Peak", peak+xunit);
				}else {
					//拟合范围
					String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
					String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);
					String range = "["+rangeStart+","+rangeEnd+"]";
					dataList.setAttribute("Region", range+xunit);
				}
				
				double[] x = currFitElement.getX();
				double[] yReal = currFitElement.getY();
				double[] yFit = currFitElement.getyFit();
				
				// Points are counted by the x array, so the measured and fitted arrays must be at
				// least as long as it.
				for(int j = 0; j < x.length; j++) {
					String strX = FormatUtil.doubleToString(x[j], 3);
					String strYReal = FormatUtil.doubleToString(yReal[j], 1);
					String strYFit = FormatUtil.doubleToString(yFit[j], 1);
					
					Element data = doc.createElement("Data");
					// DOSY x values are gradients and carry no unit; the other types treat x as a
					// delay in seconds.
					if(fittingType == FittingType.Dosy) {
						data.setAttribute("Gradient", strX);
					}else {
						data.setAttribute("DeltaTime", strX+"s");
					}
					
					//真实值可能是积分又可能是峰值点
					if(dataTypeContent.equals("Peak")) {
						data.setAttribute("PeakHeight", strYReal);
					}else {
						data.setAttribute("Integral", strYReal);
					}
					//拟合值
					data.setAttribute("Fit", strYFit);
					dataList.appendChild(data);
				}
				dataLists.appendChild(dataList);
			}
			root.appendChild(dataLists);
			
			//导出
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			// The file at the path is created or overwritten by the transform.
			StreamResult result = new StreamResult(new File(outputPath));
			transformer.transform(source, result);
			NmrDPLog.doubleProInfo("Export to xml file success.");
		} catch (Exception e) {
			NmrDPLog.doubleProError("Export to xml file fail.");
			NmrDPLog.proLogger().error(e.getMessage());
		}
	}
}
