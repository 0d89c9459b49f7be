/*
 * Writes a parameter set to an XML file as one "group" root element holding a "param" element for
 * each parameter, with the parameter's string value as element text. saveParaSet first makes sure
 * the parent folders and the file exist, then builds the tree through addParasToRootElement, which
 * hands each parameter to addParameter, and finally writes it with compact formatting and
 * four-space indentation. Failures while creating or writing the file are logged and reported as
 * false instead of being thrown.
 */
package com.solrotra.nmr.io.datainout.commonwrite;

import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class ConvertParaXMLWriter { 
    
	 Logger log = LoggerFactory.getLogger("DataIO");

	 /**
	  * Returns true only after the whole document has been written. Because FileOutputStream opens
	  * without append, an existing file's content is replaced.
	  */
	 public boolean saveParaSet(String xmlFilePath, ParameterSet paraSet) { 
		    File xmlFile = new File(xmlFilePath);
		    // The folders are created first so that createNewFile can succeed.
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
		    
	        Element rootElement = new Element("group");
	        // The attribute key is whatever ParaAttributes.NAMR gives from toString, so root and
	        // param elements share the same name key.
	        rootElement.setAttribute(ParaAttributes.NAMR.toString(), paraSet.getName());
	        addParasToRootElement(rootElement, paraSet);
	        Document Doc = new Document(rootElement);
	        Format format = Format.getCompactFormat();
	        // Adds four-space indentation to the compact format.
	        format.setIndent("    "); 
	        XMLOutputter XMLOut = new XMLOutputter(format); 
	        // Try-with-resources closes the stream even when output throws, so a failed write does
	        // not keep the file open.
	        try (FileOutputStream fos = new FileOutputStream(xmlFile)) {
	        	XMLOut.output(Doc, fos);   
	        } catch (Exception e) { 
	        	log.error("Write xml file failed!");
	            return false;
	        } 
	      return true;
	    } 
	 
	 /**
	  * Returns false and adds nothing when either argument is null; the results of addParameter
	  * are ignored, so a null entry in the list is skipped.
	  */
	 private boolean addParasToRootElement(Element parent, ParameterSet paraSet) {
		 if(parent == null || paraSet == null){
			 return false;
		 }
		 
		 for(Parameter para: paraSet.getParameters()){
			 addParameter(parent, para);
		 }  
		 
		 return true; 	 
	 }
	 
	 private boolean addParameter(Element parent, Parameter childPara) {
		 if(parent == null || childPara == null){
			 return false;
		 }	
		 
		 Element childElement = new Element("param");	
		 childElement.setAttribute(ParaAttributes.NAMR.toString(), childPara.getName());
		 // The value goes into the element text rather than an attribute, and the name keeps its
		 // case.
		 childElement.setText(childPara.getStringValue());
		 parent.addContent(childElement);
		 
		 return true; 	 
	 }
	  
}
