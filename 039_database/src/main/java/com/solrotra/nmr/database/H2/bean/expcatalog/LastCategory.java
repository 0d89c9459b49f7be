package com.solrotra.nmr.database.H2.bean.expcatalog;

/**
 * The row of the lastcategory table (ExpCatalog database).
 */
public class LastCategory {
  public String categoryId;

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }
}
