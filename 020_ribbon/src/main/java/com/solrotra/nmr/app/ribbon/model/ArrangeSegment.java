/*
 * Immutable pair of an arrangement type and an item count, as produced by ArrangeParser; toString
 * joins them, so V with 3 prints V3, the same form parse reads.
 */
package com.solrotra.nmr.app.ribbon.model;

/**
 * Arrange 段落：描述一段项的排列类型和项数
 * 
 * @see ArrangeParser
 */
public class ArrangeSegment {

	/** 段落类型 */
	public enum SegmentType {
		/** 横向 */
		H,
		/** 竖向 */
		V,
		/** 表格 */
		T
	}

	private final SegmentType type;
	private final int count;

	public ArrangeSegment(SegmentType type, int count) {
		this.type = type;
		this.count = count;
	}

	public SegmentType getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return type.name() + count;
	}
}
