/*
 * Works on the selection flags of a molecule container's children and bonds. Rectangle selection
 * sets flags on elements and then on bonds whose two ends are both selected. The other methods
 * read the current flags back as a count, as copies of layouts, as a set of bonds, or as a drag
 * offset bounded by the topmost and leftmost selected element.
 */
package com.solrotra.nmr.analysis.moleculestructure.util;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 结构中多选功能的工具类。
 */
public class ElementMultipleSelectionUtil {

  /**
   * 拖拽框被移动时，矫正坐标点。
   */
  public static void correctDistancePoint(Point distancePoint, MoleculeStructureContainer msContainer) {
    if (msContainer == null || distancePoint == null) {
      NmrDPLog.proLogger().error("The param is null in correctDistancePoint function!");
      return;
    }

    // 获取被选择的元素中的最小x,y值。
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    // Only selected children count toward the minimum x and y.
    for (MoleculeStructureElement msElement : msContainer.getChildren()) {
      if (msElement.isSelected()) {
        if (minX > msElement.getLayout().x) {
          minX = msElement.getLayout().x;
        }
        if (minY > msElement.getLayout().y) {
          minY = msElement.getLayout().y;
        }
      }
    }

    // 为了防止结构超出界定。
    if (minX + distancePoint.x < 0) {
      // distancePoint is changed in place so the leftmost selected element lands at x = 0 at most.
      // With minX = 10 and a drag of -25, x becomes -10.
      distancePoint.x = 0 - minX;
    }
    if (minY + distancePoint.y < 0) {
      distancePoint.y = 0 - minY;
    }
  }

  /**
   * 获取被选择元素的布局。
   */
  public static List<Rectangle> getSelectedElementLayout(MoleculeStructureContainer msContainer) {
    if (msContainer == null) {
      NmrDPLog.proLogger().error("MsContainer is null in getSelectedElementLayout function!");
      return null;
    }

    // Layouts are copies, so a caller can change them without moving the elements; a container
    // with no children gives an empty list.
    List<Rectangle> layoutList = new ArrayList<>();
    if (msContainer.hasChildren()) {
      for (MoleculeStructureElement childElement : msContainer.getChildren()) {
        if (childElement.isSelected()) {
          layoutList.add(childElement.getLayout().getCopy());
        }
      }
      return layoutList;
    } else {
      return layoutList;
    }
  }

  /**
   * 获取被选择元素的个数。
   */
  public static int getSelectedElementNum(MoleculeStructureContainer msContainer) {
    if (msContainer == null) {
      NmrDPLog.proLogger().error("MsContainer is null in getSelectedElementNum function!");
      // -1 marks a null container, which a caller can tell apart from 0 selected elements.
      return -1;
    }

    int selectedElementNum = 0;
    if (msContainer.hasChildren()) {
      for (MoleculeStructureElement childElement : msContainer.getChildren()) {
        if (childElement.isSelected()) {
          selectedElementNum++;
        }
      }
      return selectedElementNum;
    } else {
      return selectedElementNum;
    }
  }

  /**
   * 框选元素。
   * 
   * @param range
   *            拖拽框区域。
   */
  public static void selectElementInRectangle(Rectangle range, MoleculeStructureContainer msContainer) {
    if (range == null || msContainer == null) {
      NmrDPLog.proLogger().error("The param is null in selectElementInRectangle function!");
      return;
    }

    if (!msContainer.hasChildren()) {
      return;
    }

    // 获取被选区域内的元素。
    List<ChemicalElement> elementListInRange = new ArrayList<ChemicalElement>();
    // Only ChemicalElement children can be selected by the rectangle. Nothing is deselected, so
    // earlier selections remain.
    for (MoleculeStructureElement tempElem : msContainer.getChildren()) {
      if (tempElem instanceof ChemicalElement) {
        ChemicalElement tempChemicalElem = (ChemicalElement) tempElem;
        Rectangle layout = tempChemicalElem.getLayout();
        // 若框选区域与当前元素的layout相接触。
        if (layout != null && range.touches(layout)) {
          tempChemicalElem.setSelected(true);
          elementListInRange.add(tempChemicalElem);
        }
      }
    }

    // 根据元素的附属关系，选择被选元素的附属。
    for (ChemicalElement tempChemicalElem : elementListInRange) {
      // 被选元素的附属的入键。
      List<ChemicalBond> inputBondList = tempChemicalElem.getInputChemicalBondList();
      if (inputBondList != null) {
        for (ChemicalBond tempInputBond : inputBondList) {
          // A bond is selected only when its source and its target are both selected.
          if (!tempInputBond.isSelected() && tempInputBond.getSrc().isSelected()
              && tempInputBond.getTarget().isSelected()) {
            tempInputBond.setSelected(true);
          }
        }
      }

      // 被选元素的附属的出键。
      List<ChemicalBond> outputBondList = tempChemicalElem.getOutputChemicalBondList();
      if (outputBondList != null) {
        for (ChemicalBond tempOutputBond : outputBondList) {
          if (!tempOutputBond.isSelected() && tempOutputBond.getSrc().isSelected()
              && tempOutputBond.getTarget().isSelected()) {
            tempOutputBond.setSelected(true);
          }
        }
      }
    }
  }

  /**
   * 获取被选择的结构化学键集合。
   */
  public static HashSet<ChemicalBond> getSelectedChemicalBondSet(MoleculeStructureContainer msContainer) {
    if (msContainer == null) {
      NmrDPLog.proLogger().error("MsContainer is null in getSelectedChemicalBondSet function!");
      return null;
    }

    // null is returned both for a null container and for one without bonds. A container that has
    // bonds but none selected gives an empty set, so callers must handle both null and empty.
    if (!msContainer.hasChemicalBond()) {
      return null;
    }
    HashSet<ChemicalBond> bondsSet = new HashSet<>();
    for (ChemicalBond tempBond : msContainer.getChemicalBondList()) {
      if (tempBond.isSelected()) {
        bondsSet.add(tempBond);
      }
    }
    return bondsSet;
  }
}
