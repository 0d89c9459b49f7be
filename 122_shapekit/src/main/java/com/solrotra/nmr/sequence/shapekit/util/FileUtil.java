/*
 * Turns the amplitude and phase curves held by the shared DataCenter charts into XML shape files:
 * generatingPSOFile writes a .pso file under the console-version pslib path, and generatingDECFile
 * writes a .dec file under the shapelib path. Both methods build a parameters block, then emit one
 * element per phase point. In supercycle mode they read a supercycle XML file and repeat the whole
 * shape once for each of its entries, adding that entry's phase offset and wrapping the sum with
 * normalizeAngle. The charts must already hold data: index 0 needs an "amplitude" series and index
 * 1 a "phase" series.
 */
package com.solrotra.nmr.sequence.shapekit.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.language.Messages;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class FileUtil {

	public static void generatingPSOFile(String fileName, String type,
			String duration, String supercycle, double atpw, double bandwidth, double rb1, boolean isCycle, boolean isAdiabatic){
		Element psoRoot=new Element("Sequence");
		Document posDoc = new Document(psoRoot);
		posDoc.setRootElement(psoRoot);
		
		// The supercycle parameter is written as empty whenever isCycle is true or the
		// "---None---" placeholder was chosen; otherwise it is written with the supercycle name as
		// given.
		String xmlValue=supercycle;

		if(isCycle||"---None---".equals(xmlValue)){
			xmlValue="";
		}
		
		Element parameters=new Element("parameters");
		psoRoot.addContent(parameters);
		// paramName and paramValue are paired by index, so a new parameter needs an entry at the
		// same position in both arrays.
		String []paramName={duration, "rB1maxhz", "supercycle",
				"type", "adiabatic", "bandwidth"};
		Object []paramValue={atpw, rb1, xmlValue,
				type, isAdiabatic, bandwidth};
		for (int i = 0; i < paramName.length; i++) {
			Element atpwParam=new Element("param");
			atpwParam.setAttribute("name", paramName[i]);
			atpwParam.setAttribute("value", String.valueOf(paramValue[i]));
			parameters.addContent(atpwParam);
		}
		
		Element sequModel=new Element("SequModel");
		psoRoot.addContent(sequModel);
		
		double []amplitude,phase;
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();

		// Points are indexed by phase.length, so the amplitude series must have at least as many
		// points as the phase series, or the loops throw ArrayIndexOutOfBoundsException.
		amplitude=ap_chart[0].getSeriesSet().getSeries("amplitude").getYSeries();
		phase=ap_chart[1].getSeriesSet().getSeries("phase").getYSeries();
		if(!isCycle){
			for (int i = 0; i < phase.length; i++) {
				Element pulse=new Element("Pulse");
				pulse.setAttribute("duration", duration);
				pulse.setAttribute("offset", "0");
				// Locale.ROOT keeps '.' as the decimal separator whatever the default locale is,
				// with three decimals, so 12.34567 becomes "12.346".
				pulse.setAttribute("phase", String.format(Locale.ROOT, "%.3f", phase[i]));
				pulse.setAttribute("power", String.format(Locale.ROOT, "%.3f", amplitude[i]));
				pulse.setAttribute("align", "middle");
				sequModel.addContent(pulse);
			}
		}else{
			if(!supercycle.endsWith(".supercycle")){
				supercycle+=".supercycle";
			}
			File superCycleFile=new File(SystemPathManager.getSupercyclePath(),supercycle);
			// A missing supercycle file is only logged, and the method returns without writing any
			// output file.
			if(superCycleFile==null||!superCycleFile.exists()){
				NmrLog4j.log().error("the superCycleFile is null or not exists: "+superCycleFile);
				return;
			}
			SAXBuilder builder = new SAXBuilder();
			// With both features off, entities declared outside the supercycle file are not
			// resolved while it is parsed.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try {
				Document doc = builder.build(superCycleFile);
				Element root = doc.getRootElement();
				Element shapeEle=root.getChild("shapes");
				// The supercycle file needs a "shapes" child whose children each carry a numeric
				// phase attribute; only parse and IO errors are caught below, so any other
				// exception reaches the caller.
				List<Element> children = shapeEle.getChildren();
				for (Element item : children) {
					double addPhase = Double.parseDouble(item.getAttributeValue("phase"));
					// The XML comment, such as "+90.0", marks where each repetition of the shape
					// begins in the output.
					sequModel.addContent(new Comment("+"+addPhase));
					for (int i = 0; i < phase.length; i++) {
						Element pulse=new Element("Pulse");
						pulse.setAttribute("duration", duration);
						pulse.setAttribute("offset", "0");
						// Example: offset 270 plus point phase 120 gives 390, which normalizeAngle
						// wraps to 30, written as "30.000".
						pulse.setAttribute("phase", String.format(Locale.ROOT, "%.3f", normalizeAngle(addPhase+phase[i])));
						pulse.setAttribute("power", String.format(Locale.ROOT, "%.3f", amplitude[i]));
						sequModel.addContent(pulse);
					}
				}
			} catch (JDOMException | IOException e ) {
				// If parsing fails, the method returns before anything is written.
				e.printStackTrace();
				return;
			}
		}
		
		XMLOutputter xmlOutput = new XMLOutputter();

		// display nice nice
		Format format = Format.getPrettyFormat();
		format.setIndent("  ");
		// The declared UTF-8 encoding matches the charset of the FileWriter below, so the header
		// and the bytes agree.
		format.setEncoding("UTF-8");
		xmlOutput.setFormat(format);
		if(!fileName.endsWith(".pso")){
			fileName+=".pso";
		}
		File psofile=new File(SystemPathManager.getPslibPath(NMRGlobal.getInstance().getConsoleVersion()), fileName);
		// try-with-resources closes the writer. On an IO failure the method returns early, so the
		// info message is logged only after a successful write.
		try (FileWriter writer=new FileWriter(psofile, StandardCharsets.UTF_8)) {
			xmlOutput.output(posDoc, writer);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		UILogs.info(Messages.INFOR_FileGenertation+psofile.getAbsolutePath());
	}
	
	public static void generatingDECFile(String fileName,
			String duration, String supercycle, double decpw, double bandwidth, double rb1, boolean isCycle, boolean isAdiabatic){
		// Unlike the .pso layout, this file has a "root" element, no type parameter, a shapes
		// block and a fixed duration of "1". The non-cycle branch emits Pulse elements and the
		// cycle branch emits item elements. ShapeFileReader.getPointsFromShapeContent reads any
		// child element of the first shapes block, so both tags come back as points.
		Element decRoot=new Element("root");
		Document decDoc = new Document(decRoot);
		decDoc.setRootElement(decRoot);
		
		String xmlValue=supercycle;
		
		if(isCycle||"---None---".equals(xmlValue)){
			xmlValue="";
		}
		
		Element parameters=new Element("parameters");
		decRoot.addContent(parameters);
		String []paramName={duration, "rB1maxhz", "supercycle",
				 "adiabatic", "bandwidth"};
		Object []paramValue={decpw, rb1, xmlValue,
				 isAdiabatic, bandwidth};
		for (int i = 0; i < paramName.length; i++) {
			Element atpwParam=new Element("param");
			atpwParam.setAttribute("name", paramName[i]);
			atpwParam.setAttribute("value", String.valueOf(paramValue[i]));
			parameters.addContent(atpwParam);
		}
		
		Element shapesModel=new Element("shapes");
		decRoot.addContent(shapesModel);
		
		double []amplitude,phase;
		AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();

		amplitude=ap_chart[0].getSeriesSet().getSeries("amplitude").getYSeries();
		phase=ap_chart[1].getSeriesSet().getSeries("phase").getYSeries();
		if(!isCycle){
			for (int i = 0; i < phase.length; i++) {
				Element pulse = new Element("Pulse");
				pulse.setAttribute("duration", "1");
				pulse.setAttribute("phase", String.format(Locale.ROOT, "%.3f", phase[i]));
				// The value is written to an "amplitude" attribute here, where the .pso file uses
				// "power"; amplitude is the attribute the reader expects.
				pulse.setAttribute("amplitude", String.format(Locale.ROOT, "%.3f", amplitude[i]));
				shapesModel.addContent(pulse);
			}
		}else{
			if(!supercycle.endsWith(".supercycle")){
				supercycle+=".supercycle";
			}
			File superCycleFile=new File(SystemPathManager.getSupercyclePath(),supercycle);
			if(superCycleFile==null||!superCycleFile.exists()){
				NmrLog4j.log().error("the superCycleFile is null or not exists: "+superCycleFile);
				return;
			}
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try {
				Document doc = builder.build(superCycleFile);
				Element root = doc.getRootElement();
				Element shapeEle=root.getChild("shapes");
				List<Element> children = shapeEle.getChildren();
				for (Element item : children) {
					double addPhase = Double.parseDouble(item.getAttributeValue("phase"));
					shapesModel.addContent(new Comment("+"+addPhase));
					for (int i = 0; i < phase.length; i++) {
						Element pulse=new Element("item");
						pulse.setAttribute("duration", "1");
						pulse.setAttribute("phase", String.format(Locale.ROOT, "%.3f", normalizeAngle(addPhase+phase[i])));
						pulse.setAttribute("amplitude", String.format(Locale.ROOT, "%.3f", amplitude[i]));
						shapesModel.addContent(pulse);
					}
				}
			} catch (JDOMException | IOException e ) {
				e.printStackTrace();
				return;
			}
		}
		
		XMLOutputter xmlOutput = new XMLOutputter();

		// display nice nice
		Format format = Format.getPrettyFormat();
		format.setIndent("  ");
		format.setEncoding("UTF-8");
		xmlOutput.setFormat(format);
		if(!fileName.endsWith(".dec")){
			fileName+=".dec";
		}
		// Unlike the .pso path, the shapelib path does not depend on the console version.
		File decfile=new File(SystemPathManager.getShapelibPath(), fileName);
		try (FileWriter writer=new FileWriter(decfile, StandardCharsets.UTF_8)) {
			xmlOutput.output(decDoc, writer);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		UILogs.info(Messages.INFOR_FileGenertation+decfile.getAbsolutePath());
	}
	
	/**
	 * Wraps an angle in degrees into the range [0, 360).
	 */
	private static double normalizeAngle(double angle){
		// Negative angles climb by 360 per recursive call and angles of 360 or more are reduced by
		// %, so -30 becomes 330, -720 becomes 0, and 725 becomes 5.
		if(angle<0) return normalizeAngle(angle+360);
		else if(angle>=360) return normalizeAngle(angle%360);
		else return angle;
	}
}
