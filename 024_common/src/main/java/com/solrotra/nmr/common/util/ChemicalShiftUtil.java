/*
 * Loads per-solvent chemical shift and reference shift values for each nucleus from
 * chemicalshift.xml into the static Solvents map, answers lookups from that map, and writes edits
 * back to the file. getInstance builds one instance whose constructor resolves the file, copying a
 * bundled default when it is absent, and then calls parse; lookups afterwards read only the
 * in-memory map. Adding and deleting a solvent change the map and rewrite the whole file from it
 * through saveFile. Editing a solvent rewrites the file through dom4j and then clears and reparses
 * the map so the two agree.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.language.Messages;
import com.solrotra.nmr.common.model.CS4Nucleus;
import com.solrotra.nmr.common.model.Solvent;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.SimpleVariableContext;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ChemicalShiftUtil {
	public static final String RELATIVE_PATH = "/resource/configure";

	public static final String FILE_NAME = "chemicalshift.xml";
	public static final String XMLRoot_NAME = "Shift";

	public static final String ChemicalShift_NAME = "chemicalshift";
	public static final String ReferenceShift_NAME = "referenceshift";
	/**
	 * Keyed by upper-cased solvent name, so lookups ignore case, and iteration follows the order
	 * in which solvents were loaded or added. Being static it outlives the instance, and parse
	 * treats a non-empty map as already loaded.
	 */
	public static Map<String, Solvent> Solvents = new LinkedHashMap<String, Solvent>();

	
	private File file;
	
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static ChemicalShiftUtil reader = null;
	
	/**
	 * Locates the chemical shift file, copying the bundled default if missing, and parses it.
	 */
	private ChemicalShiftUtil(){
		// A null result means no file was found in the global config path; the bundled copy is
		// then written there and the path resolved again, and if it is still null parse logs an
		// error and leaves the map empty.
		File confFile = ConfigFileManager.GetSystemGlobalFilePath(FILE_NAME);
		if (confFile == null) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/" + FILE_NAME, SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false);
			confFile = ConfigFileManager.GetSystemGlobalFilePath(FILE_NAME);
		}
		file = confFile;
		this.parse();
	}
	public static ChemicalShiftUtil getInstance(){
		if(reader == null){
			reader = new ChemicalShiftUtil();
		}
		return reader;
	}
	
	/**
	 * 
	 * @Title: parse 
	 * @Description: parse chemicalShift.xml
	 * @return void
	 */
	private void parse(){
		// Returns at once when the map already holds data, so a reload must clear Solvents first,
		// as the type 6 branch of editChemicalShiftFile does.
		if (!Solvents.isEmpty()) {
			return;
		}
		if (file == null || !file.exists()) {
			NmrLog4j.log()
					.error(Messages.ChemicalShiftUtil_Error_failed_getChemicalShiftFile);
			return;
		}
		SAXBuilder saxReader = new SAXBuilder();
		try {
			Document document = saxReader.build(file);
			Element root = document.getRootElement();
			if (!root.getName().equals(XMLRoot_NAME)) {
				NmrLog4j.log()
						.error(Messages.ChemicalShiftUtil_Error_failed_pase_chemicalShift);
				return;
			}

			// Expected layout: a Shift root holding solvent elements with a name attribute, each
			// holding nucleus elements with a name attribute and chemicalshift and referenceshift
			// child texts.
			List<Element> solvents = root.getChildren();
			if (solvents == null || solvents.isEmpty()) {
				NmrLog4j.log()
						.error(Messages.ChemicalShiftUtil_Error_failed_getSolvent_from_chemicalShift);
				return;
			}

			Iterator<Element> it = solvents.iterator();
			while (it.hasNext()) {
				Element solventEle = it.next();
				Solvent solvent = new Solvent(solventEle.getAttributeValue("name"));
				Iterator<Element> nucls = solventEle.getChildren().iterator();
				while (nucls.hasNext()) {
					Element nucleusEle = nucls.next();
					CS4Nucleus nucleus = new CS4Nucleus(nucleusEle.getAttributeValue("name"));
					nucleus.setChemicalShift(nucleusEle
							.getChildText(ChemicalShift_NAME));
					nucleus.setRefShift(nucleusEle.getChildText(ReferenceShift_NAME));
					solvent.addShift(nucleus);
				}
				// A repeated solvent name, compared upper-cased, replaces the earlier entry's
				// value while the LinkedHashMap keeps the earlier entry's position.
				Solvents.put(solvent.getName().toUpperCase(), solvent);
			}

		} catch (Exception e) {
			// An exception part way through the loop leaves the solvents read so far in the map.
			NmrLog4j.log()
					.error(Messages.ChemicalShiftUtil_Error_failed_readChemicalShift_file);
			return;
		}
	}
	
	
	private void saveFile(){
		// With an empty map nothing is written, so deleting the last solvent leaves the file
		// holding its previous content.
		if(Solvents.isEmpty()) return;
		if (file == null || !file.exists()) {
			NmrLog4j.log()
				.error(Messages.ChemicalShiftUtil_Error_failed_getChemicalShiftFile);
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		builder.append("<" + XMLRoot_NAME + ">");
		for(Solvent solvent : Solvents.values()){
			builder.append(solvent.toXML());
		}
		builder.append("</" + XMLRoot_NAME + ">");
		Reader read = new StringReader(builder.toString());  
	    org.jdom.Document doc;
		try {
			// The concatenated XML is parsed back only to pretty-print it; if any toXML output is
			// not well-formed the build throws before the FileWriter is opened, so the file is not
			// touched.
			doc = (new SAXBuilder()).build(read);
			 Format format = Format.getPrettyFormat();  
			 XMLOutputter out = new XMLOutputter(format);     
			 // Opening the FileWriter truncates the existing file before the formatted document is
			 // written into it.
			 FileWriter writer=new FileWriter(file);   
			 out.output(doc, writer);  
			 writer.close();  
		} catch (Exception e) {
			e.printStackTrace();
			NmrLog4j.log().error("Can't save ChemicalShift.xml!");
			return;
		}
		 
		
	}
	
	/** 
	 * @Title: getChemicalShift 
	 * @Description: get ChemicalShift
	 * @param solventName
	 * @param nucleusName
	 * @return double 
	 */
	public double getChemicalShift(String solventName, String nucleusName){
		if (Solvents == null || Solvents.size() ==0) {
			NmrLog4j.log().error(
					Messages.ChemicalShiftUtil_Error_failed_getSolvent_from_chemicalShift);
			// 0 is returned for every failure, so a caller cannot tell a missing entry from a
			// stored shift of 0.
			return 0;
		}
		// solventName must be non-null; upper-casing it matches the key form used by parse and
		// editChemicalShiftFile.
		Solvent solvent = Solvents.get(solventName.toUpperCase());
		if(solvent == null){
			NmrLog4j.log().error("Failed to get solvent "+ solventName + " from ChemicalShift.xml!");
			return 0;
		}
		
		List<CS4Nucleus> nucleuses = solvent.getShiftList();
		if(nucleuses == null || nucleuses.isEmpty()){
			NmrLog4j.log().error("Failed to get "+ solventName + "from ChemicalShift.xml!");
			return 0;
		}
		for(CS4Nucleus nucleus : nucleuses){
			// The requested name is normalised first, so "13C" and "C13" both match a nucleus
			// named C13 and "D" matches H2; the first match in list order wins.
			if(nucleus.getName().equalsIgnoreCase(formatNucleus(nucleusName))){
				return nucleus.getChemicalShift();
			}
		}
		NmrLog4j.log().error("Failed to get distance for "+ solventName + " " + nucleusName);
		return 0;
	}
	
	/** 
	 * @Title: getReferenceShift 
	 * @Description: get ReferenceShift
	 * @param solventName
	 * @param nucleusName
	 * @return double 
	 */
	public double getReferenceShift(String solventName, String nucleusName){
		if (Solvents == null || Solvents.size() ==0) {
			NmrLog4j.log().error(Messages.ChemicalShiftUtil_Error_failed_getSolvent_from_chemicalShift);
			return 0;
		}
		// Same lookup path as getChemicalShift, returning the reference shift of the matched
		// nucleus instead.
		Solvent solvent = Solvents.get(solventName.toUpperCase());
		if(solvent == null){
			NmrLog4j.log().error("Failed to get solvent "+ solventName + " from ChemicalShift.xml!");
			return 0;
		}
		
		List<CS4Nucleus> nucleuses = solvent.getShiftList();
		if(nucleuses == null || nucleuses.isEmpty()){
			NmrLog4j.log().error("Failed to get "+ solventName + "from ChemicalShift.xml!");
			return 0;
		}
		for(CS4Nucleus nucleus : nucleuses){
			if(nucleus.getName().equalsIgnoreCase(formatNucleus(nucleusName))){
				return nucleus.getRefShift();
			}
		}
		NmrLog4j.log().error("Failed to get shift for "+ solventName + " " + nucleusName);
		return 0;
		
	}
	
	/** 
	 * @Title: editChemicalShift 
	 * @Description:  1. type=4:add solvent
	 * 				  2. type=5:delete solvent
	 *   			  3. type=6:edit solvent
	 * @param type 
	 * @param solventName
	 * @param chemicalShiftInfo nucleus elements replacing the solvent's content (type=6)
	 * @return boolean
	 */
	public boolean editChemicalShiftFile(int type, String solventName, String chemicalShiftInfo){
		if (solventName == null || "".equals(solventName)) {
			NmrLog4j.log().error("Failed to get solventName!");
			return false;
		}
		// Type 4 refuses a name already in the map and otherwise seeds the new solvent with H1 and
		// H2 at 7.24 and C13 at 77.00, each with reference 0.0, before rewriting the file.
		if (type == 4) {
			Solvent solvent = Solvents.get(solventName.toUpperCase());
			if (solvent != null) {
				NmrLog4j.log().error("Failed to add " + solventName + " in ChemicalShift.xml!");
				return false;
			} else {
				solvent = new Solvent(solventName);
				List<CS4Nucleus> shiftList = new ArrayList<CS4Nucleus>();
				shiftList.add(new CS4Nucleus("H1", "7.24", "0.0"));
				shiftList.add(new CS4Nucleus("H2", "7.24", "0.0"));
				shiftList.add(new CS4Nucleus("C13", "77.00", "0.0"));
				solvent.setShiftList(shiftList);
				// The key is upper-cased but the Solvent keeps the name as given, and that name is
				// what saveFile writes out.
				Solvents.put(solventName.toUpperCase(), solvent);
				saveFile();
			}
		} else if (type == 5) {
			// Type 5 removes by upper-cased key; an unknown name returns false without touching
			// the file.
			Solvent solvent = Solvents.get(solventName.toUpperCase());
			if (solvent == null) {
				NmrLog4j.log().error("Failed to remove " + solventName + " from ChemicalShift.xml!");
				return false;
			} else {
				Solvents.remove(solventName.toUpperCase());
				saveFile();
			}
		} else if (type == 6) {
			if (chemicalShiftInfo == null) {
				NmrLog4j.log().error("Failed to get chemicalShiftInfo when edit "
								+ solventName + " from ChemicalShift.xml!");
				return false;
			} else {
				XMLWriter writer = null;
				SAXReader reader = new SAXReader();
				try {
					// Type 6 works on the file rather than the map, so the XPath below compares
					// the name attribute exactly as written in the file, unlike the
					// case-insensitive map lookups.
					org.dom4j.Document document = reader.read(file);
					if (document == null) {
						return false;
					}
					// solvent name is bound as a variable, not concatenated into the expression
					XPath solventPath = document.createXPath("//solvent[@name=$name]");
					SimpleVariableContext variables = new SimpleVariableContext();
					variables.setVariableValue("name", solventName);
					solventPath.setVariableContext(variables);
					Node node = solventPath.selectSingleNode(document);
					if (node == null) {
						return false;
					}
					// If chemicalShiftInfo is not well-formed, parseText returns null and the file
					// is left as it is.
					List<org.dom4j.Element> es = parseText(chemicalShiftInfo);
					if (es == null) {
						return false;
					}
					@SuppressWarnings("rawtypes")
					List list = ((org.dom4j.Element) node)
							.content();
					// Clearing drops all content of the solvent element, whitespace text included,
					// so the new nucleus list fully replaces the old one; a fragment with no
					// nucleus elements leaves the solvent with no nuclei.
					list.clear();
					Iterator<org.dom4j.Element> it = es.iterator();
					while (it.hasNext()) {
						org.dom4j.Element element = it.next();
						// Each element still belongs to the fragment document built in parseText,
						// and dom4j rejects adding an element that already has a parent, hence the
						// clone.
						list.add(element.clone());
					}
					OutputFormat format = OutputFormat.createPrettyPrint();
					// The file is overwritten in UTF-8 only after the in-memory edit has
					// succeeded.
					writer = new XMLWriter(new OutputStreamWriter(
							new FileOutputStream(file), "UTF-8"), format);
					writer.write(document);
				} catch (Exception e) {
					e.printStackTrace();
					NmrLog4j.log().error("Failed to edit " + solventName + " from ChemicalShift.xml!");
					return false;
				} finally {
					try {
						if (writer != null)
							writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// parse skips a non-empty map, so clearing it first is what makes the rewritten
				// file reload into Solvents.
				Solvents.clear();
				parse();
			}
		} else {
			// Any type other than 4, 5 or 6 is rejected without changes.
			return false;
		}
		return true;
		
	}
	
	/** 
	 * @Title: formatNucleus 
	 * @Description: format nucleus 1h → h1
	 * @param nucleus
	 * @return String 
	 */
	static String formatNucleus(String nucleus){
		// The pattern must match the whole string: "13C" becomes "C13" and "13Ca" becomes "Ca13",
		// while "H1" or "1H2" come back unchanged; only the exact string "D" maps to "H2". A null
		// argument throws.
		String regEx="([0-9]+)([a-zA-Z]+)";
		if(nucleus.matches(regEx)){
			Pattern pat = Pattern.compile(regEx);
			Matcher mat = pat.matcher(nucleus); 
	        // find runs the same pattern again only to expose its groups; after the full match
	        // above it succeeds.
	        if (mat.find()) {    
	            String num = mat.group(1);
	            String word = mat.group(2);
	            nucleus = word + num;
	        }
		}else if(nucleus.equals("D")){
			nucleus = "H2";
		}
		return nucleus;
		
	}
	
	@SuppressWarnings("unchecked")
	private List<org.dom4j.Element> parseText(String s) {
	    org.dom4j.Document d; 
		List<org.dom4j.Element> es=new ArrayList<org.dom4j.Element>();
		try {
			// Wrapping in a root element a lets a fragment of several sibling nucleus elements
			// parse. Only direct nucleus children are returned, and a parse failure gives null.
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
			.append("<a>").append(s).append("</a>");
			d = DocumentHelper.parseText(sb.toString());
			// The path starts from the document node; a fragment with no nucleus elements gives an
			// empty list rather than null, which editChemicalShiftFile accepts as a valid
			// replacement.
			es = (List<org.dom4j.Element>) (List<?>) d.selectNodes("a/nucleus");
		} catch (DocumentException e) {
			e.printStackTrace();
			return null;
		}

		return es;
	}
	
	public List<String> getSolventsName(){
		List<String> solventsName = new ArrayList<String>();
		// Returns the upper-cased map keys in load order, not the names as written in the file, in
		// a new list built on each call.
		Iterator<Map.Entry<String, Solvent>> iterator = Solvents.entrySet().iterator();  
		while(iterator.hasNext()){
			solventsName.add(iterator.next().getKey());
		}
		return solventsName;
		
	}

}
