/*
 * Exposes the SubMultiPageEditorSite that an implementing editor page returns.
 */
package com.solrotra.nmr.sequence.diagram.part;

/**
 * 
 * 接口，介绍了多页编辑器与编辑器之间的关系
 *
 */
public interface IMultiPageEditorSite {
	public SubMultiPageEditorSite getSite();

}
