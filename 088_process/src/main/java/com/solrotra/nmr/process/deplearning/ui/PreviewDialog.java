/*
 * Shows a preview of sampled points as blue squares on a canvas, with axes and numbered ticks
 * drawn in black. In DIM_2 mode data holds single point indices that are wrapped into rows of
 * rowPt points; in DIM_3 mode it holds flat x,y pairs plotted on a dataSize grid with y growing
 * upward. The canvas size is computed from dataSize, pointSize and the spacing fields, both when
 * the dialog area is built and whenever a size radio button changes pointSize. After such a change
 * the shell is laid out and resized again. Painting reads the same shared fields, so each repaint
 * follows the current pointSize.
 */
package com.solrotra.nmr.process.deplearning.ui;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.process.deeplearning.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PreviewDialog extends Dialog {
	/**
	 * When null, the canvas paints only a "No Data" message.
	 */
	private int[] data = null;
	private Dimension dim = null;
	/**
	 * Grid extent in points: in DIM_2 only x is used for the layout, as the count along the
	 * wrapped axis; in DIM_3, x by y is the plotting area.
	 */
	private Point dataSize = null;
	private int verticalSpacing = 30;
	private int horizontalSpacing = 40;
	/**
	 * Pixel edge of each square and the scale for every coordinate. It starts at 10 to match the
	 * Medium radio, and the radios set it to 5, 10 or 15.
	 */
	private int pointSize = 10;
	private int rowPt = 64;
	/**
	 * Pixel height of each row band in DIM_2. The squares sit 15 px into a band, with the row's
	 * ticks and labels just below them.
	 */
	private int rowSpacing = 50;
	private Canvas canvas = null;
	private Composite selectSizeCom;

	protected PreviewDialog(Shell parentShell, int[] data, Dimension dim, Point datasize) {
		super(parentShell);
		this.data = data;
		this.dim = dim;
		this.dataSize = datasize;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite com1 = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		com1.setLayoutData(data);
		com1.setLayout(new GridLayout(1, false));

		canvas = new Canvas(com1, SWT.NONE);
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				drawContent(e.gc);
			}
		});
		// Default size fits the DIM_3 grid plus a margin on each side: dataSize 128 by 64 at
		// pointSize 10 gives 1360 by 700 pixels.
		Point point = new Point(dataSize.x * pointSize + horizontalSpacing * 2, dataSize.y * pointSize + verticalSpacing * 2);
		// The DIM_2 width covers one full row of rowPt points, and the height gives each row one
		// rowSpacing band, rounding up. With dataSize.x 100 there are 2 rows, so the canvas is 720
		// by 100 at pointSize 10. This height does not depend on pointSize.
		if (dim == Dimension.DIM_2) {
			point.x = pointSize * rowPt + horizontalSpacing * 2;
			point.y = rowSpacing * ((dataSize.x + rowPt - 1) / rowPt);
		}
		canvas.setSize(point);
		// The hints make GridLayout reserve the computed size for the canvas.
		GridData data1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		data1.widthHint = point.x;
		data1.heightHint = point.y;
		canvas.setLayoutData(data1);

		selectSizeCom = new Composite(com1, SWT.NONE);
		GridData data2 = new GridData(SWT.NONE, SWT.FILL, true, false);
		selectSizeCom.setLayout(new GridLayout(4, false));
		selectSizeCom.setLayoutData(data2);

		Label label = new Label(selectSizeCom, SWT.NONE);
		label.setText(Messages.DisplayDialog_Size + "   ");

		createRadio(selectSizeCom, Messages.DisplayDialog_Small, 5);

		Button radio = createRadio(selectSizeCom, Messages.DisplayDialog_Medium, 10);

		createRadio(selectSizeCom, Messages.DisplayDialog_Large, 15);

		// setSelection fires no selection event, so it only marks Medium as matching the initial
		// pointSize of 10 and triggers no resize.
		radio.setSelection(true);

		return parent;
	}

	private void drawContent(GC gc) {
		if (data == null) {
			gc.drawText("No Data", 20, 10);
			return;
		}
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		if (dim == Dimension.DIM_2) {
			// A last partial row counts too. With dataSize.x 100, indices 0 to 63 form row 0 and
			// 64 to 99 row 1.
			for (int i = 0; i < (dataSize.x + rowPt - 1) / rowPt; i++) {
				int xMin = i * rowPt;
				int xMax = (i + 1) * rowPt - 1;
				// Every row rescans the whole array, so indices may come in any order. Each match
				// is placed at its offset inside the row: index 70 in row 1 lands in column 6.
				for (int temp : data) {
					if (temp < xMin || temp > xMax) {
						continue;
					}
					gc.fillRectangle(pointSize * (temp - xMin) + horizontalSpacing, rowSpacing * i + 15, pointSize, pointSize);
				}
				// drawTick2D leaves the background blue again, ready for the next row's squares.
				drawTick2D(gc, i);
			}
		} else if (dim == Dimension.DIM_3) {
			for (int i = 0; i < data.length; i += 2) {
				int x = data[i];
				// Flips y so that 0 is the bottom row: with dataSize.y 64 and pointSize 10, y 0 is
				// drawn at pixel 10*63+30 = 660. Entries are read as x,y pairs, so the array
				// length is expected to be even.
				int y = dataSize.y - 1 - data[i + 1];
				gc.fillRectangle(pointSize * x + horizontalSpacing, pointSize * y + verticalSpacing, pointSize, pointSize);
			}
			// Ticks are drawn after all squares because drawText leaves the background black.
			drawTick3D(gc);
		}

	}

	private void drawTick3D(GC gc) {
		// 坐标准星线X轴
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		gc.drawLine(0, dataSize.y * pointSize + verticalSpacing, dataSize.x * pointSize + horizontalSpacing * 2, dataSize.y
				* pointSize + verticalSpacing);
		gc.drawLine(dataSize.x * pointSize + horizontalSpacing * 2 - 3, dataSize.y * pointSize + verticalSpacing - 3,
				dataSize.x * pointSize + horizontalSpacing * 2, dataSize.y * pointSize + verticalSpacing);
		gc.drawLine(dataSize.x * pointSize + horizontalSpacing * 2 - 3, dataSize.y * pointSize + verticalSpacing + 3,
				dataSize.x * pointSize + horizontalSpacing * 2, dataSize.y * pointSize + verticalSpacing);
		drawText(gc, "F1", dataSize.x * pointSize + horizontalSpacing + 20, dataSize.y * pointSize + verticalSpacing - 20);
		// X轴刻度
		int xMax = dataSize.x;
		int xTickStep = pointSize * 10;
		// Ticks fall every 10 points starting at 10, continuing one step past the grid edge when
		// the width is not a multiple of 10. For example, dataSize.x 25 gives ticks labelled 10,
		// 20 and 30.
		for (int i = xTickStep; i < xMax * pointSize + xTickStep; i += xTickStep) {
			gc.drawLine(i + horizontalSpacing, dataSize.y * pointSize + verticalSpacing, i + horizontalSpacing,
					dataSize.y * pointSize + verticalSpacing + 4);
			String tickV = String.valueOf(i / pointSize);
			// Shifts the label left by 3 px per character to roughly centre it under its tick.
			int tickVoffset = 3 * tickV.length();
			drawText(gc, tickV, i + horizontalSpacing - tickVoffset, dataSize.y * pointSize + verticalSpacing + 4);
		}
		// Y轴坐标线
		gc.drawLine(horizontalSpacing, 0, horizontalSpacing, dataSize.y * pointSize + verticalSpacing * 2);
		// These two short lines form the arrowhead at the top of the Y axis.
		gc.drawLine(horizontalSpacing - 3, 5, horizontalSpacing, 0);
		gc.drawLine(horizontalSpacing + 3, 5, horizontalSpacing, 0);
		drawText(gc, "F2", horizontalSpacing + 3, 5);
		// Y轴刻度
		int yMax = dataSize.y;
		int yTickStep = pointSize * 8;
		// Y ticks fall every 8 points, measured up from the X axis. Labels are i / pointSize, so
		// they stay in point units at any pointSize.
		for (int i = yTickStep; i < yMax * pointSize + yTickStep; i += yTickStep) {
			gc.drawLine(horizontalSpacing - 4, dataSize.y * pointSize + verticalSpacing - i, horizontalSpacing, dataSize.y
					* pointSize + verticalSpacing - i);
			String tickV = String.valueOf(i / pointSize);
			// Moves the label left of the axis by 6 px per character plus a 6 px gap.
			int tickVoffset = 6 * tickV.length() + 6;
			drawText(gc, tickV, horizontalSpacing - tickVoffset, dataSize.y * pointSize + verticalSpacing - i - 8);
		}
	}

	private void drawTick2D(GC gc, int rowIndex) {
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// The baseline runs just under this row's squares, at band offset 15 + pointSize.
		gc.drawLine(0, rowSpacing * rowIndex + 15 + pointSize, horizontalSpacing * 2 + pointSize * rowPt, rowSpacing * rowIndex
				+ 15 + pointSize);
		int tickStep = pointSize * 10;
		for (int i = 0; i < rowPt * pointSize; i += tickStep) {
			gc.drawLine(horizontalSpacing + i, rowSpacing * rowIndex + 15 + pointSize, horizontalSpacing + i, rowSpacing
					* rowIndex + 15 + 4 + pointSize);
			// Labels are absolute indices: in row 1 at rowPt 64 the ticks read 64, 74, 84 and so
			// on.
			String tickV = String.valueOf(i / pointSize + rowPt * rowIndex);
			drawText(gc, tickV, horizontalSpacing + i, rowSpacing * rowIndex + 15 + 4 + pointSize);
		}
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
	}

	/**
	 * Draws text over the widget background colour, then leaves the GC background black, so
	 * callers that fill squares afterwards must set it again.
	 */
	private void drawText(GC gc, String text, int x, int y) {
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.drawText(text, x, y);
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	}
	

	@Override
	protected int getShellStyle() {
		// Adds maximize, resize and minimize to the default dialog style.
		return super.getShellStyle() | SWT.MAX | SWT.RESIZE | SWT.MIN;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.DisplayDialog_Title);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A default GridData keeps the button bar from stretching to fill the dialog width.
		GridData data = new GridData(SWT.NONE, SWT.NONE);
		parent.setLayoutData(data);
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Builds one size radio bound to a pixel size. Selecting it repeats the createDialogArea size
	 * rule with the new pointSize and replaces the canvas layout data. It then lays out the
	 * canvas, the radio row and two levels of parents, and calls initializeBounds so the shell
	 * takes its new size.
	 */
	private Button createRadio(Composite parent, String text, final int size) {
		Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pointSize = size;
				canvas.redraw();
				Point point = new Point(dataSize.x * pointSize + horizontalSpacing * 2, dataSize.y * pointSize
						+ verticalSpacing * 2);
				if (dim == Dimension.DIM_2) {
					point.x = pointSize * rowPt + horizontalSpacing * 2;
					point.y = rowSpacing * ((dataSize.x + rowPt - 1) / rowPt);
				}
				canvas.setSize(point);
				// This GridData uses default alignment, not the FILL set in createDialogArea.
				GridData data1 = new GridData();
				data1.widthHint = point.x;
				data1.heightHint = point.y;
				canvas.setLayoutData(data1);
				canvas.redraw();
				canvas.layout();
				selectSizeCom.layout();
				canvas.getParent().layout();
				canvas.getParent().getParent().layout();
				initializeBounds();
			}

		});
		return radio;
	}
}
