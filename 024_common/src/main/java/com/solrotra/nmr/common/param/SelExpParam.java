/*
 * Mutable set of values for one selective experiment: template, shape with its file and generation
 * values, ns, mixing time, target directory and name, pulse length, power, content and mode flags.
 * The accessors store and return values without any checks. toString prints every field in
 * declaration order.
 */
package com.solrotra.nmr.common.param;

import java.util.ArrayList;
import java.util.List;

public class SelExpParam
{

  // 溶剂抑制，针对单个实验而言
  private boolean isSolventSuppress = false;

  // 单个实验，模板名称
  private String templateName = "SELCOSY";

  // 单个实验，复制文件的路径
  private String pathOfCopyFile = "";

  // 单个实验，Shape的名称
  private String shape = "Gauss90";

  /**
   * Starts at 8; setNs accepts any int, including zero and negative values.
   */
  private int ns = 8;

  /**
   * Starts at 0.8 with no unit fixed here; setMixingTime stores whatever double it is given.
   */
  private double mixingTime = 0.8;

  // 实验转移后所在的文件夹
  private String expDir = "";

  // 实验名称
  private String expName = "selExp";

  /**
   * This is the only String field that starts as null rather than a value. Callers must check it
   * before use, and toString prints "null" until it is set.
   */
  private String shapeFileName = null;

  /**
   * True by default; its getter is named isGetProbeParam.
   */
  private boolean getProbeParam = true;

  /**
   * size, rotation_type and alignment are boxed Integers, so their setters accept null. Code that
   * unboxes them would then throw NullPointerException.
   */
  private Integer size = 1000;

  private Integer rotation_type = 0;

  private Integer alignment = 1;

  /**
   * pulseLength and power both start at 0 until a caller sets them.
   */
  private double pulseLength = 0;

  private double power = 0;
  
  private String content = "";
  
  private boolean isSelNoe = false;
  
  private boolean isIndividual = true;
  
  /**
   * Starts as an empty ArrayList. The getter returns this list itself, so adding to it changes the
   * stored values.
   */
  private List<String> shapeParamName = new ArrayList<String>();

  public String getShape()
  {
    return shape;
  }

  public void setShape(String shape)
  {
    this.shape = shape;
  }

  public int getNs()
  {
    return ns;
  }

  public void setNs(int ns)
  {
    this.ns = ns;
  }

  public String getExpDir()
  {
    return expDir;
  }

  public void setExpDir(String expDir)
  {
    this.expDir = expDir;
  }

  public String getExpName()
  {
    return expName;
  }

  public void setExpName(String expName)
  {
    this.expName = expName;
  }

  public double getPulseLength()
  {
    return pulseLength;
  }

  public void setPulseLength(double pulseLength)
  {
    this.pulseLength = pulseLength;
  }

  public double getPower()
  {
    return power;
  }

  public void setPower(double power)
  {
    this.power = power;
  }

  public String getContent()
  {
    return content;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public double getMixingTime()
  {
    return mixingTime;
  }

  public void setMixingTime(double mixingTime)
  {
    this.mixingTime = mixingTime;
  }

  public boolean isIndividual()
  {
    return isIndividual;
  }

  public void setIndividual(boolean isIndividual)
  {
    this.isIndividual = isIndividual;
  }

  public boolean isSelNoe()
  {
    return isSelNoe;
  }

  public void setSelNoe(boolean isSelNoe)
  {
    this.isSelNoe = isSelNoe;
  }

  public List<String> getShapeParamName()
  {
    return shapeParamName;
  }

  public void setShapeParamName(List<String> shapeParamName)
  {
    this.shapeParamName = shapeParamName;
  }

  public Integer getSize()
  {
    return size;
  }

  public void setSize(Integer size)
  {
    this.size = size;
  }

  public Integer getRotation_type()
  {
    return rotation_type;
  }

  public void setRotation_type(Integer rotation_type)
  {
    this.rotation_type = rotation_type;
  }

  public Integer getAlignment()
  {
    return alignment;
  }

  public void setAlignment(Integer alignment)
  {
    this.alignment = alignment;
  }

  public boolean isSolventSuppress()
  {
    return isSolventSuppress;
  }

  public void setSolventSuppress(boolean isSolventSuppress)
  {
    this.isSolventSuppress = isSolventSuppress;
  }

  public String getTemplateName()
  {
    return templateName;
  }

  public void setTemplateName(String templateName)
  {
    this.templateName = templateName;
  }

  public String getPathOfCopyFile()
  {
    return pathOfCopyFile;
  }

  public void setPathOfCopyFile(String pathOfCopyFile)
  {
    this.pathOfCopyFile = pathOfCopyFile;
  }

  public boolean isGetProbeParam()
  {
    return getProbeParam;
  }

  public void setGetProbeParam(boolean getProbeParam)
  {
    this.getProbeParam = getProbeParam;
  }

  public String getShapeFileName()
  {
    return shapeFileName;
  }

  public void setShapeFileName(String shapeFileName)
  {
    this.shapeFileName = shapeFileName;
  }

  @Override
  public String toString()
  {
    // Strings and the list that are null appear as "null"; the list prints through its own
    // toString.
    return "SelExpParam [isSolevntSuppress=" + isSolventSuppress + ", templateName=" + templateName + ", pathOfCopyFile="
        + pathOfCopyFile + ", shape=" + shape + ", ns=" + ns + ", mixingTime=" + mixingTime + ", expDir=" + expDir + ", expName=" + expName
        + ", shapeFileName=" + shapeFileName + ", getProbeParam=" + getProbeParam + ", size=" + size + ", rotation_type=" + rotation_type
        + ", alignment=" + alignment + ", pulseLength=" + pulseLength + ", power=" + power + ", content=" + content + ", isSelNoe=" + isSelNoe
        + ", isIndividual=" + isIndividual + ", shapeParamName=" + shapeParamName + "]";
  }

}
