package com.solrotra.nmr.process.common.editor.models.helper;

import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;

import org.eclipse.draw2d.Figure;

/**
 * Builds models from a WorkSpace under a container element, then adds figures for a model under a
 * root figure.
 */
public interface IModelUtil {

	/**
	 * 添加各种模型
	 * 
	 * @param space
	 * @param container
	 */
	public void addModels(WorkSpace space, DPElement container);

	/**
	 * Adds the models that need no WorkSpace; does nothing unless an implementation overrides it.
	 * 
	 * @param container
	 */
	public default void addModels(DPElement container) {
	}

	/**
	 * 添加必要的各种图形
	 * 
	 * @param parent 模型
	 * @param root 根图形
	 * @param add
	 */
	public void addFigures(DPElement parent, Figure root, boolean add);
}
