/*
 * Dialog that plots NUS sampling points on a canvas. For DIM_2 the data are point indices along
 * one axis, drawn in rows of 64 with a numbered axis under each row. For DIM_3 the data are
 * flattened (x, y) pairs drawn on a grid with its origin at the bottom left and arrowed F1 and F2
 * axes. Radio buttons change the pixel size of a point, and the canvas, layouts and shell are
 * resized to match.
 */
package com.solrotra.nmr.process.nus.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.nus.language.Messages;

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
	
	//采样点数据
	private int[] data = null;
	private CommonStruct.Dimension dim = null;
	//x为横轴点数 y为纵轴点数
	private Point dataSize = null;
	
	//绘制间距
	private int verticalSpacing = 30;
	private int horizontalSpacing = 40;
	
	//采样点大小
	private int pointSize = 10;
	//二维数据每行点数
	private int rowPt = 64;
	/**
	 * Vertical pitch of DIM_2 rows; each row's points start 15 px below the row's top.
	 */
	private int rowSpacing = 50;
	
	private Canvas canvas = null;
	private Composite selectSizeCom;
	

	public PreviewDialog(Shell parentShell, int[] data, CommonStruct.Dimension dim, Point datasize) {
		super(parentShell);
		this.data = data;
		this.dim = dim;
		this.dataSize = datasize;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout(1, false));
		canvas = new Canvas(composite, SWT.NONE);
		canvas.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				drawContent(e.gc);
			}
		});
		
		// Each point takes pointSize pixels, plus spacing on both sides; for example, 32 x 16
		// points at size 10 give 400 x 220. For DIM_2 the width fits one row of 64 points (720)
		// and each row, a last partial one too, gets 50 px of height, so 100 points give 2 rows.
		Point point = new Point(dataSize.x * pointSize + horizontalSpacing * 2, dataSize.y * pointSize + verticalSpacing * 2);
		if (dim == CommonStruct.Dimension.DIM_2) {
			point.x = pointSize * rowPt + horizontalSpacing * 2;
			point.y = rowSpacing * ((dataSize.x + rowPt - 1) / rowPt);
		}
		
		canvas.setSize(point);
		GridData canvasData = new GridData(SWT.FILL, SWT.FILL, false, false);
		canvasData.widthHint = point.x;
		canvasData.heightHint = point.y;
		canvas.setLayoutData(canvasData);
		
		selectSizeCom = new Composite(composite, SWT.NONE);
		GridData selectSizeData = new GridData(SWT.NONE, SWT.FILL, true, false);
		selectSizeCom.setLayout(new GridLayout(4, false));
		selectSizeCom.setLayoutData(selectSizeData);
		new Label(selectSizeCom, SWT.NONE).setText(Messages.DisplayDialog_Size + "   ");
		
		createRadio(selectSizeCom, Messages.DisplayDialog_Small, 5);
		Button radio = createRadio(selectSizeCom, Messages.DisplayDialog_Medium, 10);
		createRadio(selectSizeCom, Messages.DisplayDialog_Large, 15);
		// The medium radio matches the initial pointSize of 10. setSelection does not fire a
		// selection event, so the size computed above is kept.
		radio.setSelection(true);
		return parent;
	}
	
	private void drawContent(GC gc) {
		if (data == null) {
			gc.drawText("No Data", 20, 10);
			return;
		}
		// The blue background fills the point rectangles. The tick helpers change it, and
		// drawTick2D sets it back so the next row is blue again.
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		if (dim == CommonStruct.Dimension.DIM_2) {
			//绘制二维数据
			for (int i = 0; i < (dataSize.x + rowPt - 1) / rowPt; i ++) {
				int xMin = i * rowPt;
				int xMax = (i + 1) * rowPt - 1;
				for (int temp : data) {
					if (temp < xMin || temp > xMax) continue;
					gc.fillRectangle(pointSize * (temp - xMin) + horizontalSpacing, rowSpacing * i + 15, pointSize, pointSize);
				}
				//绘制二维数据坐标轴
				drawTick2D(gc, i);
			}
		} else if (dim == CommonStruct.Dimension.DIM_3) {
			//绘制三维数据
			for (int i = 0; i < data.length; i += 2) {
				//左下角为原点 从下往上增大
				int x = data[i];
				// Rows are flipped so y grows upward. With dataSize.y 16 at size 10, a y of 0 maps
				// to grid row 15, drawn at 15 * 10 + 30 = 180 px.
				int y = dataSize.y - 1 - data[i + 1];
				gc.fillRectangle(x * pointSize + horizontalSpacing, y * pointSize + verticalSpacing, pointSize, pointSize);
			}
			//绘制坐标轴
			drawTick3D(gc);
		}
	}
	
	/**
	 * Draws the F1 axis along the bottom of the grid and the F2 axis up its left edge, each with a
	 * two-stroke arrow head, and labels the ticks in point units.
	 */
	private void drawTick3D(GC gc) {
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		//绘制F1-x轴
		gc.drawLine(0, dataSize.y * pointSize + verticalSpacing, dataSize.x * pointSize + horizontalSpacing * 2, 
				dataSize.y * pointSize + verticalSpacing);
		gc.drawLine(dataSize.x * pointSize + horizontalSpacing * 2 - 3, dataSize.y * pointSize + verticalSpacing - 3, dataSize.x * pointSize + horizontalSpacing * 2, 
				dataSize.y * pointSize + verticalSpacing);
		gc.drawLine(dataSize.x * pointSize + horizontalSpacing * 2 - 3, dataSize.y * pointSize + verticalSpacing + 3, dataSize.x * pointSize + horizontalSpacing * 2, 
				dataSize.y * pointSize + verticalSpacing);
		drawText(gc, "F1", dataSize.x * pointSize + horizontalSpacing + 20, dataSize.y * pointSize + verticalSpacing - 20);
		//绘制F1-x轴刻度
		int xMax = dataSize.x;
		int xTickStep = pointSize * 10;
		// Ticks run every 10 points from 10 up to the first multiple that reaches dataSize.x. For
		// 32 points at size 10, i takes 100, 200, 300 and 400, labelled 10 to 40, so the last tick
		// can lie past the final point.
		for (int i = xTickStep; i < xMax * pointSize + xTickStep; i += xTickStep) {
			gc.drawLine(i + horizontalSpacing, dataSize.y * pointSize + verticalSpacing, i + horizontalSpacing,
					dataSize.y * pointSize + verticalSpacing + 4);
			//添加刻度注释
			String tickV = String.valueOf(i / pointSize);
			int tickVoffset = 3 * tickV.length();
			drawText(gc, tickV, i + horizontalSpacing - tickVoffset, dataSize.y * pointSize + verticalSpacing + 4);
		}
		
		//绘制F2-y轴
		gc.drawLine(horizontalSpacing, 0, horizontalSpacing,
				dataSize.y * pointSize + verticalSpacing * 2);
		gc.drawLine(horizontalSpacing - 3, 5, horizontalSpacing, 0);
		gc.drawLine(horizontalSpacing + 3, 5, horizontalSpacing, 0);
		drawText(gc, "F2", horizontalSpacing + 3, 5);
		//绘制F2-y轴刻度
		int yMax = dataSize.y;
		int yTickStep = pointSize * 8;
		// F2 ticks run every 8 points, measured upward from the F1 axis. Their labels are
		// right-aligned, 6 px per character plus 6 px, to the left of the axis.
		for (int i = yTickStep; i < yMax * pointSize + yTickStep; i += yTickStep) {
			gc.drawLine(horizontalSpacing - 4, dataSize.y * pointSize + verticalSpacing - i, horizontalSpacing,
					dataSize.y * pointSize + verticalSpacing - i);
			//加入F2的刻度注释
			String tickV = String.valueOf(i / pointSize);
			int tickVoffset = 6 * tickV.length() + 6;
			drawText(gc, tickV, horizontalSpacing - tickVoffset, dataSize.y * pointSize + verticalSpacing - i - 8);
		}
	}
	
	/**
	 * Draws the axis line just below the row's points, with ticks every 10 points labelled by
	 * global index. At size 10, row 1 is labelled 64, 74 and so on up to 124.
	 */
	private void drawTick2D(GC gc, int rowIndex) {
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		//绘制第一维坐标
		gc.drawLine(0, rowSpacing * rowIndex + 15 + pointSize, horizontalSpacing * 2 + pointSize * rowPt,
				rowSpacing * rowIndex + 15 + pointSize);
		int tickStep = pointSize * 10;
		for (int i = 0; i < rowPt * pointSize; i += tickStep) {
			gc.drawLine(horizontalSpacing + i, rowSpacing * rowIndex + 15 + pointSize, horizontalSpacing + i,
					rowSpacing * rowIndex + 15 + pointSize + 4);
			//加入注释
			String tickV = String.valueOf(i / pointSize + rowPt * rowIndex);
			drawText(gc, tickV, horizontalSpacing + i, rowSpacing * rowIndex + 15 + pointSize +4);
		}
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
	}
	
	private void drawText(final GC gc, String text, int x, int y) {
		// Labels are drawn with the widget background so their fill does not show as a blue or
		// black box; black is set afterwards.
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.drawText(text, x, y);
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	}
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MIN;
	}
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.DisplayDialog_Title);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// new GridData(0, 0) gives zero width and height hints, so the button bar takes no space
		// although the superclass still creates its default buttons in it.
		GridData data = new GridData(0, 0);
		parent.setLayoutData(data);
		super.createButtonsForButtonBar(parent);
	}
	
	private Button createRadio(Composite parent, String text, final int size) {
		Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Recomputes the canvas size as createDialogArea does. It then lays out the
				// canvas, the radio row and both parent composites, and calls initializeBounds so
				// the shell is resized to the new contents.
				pointSize = size;
				canvas.redraw();
				Point point = new Point(dataSize.x * pointSize + horizontalSpacing * 2, dataSize.y * pointSize + verticalSpacing * 2);
				if (dim == CommonStruct.Dimension.DIM_2) {
					point.x = pointSize * rowPt + horizontalSpacing * 2;
					point.y = rowSpacing * ((dataSize.x + rowPt - 1) / rowPt);
				}
				canvas.setSize(point);
				// A fresh GridData drops the FILL alignment used at creation and keeps only the
				// new size hints.
				GridData canvasData = new GridData();
				canvasData.widthHint = point.x;
				canvasData.heightHint = point.y;
				canvas.setLayoutData(canvasData);
				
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
