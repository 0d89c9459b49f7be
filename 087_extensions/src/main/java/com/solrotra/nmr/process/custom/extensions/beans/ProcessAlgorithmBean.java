/*
 * Holds one algorithm contribution's id, name, afterId and type attributes, together with the
 * AbstractNmrProcess created for it; the setters store values without checks.
 */
package com.solrotra.nmr.process.custom.extensions.beans;

import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

/**
 * 处理算法扩展项: one contribution to the algorithm extension point and the process it created.
 */
public class ProcessAlgorithmBean {

	private String id;

	private String name;

	private String afterId;

	private String type;

	/**
	 * Stays null until setProcess is called.
	 */
	private AbstractNmrProcess process;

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

	public void setAfterId(String afterId) {
		this.afterId = afterId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public AbstractNmrProcess getProcess() {
		return process;
	}

	public void setProcess(AbstractNmrProcess process) {
		this.process = process;
	}

}
