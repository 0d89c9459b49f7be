/*
 * Holds one catalog category as three strings: an id, a name, and name_zh_CN, a second label for
 * the zh_CN (Chinese, China) locale kept beside the default one.
 */
package com.solrotra.nmr.database.H2.bean.expcatalog;

/**
 * Row of the category table (ExpCatalog database).
 */
public class Category {
  public String id;
  public String name;
  public String name_zh_CN;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName_zh_CN() {
    return name_zh_CN;
  }

  public void setName_zh_CN(String name_zh_CN) {
    this.name_zh_CN = name_zh_CN;
  }
}
