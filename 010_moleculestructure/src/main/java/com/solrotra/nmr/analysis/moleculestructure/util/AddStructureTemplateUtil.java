/*
 * Adds a ring template to a molecule container as carbon elements joined into a closed ring of
 * bonds. addTemplateToContainer picks a builder by the template's runtime type, and each builder
 * works in two passes. The first pass creates one "C" element per template point, places it at
 * that point and adds it to the container. The second pass bonds each element to the next one and
 * the last one back to the first. The builders differ only in which bond class each ring position
 * gets.
 */
package com.solrotra.nmr.analysis.moleculestructure.util;

import com.solrotra.nmr.analysis.moleculestructure.model.BenzeneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond2;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.CyclopentadieneTemplate;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.Template;
import com.solrotra.nmr.analysis.moleculestructure.modelfactory.MoleculeStructureElementFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 添加结构模板工具类。
 */
public class AddStructureTemplateUtil {

  /**
   * 向msContainer中添加结构模板。
   */
  public static void addTemplateToContainer(MoleculeStructureContainer msContainer,
      Template tempTemplate) {

    // A null argument is logged and nothing is added to the container.
    if (msContainer == null || tempTemplate == null) {
      NmrDPLog.proLogger().error("The parameter passed in is null in addTemplateToContainer function!");
      return;
    }

    // Only BenzeneTemplate and CyclopentadieneTemplate get their own builders; any other template,
    // including an unknown subclass, is built with ChemicalBond1 for every bond.
    if (tempTemplate instanceof BenzeneTemplate) {
      addBenzeneToContainer(msContainer, tempTemplate);
    } else if (tempTemplate instanceof CyclopentadieneTemplate) {
      addCyclopentadieneToContainer(msContainer, tempTemplate);
    } else {
      // 环烷烃。
      addCycloparaffinToContainer(msContainer, tempTemplate);
    }
  }

  /**
   * 向msContainer中添加环戊二烯模板。
   */
  private static void addCyclopentadieneToContainer(MoleculeStructureContainer msContainer,
      Template tempTemplate) {

    if (msContainer == null || tempTemplate == null) {
      NmrDPLog.proLogger().error(
          "The parameter passed in is null in addCyclopentadieneToContainer function!");
      return;
    }

    // Element indices are kept in point order so the bonds later follow the template's point order
    // around the ring.
    List<Integer> elementIndexList = new ArrayList<Integer>();
    List<Point> pointList = tempTemplate.getPointList();
    // 创建碳元素，并将其添加到容器中。
    for (Point eachPoint : pointList) {
      ChemicalElement tempElement =
          MoleculeStructureElementFactory.createChemicalElement("C");
      tempElement.setLayout(new Rectangle(eachPoint, new Dimension()));
      msContainer.addChild(tempElement);
      // The index is read only after addChild, and the bond pass finds each element again through
      // findChildByIndex with this index.
      elementIndexList.add(tempElement.getIndex());
    }
    // 构造碳键，并将其添加到容器中。
    for (int index = 0; index < elementIndexList.size(); index++) {
      ChemicalBond tempBond = null;
      // Even positions get ChemicalBond2 except the closing bond. With 5 points, bonds 0 and 2 are
      // ChemicalBond2 and bonds 1, 3 and 4 are ChemicalBond1, so the closing bond 4→0 is not a
      // ChemicalBond2 next to bond 0→1.
      if (index % 2 == 0 && index != elementIndexList.size() - 1) {
        tempBond = new ChemicalBond2();
      } else {
        tempBond = new ChemicalBond1();
      }
      tempBond.setSrc((ChemicalElement) msContainer.findChildByIndex(elementIndexList.get(index)));
      tempBond.setTarget((ChemicalElement) msContainer.findChildByIndex(elementIndexList
          .get((index + 1) % elementIndexList.size())));
      // Both ends are attached only after setSrc and setTarget have been set on the bond.
      tempBond.attachSource();
      tempBond.attachTarget();
      msContainer.addChemicalBond(tempBond);
    }
  }

  /**
   * 向msContainer中添加环烷烃模板。
   */
  private static void addCycloparaffinToContainer(MoleculeStructureContainer msContainer,
      Template tempTemplate) {

    if (msContainer == null || tempTemplate == null) {
      NmrDPLog.proLogger().error(
          "The parameter passed in is null in addCycloparaffinToContainer function!");
      return;
    }

    List<Integer> elementIndexList = new ArrayList<Integer>();
    List<Point> pointList = tempTemplate.getPointList();
    // 创建碳元素，并将其添加到容器中。
    for (Point eachPoint : pointList) {
      ChemicalElement tempElement =
          MoleculeStructureElementFactory.createChemicalElement("C");
      tempElement.setLayout(new Rectangle(eachPoint, new Dimension()));
      msContainer.addChild(tempElement);
      elementIndexList.add(tempElement.getIndex());
    }
    // 构造碳键，并将其添加到容器中。
    for (int index = 0; index < elementIndexList.size(); index++) {
      ChemicalBond tempBond = null;
      // Every ring bond here is ChemicalBond1.
      tempBond = new ChemicalBond1();
      tempBond.setSrc((ChemicalElement) msContainer.findChildByIndex(elementIndexList.get(index)));
      tempBond.setTarget((ChemicalElement) msContainer.findChildByIndex(elementIndexList
          .get((index + 1) % elementIndexList.size())));
      tempBond.attachSource();
      tempBond.attachTarget();
      msContainer.addChemicalBond(tempBond);
    }
  }

  /**
   * 向msContainer中添加苯环模板。
   */
  private static void addBenzeneToContainer(MoleculeStructureContainer msContainer,
      Template tempTemplate) {

    if (msContainer == null || tempTemplate == null) {
      NmrDPLog.proLogger().error(
          "The parameter passed in is null in addBenzeneToContainer function!");
      return;
    }

    List<Integer> elementIndexList = new ArrayList<Integer>();
    List<Point> pointList = tempTemplate.getPointList();
    // 创建碳元素，并将其添加到容器中。
    for (Point eachPoint : pointList) {
      ChemicalElement tempElement =
          MoleculeStructureElementFactory.createChemicalElement("C");
      tempElement.setLayout(new Rectangle(eachPoint, new Dimension()));
      msContainer.addChild(tempElement);
      elementIndexList.add(tempElement.getIndex());
    }
    // 构造碳键，并将其添加到容器中。
    for (int index = 0; index < elementIndexList.size(); index++) {
      ChemicalBond tempBond = null;
      // ChemicalBond2 and ChemicalBond1 alternate with no exception for the closing bond. With 6
      // points, bonds 0, 2 and 4 are ChemicalBond2 and bonds 1, 3 and 5 are ChemicalBond1.
      if (index % 2 == 0) {
        tempBond = new ChemicalBond2();
      } else {
        tempBond = new ChemicalBond1();
      }
      tempBond.setSrc((ChemicalElement) msContainer.findChildByIndex(elementIndexList.get(index)));
      tempBond.setTarget((ChemicalElement) msContainer.findChildByIndex(elementIndexList
          .get((index + 1) % elementIndexList.size())));
      tempBond.attachSource();
      tempBond.attachTarget();
      msContainer.addChemicalBond(tempBond);
    }
  }
}
