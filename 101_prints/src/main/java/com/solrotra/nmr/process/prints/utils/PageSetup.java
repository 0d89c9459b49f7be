/*
 * Stores a paper, an orientation code and four margins in millimetres, and turns them into the
 * printed page's width, height and margin fractions. Orientation 1 keeps the paper's width and
 * height; any other value, including the default 2, swaps them. equals, hashCode and clone all
 * cover the same six fields.
 */
package com.solrotra.nmr.process.prints.utils;

/**
 * 页面设置
 * include
 * 1. size, A4 default
 * 
 * 2. orientation, 2 default
 * 
 * 3. margin value, default 15mm
 */
public class PageSetup{
	 interface IPageSetupConstants{
		public static final String SIZE = "size";//$NON-NLS-1$
		public static final String ORIENTATION = "orientation";//$NON-NLS-1$
		/**
		 * The margin keys carry a leading and trailing space, so a lookup must use these constants
		 * rather than the bare words.
		 */
		public static final String  MARGINLEFT = " marginLeft ";//$NON-NLS-1$
		public static final String  MARGINRIGHT = " marginRight ";//$NON-NLS-1$
		public static final String  MARGINTOP = " marginTop ";//$NON-NLS-1$
		public static final String  MARGINBOTTOM  = " marginBottom ";//$NON-NLS-1$		
	}
	public enum Units{
		MM/*millimeter*/,
		INCH,
		POINT
	}

	public boolean equals(Object obj){
		if(obj instanceof PageSetup){
			PageSetup pageSetup = (PageSetup)obj;
			// Paper is compared by reference, and hashCode uses its identity hash to agree with
			// that.
			if(paper == pageSetup.getPaper() 
					&& orientation == pageSetup.orientation 
					&& marginLeft == pageSetup.marginLeft
					&& marginRight == pageSetup.marginRight
					&& marginBottom == pageSetup.marginBottom
					&& marginTop == pageSetup.marginTop)
				return true;
		}
		return false;
	}
	public int hashCode(){
		int result = System.identityHashCode(paper);
		result = 31 * result + orientation;
		result = 31 * result + marginLeft;
		result = 31 * result + marginRight;
		result = 31 * result + marginBottom;
		result = 31 * result + marginTop;
		return result;
	}
	public float getPrintWidthInMM(){
		float width = getPaper().getWidth();
		float height = getPaper().getHeight();
		// E.g. a paper 210 wide and 297 high prints 297 wide under the default orientation 2 and
		// 210 wide under orientation 1.
		return orientation == 1 ? width : height;
	}
	public float getPrintHeightInMM(){
		float width = getPaper().getWidth();
		float height = getPaper().getHeight();
		return orientation == 1 ? height : width;
	}
	
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public float getMarginLeftRatio() {
		// With the default margin 15 and a print width of 297, the ratio is 15/297, about 0.0505;
		// a null paper throws NullPointerException here.
		return (float)marginLeft / getPrintWidthInMM();
	}
	public int getMarginLeft() {
		return marginLeft;
	}
	public float getMarginRightRatio() {
		return (float)marginRight / getPrintWidthInMM();
	}
	public int getMarginRight() {
		return marginRight;
	}
	public float getMarginTopRatio() {
		return (float)marginTop / getPrintHeightInMM();
	}
	public int getMarginTop(){
		return marginTop;
	}
	public float getMarginBottomRatio() {
		return (float)marginBottom / getPrintHeightInMM();
	}
	public int getMarginBottom() {
		return marginBottom;
	}
	protected Object clone(){
		// Builds a new instance rather than calling super.clone, so the class needs no Cloneable;
		// the Paper is shared, not copied.
		PageSetup pageSetup = new PageSetup();
		pageSetup.paper = paper;
		pageSetup.orientation = orientation;
		pageSetup.marginBottom = marginBottom;
		pageSetup.marginLeft = marginLeft;
		pageSetup.marginRight = marginRight;
		pageSetup.marginTop = marginTop;
		return pageSetup;
	}
	/**
	 * Returns the Paper setting
	 * 
	 * @return A4-A3-etc
	 */
	public Paper getPaper() {
		return paper;
	}
	public void setPaper(Paper paper) {
		this.paper = paper;
	}
	
	public void setMargin(int left , int right ,int top ,int bottom){
		this.marginLeft = left;
		this.marginRight = right;
		this.marginTop = top;
		this.marginBottom = bottom;	
	}
	
	private Paper paper = Paper.A4;
	int orientation = 2;
	int marginLeft = 15;
	int marginRight = 15;
	int marginTop = 15;
	int marginBottom = 15;
}
