/*
 * Holds one parameter row as three public strings, id, name and description, each also reachable
 * through a getter and setter pair that stores and returns it unchanged.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_parameter table (Automation database).
 */
public class Parameter {
  public String id;
  public String name;
  public String description;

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

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
