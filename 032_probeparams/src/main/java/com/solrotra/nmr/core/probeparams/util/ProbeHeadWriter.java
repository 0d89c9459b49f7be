package com.solrotra.nmr.core.probeparams.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ProbeHeadWriter {

  /**
   * Save the parameters of probehead into xml.
   *
   * @param treeNode
   * @param filePath
   * @param fileLock
   * @return
   */
  public static boolean saveTreeNodeToXML(TreeNode treeNode, String filePath, Object fileLock) {
    // fileLock serializes only callers that share the same lock object. An existing file is
    // overwritten. Any exception is logged and reported as false. A false result from
    // writeTreeNode2File is also logged and reported as false.
    try {
      synchronized (fileLock) {
        File file = new File(filePath);
        if (!file.exists())
          file.createNewFile();
        if (!writeTreeNode2File(new FileOutputStream(file), treeNode)) {
          NmrLog4j.log().error("Failed to save probehead parameters.");
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      NmrLog4j.log().error("Failed to save probehead parameters.");
      return false;
    }
  }

  /**
   * Write probehead parameters into file descripted by fileOutputStream.
   *
   * @param out
   * @param treeNode
   * @return
   */
  private static boolean writeTreeNode2File(FileOutputStream out, TreeNode treeNode) {
    // The root element takes the node's name; the root's own attributes are not written.
    Element root = new Element(treeNode.getName());
    Document doc = new Document(root);
    createElement(treeNode, root);
    XMLOutputter XMLOut = new XMLOutputter();
    try {
      Format f = Format.getPrettyFormat();
      f.setEncoding("UTF-8");
      XMLOut.setFormat(f);
      XMLOut.output(doc, out);
      // Forces the bytes to disk before closing, so a completed save survives a crash.
      out.getFD().sync();
      out.close();
    } catch (Exception e) {
      return false;
    } finally {
      // A second close on a closed FileOutputStream has no effect; this one matters when output
      // failed.
      if (out != null)
        try {
          out.close();
        } catch (Exception e) {
          NmrLog4j.log().error("Failed to close outputstream.");
        }
    }
    return true;
  }


  /**
   * Create jdom element with treenode and its attributes.
   *
   * @param treeNode
   * @param root
   */
  private static void createElement(TreeNode treeNode, Element root) {
    final List<TreeNode> treeNodes = treeNode.getChildren();
    for (TreeNode childNode : treeNodes) {
      Element element = new Element(childNode.getName());
      root.addContent(element);
      // Only elements named "param" carry attributes; attributes of other nodes are dropped.
      // Attribute order follows the map's key iteration order.
      if (childNode.getName().equals("param")) {
        Map<String, String> attrs = childNode.getAttributes();
        List<Attribute> attributesList = new CopyOnWriteArrayList<Attribute>();
        Set<String> keySet = attrs.keySet();
        for (String name : keySet) {
          attributesList.add(new Attribute(name, attrs.get(name)));
        }
        element.setAttributes(attributesList);
      }
      // Recurses to the full depth of the tree.
      createElement(childNode, element);
    }
  }

}
