package com.solrotra.nmr.experiment.template.util;

/**
 * Description of one template jar: its name (the jar name without ".jar"), the entries of its
 * comment.xml and whether it lies in the system or the user template folder.
 */
public class TemplateInfoBean {

	private String name = "";
	private String class_ = "";
	/** ordinal of CommonStruct.Dimension, e.g. 1 for 1D. */
	private int dimension = 0;
	private String type = "";
	private boolean recommended = false;
	private String comment = "";
	private String comment_zh_CN = "";
	private boolean system = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClass_() {
		return class_;
	}

	public void setClass_(String class_) {
		this.class_ = class_;
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_zh_CN() {
		return comment_zh_CN;
	}

	public void setComment_zh_CN(String comment_zh_CN) {
		this.comment_zh_CN = comment_zh_CN;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	/**
	 * One template is one jar: the same name in the same (system or user) folder. The selection
	 * dialog selects a bean of its recent list in its list of all templates by this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TemplateInfoBean)) {
			return false;
		}
		TemplateInfoBean other = (TemplateInfoBean) obj;
		return system == other.system && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (system ? 1 : 0);
	}
}
