/*
 * Serialises a nested NmrDataSet tree to XML, either into a file or into a UTF-8 byte array.
 * getXMLDoc passes the set to creatGroup, which recurses through the set's contents in order,
 * adding a "group" element for each nested data set and a "param" element (through creatPara) for
 * each parameter; other kinds of NmrData are skipped. Param elements carry only attributes: the
 * lowercased name and the parameter's attribute map, with no value text. saveParaSet writes
 * compact output with four-space indentation, and getByteArray uses pretty formatting.
 */
package com.solrotra.nmr.io.datainout.commonwrite;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class UIParamWriter { 
	Logger log = LoggerFactory.getLogger("DataIO");
	 
	/**
	 * Returns false, after logging, if creating or writing the file fails; an existing file is
	 * overwritten.
	 */
	public boolean saveParaSet(String xmlFilePath, NmrDataSet paraSet) { 
		    File xmlFile = new File(xmlFilePath);
		    if(xmlFile.getParentFile() != null && !xmlFile.getParentFile().exists()){
		    	xmlFile.getParentFile().mkdirs();
		    }
		    if(!xmlFile.exists()){		    	
		    	try {
					xmlFile.createNewFile();
				} catch (IOException e) {
					log.error("Creat xml file failed!");
					return false;
				} 
		    }
		    
		    Document Doc = getXMLDoc(paraSet);	   
		    Format format = Format.getCompactFormat();
		    format.setIndent("    "); 
		    XMLOutputter XMLOut = new XMLOutputter(format); 
		    try (FileOutputStream fos = new FileOutputStream(xmlFile)) {
		      XMLOut.output(Doc, fos);   
		    } catch (Exception e) { 
		      	log.error("Write xml file failed!");
		        return false;
		    } 
		    return true;
	} 
	        
	        
	/**
	 * Returns null for null input. The root group is built with no parent, so it is attached only
	 * to the new Document.
	 */
	public Document getXMLDoc(NmrDataSet paraSet) { 
		if(paraSet == null){
			return null;
		}
		 
		Element rootElement = creatGroup(null, paraSet); 
		return new Document(rootElement);
	}
	        
	    
	/**
	 * Builds the document in memory and returns null after logging if output throws IOException.
	 */
	public byte[] getByteArray(NmrDataSet paraSet) {
		Document doc = getXMLDoc(paraSet);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Format format = Format.getPrettyFormat();
			// The declared encoding sets both the XML header and the byte encoding of the result.
			format.setEncoding("UTF-8");
			XMLOutputter writer = new XMLOutputter(format);
			writer.output(doc, baos);
			byte[] bytes = baos.toByteArray();
			baos.close();
			return bytes;
		} catch (IOException e) {
			log.error("Convert error");
			return null;
		}
	} 
	
	/**
	 * Returns the new group element, which the root call in getXMLDoc needs. When a parent is
	 * given, the group is appended before its children are processed, so element order follows
	 * getContents.
	 */
	private Element creatGroup(Element parent, NmrDataSet nmrDataSet){ 
		if(nmrDataSet == null){
			log.error("Input paraset is null!");
			return null;
		}
		
		Element groupElement = new Element("group");		 
		// Set before the attribute map is copied; since setAttribute replaces an attribute with
		// the same name, a map entry keyed "name" overrides the set's own name.
		groupElement.setAttribute("name", nmrDataSet.getName());
		
		Map<String, String> attrMap = nmrDataSet.getAttributes();
		if(attrMap != null && !attrMap.isEmpty()){
			for(Map.Entry<String, String> attr : attrMap.entrySet()) {
				groupElement.setAttribute(attr.getKey(), attr.getValue());
			}
		}
		
		if(parent != null){
			parent.addContent(groupElement);
		}
		
		// Recursion depth equals the nesting depth of data sets inside data sets.
		for(NmrData childNmrData: nmrDataSet.getContents()){
			if(childNmrData instanceof NmrDataSet){
				creatGroup(groupElement, (NmrDataSet)childNmrData);
			}else if(childNmrData instanceof Parameter){
				creatPara(groupElement, (Parameter)childNmrData);
			}		
		}
		
		return groupElement;
	}
	
	/**
	 * Returns null after logging when either argument is null; otherwise returns the element
	 * already appended to the parent.
	 */
	private Element creatPara(Element parent, Parameter childPara) {
		if(parent == null || childPara == null){
			log.error("Input is null!");
			return null;
		}
		 
		Element childElement = new Element("param");
	    // Names are lowercased, so "SW" is written as "sw".
	    childElement.setAttribute("name", childPara.getName().toLowerCase());
	    
	    Map<String, String> paraAttributes = childPara.getAttributes();
	    // Entries with a null key or null value are skipped rather than written.
	    if(paraAttributes.size() > 0){
	    	for(Map.Entry<String, String> att : paraAttributes.entrySet()) { 
	    		if(att.getKey() != null && att.getValue() != null){
	    			childElement.setAttribute(att.getKey(), att.getValue());
	    		}
	    	}
	    }
	    
	    parent.addContent(childElement);
	 
	    return childElement;
	 }
	  
}
