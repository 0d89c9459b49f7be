/*
 * Holds one catalog item as four strings: its own nodeId, a parentId, and a display text with a
 * zh_CN locale variant. Nothing here checks that parentId names an existing item.
 */
package com.solrotra.nmr.database.H2.bean.expcatalog;

/**
 * Row of the item table (ExpCatalog database).
 */
public class Item {
  public String nodeId;
  public String parentId;
  public String text;
  public String text_zh_CN;

  public String getNodeId() {
    return nodeId;
  }

  public void setNodeId(String nodeId) {
    this.nodeId = nodeId;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText_zh_CN() {
    return text_zh_CN;
  }

  public void setText_zh_CN(String text_zh_CN) {
    this.text_zh_CN = text_zh_CN;
  }
}
