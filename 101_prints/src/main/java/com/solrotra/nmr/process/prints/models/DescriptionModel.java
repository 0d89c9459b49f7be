/*
 * A text element of a printed page, with one of the four TextType kinds, plus text, color, font
 * and visibility. Changes are announced through property-change events named Refresh_Visual,
 * Element_Layout, Element_Font and Element_Visible. The AndLayout setters resize the layout to the
 * measured size of the text in the current font. With autoFontSize on, setLayout picks a new font
 * size that fits the new layout.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.utils.PrintLayoutUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;

public class DescriptionModel extends DPElement{
	
	private String name = "";
	private String text ="";
	private Color color;
	private Font font;
	/**
	 * Null after the no-argument constructor, so isTitle, isText, isESign and isPagination all
	 * return false then.
	 */
	private TextType flag;
	private boolean visible = true;
	
	private boolean autoFontSize=false;

	public static enum TextType{
		TITLE("Title"),TEXT("Text"),ESIGN("Esign"),PAGINATION("Pagination");
		private String name; 
		TextType(String name){
			this.name = name;
		}
		public String getName() {
			return name;
		};
	};
	
	public DescriptionModel(){
		
	}
	public DescriptionModel(String name, String text, TextType TextType){
		this.name = name;
		this.text = text;
		flag = TextType;
	}

	public String getText() {
		return text;
	}
	
	public TextType getTextType(){
		return flag;
	}
	
	public void setText(String text) {
		// Null or empty text becomes the literal "text". Only Refresh_Visual fires and the layout
		// size is kept.
		if (text == null || text.isEmpty()) {
			text = "text";
		}
		String text1 = this.text;
		this.text = text;
		firePropertyChange("Refresh_Visual", text1, text);
	}
	
	public void setTextAndLayout(String text){
		if (text == null) {
			text = "";
		}
		// Empty text, or text with no font set, keeps the old layout size, though the text is
		// still replaced.
		if (!text.isEmpty()) {
			if(font != null){
				Point point = PrintLayoutUtils.getStringSize(text, font);
				layout.width = point.x;
				layout.height = point.y;
			}
		}
		String text1 = this.text;
		this.text = text;		
		firePropertyChange("Element_Layout", text1, text);		
	}
	
	@Override
	public void setLayout(Rectangle layout){
		this.layout=layout; 
		if(autoFontSize){
			double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
			int fontsize= initFontsize(zoominratio,font);
			this.font = ResourcesBuffer.changeFontSize(font, fontsize);
			firePropertyChange("Element_Font", null, font);
		}
		firePropertyChange("Element_Layout", null, layout);
	}
	
	public Color getColor() {
		return color;
	}

	public void setColor(Color titleColor) {
		Color old = this.color;
		this.color = titleColor;
		firePropertyChange("Refresh_Visual", old, titleColor);
	}

	public Font getFont() {
		return font;
	}
	
	public void setFontAndLayout(Font titleFont){
		Font old =this.font;
		// The layout is resized and Element_Layout fired before this.font changes, so listeners on
		// that event still see the old font through getFont.
		if(text != null){
			Point point = PrintLayoutUtils.getStringSize(text, titleFont);
			layout.width = point.x;
			layout.height = point.y;
			firePropertyChange("Element_Layout", old, titleFont);
		}
		this.font = titleFont;
		firePropertyChange("Element_Font", old, titleFont);
	}

	/**
	 * Stores the font without resizing the layout or firing any event.
	 */
	public void setFont(Font titleFont) {
		this.font = titleFont;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public boolean isTitle(){
		if(flag == TextType.TITLE){
			return true;
		}
		return false;
	}
	
	public boolean isText(){
		if(flag == TextType.TEXT){
			return true;
		}
		return false;
	}
	public boolean isESign(){
		if(flag == TextType.ESIGN){
			return true;
		}
		return false;
	}
	public boolean isPagination(){
		if(flag == TextType.PAGINATION){
			return true;
		}
		return false;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// The old value is boxed to pass as the event's old value.
		Boolean b = this.visible;
		this.visible = visible;
		firePropertyChange("Element_Visible", b, visible);
	}
	
    public boolean isAutoFontSize() {
		return autoFontSize;
	}
	
    public void setAutoFontSize(boolean autoFontSize) {
		this.autoFontSize = autoFontSize;
	}

	/** Largest font size (at most 50) at which the text still fits the layout. */
	private int initFontsize(double zoominratio,Font tFont) {
    	// The search starts at size 3 and counts upward while the text fits. It returns one less
    	// than the first size that fails, so a text that already fails at 3 gets 2. Sizes past 50
    	// are capped at 50.
    	int fontsize=3;
    	Rectangle rectangle = getLayout();
        while(true){
        	tFont = ResourcesBuffer.changeFontSize(tFont, fontsize);
        	Point point = PrintLayoutUtils.getStringSize(getText(),tFont);
        	// The measured text size is scaled by zoominratio before it is compared with the
        	// layout.
        	if(point.y*zoominratio < rectangle.height && 
        			point.x*zoominratio < rectangle.width){
        		if(50 < fontsize){
        			fontsize =50;
        			break;
        		}
        		fontsize++;
        	}else{
        		fontsize--;
        		break;
        	}
        }
		return fontsize;
	}
}
