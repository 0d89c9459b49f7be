/*
 * Lets a property sheet view and edit how a diagram is drawn. getPropertyDescriptors offers one
 * set of entries for a DiagData, another for a DiagData2D, and border, line width and antialias
 * entries for any element. getPropertyValue reads from the element's figure render or its unit
 * fields, and setPropertyValue writes back to the render. When the diagram's parent container has
 * a null ID, an edit is also passed to writeShowPara with the active data set ID and a show
 * parameter set from the active workspace. Unit edits go through handleSetUnits, which turns the
 * combo index back into a unit name.
 */
package com.solrotra.nmr.process.propertysheet.sections;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.propertysheet.descriptors.CheckBoxPropertyDescriptor;
import com.solrotra.nmr.process.propertysheet.descriptors.ComboBoxPropertyDescriptor;
import com.solrotra.nmr.process.propertysheet.descriptors.FloatTextPropertyDescriptor;
import com.solrotra.nmr.process.propertysheet.descriptors.SpinnerPropertyDescriptor;
import com.solrotra.nmr.process.propertysheet.others.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class DiagAppearancePropertySource extends AbstractPropertySource {

	public DiagAppearancePropertySource(DPElement element) {
		super(element);
		// For a DiagContainer, the edited element becomes its child at position 4. With several
		// such children the last one wins, and with none the container itself stays as the
		// element.
		if ((element != null) && element instanceof DiagContainer) {
			// use the container's child at position 4 (the diagram itself)
			List<DPElement> children = element.getChildren();
			for (DPElement e : children) {
				if (e.getPosition() == 4) {
					this.element = e;
				}
			}
		}
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		// Only DiagData gets foreground, background and grid entries, and only DiagData2D gets a y
		// unit and positive and negative colors. Any other element gets just the common entries
		// added after this block.
		if ((Object) element instanceof DiagData) {
			// The combo value is an index into this array, so getPropertyValue and handleSetUnits
			// must pick the same list by the same isSpec flag.
			String[] units = ((DiagData) (Object) element).isSpec() ? SpecXUnit.toArray() : FidXUnit.toArray();
			descriptors.add(new ComboBoxPropertyDescriptor("fid_x_unit", Messages.Property_xUnit,
					units));

			descriptors.add(new ColorPropertyDescriptor("foreground_color",
					Messages.Property_foreColor));

			descriptors.add(new ColorPropertyDescriptor("background_color",
					Messages.Property_backColor));
			descriptors.add(new CheckBoxPropertyDescriptor("show_grid",
					Messages.Property_hasGrid));

			descriptors.add(new ColorPropertyDescriptor("grid_color",
					Messages.Property_gridColor));
		}
		else if ((Object) element instanceof DiagData2D) {
			// Both axes of a 2D diagram use the spectrum unit list.
			descriptors.add(new ComboBoxPropertyDescriptor("fid_x_unit", Messages.Property_xUnit,
					SpecXUnit.toArray()));

			descriptors.add(new ComboBoxPropertyDescriptor("spec_y_unit", Messages.Property_yUnit,
					SpecXUnit.toArray()));
			
			descriptors.add(new ColorPropertyDescriptor("positive_color",
					Messages.Property_posColor));

			descriptors.add(new ColorPropertyDescriptor("negative_color",
					Messages.Property_negColor));
		}
		descriptors.add(new CheckBoxPropertyDescriptor("show_border",
				Messages.Property_hasBorder));
		descriptors.add(new ColorPropertyDescriptor("border_color",
				Messages.Property_borderColor));
		descriptors
				.add(new SpinnerPropertyDescriptor("border_line_width", 
						Messages.Property_borderLineWidth,
						1, 40, 1, 1, 5));
		descriptors.add(new FloatTextPropertyDescriptor("line_width", Messages.Property_lineWidth, 0.1f, 50));

		descriptors.add(new CheckBoxPropertyDescriptor("use_antialias",
				Messages.Property_useAntialias));

		return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (element != null) {
			if ((Object) element instanceof DiagData) {
				DiagFigRender fr = (DiagFigRender) (Object) element.getFigureRender();

				// An id with no case here, such as "show_grid" for a 2D diagram, falls through to
				// the final null.
				switch ((String) id) {
				case "fid_x_unit":
					// The unit is stored as a name and mapped back to its combo index. For
					// example, if the name is the second entry of the chosen list, the combo shows
					// index 1.
					String unit = ((DiagData) (Object) element).getxUnit();
					return ((DiagData) (Object) element).isSpec() ? SpecXUnit.getIdByName(unit)
							: FidXUnit.getIdByName(unit);

				case "foreground_color":
					// Colors are handed out as RGB values, the type a ColorPropertyDescriptor
					// edits.
					return fr.getForegroundColor().getRGB();

				case "background_color":
					return fr.getBackgroundColor().getRGB();

				case "border_color":
					return fr.getBorderColor().getRGB();

				case "grid_color":
					return fr.getGridColor().getRGB();

				case "show_grid":
					return fr.isShowGird();

				case "line_width":
					return fr.getLineWidth();

				case "border_line_width":
					return fr.getBorderLineWidth();

				case "show_border":
					return fr.isShowBorder();

				case "use_antialias":
					return fr.isUseAntialias();
				}
			}
			else if ((Object) element instanceof DiagData2D) {
				DiagFigRender2D fr = (DiagFigRender2D) (Object) element.getFigureRender();

				switch ((String) id) {
				case "fid_x_unit":
					return SpecXUnit.getIdByName(((DiagData2D) (Object) element).getXUnit());
				
				case "spec_y_unit":
					return SpecXUnit.getIdByName(((DiagData2D) (Object) element).getYUnit());

				case "positive_color":
					return fr.getPositiveColor().getRGB();

				case "negative_color":
					return fr.getNegativeColor().getRGB();

				case "border_color":
					return fr.getBorderColor().getRGB();

				case "line_width":
					return fr.getLineWidth();

				case "border_line_width":
					return fr.getBorderLineWidth();

				case "show_border":
					return fr.isShowBorder();

				case "use_antialias":
					return fr.isUseAntialias();
				}
			}
		}
		return null;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		if (element == null) {
			return;
		}

		NmrDataID nmrDataID = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		String paraSetName = null;
		ParameterSet showParaSet = null;

		if ((Object) element instanceof DiagData) {
			// The parameter set, like the unit list, follows the isSpec flag, so FID and spectrum
			// diagrams keep separate saved settings.
			paraSetName = ((DiagData) (Object) element).isSpec() ? "specshowparas"
					: "fidshowparas";
			showParaSet = workSpace.getParameterSet(paraSetName);

			DiagFigRender fr = (DiagFigRender) (Object) element.getFigureRender();
			DiagContainer dc = (DiagContainer) (Object) element.getParent();

			switch ((String) id) {
			case "fid_x_unit":
				// Unit edits return early because handleSetUnits does its own writing, so the
				// generic writeShowPara below is skipped for them.
				handleSetUnits((DiagData)(Object)element, ((Integer) value).intValue(), nmrDataID, showParaSet);
				return;

			case "foreground_color":
				// The edited RGB is turned into the Color the render takes through
				// ResourcesBuffer.
				fr.setForegroundColor(ResourcesBuffer.getColor((RGB) value));
				break;

			case "background_color":
				fr.setBackgroundColor(ResourcesBuffer.getColor((RGB) value));
				break;

			case "grid_color":
				fr.setGridColor(ResourcesBuffer.getColor((RGB) value));
				break;

			case "border_color":
				fr.setBorderColor(ResourcesBuffer.getColor((RGB) value));
				break;

			case "show_grid":
				fr.setShowGird((Boolean) value);
				break;

			case "line_width":
				// Casting an Object to float unboxes it, so value must be a Float; a Double would
				// throw ClassCastException.
				fr.setLineWidth((float) value);
				break;

			case "border_line_width":
				// Likewise, value must be an Integer here.
				fr.setBorderLineWidth((int) value);
				break;

			case "show_border":
				fr.setHasBorder((Boolean) value);
				break;

			case "use_antialias":
				fr.setUseAntialias((Boolean) value);
				break;
			}

			// Settings are written to the show parameter set, under the property id as name, only
			// when the parent container has no ID.
			if (dc.getID() == null) {
				writeShowPara(nmrDataID, showParaSet, (String) id, value);
			}
		}
		else if ((Object) element instanceof DiagData2D) {
			// 2D diagrams always use the spectrum parameter set.
			showParaSet = workSpace.getParameterSet("specshowparas");

			DiagFigRender2D fr = (DiagFigRender2D) (Object) element.getFigureRender();
			DiagContainer dc = (DiagContainer) (Object) element.getParent();

			switch ((String) id) {
			case "fid_x_unit":
			    // The boolean picks the axis: true for x, false for y.
			    handleSetUnits((DiagData2D)(Object)element, true,((Integer) value).intValue(), nmrDataID, showParaSet);
			    return;
			    
			case "spec_y_unit":
			    handleSetUnits((DiagData2D)(Object)element, false,((Integer) value).intValue(), nmrDataID, showParaSet);
                return;
                
			case "positive_color":
				fr.setPositiveColor(ResourcesBuffer.getColor((RGB) value));
				break;

			case "negative_color":
				fr.setNegativeColor(ResourcesBuffer.getColor((RGB) value));
				break;

			case "border_color":
				fr.setBorderColor(ResourcesBuffer.getColor((RGB) value));
				break;

			case "line_width":
				fr.setLineWidth((float) value);
				break;

			case "border_line_width":
				fr.setBorderLineWidth((int) value);
				break;

			case "show_border":
				fr.setShowBorder((Boolean) value);
				break;

			case "use_antialias":
				fr.setUseAntialias((Boolean) value);
				break;
			}

			if (dc.getID() == null) {
				writeShowPara(nmrDataID, showParaSet, (String) id, value);
			}
		}

	}

	/**
	 * The unit name is applied to every node returned by getDataSetNodes for the current element,
	 * not to the diagData argument. Unlike the 2D version, the "x_unit" entry is written whatever
	 * the container's ID is.
	 */
	private void handleSetUnits(DiagData diagData, int value,NmrDataID id,ParameterSet showParaSet) {
		String xUnit = diagData.isSpec() ? SpecXUnit.getNameById(value)
				: FidXUnit.getNameById(value);
		
		List<DiagData> nodes = getDataSetNodes((DiagData) (Object) element);
		// A null or empty node list changes no unit, but the name is still written to the
		// parameter set.
		if (nodes != null && !nodes.isEmpty()) {
		    for(DiagData node : nodes){
		        node.setxUnit(xUnit);
		    }
		}
		
		writeShowPara(id, showParaSet, "x_unit", xUnit);
	}
	
    /**
     * Both axes map the index through the spectrum unit list. The horizontal flag chooses between
     * setUnit with "x_unit" and setYUnit with "y_unit". The entry is written only when the parent
     * container has a null ID.
     */
    private void handleSetUnits(DiagData2D diagData2D,boolean horizontal,int value,NmrDataID id,ParameterSet showParaSet) {
        String unit = SpecXUnit.getNameById(value);
        String paraName = horizontal ? "x_unit" : "y_unit";
        DiagContainer dc = (DiagContainer) (Object) element.getParent();
        
        if(horizontal){
            diagData2D.setUnit(unit);
        }else{
            diagData2D.setYUnit(unit);
        }
        
        if (dc.getID() == null) {
            writeShowPara(id, showParaSet, paraName, unit);
        }
    }

}
