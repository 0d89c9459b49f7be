/*
 * Shows a preview of point data on a canvas, either as flat indices wrapped into rows (2D) or as
 * (x, y) pairs on a grid with F1 and F2 axes (3D). createDialogArea sizes the canvas from dataSize
 * and pointSize, and the paint listener redraws it through drawContent and the tick helpers. All
 * drawing code reads the shared pointSize field. The Small, Medium and Large radio buttons change
 * pointSize, then resize the canvas and the shell.
 */
package com.solrotra.nmr.process.istreconstruct.ui;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.process.istreconstruct.other.Messages;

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
	 * In 2D each value is a point index placed on rows of rowPt points; in 3D the values are read
	 * as consecutive (x, y) pairs.
	 */
	private int[] data = null;
	private Dimension dim = null;
	/**
	 * Grid extent in points; 2D uses only x, as the number of indices.
	 */
	private Point dataSize = null;
	private int verticalSpacing = 30;
	private int horizontalSpacing = 40;
	/**
	 * Pixel side of each drawn square and the scale for every offset and tick; the radios set it
	 * to 5, 10 or 15.
	 */
	private int pointSize = 10;
	/**
	 * rowPt is the number of indices per 2D row; rowSpacing is the pixel height each row takes.
	 */
	private int rowPt = 64, rowSpacing = 50;
	private Canvas canvas = null;
	private Composite selectSizeCom;

	protected PreviewDialog(Shell parentShell, int[] data, Dimension dim,
			Point datasize) {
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
			public void paintControl(PaintEvent e) {
				drawContent(e.gc);
			}
		});
		// In 3D, dataSize 30 x 20 at pointSize 10 gives 30*10+80 = 380 by 20*10+60 = 260 pixels,
		// which leaves a margin round the grid for the axes.
		Point point = new Point(dataSize.x * pointSize + horizontalSpacing * 2,
				dataSize.y * pointSize + verticalSpacing * 2);
		// In 2D a last partial row is sized and drawn too. dataSize.x = 200 gives 4 rows (height 200),
		// covering indices 0..199. The same sizing is repeated in the radio listener and must stay
		// in step.
		if (dim == Dimension.DIM_2) {
			point.x = pointSize * rowPt + horizontalSpacing * 2;
			point.y = rowSpacing * ((dataSize.x + rowPt - 1) / rowPt + 0);
		}
		canvas.setSize(point);
		GridData data1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		data1.widthHint = point.x;
		data1.heightHint = point.y;
		canvas.setLayoutData(data1);

		selectSizeCom = new Composite(com1, SWT.NONE);
		GridData data2 = new GridData(SWT.NONE, SWT.FILL, true, false);
		// Four columns keep the label and the three radios on one line.
		selectSizeCom.setLayout(new GridLayout(4, false));
		selectSizeCom.setLayoutData(data2);
		Label sizeLabel = new Label(selectSizeCom, SWT.NONE);
		sizeLabel.setText(Messages.DisplayDialog_Size + "   ");
		createRadio(selectSizeCom, Messages.DisplayDialog_Small, 5);
		Button radio = createRadio(selectSizeCom, Messages.DisplayDialog_Medium, 10);
		createRadio(selectSizeCom, Messages.DisplayDialog_Large, 15);
		// A programmatic setSelection sends no selection event, so the listener's sizing does not
		// run here; the default pointSize of 10 must match Medium's 10.
		radio.setSelection(true);
		return parent;
	}

	/**
	 * Paints the whole canvas on each paint event; any dim other than DIM_2 or DIM_3 paints
	 * nothing.
	 */
	private void drawContent(GC gc) {
		if (data == null) {
			gc.drawText("No Data", 20, 10);
			return;
		}
		gc.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLUE));
		if (dim == Dimension.DIM_2) {
			// Row i covers indices i*64 to i*64+63; with pointSize 10, value 130 falls in row 2
			// and is filled at x = 10*2+40 = 60, y = 50*2+15 = 115.
			for (int i = 0; i < (dataSize.x + rowPt - 1) / rowPt; i++) {
				int xMin = i * rowPt;
				int xMax = (i + 1) * rowPt - 1;
				// Each row scans the whole array, so values outside every row, including
				// negatives, are never drawn.
				for (int temp : data) {
					if (temp >= xMin && temp <= xMax) {
						gc.fillRectangle(pointSize * (temp - xMin)
								+ horizontalSpacing, rowSpacing * i + 15,
								pointSize, pointSize);
					}
				}
				drawTick2D(gc, i);
			}
		} else if (dim == Dimension.DIM_3) {
			// Steps by two, so data must hold an even number of values.
			for (int i = 0; i < data.length; i = i + 2) {
				int x = data[i];
				// Flips y so point row 0 sits at the bottom: with dataSize.y 20, y 0 becomes 19
				// and is filled at pixel y 10*19+30 = 220, just above the F1 axis at 230.
				int y = dataSize.y - 1 - data[i + 1];
				gc.fillRectangle(pointSize * x + horizontalSpacing,
						pointSize * y + verticalSpacing, pointSize, pointSize);
			}

			drawTick3D(gc);
		}
	}

	/**
	 * Draws the F1 axis along the bottom of the grid and the F2 axis up its left edge, each with
	 * an arrowhead and numbered ticks.
	 */
	private void drawTick3D(GC gc) {
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// 画横轴
		gc.drawLine(0, dataSize.y * pointSize + verticalSpacing, dataSize.x
				* pointSize + horizontalSpacing * 2, dataSize.y * pointSize
				+ verticalSpacing);
		gc.drawLine(dataSize.x * pointSize + horizontalSpacing * 2 - 3,
				dataSize.y * pointSize + verticalSpacing - 3, dataSize.x
						* pointSize + horizontalSpacing * 2, dataSize.y
						* pointSize + verticalSpacing);
		gc.drawLine(dataSize.x * pointSize + horizontalSpacing * 2 - 3,
				dataSize.y * pointSize + verticalSpacing + 3, dataSize.x
						* pointSize + horizontalSpacing * 2, dataSize.y
						* pointSize + verticalSpacing);
		drawText(gc, "F1", dataSize.x * pointSize + horizontalSpacing + 20,
				dataSize.y * pointSize + verticalSpacing - 20);
		// 画F1刻度线
		int xMax = dataSize.x;
		int xTickStep = pointSize * 10;
		// Ticks every 10 points until the first multiple of 10 at or past dataSize.x: for
		// dataSize.x 25 the labels are 10, 20 and 30.
		for (int i = xTickStep; i < xMax * pointSize + xTickStep; i += xTickStep) {
			gc.drawLine(i + horizontalSpacing, dataSize.y * pointSize
					+ verticalSpacing, i + horizontalSpacing, dataSize.y
					* pointSize + verticalSpacing + 4);
			String tickV = String.valueOf(i / pointSize);
			int tickVoffset = 3 * tickV.length();
			drawText(gc, tickV, i + horizontalSpacing - tickVoffset,
					dataSize.y * pointSize + verticalSpacing + 4);
		}
		// 画竖轴
		gc.drawLine(horizontalSpacing, 0, horizontalSpacing, dataSize.y
				* pointSize + verticalSpacing * 2);
		gc.drawLine(horizontalSpacing - 3, 5, horizontalSpacing, 0);
		gc.drawLine(horizontalSpacing + 3, 5, horizontalSpacing, 0);
		drawText(gc, "F2", horizontalSpacing + 3, 5);
		// 画F2刻度线
		int yMax = dataSize.y;
		int yTickStep = pointSize * 8;
		// F2 ticks every 8 points, with labels shifted left by their length so they end before the
		// axis.
		for (int i = yTickStep; i < yMax * pointSize + yTickStep; i += yTickStep) {
			gc.drawLine(horizontalSpacing - 4, dataSize.y * pointSize
					+ verticalSpacing - i, horizontalSpacing, dataSize.y
					* pointSize + verticalSpacing - i);
			String tickV = String.valueOf(i / pointSize);
			int tickVoffset = 6 * tickV.length() + 6;
			drawText(gc, tickV, horizontalSpacing - tickVoffset, dataSize.y
					* pointSize + verticalSpacing - i - 8);
		}
	}

	/**
	 * Draws a baseline under one 2D row and labels every tenth position with its global index.
	 */
	private void drawTick2D(GC gc, int rowIndex) {
		// 根据横轴为每行画数据进行刻度标识
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// 画横轴
		gc.drawLine(0, rowSpacing * rowIndex + 15 + pointSize,
				horizontalSpacing * 2 + pointSize * rowPt, rowSpacing
						* rowIndex + 15 + pointSize);
		// 画点刻度线
		int tickStep = pointSize * 10;
		for (int i = 0; i < rowPt * pointSize; i += tickStep) {
			gc.drawLine(horizontalSpacing + i, rowSpacing * rowIndex + 15
					+ pointSize, horizontalSpacing + i, rowSpacing * rowIndex
					+ 19 + pointSize);
			// Adds the row's first index, so row 1 is labelled 64, 74, ... 124.
			String tickV = String.valueOf(i / pointSize + rowPt * rowIndex);
			drawText(gc, tickV, horizontalSpacing + i, rowSpacing * rowIndex
					+ 19 + pointSize);
		}
		// 画完刻度线后恢复填充色
		gc.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLUE));
	}

	/**
	 * The text cell is filled with the widget background so labels sit on the dialog colour
	 * instead of a black box.
	 */
	private void drawText(GC gc, String text, int x, int y) {
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.drawText(text, x, y);
		// Leaves the background black rather than the previous colour, so callers that fill in
		// blue afterwards must set it again, as drawTick2D does.
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	}

	@Override
	protected int getShellStyle() {
		// Adds resizing and minimizing to the inherited style.
		return super.getShellStyle() | SWT.RESIZE | SWT.MIN;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.DisplayDialog_Title);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Zero width and height hints ask the layout for a zero-size button bar, while super still
		// creates its buttons.
		GridData data = new GridData(0, 0);
		parent.setLayoutData(data);
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Each radio captures its own size; selecting it repeats the sizing from createDialogArea with
	 * the new pointSize.
	 */
	private Button createRadio(Composite parent, String text, final int size) {
		Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pointSize = size;
				canvas.redraw();
				Point point = new Point(dataSize.x * pointSize
						+ horizontalSpacing * 2, dataSize.y * pointSize
						+ verticalSpacing * 2);
				if (dim == Dimension.DIM_2) {
					point.x = pointSize * rowPt + horizontalSpacing * 2;
					point.y = rowSpacing * ((dataSize.x + rowPt - 1) / rowPt + 0);
				}
				canvas.setSize(point);
				GridData data = new GridData();
				data.widthHint = point.x;
				data.heightHint = point.y;
				canvas.setLayoutData(data);
				canvas.redraw();
				canvas.layout();
				selectSizeCom.layout();
				canvas.getParent().layout();
				canvas.getParent().getParent().layout();
				// Window.initializeBounds resizes the shell from its preferred size, so the dialog
				// grows or shrinks with the canvas.
				initializeBounds();
			}
		});
		return radio;
	}
}
