package com.solrotra.nmr.process.custom.extensions.beans;

import org.eclipse.ui.part.EditorPart;

/**
 * 编辑器页面扩展项: one contribution to the editorpage extension point and the page it created.
 */
public class EditorPageBean {

	private String id;

	private String name;

	/**
	 * Pages are ordered by ascending priority. A missing or non-numeric priority attribute puts the
	 * page after all numbered ones.
	 */
	private int priority = Integer.MAX_VALUE;

	private EditorPart editorPart;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority attribute as written in plugin.xml
	 */
	public void setPriority(String priority) {
		this.priority = Integer.MAX_VALUE;
		if (priority != null) {
			try {
				this.priority = Integer.parseInt(priority.trim());
			} catch (NumberFormatException e) {
			}
		}
	}

	public EditorPart getEditorPart() {
		return editorPart;
	}

	public void setEditorPart(EditorPart editorPart) {
		this.editorPart = editorPart;
	}

}
