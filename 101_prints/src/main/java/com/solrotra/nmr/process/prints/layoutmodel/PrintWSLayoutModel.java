/*
 * Holds display settings for a workspace item as strings: name, two colors, a show flag, line
 * width and x and y units. Every field starts as "" except lineWidth, which starts at "0.5". Every
 * setter ignores null, so the getters never return null. The constructors go through the setters,
 * so null arguments leave the defaults in place.
 */
package com.solrotra.nmr.process.prints.layoutmodel;

public class PrintWSLayoutModel{		
		
	private  String name="";
	private  String color="";
	private  String isShow="";
	/**
	 * The one field with a non-empty default, kept by every constructor that does not pass a line
	 * width.
	 */
	private String lineWidth="0.5";
	private String XUnit="";
	private String YUnit="";
	private String color2="";

	public PrintWSLayoutModel(){ }
	
	public PrintWSLayoutModel(String name, String color){
		this.setName(name);
		this.setColor(color);
	}
	
	public PrintWSLayoutModel(String name, String color, String isShow){
		this.setName(name);
		this.setColor(color);
		this.setIsShow(isShow);
	}
	/**
	 * Leaves color2 and YUnit at "".
	 */
	public PrintWSLayoutModel(String name, String color, String isShow, String lineWidth, String  xUnit){
		this.setName(name);
		this.setColor(color);
		this.setIsShow(isShow);
		this.setXUnit(xUnit);
		this.setLineWidth(lineWidth);
	}
	
	/**
	 * Leaves lineWidth at "0.5".
	 */
	public PrintWSLayoutModel(String name, String color, String color2, String isShow, String  xUnit, String yUnit){
		this.setName(name);
		this.setColor(color);
		this.setColor2(color2);
		this.setIsShow(isShow);
		this.setXUnit(xUnit);
		this.setYUnit(yUnit);
	}
	
	
	public  String getName() {
		return name;
	}

	/**
	 * A null name is ignored and the previous value kept; the other setters follow the same rule.
	 */
	public void setName(String name) {
		if(null != name)
			this.name = name;
	}
	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		if(null != color)
			this.color = color;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		if(null != isShow)
			this.isShow = isShow;
	}

	public String getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(String lineWidth) {
		if(null != lineWidth)
			this.lineWidth = lineWidth;
	}

	public String getXUnit() {
		return XUnit;
	}
	
	public void setXUnit(String xUnit) {
		if(null != xUnit)
			XUnit = xUnit;
	}
	
	public String getYUnit() {
		return YUnit;
	}

	public void setYUnit(String yUnit) {
		if(null != yUnit)
			YUnit = yUnit;
	}
	
	public String getColor2() {
		return color2;
	}

	public void setColor2(String color2) {
		if(null != color2)
			this.color2 = color2;
	}
	
	@Override
	public String toString() {
		return "PrintWSLayoutModel [name=" + name + ", color=" + color
				+ ", isShow=" + isShow + ", lineWidth=" + lineWidth
				+ ", XUnit=" + XUnit + ", YUnit=" + YUnit + ", color2="
				+ color2 + "]";
	}
	
}
