/*
 * Places the children of a PrintContainer. When the only child is a PWorkspaceContainer, it fills
 * the container's border rectangle inset by 2 pixels. Otherwise each PrintLayoutModel gives a
 * named rectangle in fractions of the container size. These rectangles are scaled to pixels, and
 * each known child type is then matched to one of them by name.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel.TextType;
import com.solrotra.nmr.process.prints.models.LogoModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;

import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

public class PrintContainerLayout implements IPrintModelLayout {

    /**
     * This is a no-op. Callers have to use the overload that takes the layout models.
     */
    @Override
    public void layout(DPElement parent) {
    }
    
    public void layout(DPElement parent, List<PrintLayoutModel> layoutModel) {
        if(!checkLayoutAvailable(parent)) return;
        
        PrintContainer printContainer = (PrintContainer)parent;
        List<DPElement> children = parent.getChildren();
        // The single-workspace case ignores layoutModel completely.
        if(children.size() == 1 && children.get(0) instanceof PWorkspaceContainer) {
            dosyLayout(printContainer, (PWorkspaceContainer)children.get(0));
        }else {
            printLayout(printContainer, layoutModel);
        }
    }
    
    private boolean checkLayoutAvailable(DPElement parent) {
        // A non-PrintContainer, or one with no children, makes layout return without changes.
        if(parent == null || parent instanceof PrintContainer == false) return false;
        
        List<DPElement> children = parent.getChildren();
        if(children == null || children.isEmpty()) return false;
        
        return true;
    }
    
    private void dosyLayout(PrintContainer parent, PWorkspaceContainer workspaceContainer) {
        // The rectangle is inset by 2 pixels on every side, so a border of (10,10,500,300) gives
        // (12,12,496,296).
        Rectangle borderLayout = parent.getBorderLayout();
        int x = borderLayout.x + 2;
        int y = borderLayout.y + 2;
        int width = borderLayout.width - 4;
        int height = borderLayout.height - 4;
        workspaceContainer.setLayout(new Rectangle(x, y, width, height));
    }
    
    private void printLayout(PrintContainer parent, List<PrintLayoutModel> layoutModel) {
        Rectangle layout = parent.getLayout();
        
        // A container with zero or negative size leaves every child at its old layout.
        if(layout.width <= 0 || layout.height <= 0) return;
        
        HashMap<String, Rectangle> layoutMap = new HashMap<String, Rectangle>();
        for(PrintLayoutModel model : layoutModel) {
            // The model values are fractions of the container size. With x = 0.1 and a width of
            // 800, for example, x becomes 80. The rounded value goes through its decimal string to
            // become an int, and a result outside the int range would throw NumberFormatException.
            int x = Integer.parseInt(String.valueOf(Math.round(model.getX() * layout.width)));
            int y = Integer.parseInt(String.valueOf(Math.round(model.getY() * layout.height)));
            int width = Integer.parseInt(String.valueOf(Math.round(model.getWidth() * layout.width))) ;
            int height = Integer.parseInt(String.valueOf(Math.round(model.getHeight() * layout.height))) ;
            // If two models share a name, the later one replaces the earlier.
            layoutMap.put(model.getName(), new Rectangle(x, y, width, height));
        }

        List<DPElement> childs = parent.getChildren();
        Rectangle esignRec = null;
        for(DPElement element : childs) {
            if(element instanceof DescriptionModel) {
                DescriptionModel des = (DescriptionModel)element;
                TextType flag = des.getTextType();
                // Title, text and pagination descriptions look up a rectangle by their own name.
                // The signature one always uses the key "esign".
                if(flag == TextType.TITLE || flag == TextType.TEXT || flag == TextType.PAGINATION) {    
                    String name = des.getName();        
                    // A name with no matching model gives null, which is passed to setLayout as it
                    // is.
                    element.setLayout(layoutMap.get(name));
                }else if(flag == TextType.ESIGN) {
                    esignRec = layoutMap.get("esign");
                   element.setLayout(esignRec);
                }
            }else if(element instanceof PWorkspaceContainer) {
                // The workspace, logo and parameter children use the fixed keys "workspace",
                // "logo" and "params". Any other child type is not laid out here.
                Rectangle wsRect = layoutMap.get("workspace");
                element.setLayout(wsRect);
            }else if(element instanceof LogoModel) {
                element.setLayout(layoutMap.get("logo"));
            }else if(element instanceof ParamsModel) {
                element.setLayout(layoutMap.get("params"));
            }
        }
    }

}
