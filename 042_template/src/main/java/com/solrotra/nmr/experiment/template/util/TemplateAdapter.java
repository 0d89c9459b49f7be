/*
 * Adapts saved experiment templates when moving between two console versions given at
 * construction. modifyTemplate walks a file or a directory tree recursively. For each jar it
 * finds, it reads the acqupara set and any autopara set through TemplateProvider, and modifyParams
 * shifts their gain parameters' value and range for the version pair. The jar is then rebuilt into
 * a sibling file named temp, with those entries replaced and all others copied, and that file
 * replaces the original. A second, unzip-based path edits acqupara.xml as raw XML, with the help
 * of getDirName and deleteFile.
 */
package com.solrotra.nmr.experiment.template.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.datainout.commonwrite.WNMRParamWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class TemplateAdapter {
	private Logger log = NmrLog4j.log();
	/**
	 * Console version names. Only their prefixes "Quantum-I" and "Quantum-II" are tested, and any
	 * other pair leaves the gain parameters unchanged.
	 */
	private String consoleVerOld = "";
	private String consoleVerNew = "";
	
	public TemplateAdapter(String consoleVerOld, String consoleVerNew) {
		this.consoleVerOld = consoleVerOld;
		this.consoleVerNew = consoleVerNew;
	}
	
	public void modifyTemplate(String templatePathStr){
		File templatePath = new File(templatePathStr);
		
		if(!(templatePath.exists())){
			log.error("No template in " + templatePath.getAbsolutePath());
			return;
		}
		
		//获取制定路径下的所有文件
		fileAdapt(templatePath);
	}
	
	private void fileAdapt(File file){
		if (file == null || !file.exists()) {
			log.error("Input is invalid!");
			return;
		}

		if (file.isDirectory()) {
			File[] fileArray = file.listFiles();
			for (File f : fileArray) {
				fileAdapt(f);
			}
			return;
		}

		String fileName = file.getName();

		if (fileName.endsWith(ITemplateConstants.SUFFIX_JAR)) {
			try {
				readFromJarAndModify(file);
			} catch (Exception e) {
				log.error("Failed to modify template: " + file.getAbsolutePath());
				e.printStackTrace();
			}
		}
	}
	
	private void readFromJarAndModify(File templateFile) throws Exception {
		if (templateFile == null || !templateFile.exists()) {
			log.error("Input is invalid!");
			return;
		}
		// 从制定jar文件中读取acqupara.xml参数
		ParameterSet acquParaSet = TemplateProvider.getInstance().getParameters(templateFile, "acqupara");
		if (acquParaSet == null) {
			log.error("Read acqupara.xml failed!" + templateFile.getAbsolutePath());
			return;
		}	
		// 若模版中这有autopara.xml参数,也要一并修改.
		ParameterSet autoParaSet = TemplateProvider.getInstance().getParameters(templateFile, "autopara");
		// 修改acqupara.xml参数
		modifyParams(acquParaSet);
		// 若模版中这有autopara.xml参数,也要一并修改.
		if(autoParaSet != null){
			modifyParams(autoParaSet);
		}
			
		// 将修改后的参数写入临时jar文件
		JarFile jarfile_in = new JarFile(templateFile); 
		File newJarFile = new File(templateFile.getParent(),"temp");
		FileOutputStream fos = null;
		JarOutputStream jos = null;
	      try {
	          fos = new FileOutputStream(newJarFile);
	          jos = new JarOutputStream(fos);
	          Enumeration<JarEntry> entries = jarfile_in.entries();
	          for (; entries.hasMoreElements();) {
	              JarEntry entry = entries.nextElement();
	              String jarEntryName = entry.getName();
	              //JarOutputStream的加入处理参数项
	              jos.putNextEntry(new JarEntry(jarEntryName));
	              
	              // Matching uses endsWith, so an entry such as "dir/acqupara.xml" inside a folder
	              // is replaced as well as one at the root. The new bytes come from the modified
	              // set, not from the jar.
	              if(jarEntryName.endsWith(ITemplateConstants.ENTRY_ACQU_PARAMS)){
	            	  byte[] bytes = new WNMRParamWriter().getByteArray(acquParaSet);
	            	  if (bytes != null) {
	            		  jos.write(bytes);
	            	  }    
	              }else if(jarEntryName.endsWith(ITemplateConstants.ENTRY_AUTO_PARAMS)){
	            	  byte[] bytes = new WNMRParamWriter().getByteArray(autoParaSet);
	            	  if (bytes != null) {
	            		  jos.write(bytes);
	            	  }  
	              }else{
	            	  //将其他文件原样写入新的Jar文件
		              InputStream in = jarfile_in.getInputStream(entry);
		              byte[] buf1 = new byte[1024];
		              int len;
		              while ((len = in.read(buf1)) > 0) {
		                  jos.write(buf1, 0, len);
		              }
		              in.close(); 
	              }
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	          throw e;
	      } finally {
	          if (jarfile_in != null) {
	        	  jarfile_in.close();
	          }
	          if (jos != null) {
	              jos.close();
	          }
	          if (fos != null) {
	              fos.close();
	          }
	      }
	      
	      // The original is deleted and the temp file renamed over it only after all streams are
	      // closed. If an exception was thrown above, this point is not reached and the original
	      // stays as it was.
	      templateFile.delete();
	      newJarFile.renameTo(templateFile.getAbsoluteFile());
	}
	
	private void readFromJarAndModify2(File templateFile) {
		String templatePath = templateFile.getParent();

		BufferedWriter bw = null;
		FileWriter fw = null;
		Document doc = null;
		JarFile jarfile = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File tempDir = new File(templatePath, "temp");
		
		if (!tempDir.exists()) { // 创建前提条件, 判断文件夹存不存在
			tempDir.mkdir(); // 创建文件夹    
		}
		
		//解压文件到temp
		if (!ZipUtil.zipDecompress(templateFile.getAbsolutePath(), tempDir)) {
			return;
		}
		String dirName = "";
		try {
			jarfile = new JarFile(templateFile);
			dirName = getDirName(jarfile);
			
			ZipEntry zipEntry = jarfile.getEntry(ITemplateConstants.ENTRY_ACQU_PARAMS);
			// acqupara.xml is looked for at the jar root first, then inside the jar's first folder
			// as found by getDirName.
			if (zipEntry == null && !(dirName == null || dirName.isEmpty())) {
				zipEntry = jarfile.getEntry(dirName + "/" + ITemplateConstants.ENTRY_ACQU_PARAMS);
			}
			if (zipEntry == null) {
				log.error("Failed to get entry acqupara.xml in jar file!");
				return;
			}

			is = jarfile.getInputStream(zipEntry);
			
			SAXBuilder builder = new SAXBuilder();
			doc = builder.build(is);
			
			Element root = doc.getRootElement();
			List<Element> paramList = root.getChildren("param");
			for (Element param : paramList) {
				String paraName = param.getAttributeValue(ParaAttributes.NAMR.toString());
				// Only parameters whose name starts with gain are edited. Going from Quantum-I to
				// Quantum-II adds 32 to the value and sets the range to 0..94.5; the reverse
				// subtracts 32 and sets 0..80. E.g. value "50" becomes "82.0".
				if(!paraName.startsWith("gain")){
					continue;
				}
				
				String paraValue = param.getAttributeValue(ParaAttributes.VALUE.toString());
				
				if (consoleVerOld.startsWith("Quantum-I") && consoleVerNew.startsWith("Quantum-II")) {
					param.setAttribute(ParaAttributes.VALUE.toString(), String.valueOf(Double.valueOf(paraValue)+32));
					param.setAttribute(ParaAttributes.MIN.toString(), String.valueOf(0));
					param.setAttribute(ParaAttributes.MAX.toString(), String.valueOf(94.5));
				} else if (consoleVerOld.startsWith("Quantum-II") && consoleVerNew.startsWith("Quantum-I")) {
					param.setAttribute(ParaAttributes.VALUE.toString(), String.valueOf(Double.valueOf(paraValue)-32));
					param.setAttribute(ParaAttributes.MIN.toString(), String.valueOf(0));
					param.setAttribute(ParaAttributes.MAX.toString(), String.valueOf(80));
				}
			}
			
			//将修改后的xml文档保存到磁盘
		    XMLOutputter XMLOut = new XMLOutputter();
		    Format f = Format.getPrettyFormat();
		    f.setEncoding("UTF-8");
		    XMLOut.setFormat(f);
		    // The edited document overwrites the unpacked copy. With an empty dirName the path
		    // collapses to the temp folder's top level, which is where a root-level acqupara.xml
		    // was unpacked.
		    fos = new FileOutputStream(tempDir + File.separator + dirName + File.separator + ITemplateConstants.ENTRY_ACQU_PARAMS);
		    XMLOut.output(doc, fos);
		    fos.getFD().sync();   //立即刷新文件输出流
		    
			is.close();
		    fos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			tempDir.delete();
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
				if (is != null) {
					is.close();
				}
				if(jarfile != null){
					jarfile.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		templateFile.delete();
		// The original jar is deleted and rebuilt from the unpacked folder, and then the whole
		// temp tree is removed.
		ZipUtil.zipCompress(templateFile.getAbsolutePath(), new File(tempDir,dirName));
		deleteFile(tempDir);
	}
	
	/**
	 * 删除文件夹或文件
	 * 
	 * @param dirFile
	 * @return
	 */
	private boolean deleteFile(File dirFile) {
		// Deletes recursively: files directly, folders after their contents. The result tells
		// whether the top-level file or folder itself was deleted, and is false if it did not
		// exist.
		if (!dirFile.exists()) {
			return false;
		}
		if (dirFile.isFile()) {
			return dirFile.delete();
		}
		for (File file : dirFile.listFiles()) {
			deleteFile(file);
		}
		return dirFile.delete();
	}


	/**
	 * 获取Jar包内部文件夹名称
	 * @param jarfile
	 * @return
	 */
	private String getDirName(JarFile jarfile){
		// Returns the part before the first slash of the first entry that lies in a folder outside
		// META-INF, e.g. "t1/acqupara.xml" gives "t1". An empty string means no such entry exists.
		Enumeration<JarEntry> entries = jarfile.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String name = entry.getName();  
			NmrLog4j.log().debug("Current entry name: " + name);
			int index = name.indexOf("/");
			if (index == -1 || name.startsWith("META-INF/")) {
				continue;
			}
			try{
				return name.substring(0, index);
			} catch(Exception e){
				NmrLog4j.log().error("Get internal folder name error. " + name.substring(0, index));
				continue;
			}
		}
		return "";
	}
	
	/**
	 * 按新旧控制台版本调整增益参数的取值和范围.
	 * @param parameterSet
	 */
	private void modifyParams(ParameterSet parameterSet){
		if(parameterSet == null){
			return;
		}
		
		try {
			for (Parameter gainPara : parameterSet.getParameters()) {
				if(!gainPara.getName().startsWith("gain")){
					continue;
				}
				
				Map<String, String> attributeMap = gainPara.getAttributes();
				
				//注意这个地方String的max值和真实比较是否相等
				String oldMax = attributeMap.get(ParaAttributes.MAX.toString());
				
				// Every "Quantum-II" name also starts with "Quantum-I", so the new version is what
				// separates the branches: old "Quantum-II" with new "Quantum-I" fails the first
				// test and reaches the second.
				if (consoleVerOld.startsWith("Quantum-I") && consoleVerNew.startsWith("Quantum-II")) {
					// Map.replace only changes min and max keys that are already present. The map
					// is passed back through setAttributes, and the value shifted, only when the
					// old max equals the other console's maximum.
					attributeMap.replace(ParaAttributes.MIN.toString(), "0");
					attributeMap.replace(ParaAttributes.MAX.toString(), "94.5");
					
					//对比是否有 除以增益因子值 即在老版本控制台的最大增益值范围内
					if(Double.compare(80, Double.valueOf(oldMax)) == 0){
						gainPara.setAttributes((LinkedHashMap) attributeMap);
						gainPara.setValue(gainPara.getDoubleValue() + 32);
					}
					
				} else if (consoleVerOld.startsWith("Quantum-II") && consoleVerNew.startsWith("Quantum-I")) {
					attributeMap.replace(ParaAttributes.MIN.toString(), "0");
					attributeMap.replace(ParaAttributes.MAX.toString(), "80");
					
					//对比是否有 除以增益因子值 即在老版本控制台的最大增益值范围内
					if(Double.compare(94.5, Double.valueOf(oldMax)) == 0){
						gainPara.setAttributes((LinkedHashMap) attributeMap);
						gainPara.setValue(gainPara.getDoubleValue() - 32);
					}
				}					
			}						
		}catch(Exception e){
			// A missing or non-numeric max throws inside the loop, so the parameters after it in
			// the set are left unmodified; the error is only logged.
			e.printStackTrace();
			log.error("Modify paras failed");
		}
	}
}
