/*
 * Holds the display values of one shim coil group row: the joined coil names, the evaluation mode,
 * the shim type and the experiment number. It also keeps two flags that track edits to the row.
 * The no-argument constructor leaves every value at its default, and the content provider then
 * fills it through setters. The full constructor sets the index and texts and marks the row as
 * added.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview;

public class ShimCoilGroupWrapper {
	
	/**
	 * 用于表示表格中的顺序ID
	 */
	private int  index=0;	
	
    /**
     * 选用勾边的线圈.
     * 支持同时多选.
     */
    private String shimCoils = "";
    
    /**
     * 评估方式
     */
    private String evaluateType = "";
    
    /**
     * Shim类型
     */
    private String shimType = "";
    
    /**
     * 一行数据是否删除<p>
     * true：删除行<br>
     * false：正常，显示行<br>
     */
    private boolean removed = false;
    
    /**
     * 标记一行是否添加的数据<p>
     * true:新添加的数据<br>
     * false:非新添加的数据<br>    
     */
    private boolean added = false;
    
    /**
     * 实验号
     * 需要跟Shim模块交互的实验号,1，2，3，4...
     */
    private long expno = 1;
    
    /**
     * 默认构造函数
     */
    public ShimCoilGroupWrapper() {        
    }
    
    /**
     * 构造函数
     */
    public ShimCoilGroupWrapper(final int index, 
    		final String shimCoils, final String evaluateType,
            final int[] iterateCycleArray, final int[] iteraterCountArray,
            final String shimType ) {               
        this.index = index;  
        this.shimCoils = shimCoils;
        this.evaluateType = evaluateType;
        this.shimType = shimType;
        // Only this constructor sets added, and no setter exists, so a row built here reports
        // isAdded true for its whole life. expno keeps its default of 1.
        this.added = true;
    }

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getShimCoils() {
		return shimCoils;
	}

	public void setShimCoils(String shimCoils) {
		this.shimCoils = shimCoils;
	}

	public String getEvaluateType() {
		return evaluateType;
	}

	public void setEvaluateType(String evaluateType) {
		this.evaluateType = evaluateType;
	}

	public boolean isAdded() {
		return added;
	}

	/**
	 * ShimCoilGroupFilter hides any row for which this returns true.
	 */
	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Setting true only flags the row. It stays in the content provider's list and disappears from
	 * the table only once the filter runs on a refresh.
	 */
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public String getShimType() {
		return shimType;
	}

	public void setShimType(String shimType) {
		this.shimType = shimType;
	}

	public long getExpno() {
		return expno;
	}

	public void setExpno(long expno) {
		this.expno = expno;
	}
}
