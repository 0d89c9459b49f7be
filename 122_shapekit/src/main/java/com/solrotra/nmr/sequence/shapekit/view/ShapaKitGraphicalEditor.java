/*
 * Provides a bare GEF graphical editor whose constructor sets a default edit domain before any
 * viewer is made. It sets no contents or edit part factory, and saving does nothing.
 */
package com.solrotra.nmr.sequence.shapekit.view;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.ui.parts.GraphicalEditor;

public class ShapaKitGraphicalEditor extends GraphicalEditor
{

	public static final String ID = "com.solrotra.nmr.sequence.shapekit.view.shapaKitGraphicalEditor";

	/**
	 * Constructor for shapaKitGraphicalEditor.
	 */
	public ShapaKitGraphicalEditor()
	{
		super();
		setEditDomain(new DefaultEditDomain(this));
	}

	protected void initializeGraphicalViewer()
	{
		getGraphicalViewer();
	}

	public void doSave(IProgressMonitor monitor)
	{
	}

	protected void configureGraphicalViewer()
	{
		super.configureGraphicalViewer();
		getGraphicalViewer();

	}

}
