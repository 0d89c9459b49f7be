/*
 * Loads a table of nucleus chemical shifts for each solvent from an XML configuration file into a
 * static map keyed by the upper-cased solvent name, and answers lookups and edits against that
 * map. The single instance is created lazily by getInstance. It finds the file, copying a bundled
 * default into the global config path when none exists, and fills the map once. Lookups scan the
 * solvent's nucleus list after normalising the nucleus name. Edits run under a shared lock string.
 * Adding or removing a solvent changes the map and regenerates the whole file from it. Replacing a
 * solvent's nuclei edits the file through dom4j, then clears and reloads the map.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.model.CS4Nucleus;
import com.solrotra.nmr.consolecomm.model.Solvent;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;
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
import org.slf4j.Logger;
import org.xml.sax.SAXException;

public class ChemicalShiftUtil {
	public static final String RELATIVE_PATH = "/resource/configure";
	public static final String FILE_NAME = "chemicalshift.xml";
	public static final String XMLRoot_NAME = "Shift";
	public static final String ChemicalShift_NAME = "chemicalshift";
	public static final String ReferenceShift_NAME = "referenceshift";
	public static final String AllShift_NAME = "allshift";
	public static final String Lock = "lock";

	private static Logger log = LoggerFactory.getLogger(ChemicalShiftUtil.class);

	/**
	 * Shared by every caller and filled by parse. Keys are upper-cased, so solvent lookups ignore
	 * case, but nucleus order within each solvent follows the file.
	 */
	public static Map<String, Solvent> Solvents = new HashMap<String, Solvent>();

	/**
	 * May still be null after the constructor's copy attempt, in which case parse and saveFile
	 * only log and return.
	 */
	private File file;

	/**
	 * Set on the first getInstance call and returned on every later call.
	 */
	private static ChemicalShiftUtil reader = null;

	private ChemicalShiftUtil() {
		File confFile = ConfigFileManager.GetSystemGlobalFilePath(FILE_NAME);
		// When no global copy exists, the default file is copied from the Activator class
		// resources and the lookup is retried.
		if (confFile == null) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/" + FILE_NAME,
					SystemPathManager.getGlobalConfigPath().getAbsolutePath());
			confFile = ConfigFileManager.GetSystemGlobalFilePath(FILE_NAME);
		}

		this.file = confFile;

		parse();
	}

	public static ChemicalShiftUtil getInstance() {
		if (reader == null) {
			reader = new ChemicalShiftUtil();
		}
		return reader;
	}

	/**
	 * Builds the map with JDOM. Each root child is a solvent with a name attribute, and each of
	 * its children is a nucleus with chemicalshift and referenceshift child text and an optional
	 * comma-separated allshift list. Any exception is caught and logged, and solvents already
	 * added before it stay in the map.
	 */
	private void parse() {
		// A non-empty map counts as already loaded, so a caller that needs a reload must clear
		// Solvents first, as editChemicalShiftFile does for type 6.
		if (!Solvents.isEmpty())
			return;

		if ((this.file == null) || (!this.file.exists())) {
			log.error("Get ChemicalShift.xml failed!");
			return;
		}

		SAXBuilder saxReader = new SAXBuilder();

		try {
			Document document = saxReader.build(this.file);

			Element root = document.getRootElement();
			if (!root.getName().equals(XMLRoot_NAME)) {
				log.error("Parse ChemicalShift.xml failed!");
				return;
			}
			List<Element> solvents = root.getChildren();
			if ((solvents == null) || (solvents.isEmpty())) {
				log.error("Get solvents from ChemicalShift.xml failed!");
				return;
			}
			for (Iterator<Element> iterator = solvents.iterator(); iterator.hasNext();) {
				Element solventEle = iterator.next();
				Solvent solvent = new Solvent( solventEle.getAttributeValue("name"));
				for (Iterator<Element> nucleusEles = solventEle.getChildren().iterator(); nucleusEles.hasNext();) {
					Element nucleusEle = nucleusEles.next();
					CS4Nucleus nucleus = new CS4Nucleus(nucleusEle.getAttributeValue("name"));
					nucleus.setChemicalShift(nucleusEle.getChildText(ChemicalShift_NAME));
					nucleus.setRefShift(nucleusEle.getChildText("referenceshift"));

					Element allShiftElem = nucleusEle.getChild("allshift");
					if (allShiftElem != null) {
						String allShiftValue = allShiftElem.getValue();
						// Example: "1.0, 2.5" gives [1.0, 2.5], because Double.valueOf trims
						// spaces. A blank or non-numeric entry throws NumberFormatException, which
						// the outer catch logs, ending the load at that solvent.
						String[] shifts = allShiftValue.split(",");
						List<Double> listAllShifts = new LinkedList<Double>();

						if (shifts.length > 0) {
							for (int j = 0; j < shifts.length; j++) {
								listAllShifts.add(Double.valueOf(shifts[j]));
							}
						}

						nucleus.setAllShifts(listAllShifts);
					}
					solvent.addShift(nucleus);
				}

				// Names that differ only in case share one key, so the later element replaces the
				// earlier one.
				Solvents.put(solvent.getName().toUpperCase(), solvent);
			}
		} catch (Exception e) {
			log.error("failed to read ChemicalShift.xml file");
		}
	}
	/**
	 * Rebuilds the whole file from the map, not from the existing XML. Each Solvent.toXML fragment
	 * is wrapped in the root element, reparsed with JDOM for pretty printing, and written over the
	 * file, with solvents in HashMap iteration order. If the text does not parse, the exception is
	 * thrown before the FileWriter opens, so the file is left unchanged.
	 */
	private void saveFile() {
		 if (Solvents.isEmpty()) {
			 return ; 
		 }
		 if ((file == null) || (!file.exists())) {
			 log.error("Get ChemicalShift.xml failed!");
			 return ; 
		 }
		 StringBuilder builder=new StringBuilder() ;
		 builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") ;
		 builder.append("<"+XMLRoot_NAME+">") ; //加入根节点
		 //遍历solvents 生成XML
		 for (Solvent solvent : Solvents.values()) {
			 builder.append(solvent.toXML()) ; 
		 }
		 builder.append("</"+XMLRoot_NAME+">") ;  //结束根节点
		 StringReader read = new StringReader(builder.toString()) ;
		 try{
			 //创建一个SAXBuilder 
			 SAXBuilder sb = new SAXBuilder();  
			 //通过输入源构造一个Document
			 Document doc=sb.build(read);

			 //格式化，留有空格便于阅读               
			 Format format = Format.getPrettyFormat();
			 XMLOutputter out = new XMLOutputter(format);
			 FileWriter writer = new FileWriter(file); //构建FileWriter对象  
			 out.output(doc,writer);  //将doc对象转換成xml文件
			 writer.close();                
		 }catch(Exception e){
			 e.printStackTrace();
			 log.error("Can't save ChemicalShift.xml!");
		 }            
	 }               

	/**
	 * Returns 0.0 for any miss: empty map, unknown solvent, empty nucleus list or unknown nucleus.
	 * Only the log tells these apart from a stored 0.0. Example: ("cdcl3", "13C") reads key CDCL3
	 * and matches nucleus C13 ignoring case, and the first match wins. solventName must not be
	 * null.
	 */
	public double getChemicalShift(String solventName, String nucleusName) {
		if ((Solvents == null) || (Solvents.size() == 0)) {
			log.error("Get solvents from ChemicalShift.xml failed!");
			return 0.0D;
		}

		Solvent solvent = Solvents.get(solventName.toUpperCase());
		if (solvent == null) {
			log.error("Get solvent " + solventName + " from ChemicalShift.xml failed!");
			return 0.0D;
		}

		List<CS4Nucleus> nucleuses = solvent.getShiftList();
		if ((nucleuses == null) || (nucleuses.isEmpty())) {
			log.error("Get " + solventName + "from ChemicalShift.xml failed!");
			return 0.0D;
		}

		Iterator iterator = nucleuses.iterator();

		while (iterator.hasNext()) {
			CS4Nucleus nucleus = (CS4Nucleus) iterator.next();
			if (nucleus.getName().equalsIgnoreCase(formatNucleus(nucleusName))) {
				return nucleus.getChemicalShift();
			}
		}

		log.error("Get distance for " + solventName + " " + nucleusName + " failed!");

		return 0.0D;
	}

	/**
	 * Same search as getChemicalShift, returning the reference shift and 0.0 on any miss.
	 */
	public double getReferenceShift(String solventName, String nucleusName) {
		if ((Solvents == null) || (Solvents.size() == 0)) {
			log.error("Get solvents from ChemicalShift.xml failed!");
			return 0.0D;
		}

		Solvent solvent = Solvents.get(solventName.toUpperCase());
		if (solvent == null) {
			log.error("Get solvent " + solventName + " from ChemicalShift.xml failed!");
			return 0.0D;
		}

		List<CS4Nucleus> nucleuses = solvent.getShiftList();

		if ((nucleuses == null) || (nucleuses.isEmpty())) {
			log.error("Get " + solventName + "from ChemicalShift.xml failed!");
			return 0.0D;
		}

		Iterator iterator = nucleuses.iterator();

		while (iterator.hasNext()) {
			CS4Nucleus nucleus = (CS4Nucleus) iterator.next();
			if (nucleus.getName().equalsIgnoreCase(formatNucleus(nucleusName))) {
				return nucleus.getRefShift();
			}
		}

		log.error("Get shift for " + solventName + " " + nucleusName + " failed!");

		return 0.0D;
	}

	/**
	 * Same search as getChemicalShift, but returns null on any miss rather than 0.0.
	 */
	public List<Double> getAllChemicalShift(String solventName, String nucleusName) {
		if ((Solvents == null) || (Solvents.size() == 0)) {
			log.error("Get solvents from ChemicalShift.xml failed!");
			return null;
		}

		Solvent solvent = Solvents.get(solventName.toUpperCase());
		if (solvent == null) {
			log.error("Get solvent " + solventName + " from ChemicalShift.xml failed!");
			return null;
		}

		List<CS4Nucleus> nucleuses = solvent.getShiftList();

		if ((nucleuses == null) || (nucleuses.isEmpty())) {
			log.error("Get " + solventName + "from ChemicalShift.xml failed!");
			return null;
		}

		Iterator iterator = nucleuses.iterator();

		while (iterator.hasNext()) {
			CS4Nucleus nucleus = (CS4Nucleus) iterator.next();
			if (nucleus.getName().equalsIgnoreCase(formatNucleus(nucleusName))) {
				return nucleus.getAllShifts();
			}
		}

		log.error("Get allshift for " + solventName + " " + nucleusName + " failed!");

		return null;
	}

	/**
	 * Type 4 adds a solvent, 5 removes one and 6 replaces a solvent's nuclei; any other type, or a
	 * null or empty name, returns false.
	 */
	public boolean editChemicalShiftFile(int type, String solventName, String chemicalShiftInfo) {
		synchronized (Lock) {
			if ((solventName == null) || ("".equals(solventName))) {
				return false;
			}

			// The existence check ignores case. A new solvent gets the three default nuclei H1, H2
			// and C13, and then the file is regenerated from the map. The method returns true even
			// when saveFile only logs a failure.
			if (type == 4) {
				Solvent solvent = Solvents.get(solventName.toUpperCase());

				if (solvent != null) {
					log.error("Failed to add " + solventName + " in ChemicalShift.xml!");
					return false;
				}

				solvent = new Solvent(solventName);
				List<CS4Nucleus> shiftList = new ArrayList<CS4Nucleus>();
				shiftList.add(new CS4Nucleus("H1", "7.24", "0.0"));
				shiftList.add(new CS4Nucleus("H2", "7.24", "0.0"));
				shiftList.add(new CS4Nucleus("C13", "77.00", "0.0"));
				solvent.setShiftList(shiftList);

				Solvents.put(solventName.toUpperCase(), solvent);

				saveFile();
			} else if (type == 5) {
				// The removal is written by regenerating the file from the remaining map entries.
				Solvent solvent = Solvents.get(solventName.toUpperCase());

				if (solvent == null) {
					log.error("Failed to remove " + solventName + " from ChemicalShift.xml!");
					return false;
				}

				Solvents.remove(solventName.toUpperCase());

				saveFile();
			}  else if(type == 6){
				// chemicalShiftInfo is XML text holding nucleus elements, and the literal string
				// "null" is treated like a null value.
				if(chemicalShiftInfo == null || "null".equals(chemicalShiftInfo)){
					log.error("Failed to get chemicalShiftInfo when edit "+solventName+" from ChemicalShift.xml!");
					return false ; 
				}
				XMLWriter writer = null;  

				SAXReader reader = new SAXReader();  
				try { 
					org.dom4j.Document document = reader.read(file);  
					if(document == null){  
						return false;  
					}  
					// The XPath match is exact and case-sensitive, unlike the map. With no match,
					// the null node fails at content() and the catch returns false.
					Node node = selectSolventNode(document, solventName);
					// If chemicalShiftInfo is not well-formed, es is null and the file is left as
					// it is.
					List<org.dom4j.Element> es = parseText(chemicalShiftInfo) ; 
					if (es == null) {
						return false;
					}
					org.dom4j.Element solventElement = (org.dom4j.Element) node ; 
					List list = solventElement.content() ;
					// Clearing drops all existing children and whitespace text. Only the nucleus
					// elements found by parseText are put back.
					list.clear();
					for(org.dom4j.Element element:es){
						// dom4j refuses to add a node that still has a parent, and the parsed
						// elements still belong to the temporary wrapper root, so copies are
						// added.
						list.add(element.clone()) ; 
					}
					OutputFormat format = OutputFormat.createPrettyPrint(); 
					//若编码方式要修改这里   
					writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"),format); 
					writer.write(document);
				} catch (Exception e) { 
					e.printStackTrace(); 
					log.error("Failed to edit "+solventName+" from ChemicalShift.xml!");
					return false ;
				} finally{
					try {
						if(writer!=null){
							writer.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// parse() only loads into an empty cache, so drop the stale entries first
				Solvents.clear();
				parse() ; 
				return true ; 
			} else {
				return false;
			}

			// Reached only by types 4 and 5, after their save.
			return true;
		}
	}
	
	/**
	 * Returns the solvent element's XML text read straight from the file, matching the exact name.
	 * With no match, it stores a default solvent under the upper-cased key, replacing any entry
	 * with that key, regenerates the file and returns the default XML. On any exception it returns
	 * whatever was appended so far, usually an empty string.
	 */
	public String getChemicalShiftStr(String solventName){
		StringBuilder sb = new StringBuilder() ; 

		synchronized (Lock) {
			SAXReader reader = new SAXReader();  
			try { 
				org.dom4j.Document document = reader.read(file);  
				Node node = selectSolventNode(document, solventName);
				if(node != null){
					sb.append(node.asXML()) ; 
				}else{
					Solvent solvent = new Solvent(solventName);
					List<CS4Nucleus> shiftList = new ArrayList<CS4Nucleus>();
					shiftList.add(new CS4Nucleus("H1", "7.24", "0.0"));
					shiftList.add(new CS4Nucleus("H2", "7.24", "0.0"));
					shiftList.add(new CS4Nucleus("C13", "77.00", "0.0"));
					solvent.setShiftList(shiftList);

					Solvents.put(solventName.toUpperCase(), solvent);

					saveFile();
					// This literal repeats the three default nuclei built just above, so the two
					// must be changed together.
					sb.append("<solvent name=\""+solventName+"\"><nucleus name=\"H1\"><chemicalshift unit=\"ppm\">7.24</chemicalshift><referenceshift unit=\"ppm\">0.0</referenceshift></nucleus>"
							+ "<nucleus name=\"H2\"><chemicalshift unit=\"ppm\">7.24</chemicalshift><referenceshift unit=\"ppm\">0.0</referenceshift></nucleus>"
							+ "<nucleus name=\"C13\"><chemicalshift unit=\"ppm\">77.00</chemicalshift><referenceshift unit=\"ppm\">0.0</referenceshift></nucleus></solvent>") ; 
				}
			} catch (Exception e) { 
				e.printStackTrace(); 
			}
			return sb.toString() ; 
		}
	}

	// Looks up a solvent element by name, passing the name as an XPath variable
	private static Node selectSolventNode(org.dom4j.Document document, String solventName) {
		// The name is bound as a variable, so quotes or brackets inside it cannot change the
		// expression.
		XPath xpath = document.createXPath("//solvent[@name=$name]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("name", solventName);
		xpath.setVariableContext(variables);
		return xpath.selectSingleNode(document);
	}
	
	/**
	 * Swaps a label of digits followed by letters into the stored letters-then-digits form: "13C"
	 * becomes "C13" and "1H" becomes "H1". An uppercase "D" alone becomes "H2". Anything else is
	 * returned as it is, for example "C13", "d" or "13C-x". A null input throws.
	 */
	private static String formatNucleus(String nucleus) {
		String regEx = "([0-9]+)([a-zA-Z]+)";
		if (nucleus.matches(regEx)) {
			Pattern pat = Pattern.compile(regEx);
			Matcher mat = pat.matcher(nucleus);
			if (mat.find()) {
				String num = mat.group(1);
				String word = mat.group(2);
				nucleus = word + num;
			}
		} else if (nucleus.equals("D")) {
			nucleus = "H2";
		}
		return nucleus;
	}
	/**
	 * Wraps the text in a temporary <a> root so that several sibling nucleus elements parse as one
	 * document, then returns that root's nucleus children. The list is empty when there are none,
	 * and the method returns null when parsing or setting the feature fails.
	 */
	private List<org.dom4j.Element> parseText(String s){
		List<org.dom4j.Element> es = new ArrayList<org.dom4j.Element>() ; 
		try {
			StringBuilder sb = new StringBuilder() ; 
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<a>").append(s).append("</a>");
			SAXReader saxReader = new SAXReader();
			// Any DOCTYPE in the supplied text makes the read fail, so entity declarations cannot
			// be used in it.
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			org.dom4j.Document d = saxReader.read(new StringReader(sb.toString())); 
			es = (List) d.selectNodes("a/nucleus");
		} catch (DocumentException | SAXException e) {
			e.printStackTrace();
			return null;
		}
		return es ; 
	}
}
