/*
 * Base view that lays out a guide as two columns of step blocks with a large arrow image between
 * them, inside a scrollable white panel. Subclasses set size (the number of steps) and lineNum
 * (rows per column) in their constructors, before createPartControl runs, and draw each block in
 * createBlock. Left-column blocks get indexes 0 to lineNum-1, and right-column blocks get lineNum
 * to 2*lineNum-1.
 */
package com.solrotra.nmr.guide.views;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public abstract class CommonGuideView extends ViewPart {
	/**
	 * Rows per column, and also the index at which the right column starts.
	 */
	private int lineNum = 5;
	/**
	 * Number of real steps; the subclasses draw blocks at or past this index as blank.
	 */
	private int size = 0;

	public int getLineNum() {
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Empty, so no child control is given focus when the view is activated.
	 */
	@Override
	public void setFocus() {
	}

	@Override
	public void createPartControl(Composite parent) {


		ScrolledComposite scroComp = new ScrolledComposite(parent,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		Composite composite = new Composite(scroComp, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, false));
		// Three columns: left steps, the middle arrow and right steps.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		composite.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		Composite compsiteLeft = new Composite(composite, SWT.NONE);
		compsiteLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		compsiteLeft.setLayout(new GridLayout(1, false));
		compsiteLeft.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));


		Composite compsiteMiddle = new Composite(composite, SWT.NONE);
		compsiteMiddle.setLayoutData(new GridData(GridData.CENTER,
				GridData.FILL, false, false));
		compsiteMiddle.setLayout(new GridLayout(1, false));
		compsiteMiddle.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		Composite compsiteRight = new Composite(composite, SWT.NONE);
		compsiteRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		compsiteRight.setLayout(new GridLayout(1, false));
		compsiteRight.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		// With lineNum 5, this builds left blocks 0-4 and right blocks 5-9. Each call has its own
		// column as parent, so both columns fill top-down in index order. Steps at index 2*lineNum
		// or higher never get a block.
		for (int i = 0; i < lineNum; i++) {
			int leftIndex = i;
			int rightIndex = lineNum + i;

			createBlock(leftIndex, size, lineNum, compsiteLeft);
			createBlock(rightIndex, size, lineNum, compsiteRight);
		}

		Label arrowsLabel = new Label(compsiteMiddle, SWT.NONE);
		arrowsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		arrowsLabel.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		Image arrowsImag = ResourcesBuffer.getImage("com.solrotra.nmr.guide",
				"resource/icons/arrowsbig.png");
		arrowsLabel.setImage(arrowsImag);

		scroComp.setContent(composite);
		// The minimum size is the content's natural size, so scroll bars appear once the view is
		// smaller than that.
		scroComp.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/***
	 * 每个模块内容
	 *
	 * @param index
	 *            ：block序号，左列从0开始，右列从lineNum开始
	 * @param totalSize
	 *            ：按钮总数
	 * @param lineNum
	 *            ：每列block的行数
	 * @param parent
	 *            ：所在列的容器
	 */
	protected abstract void createBlock(int index, int totalSize,
			int lineNum, Composite parent);

}
