/*
 * Holds a solvent name and its description as two strings.
 */
package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the solvent table (Global database).
 */
public class Solvent {
  public String name;
  public String description;

  /**
   * Leaves both fields null for code that fills them later through the setters.
   */
  public Solvent() {
  }

  /**
   * Sets both fields at once; null is accepted for either.
   */
  public Solvent(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
