/*
 * Groups graphical edit parts under a sort key, originalIndex, computed from the first part's
 * place in the edit part tree. calculateIndex walks up through the parents. An element edit part
 * takes its parent's key. A child of a SlicesEditPart uses its index there. Any other level
 * multiplies the parent's key by a power of ten and adds its own child index. Parts added later
 * are kept ordered by their index under a shared parent.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.core.edit.parts.AbstractElementEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SlicesEditPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;

public class ElementNode {
	/**
	 * Sort key derived from tree position; 0 for a part whose parent is not a GraphicalEditPart.
	 */
	private int originalIndex = 0;
	/**
	 * Counts the levels passed that are neither element parts nor slice children; it also serves
	 * as the power-of-ten exponent.
	 */
	private int depth = 0;
	private List<GraphicalEditPart> elementEditParts;

	public ElementNode(GraphicalEditPart elementEditPart) {
		Assert.isNotNull(elementEditPart);
		elementEditParts = new ArrayList<GraphicalEditPart>(2);
		elementEditParts.add(elementEditPart);
		// calculateIndex increments depth as it recurses, so depth is meaningful only once this
		// call returns.
		originalIndex = calculateIndex(elementEditPart);
	}

	private int calculateIndex(GraphicalEditPart editpart) {
		if (!(editpart.getParent() instanceof GraphicalEditPart)) {
			// Top of the graphical hierarchy (e.g. the diagram below the root edit part).
			return 0;
		}
		GraphicalEditPart parentEditPart = (GraphicalEditPart) editpart.getParent();
		if (editpart instanceof AbstractElementEditPart) {
			// Element edit parts add nothing of their own and share their parent's key.
			return calculateIndex(parentEditPart);
		} else if (parentEditPart instanceof SlicesEditPart) {
			return parentEditPart.getChildren().indexOf(editpart);
		} else {
			// depth is a field shared by the whole recursion. Java evaluates the recursive call
			// before Math.pow, so the exponent is whatever depth has reached by then. Example: a
			// part at child index 3 of Q, where Q sits at index 2 under a SlicesEditPart, gives 2
			// * 10^1 + 3 = 23.
			depth++;
			return (int) (calculateIndex(parentEditPart) * Math.pow(10, depth) + parentEditPart.getChildren().indexOf(editpart));
		}
	}

	public int getOriginalIndex() {
		return originalIndex;
	}

	public void setOriginalIndex(int originalIndex) {
		this.originalIndex = originalIndex;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public List<GraphicalEditPart> getElementEditParts() {
		return elementEditParts;
	}

	public void setElementEditParts(List<GraphicalEditPart> elementEditParts) {
		this.elementEditParts = elementEditParts;
	}

	public void addElementEditPart(GraphicalEditPart elementEditPart) {
		elementEditParts.add(elementEditPart);
		// Parts with different or null parents compare as equal, so only siblings are reordered.
		// Siblings at child indexes 4 and 1 end up as 1 then 4.
		Collections.sort(elementEditParts, new Comparator<GraphicalEditPart>() {
			@Override
			public int compare(GraphicalEditPart o1, GraphicalEditPart o2) {
				GraphicalEditPart parent1 = (GraphicalEditPart) o1.getParent();
				GraphicalEditPart parent2 = (GraphicalEditPart) o2.getParent();
				if (null == parent1 || null == parent2 || parent1 != parent2) {
					return 0;
				} else if (parent1.getChildren().indexOf(o1) > parent2.getChildren().indexOf(o2)) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
}
