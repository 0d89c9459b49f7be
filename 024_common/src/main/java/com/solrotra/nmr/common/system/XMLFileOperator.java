/*
 * Reads and updates flat XML parameter files in which each child of the root carries a name
 * attribute and a value attribute. Both methods parse the whole file into a JDOM document and scan
 * only the root's direct children, in document order, for the first one whose name matches. A
 * lookup returns that child's value, while a modification sets the value and rewrites the entire
 * file. Errors are logged and turned into a false or empty-string result instead of being thrown.
 */
package com.solrotra.nmr.common.system;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class XMLFileOperator {

  private   Logger log=LoggerFactory.getLogger(XMLFileOperator.class);
  /**
   * To modify value of params in xml file  首先必须知道参数的名称，然后根据名可以寻到的该
   *参数对应的值。
   * @param targetfilePath 路径
   * @param parameterName  参数名称
   * @param changedValue   变更后的参数值
   */
  public  boolean modifyXmlFile(String targetfilePath, String parameterName, String changedValue) {
    FileOutputStream out = null;
    InputStream in = null;
    try {
      SAXBuilder sb = new SAXBuilder();
      // Do not resolve external entities or DTDs
      sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      File targetFile = new File(targetfilePath);
      if (!targetFile.exists()) {
          log.error("globalFile is not found");
          return false;
      }
      String filePath = targetFile.getAbsolutePath();
      in = new FileInputStream(filePath);
      Document doc = sb.build(in);

      Element root = doc.getRootElement();
      List<?> itemList = root.getChildren();
      Iterator<?> it = itemList.iterator();
      //判断是否已存在该参数
      boolean flag=false;
      while (it.hasNext()) {
        Element element = (Element) it.next();
        // The first match wins and later duplicates are left unchanged. A child without a name
        // attribute makes getAttributeValue return null, and the resulting exception ends the
        // method with false.
        if (element.getAttributeValue("name").equals(parameterName)) {
          element.setAttribute("value", changedValue);
            flag = true;
            break;
        }
      }
      // When no child matched, nothing is written and control falls through to the failure return
      // below.
      if(flag){
        XMLOutputter XMLOut = new XMLOutputter();
          Format f=Format.getPrettyFormat();
          f.setEncoding("UTF-8");
          XMLOut.setFormat(f);
          // The file is overwritten in place from the in-memory document, pretty-printed as UTF-8,
          // so formatting and whitespace of the original may change.
          out = new FileOutputStream(filePath);
          XMLOut.output(doc, out);
          return true;
      }

    } catch (Exception e) {
       log.error("modify xml file failed");
        return false;
    } finally {
      try {
        if (null != out) {
          out.close();
        }
        if (null != in) {
          in.close();
        }
      } catch (Exception exp) {
        exp.printStackTrace();
      }
    }
      log.error("modify xml file failed");
      return false;
  }

  /**
   * 从xml文件中获取对应globalParameterName的value
   * @param globalFilePath xml文件路径
   * @param globalParameterName  参数的名称
   */
  public  String getValueFromXmlByName(String globalFilePath, String globalParameterName) {
    FileOutputStream out = null;
    InputStream in = null;
    try {
      SAXBuilder sb = new SAXBuilder();
      // Do not resolve external entities or DTDs
      sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      File globalFile = new File(globalFilePath);
      if (!globalFile.exists()) {
        log.error("File is not found!");
        // An empty string stands for a missing file, an unmatched name and a parse failure alike,
        // so callers cannot tell these apart from a stored empty value.
        return "";
      }
      String filePath = globalFile.getAbsolutePath();
      in = new FileInputStream(filePath);
      Document doc = sb.build(in);

      Element root = doc.getRootElement();
      List<?> itemList = root.getChildren();
      Iterator<?> it = itemList.iterator();

      while (it.hasNext()) {
        Element element = (Element) it.next();
        if (element.getAttributeValue("name").equals(globalParameterName)) {
          // If the matching child has no value attribute, null is returned rather than the empty
          // string.
          return element.getAttributeValue("value");
        }
      }

    } catch (Exception e) {
        log.error(e.getMessage());
      log.error("Failed to get param value from xml file!");
    } finally {
      try {
        if (null != out) {
          out.close();
        }
        if (null != in) {
          in.close();
        }
      } catch (Exception exp) {
        exp.printStackTrace();
      }

    }
    return "";
  }
}
