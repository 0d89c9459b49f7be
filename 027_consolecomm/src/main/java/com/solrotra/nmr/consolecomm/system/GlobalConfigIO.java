/*
 * Loads the console's global settings from global.xml into the NMRGlobal and GlobalConf
 * singletons, and writes single changes back to that file. readXmlFile parses the file, applies
 * the language default and each named param, and calls modifyXmlFile to rewrite an isUI or useMoc
 * value it cannot read. That nested call works because Java monitors are reentrant and both
 * methods hold NMRGlobal's lock. Every parse first goes through disableExternalEntities. Both edit
 * paths re-parse the file from disk, change the tree and overwrite the file through saveGlobal.
 */
package com.solrotra.nmr.consolecomm.system;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * Reads and edits global.xml. Reads, modifyXmlFile and the language update hold NMRGlobal's lock,
 * and both edits write through saveGlobal under it.
 */
public class GlobalConfigIO {
	
	private static Logger log = LoggerFactory.getLogger(GlobalConfigIO.class);
	
	/**
	 * Element and attribute names shared by readXmlFile and setDefaultLanguage.
	 */
	private final String NODE_LANGUAGE = "language";
	private final String NODE_SUPPORT = "support";
	private final String ATTR_DEFAULT = "default";
	
	/**
	 * The success flag from readXmlFile is discarded here.
	 */
	public void InitGlobalParams(){
		readXmlFile();
	}
	
	/**
	 * Returns true only when the whole file is walked without an exception; a failure part way
	 * keeps the settings applied before it and returns false.
	 */
	public boolean readXmlFile(){
		synchronized (NMRGlobal.getInstance().lock) {
			InputStream in = null;
			try {
				SAXBuilder sb = new SAXBuilder();
				disableExternalEntities(sb);
				
				// A null path means there is no global.xml to read, reported as false without
				// touching any setting.
				File confComponentFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
				if (confComponentFile == null) {
					log.error("xml file is not existed");
					return false;
				}
				String filePath = confComponentFile.getAbsolutePath();
				in = new FileInputStream(filePath);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();
				// Walks two levels: each top-level element, then each of its children as a param.
				List itemList = root.getChildren();
				Iterator it = itemList.iterator();
				while (it.hasNext()) {
					Element itemparam = (Element) it.next();
					
					if (itemparam.getName().equals(NODE_LANGUAGE)) {
						// A language element without a default attribute leaves the current
						// language unchanged.
						String defaultLanguage = itemparam.getAttributeValue(ATTR_DEFAULT);
						if (defaultLanguage != null) {
							NMRGlobal.getInstance().setDefaultLanguage(defaultLanguage);
						}
					}
					
					// The support children of language also pass through this loop; having no name
					// attribute, they match none of the branches below.
					List list = itemparam.getChildren();
					Iterator paramIt = list.iterator();
					while(paramIt.hasNext()){
						Element item = (Element) paramIt.next();
						// Both start empty, so a param missing either attribute is compared
						// against "" and not null.
						String name = "";
						String value = "";
						LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
						List<Attribute> listAttributes = item.getAttributes();
						for (int i = 0; i < listAttributes.size(); i++) {
							if (listAttributes.get(i).getName().equals("name")) {
								name = item.getAttributeValue("name");
							}else if(listAttributes.get(i).getName().equals("value")){
								value = item.getAttributeValue("value");
							}else{
								attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
							}
						}
						
						// A missing or non-numeric value makes parseDouble throw, which ends the
						// walk through the catch below.
						if(name.equals("lockfrqb")){
							NMRGlobal.getInstance().setLockFreq(Double.parseDouble(value));
						}else if(name.equals("solvent")){
							NMRGlobal.getInstance().setSolvent(value);
						}else if(name.equals("locknucleus")){
							// H2 is stored as D, the form NMRGlobal starts with, so value="H2" and
							// value="D" give the same setting.
							if(value.equals("H2")){
								value = "D";
							}
							NMRGlobal.getInstance().setLockNucleus(value);
						}else if(name.equals("isUI")){
							if(value.equals("1")){
								GlobalConf.getInstance().setIsUI(true);
							}else if(value.equals("0")){
								GlobalConf.getInstance().setIsUI(false);
							}else{
								// Any value other than 1 or 0, for example "yes", is rewritten to
								// 0 in the file and applied as false; modifyXmlFile can take
								// NMRGlobal's lock again because this thread already holds it.
								modifyXmlFile("isUI", "0");
								GlobalConf.getInstance().setIsUI(false);
							}
						}else if(name.equals("useMoc")){
							if(value.equals("1")){
								GlobalConf.getInstance().setUseMoc(true);
							}else if(value.equals("0")){
								GlobalConf.getInstance().setUseMoc(false);
							}else{
								// The fallback here is the opposite: an unreadable useMoc becomes
								// 1 in the file and true in memory.
								modifyXmlFile("useMoc", "1");
								GlobalConf.getInstance().setUseMoc(true);
							}
						}else if(name.equals("processOnly")){
							// Boolean.valueOf yields true only for "true" in any letter case, so
							// "1" or "" give false.
							GlobalConf.getInstance().setProcessOnly(Boolean.valueOf(value));
						}
					}
				}
				
				return true;
			} catch (Exception e) {
				log.error("read xml file failed");
				return false;
			} finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	/**
	 * Sets the value of every param with the given name in global.xml and writes the file back.
	 * Other params and elements are kept.
	 */
	public boolean modifyXmlFile(String name, String value){
		// The path lookup runs before the lock; only parsing, editing and writing happen under it.
		File globalFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
		if (globalFile == null) {
			log.error("xml file path is not existed");
			return false;
		}
		synchronized (NMRGlobal.getInstance().lock) {
			try {
				SAXBuilder sb = new SAXBuilder();
				disableExternalEntities(sb);
				Document doc = sb.build(globalFile);
				Iterator it = doc.getRootElement().getChildren().iterator();
				while (it.hasNext()) {
					Iterator paramIt = ((Element) it.next()).getChildren().iterator();
					while (paramIt.hasNext()) {
						Element item = (Element) paramIt.next();
						// Calling equals on the argument means params without a name attribute are
						// skipped rather than failing, and every matching param at the second
						// level is updated, not just the first.
						if (name.equals(item.getAttributeValue("name"))) {
							item.setAttribute("value", value);
						}
					}
				}
				// The file is rewritten even when no param matched, so a call with an unknown name
				// still returns true.
				saveGlobal(globalFile, doc);
				return true;
			} catch (Exception e) {
				log.error("modify xml file failed");
				return false;
			}
		}
	}
	
	private void copyGlobalFile(){
		File confComponentFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
		if (confComponentFile == null) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/config/global.xml", SystemPathManager
					.getGlobalConfigPath().getAbsolutePath());
		} else if (confComponentFile.exists()) {
			confComponentFile.delete();
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/config/global.xml", SystemPathManager
					.getGlobalConfigPath().getAbsolutePath());
		}
	}
	
	/**
	 * 设置默认语言
	 */
	public boolean setDefaultLanguage(String language) {
		synchronized (NMRGlobal.getInstance().lock) {
			File global = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
			
			if (global == null) {
				return false;
			}
			
			try {
				SAXBuilder builder = new SAXBuilder();
				disableExternalEntities(builder);
				Document doc = builder.build(global);
				Element root = doc.getRootElement();
				
				Element languageElem = null;
				List<Element> elements = root.getChildren();
				// Only the first language element is used; any others stay as they are.
				for (Element element : elements) {
					if (element.getName().equals(NODE_LANGUAGE)) {
						languageElem = element;
						break;
					}
				}
				
				// A file without a language element gets one appended at the end of the root.
				if (languageElem == null) {
					languageElem = new Element(NODE_LANGUAGE);
					root.addContent(languageElem);
				}
				
				if (languageElem != null) {
					languageElem.setAttribute(ATTR_DEFAULT, language);
					
					Element supportElem = null;
					elements = languageElem.getChildren();
					for (Element element : elements) {
						if (element.getName().equals(NODE_SUPPORT)) {
							// Matching ignores case, and setText below then rewrites the found
							// entry to the caller's spelling, so support text EN with language en
							// becomes en.
							if (element.getText().equalsIgnoreCase(language)) {
								supportElem = element;
								break;
							}
						}
					}
					
					// An unlisted language is appended as a new support entry, so the default
					// always appears among the supported ones.
					if (supportElem == null) {
						supportElem = new Element(NODE_SUPPORT);
						languageElem.addContent(supportElem);
					}
					
					if (supportElem != null) {
						supportElem.setText(language);
					}
				}
				
				// Only the file changes; NMRGlobal keeps its language until the next readXmlFile.
				// saveGlobal throws on failure and the catch below logs it, so true confirms the write.
				saveGlobal(global, doc);
				
				return true;
			} catch (Exception e) {
				log.error("Modify default language failed.");
			}
			
		}
		
		return false;
	}
	
	// Keeps the parser from resolving external entities and DTDs
	private void disableExternalEntities(SAXBuilder builder) {
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	
	/**
	 * Overwrites global in place with pretty-printed UTF-8 XML; an exception from opening or
	 * writing propagates to the caller, while one from close is only printed.
	 */
	private void saveGlobal(File global, Document doc) throws IOException {
		FileOutputStream fos = null;
		try {
			Format format = Format.getPrettyFormat();
			format.setEncoding("UTF-8");
			XMLOutputter xmlOut = new XMLOutputter(format);
			fos = new FileOutputStream(global);
			xmlOut.output(doc, fos);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
