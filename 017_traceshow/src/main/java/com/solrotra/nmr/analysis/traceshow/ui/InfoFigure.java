/*
 * Draws a draw2d overlay with a red vertical marker and a stack of text lines. The owner moves the
 * marker with setLineIndex and replaces the text with setTitles, and paintFigure redraws both.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.others.Messages;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class InfoFigure extends Figure {
	// 所选择的线型
	private int lineIndex = 0;
	// 文字显示模板
	private String[] titles = { Messages.tipLineInfo, "sec = 0", "index = 0",
			"value = 0" };

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);

		graphics.setForegroundColor(ColorConstants.red);
		// lineIndex is used as an absolute x coordinate, not an offset from the figure's left
		// edge. The line runs the full height of the bounds.
		graphics.drawLine(lineIndex, getBounds().getTop().y, lineIndex,
				getBounds().getBottom().y);

		graphics.setForegroundColor(ColorConstants.gray);
		graphics.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.ITALIC));

		// The spacing is one character height of the figure's own font, not the italic font set
		// just above. Text starts a quarter span from the left edge and half a span from the top.
		int span = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
		int startX = bounds.x + span / 4;
		int startY = bounds.y + span / 2;
		for (int i = 0; i < titles.length; i++) {
			graphics.drawText(titles[i], startX, startY);
			startY += graphics.getFontMetrics().getHeight() + span / 4;
		}
	}

	/**
	 * 判断是否需要显示提示线
	 */
	private boolean showline = true;

	public boolean isShowline() {
		return showline;
	}

	public void setShowline(boolean showline) {
		this.showline = showline;
	}

}
