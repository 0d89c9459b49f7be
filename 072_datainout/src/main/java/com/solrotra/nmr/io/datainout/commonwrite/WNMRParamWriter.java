/*
 * Writes a flat ParameterSet as XML with full detail for each parameter: a "group" root holding
 * "param" elements whose attributes carry name, type, extra attributes and value, with nested
 * "rule" and "trig" child elements. getXMLDoc builds the tree through addParasToRootElement, which
 * calls addParameter for each parameter. saveParaSet writes the tree to a file and syncs it to
 * storage, and getByteArray renders it as pretty-printed UTF-8 bytes.
 */
package com.solrotra.nmr.io.datainout.commonwrite;

import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class WNMRParamWriter { 
    
	Logger log = LoggerFactory.getLogger("DataIO");

	/**
	 * Returns true only after the document has been written and synced; returns false, after
	 * logging, if creating or writing the file throws.
	 */
	public boolean saveParaSet(String xmlFilePath, ParameterSet paraSet) { 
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
		    // Declared outside the try so that finally can close it on both paths; an error while
		    // closing is printed but does not change the returned result.
		    FileOutputStream fos = null;
		    
		    try {
		    	
		    	fos = new FileOutputStream(xmlFile);		    	
		    	
		    	XMLOut.output(Doc,fos);  
		    	
		    	// Forces buffered data to the storage device before the stream is closed, so the
		    	// content is on disk when true is returned.
		    	fos.getFD().sync();
		    		    	
		    } catch (Exception e) { 
		      	log.error("Write xml file failed!");
		        return false;
		    } finally{
		    	if(fos != null){
		    		try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
		    }
		    
		    return true;
	}
	
	

	/**
	 * Returns null for null input; otherwise the root group carries the set's name under the
	 * ParaAttributes.NAMR key.
	 */
	public Document getXMLDoc(ParameterSet paraSet) { 	
		if(paraSet == null){
			return null;
		}
		
		Element rootElement = new Element("group");
		rootElement.setAttribute(ParaAttributes.NAMR.toString(), paraSet.getName());
		addParasToRootElement(rootElement, paraSet);
		return new Document(rootElement);
	}
	
	/**
	 * Returns null after logging if output throws IOException.
	 */
	public byte[] getByteArray(ParameterSet paraSet) {
		Document doc = getXMLDoc(paraSet);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Format format = Format.getPrettyFormat();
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
	  * Returns false for null arguments; the result of each addParameter call is ignored.
	  */
	 private boolean addParasToRootElement(Element parent, ParameterSet paraSet) {
		 if(parent == null || paraSet == null){
			 return false;
		 }
		 
		 for (Parameter para : paraSet.getParameters()) {
			 addParameter(parent, para);
		 } 		 
		 return true; 	 
	 }
	 
	 private boolean addParameter(Element parent, Parameter childPara) {
		 if(parent == null || childPara == null){
			 return false;
		 }			 
		 Element childElement = new Element("param");
			
		 // The name is lowercased, so "SW" becomes "sw"; the type is written through its toString.
		 childElement.setAttribute(ParaAttributes.NAMR.toString(), childPara.getName().toLowerCase());
		 childElement.setAttribute(ParaAttributes.TYPE.toString(), childPara.getType().toString());
		    
		 Map<String, String> paraAttributes = childPara.getAttributes();
		 
		 // Map entries with a null key or value are skipped. Because setAttribute replaces
		 // same-named attributes, a map entry can override the name or type written above.
		 if(paraAttributes.size() > 0){
		     for(Map.Entry<String, String> att : paraAttributes.entrySet()) {
			      if(att.getKey() != null && att.getValue() != null){
				      childElement.setAttribute(att.getKey(), att.getValue());
			      }
			  }
		 }
		 
		 // Set after the map is copied, so the parameter's own value always wins. For example, a
		 // map holding value "x" with a string value of "5" ends as value="5".
		 childElement.setAttribute(ParaAttributes.VALUE.toString(), childPara.getStringValue());		 
		
		 List<String> rules = childPara.getRules();
		 // Null or whitespace-only rules produce no element, so a rule of "  " is dropped; other
		 // rules keep their text untrimmed.
		 if(rules.size() > 0){
			 for(String rule: rules){
				 if(rule != null && rule.trim().length() > 0){
					 Element ruleElement = new Element("rule");
					 ruleElement.setText(rule);
					 childElement.addContent(ruleElement);
				 }
			 }
		 } 
		 
		 String trig = childPara.getTrigger();
		 // At most one trig element is added, and only when the trigger has non-blank text.
		 if(trig != null && trig.trim().length() > 0){
			 Element trigElement = new Element("trig");
			 trigElement.setText(trig);
			 childElement.addContent(trigElement);
		 }
			
		 // The param element is appended only after all its attributes and children are built.
		 parent.addContent(childElement);
		 
		 return true; 	 
	 } 
}
