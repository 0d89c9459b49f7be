/*
 * Lists the four container kinds WORKSPACE, DIAGCONTAINER, PLACEHOLDER and DIAGCONTAINER2D.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

/**
 * Container的类型枚举
 */
public enum ContainerType {

	/**
	 * Workspace
	 */
	WORKSPACE,
	DIAGCONTAINER,
	PLACEHOLDER,
	DIAGCONTAINER2D;
}
