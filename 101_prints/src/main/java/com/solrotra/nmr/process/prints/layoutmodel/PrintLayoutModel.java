package com.solrotra.nmr.process.prints.layoutmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a print layout template (title, text*, params, workspace, logo, esign,
 * pagination): its place on the page as fractions of the paper, and its style values as
 * strings. Setters ignore null, so no string field is ever null.
 */
public class PrintLayoutModel {

	private String name = "";
	private double x;
	private double y;
	private double width;
	private double height;
	private String font = "";
	private String color = "";
	private String text = "";
	/** The text as written into the template's text attribute: line breaks become "----". */
	private String textFormat = "";
	private String isShow = "";
	private String isSquare = "";
	private List<PrintParamModel> params = new ArrayList<PrintParamModel>();
	private List<PrintWSLayoutModel> workspace = new ArrayList<PrintWSLayoutModel>();

	public PrintLayoutModel() {
	}

	public PrintLayoutModel(String name, double x, double y, double width, double height) {
		this.setName(name);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (null != name)
			this.name = name;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		if (null != font)
			this.font = font;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		if (null != color)
			this.color = color;
	}

	/**
	 * The text with the "----" line-break marks of the template turned back into line breaks.
	 */
	public String getText() {
		return text.replace("----", "\n");
	}

	/**
	 * Sets the text and, from it, the text format (CRLF and LF become "----").
	 */
	public void setText(String text) {
		if (null != text) {
			this.text = text;
			this.textFormat = text.replace("\r\n", "----").replace("\n", "----");
		}
	}

	public String getTextFormat() {
		return textFormat;
	}

	public void setTextFormat(String textFormat) {
		if (null != textFormat)
			this.textFormat = textFormat;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		if (null != isShow)
			this.isShow = isShow;
	}

	public String getIsSquare() {
		return isSquare;
	}

	public void setIsSquare(String isSquare) {
		if (null != isSquare)
			this.isSquare = isSquare;
	}

	public List<PrintParamModel> getParams() {
		return params;
	}

	public void setParams(List<PrintParamModel> params) {
		if (null != params)
			this.params = params;
	}

	public List<PrintWSLayoutModel> getWorkspace() {
		return workspace;
	}

	public void setWorkspace(List<PrintWSLayoutModel> workspace) {
		if (null != workspace)
			this.workspace = workspace;
	}
}
