/*
 * Exercises two draw2d behaviours without a display. The first checks mouse hit-testing through
 * figures stacked on the primary layer of a DiagCommonEditPart's printable layers. The second
 * checks that an AxisFigure changes its unit label when its orientation changes from bottom to
 * right.
 */
package com.solrotra.nmr.process.common.editor.editparts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solrotra.nmr.process.common.editor.figures.AxisFigure;
import com.solrotra.nmr.process.common.editor.figures.VerticalLabel;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;
import org.junit.jupiter.api.Test;

/** The spectrum page's stacked primary layer, as the multiple-spectrum display fills it. */
class DiagCommonEditPartTest {

	@Test
	void aPressOnALowerSpectrumsLegendReachesIt() {
		// isSpec is forced to true; the layers are taken from the part as it behaves under that
		// answer.
		DiagCommonEditPart page = new DiagCommonEditPart() {
			@Override
			public boolean isSpec() {
				return true;
			}
		};
		IFigure layer = page.getPrintableLayers().getLayer(LayerConstants.PRIMARY_LAYER);
		layer.setBounds(new Rectangle(0, 0, 200, 100));
		// the standard spectrum with its legend entry, and another spectrum stacked over it
		Figure standard = new Figure(), other = new Figure(), legend = new Figure();
		legend.addMouseListener(new MouseListener.Stub());
		standard.add(legend);
		layer.add(standard);
		// other is added after standard, so in draw2d's child order it lies on top. The press must
		// still reach the legend inside the lower figure.
		layer.add(other);
		layer.validate();
		// The legend's bounds are set after validate, so the layout pass cannot overwrite them.
		// The point (10, 45) falls inside x 0 to 200 and y 40 to 55.
		legend.setBounds(new Rectangle(0, 40, 200, 15));
		assertSame(legend, layer.findMouseEventTargetAt(10, 45));
	}

	@Test
	void anAxisMovedFromTheBottomToTheSideGetsASideUnitLabel() {
		AxisFigure axis = new AxisFigure();
		axis.setAxisType(Axis.SPEC_2D_VERTICAL_TYPE);
		axis.setOrient(LayoutOrient.BOTTOM);
		axis.setUnitLabelText("ppm", "");

		axis.setOrient(LayoutOrient.RIGHT);
		axis.setUnitLabelText("ppm", "");
		// After the second setUnitLabelText there is exactly one child, so the label made for the
		// bottom orientation was replaced rather than kept.
		assertEquals(1, axis.getChildren().size());
		VerticalLabel label = (VerticalLabel) axis.getChildren().get(0);
		assertEquals(" [ppm] ", label.getText());
		// the right-hand slot: 11 px in from the axis' left edge
		axis.setBounds(new Rectangle(0, 0, 60, 400));
		// The layout is run directly, because no update manager drives it here.
		axis.getLayoutManager().layout(axis);
		assertEquals(11, label.getBounds().x);
	}
}
