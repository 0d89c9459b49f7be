/*
 * Reads and writes XML and text files and lists the names in a folder. writeXml pretty-prints a
 * string of XML into a UTF-8 file. readConfigFile flattens a two-level JDOM tree back into compact
 * XML text. modifyParams rewrites leaf "value" attributes from a name-keyed map. The listing
 * helpers return plain name arrays, or null for a bad folder.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

@SuppressWarnings("unchecked")
public class FileUtil
{
	private static Logger logger = LoggerFactory.getLogger(FileUtil.class);
	/**
	 * writeXml write the content to xml file
	 * @param filePath: absolute path of file 
	 * @param xmlContents: contents of xml file
	 * 
	 * @return true：success false：fail
	 */
	public static boolean writeXml(String filePath, String xmlContents){
		XMLWriter writer = null;
		try {
			// Parsing happens before the output file is opened, so malformed content leaves an
			// existing file untouched and only returns false.
			Document docment = DocumentHelper.parseText(xmlContents);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			writer = new XMLWriter(new FileOutputStream(new File(
					filePath)), format);
			writer.write(docment);
			writer.close();
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to write xml file." );
			return false;
		}finally {
			if(writer != null){
				try{
					writer.close();
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	

	@SuppressWarnings({ "rawtypes" })
	public static String readConfigFile(String filepath)
	{
		File file = new File(filepath);
		if(!file.exists()){
			return "";
		}
		try
		{		
			StringBuffer sBuffer = new StringBuffer();
			SAXBuilder sb = new SAXBuilder();
			InputStream in = new FileInputStream(filepath);
			org.jdom.Document doc;
			try {
				// The input stream is closed whether or not building succeeds.
				doc = sb.build(in);
			} finally {
				in.close();
			}
			//获取跟节点
			Element root = doc.getRootElement();
			sBuffer.append("<" + root.getName() + ">");
			List itemList = root.getChildren();		
		
			//按各父节点循环
			for(Iterator it = itemList.iterator();it.hasNext();)
			{
				Element item = (Element)it.next();
				List childs = item.getChildren();
				
				// Only two levels below the root are kept. Grandchildren are written as
				// self-closing tags with their attributes, and anything deeper is dropped.
				if(childs!= null && (!childs.isEmpty()))
				{
					sBuffer.append("<" + item.getName() + ">");				
					for(Iterator childIt = childs.iterator();childIt.hasNext(); ) {
						Element child = (Element)childIt.next();
						sBuffer.append("<" + child.getName());
						List<Attribute> attributes = child.getAttributes();
						for(Attribute attribute : attributes)
						{
							sBuffer.append(" "+attribute.getName() +"= "+ "\"" + XMLUtil.escapeXml(attribute.getValue()) +"\" ");
						}
						sBuffer.append(" />");
					}
					sBuffer.append("</" + item.getName() + ">");	
				}
				else
				{
					sBuffer.append("<" + item.getName());
					List<Attribute> listAttributes = item.getAttributes();
					for(Attribute attribute : listAttributes)
					{
						sBuffer.append(" "+attribute.getName() +"= "+ "\"" + XMLUtil.escapeXml(attribute.getValue()) +"\" ");
					}					
					sBuffer.append(" />");
				}			
			}
			
			sBuffer.append("</" + root.getName() + ">");
			
			return sBuffer.toString();
		}
		catch(Exception e){
			logger.error(e.getMessage());
			logger.error("Failed to read file");
			return "";
		}
	}
	
	public static String readTextFile(String filepath)
	{
		File file = new File(filepath);
		if(!file.exists()){
			return null;
		}		
		StringBuilder sBuilder = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filepath));
			String line = null;
			while((line = reader.readLine())!=null)
			{
				sBuilder.append(line).append("\n");
			}
			return sBuilder.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally { 		
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";	
	}
	
	@SuppressWarnings({ "rawtypes" })
	private static void modifyParams(List itemList, Map<String,String> paramMap, String attrName, String attrValue)
	{
		for(Iterator it = itemList.iterator(); it.hasNext();)
		{
			Element element = (Element)it.next();
			List item = element.getChildren();
			if(item!= null && !item.isEmpty())
			{
				modifyParams(item,paramMap,attrName,attrValue);
			}
			else
			{
				String name = element.getAttributeValue("name");
				if(paramMap.containsKey(name))
				{
					if(attrName!= null && !attrName.isEmpty())
					{
						Attribute attribute = element.getAttribute(attrName);
						if(attribute!= null)
						{
							// For these two names, the attrName attribute gets the fixed "94"
							// instead of attrValue.
							if(name.equals("LockGainMax")  || name.equals("LockGainMin"))
							{
								attribute.setValue("94");
							}
							else
							{
							
								attribute.setValue(attrValue);
							}
						}
					}
					
					// For these three names, the map value is ignored and 32 is added to the
					// current value. Gain "10" becomes "42.0" via Double. A non-numeric value
					// throws NumberFormatException out of the method.
					if(name.equals("LockGainMax"))
					{   
						int gainValue = Integer.parseInt(element.getAttributeValue("value"));
						element.setAttribute("value", String.valueOf(gainValue + 32));
					}
					else if(name.equals("gain")||name.equals("defaultgain"))
					{
						double gainValue = Double.parseDouble(element.getAttributeValue("value"));
						element.setAttribute("value", String.valueOf(gainValue + 32));
					}
					else
					{				
						element.setAttribute("value", paramMap.get(name));
					}

				}            
			}    
		}
	}
	
	/**
	 * Only regular files are listed. Requiring dotIndex > 0 keeps ".hidden" whole, while
	 * "a.tar.gz" becomes "a.tar". The result is an empty array if the listing fails.
	 */
	public static String[] getFileNamesWithouExtension(File folder) {
		if (folder == null || (!folder.exists()) || (folder.isFile())) {
			logger.error("folder input error,please check");
			return null;
		}		
		List<String> fileNames = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					String name = file.getName();
					int dotIndex = name.lastIndexOf('.');
					if (dotIndex > 0) {
						fileNames.add(name.substring(0, dotIndex));
					} else {
						fileNames.add(name);
					}
				}
			}
		}
		return fileNames.toArray(new String[0]);
	}
	
	/**
	 * Returns the names of immediate subdirectories only, and null when folder is null, missing or
	 * a file.
	 */
	public static String[] getDirNames(File folder) {
		if (folder == null || (!folder.exists()) || (folder.isFile())) {
			logger.error("folder input error,please check");
			return null;
		}		
		List<String> fileNames = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					fileNames.add(file.getName() );
				}
			}
		}
		return fileNames.toArray(new String[0]);
	}
}
