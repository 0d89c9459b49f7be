/*
 * Builds one experiment template as a jar file named after the template, inside a given directory.
 * The constructor fixes the target directory, the descriptive bean and the parameter map. execute
 * then opens a single JarOutputStream and hands it to each writer in turn, so every entry lands in
 * the same archive. The pulse sequence and shapes are not passed in; they are read from the data
 * center's active workspace at write time. An IOException from any step deletes the partial jar
 * and is rethrown to the caller.
 */
package com.solrotra.nmr.experiment.template.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.datainout.commonwrite.UIParamWriter;
import com.solrotra.nmr.io.datainout.commonwrite.WNMRParamWriter;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.core.runtime.Assert;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * 创建实验模板的jar包.
 */
public class CreateJarFileOperation {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Parent directory of the jar; execute creates it, with any missing parents, if it does not
	 * exist.
	 */
	private String dir = "";
	private TemplateInfoBean bean = null;
	/**
	 * Parameter data keyed by name. Only the values are used, and the entries each value produces
	 * depend on its runtime type.
	 */
	private Map<String, NmrData> params = null;

	/**
	 * constructor.
	 * @param dir a parent directory.
	 * @param bean template info bean.
	 * @param params parameters.
	 */
	public CreateJarFileOperation(String dir, TemplateInfoBean bean, Map<String, NmrData> params) {
		super();
		// Null arguments fail here at once rather than later inside execute.
		Assert.isNotNull(dir);
		Assert.isNotNull(bean);
		Assert.isNotNull(params);
		this.dir = dir;
		this.bean = bean;
		this.params = params;
	}

	/**
	 * begin the operations to create the jar file.
	 * @throws Exception if faild.
	 */
	public void execute() throws Exception {
		// Entries are written in the order comment.xml, parameter files, pulse sequence, then
		// shapes. Each step logs its own IOException and passes it on, so a failed entry stops
		// the save.
		log.debug("begin");
		File dir = new File(this.dir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The jar is named from the template name plus the jar suffix, e.g. name "t1" gives
		// "t1.jar"; an existing file of that name is overwritten.
		File file = new File(dir, bean.getName() + ITemplateConstants.SUFFIX_JAR);
		FileOutputStream fos = null;
		JarOutputStream jos = null;
		try {
			fos = new FileOutputStream(file);
			jos = new JarOutputStream(fos);
			// write comment
			writeCommentFile(jos, bean);
			// write params
			writeParams(jos, params);
			// write ps
			writePs(jos);
			// write shapes
			writeShape(jos);
		} catch (IOException e) {
			// A failure while opening the file or jar stream, or while writing any entry.
			log.error("Save template error.");
			// delete error jar file.
			if (file.exists()) {
				file.delete();
			}
			throw e;
		} finally {
			if (jos != null) {
				// The jar stream is closed first so it can finish the archive before the
				// underlying file stream is closed.
				jos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}

	}

	/**
	 * write shapes.
	 * @param jos jarOutputStream instance.
	 */
	private void writeShape(JarOutputStream jos) throws IOException {
		log.debug("write shape begin");
                WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Without an active workspace the shape step is skipped and the jar is still completed
		// with the other entries.
		if (workSpace == null) {
			log.error("Failed to get active workspace.");
			return;
		}
		// 写shape
		Map<String, String> shapemap = workSpace.getShapeMap();
		try {
			for (String shape : shapemap.keySet()) {
				String shapecontent = shapemap.get(shape);
				// Each shape map key becomes an entry under the shape/ folder, e.g. key "a.rf"
				// gives "shape/a.rf", holding the UTF-8 bytes of its content.
				jos.putNextEntry(new JarEntry("shape/" + shape));
				jos.write(shapecontent.getBytes(ITemplateConstants.ENCODING));
			}
		} catch (IOException e) { 
			log.error("Write shapes error");
			throw e;
		}
		log.debug("write shape end");
	}

	/**
	 * write comment.xml file.
	 * @param jos JarOutputStream instance.
	 * @param bean TemplateInfoBean instance.
	 */
	private void writeCommentFile(JarOutputStream jos, TemplateInfoBean bean) throws IOException {
		log.debug("begin");
		// comment
		Element rootElement = new Element("root");
		Document doc = new Document(rootElement);
		// class
		Element classElement = new Element(ITemplateConstants.CLASS);
		classElement.setText(bean.getClass_());
		// dimension
		Element dimElement = new Element(ITemplateConstants.DIMENSION);
		// The dimension is written as its decimal text, and the recommend flag as "true" or
		// "false".
		dimElement.setText(bean.getDimension() + "");
		// type
		Element typeElement = new Element(ITemplateConstants.TYPE);
		typeElement.setText(bean.getType());
		// recommend
		Element recommendElement = new Element(ITemplateConstants.RECOMMEND);
		recommendElement.setText(Boolean.toString(bean.isRecommended()));
		// comment_en
		Element commentElement = new Element(ITemplateConstants.COMMENT);
		commentElement.setText(bean.getComment());
		// comment_zh_CN
		Element comment_zh_CN_element = new Element(ITemplateConstants.COMMENT_zh_CN);
		comment_zh_CN_element.setText(bean.getComment_zh_CN());
		rootElement.addContent(classElement);
		rootElement.addContent(dimElement);
		rootElement.addContent(typeElement);
		rootElement.addContent(recommendElement);
		rootElement.addContent(commentElement);
		rootElement.addContent(comment_zh_CN_element);
		// write to jar
		try {
			jos.putNextEntry(new JarEntry(ITemplateConstants.ENTRY_COMMENT));
			writeDocument(jos, doc);
		} catch (IOException e) {
			log.error("Write comment.xml error.");
			throw e;
		}
		log.debug("end");
	}

	/**
	 * write document.
	 * @param jos JarOutputStream instance.
	 * @param doc Document instance.
	 */
	private void writeDocument(JarOutputStream jos, Document doc) throws IOException {
		log.debug("begin");
		ByteArrayOutputStream baos = null;
		try {
			// The document is first serialised into memory with pretty formatting and UTF-8
			// encoding, then written as one block into whichever entry the caller opened.
			baos = new ByteArrayOutputStream();
			Format format = Format.getPrettyFormat();
			format.setEncoding(ITemplateConstants.ENCODING);
			XMLOutputter writer = new XMLOutputter(format);
			writer.output(doc, baos);
			jos.write(baos.toByteArray());
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
		log.debug("end");
	}

	/**
	 * save params to jar file.
	 * @param jos JarOutputStream instance.
	 * @param map parameters.
	 */
	private void writeParams(JarOutputStream jos, Map<String, NmrData> map) throws IOException {
		log.debug("begin");
		// A missing or empty map writes no parameter entries and only logs a warning; the jar is
		// still built.
		if (map == null || map.isEmpty()) {
			log.warn("Illegal argument: params.");
			return;
		}
		
		for (NmrData nmrData : map.values()) {
			log.info("Write " + nmrData.getName());
			try {
				if (nmrData instanceof ParameterSet) {
					// 排除保存为模版时不需要保存的参数.
					for(Parameter param: ((ParameterSet)nmrData).getParameters()){
						// The English and Chinese description attributes are removed from every
						// parameter of the set before serialisation, so they are not stored in the
						// template.
						param.removeAttribute("description");
						param.removeAttribute("description_zh_CN");
					}
					// Each parameter set becomes a root entry named after it, e.g. a set named
					// "acqupara" gives "acqupara.xml". If the writer returns null, the entry stays
					// empty.
					jos.putNextEntry(new JarEntry(nmrData.getName() + ".xml"));
					byte[] bytes = new WNMRParamWriter().getByteArray((ParameterSet) nmrData);
					if (bytes != null) {
						jos.write(bytes);
					}
				} else if (nmrData instanceof NmrDataSet) {
					String entryName = "";
					// Only the acquisition and processing UI data sets are written, under fixed
					// entry names. Other data sets are skipped, and values of any other type match
					// neither branch and are not written.
					if (nmrData.getName().equals("acquparas_ui")) {
						entryName = "acquparaUI.xml";
					} else if (nmrData.getName().equals("procparas_ui")) {
						entryName = "procparaUI.xml";
					} else {
						continue;
					}
					jos.putNextEntry(new JarEntry(entryName));
					byte[] bytes = new UIParamWriter().getByteArray((NmrDataSet) nmrData);
					if (bytes != null) {
						jos.write(bytes);
					}
				}
			} catch (IOException e) {
				log.error("Write " + nmrData.getName() + " error.");
				throw e;
			}
		}
		log.debug("end");
	}

	/**
	 * write pulse sequence file to jar.
	 * @param jos JarOutputStream instance.
	 */
	private void writePs(JarOutputStream jos) throws IOException {
		log.debug("begin");
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
                if (workSpace == null) {
                 return;
                }
		// The entry name is the active acquisition parameter pulseseq plus ".ps", e.g. value "abc"
		// gives "abc.ps".
		String psName = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "pulseseq").getStringValue() + ".ps";
		String psContent = workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		// 如果没有打开过ps文件,则找到路径.
		if (psContent.isEmpty()) {
			// The fallback content is looked up by the same .ps name that is used for the entry.
			psContent = TemplateUtil.getPulseSequence(psName);
		}

		try {
			jos.putNextEntry(new JarEntry(psName));
			jos.write(psContent.getBytes(ITemplateConstants.ENCODING));
		} catch (IOException e) {
			log.error("Write " + psName + " error");
			throw e;
		}
		log.debug("end");
	}
}
