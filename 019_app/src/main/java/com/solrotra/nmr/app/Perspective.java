package com.solrotra.nmr.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Default perspective of the application: an editor area surrounded by
 * folders on the left and right.
 *
 * @see IPageLayout
 */
public class Perspective implements IPerspectiveFactory {

	/**
	 * The ID of the perspective as specified in the extension.
	 */
	public static final String ID = "com.solrotra.nmr.app.perspective";

	public static final String LEFT_TOP = "com.solrotra.nmr.app.perspective.lefttop";
	public static final String LEFT_BOTTOM = "com.solrotra.nmr.app.perspective.leftbottom";
	public static final String RIGHT_TOP = "com.solrotra.nmr.app.perspective.righttop";
	public static final String RIGHT_BOTTOM = "com.solrotra.nmr.app.perspective.rightbottom";

	/**
	 * Constructs a new Default perspective.
	 */
	public Perspective() {
		super();
	}

	/**
	 * Defines the initial layout: a visible editor area with folders at the
	 * left top, left bottom, right top and right bottom.
	 * 
	 * @param layout
	 *            the factory used to lay out the perspective
	 */
	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(true);
		String editorArea = layout.getEditorArea();

		// The ratio is the share kept by the left or top side. Here the left folder takes 25% of
		// the width.
		layout.createFolder(LEFT_TOP, IPageLayout.LEFT, 0.25f, editorArea);
		// The left-top folder keeps 70% of the height, so this folder gets 30%.
		layout.createFolder(LEFT_BOTTOM, IPageLayout.BOTTOM, 0.7f, LEFT_TOP);
		// The editor keeps 75%, so this folder gets the right 25%.
		layout.createFolder(RIGHT_TOP, IPageLayout.RIGHT, 0.75f, editorArea);
		// This folder is split from the editor area, not from a folder, and takes its bottom 25%.
		layout.createFolder(RIGHT_BOTTOM, IPageLayout.BOTTOM, 0.75f, editorArea);
	}
}
