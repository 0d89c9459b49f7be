/*
 * Builds the zigzag of points for an element chain dragged from a start point toward a release
 * point. Two helpers turn the drag's absolute slope into unsigned offsets: a step of length
 * LineDistance along the drag line, and a side offset of length VerticalOffset at a right angle to
 * it. getElementChainPointList then adds these with signs that depend on the drag direction. It
 * alternates between points offset to the side and points on the line, until the chain would pass
 * the drag length or a coordinate would leave the positive area.
 */
package com.solrotra.nmr.analysis.moleculestructure.util;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * 绘制元素链的工具类。
 */
public class DrawElementChainUtil {

  /**
   * 元素之间的垂直方向的偏移量。
   */
  public static final int VerticalOffset = 36;
  /**
   * 路径中线与线之间的距离。
   */
  public static final int LineDistance = (int) (VerticalOffset * Math.sqrt(3));

  /**
   * 计算元素链中元素的偏移量。
   */
  private static int[] calculateOffsetForElement(Point firstPoint, Point destPoint) {
    if (firstPoint == null || destPoint == null) {
      NmrDPLog.proLogger().error(
          "The parameter passed in is null in calculateOffsetForElement function!");
      return null;
    }
    // The pair has length 36 and stands at a right angle to the drag line. Horizontal gives (0,
    // 36); slope 1 gives 36/√2 = 25.46, so (25, 25).
    int[] offsetPoint = new int[2];
    // 初末点在同一竖直线上时斜率不存在，单独处理。
    if (destPoint.x == firstPoint.x) {
      // A vertical drag puts the side offset fully in x.
      offsetPoint[0] = VerticalOffset;
      offsetPoint[1] = 0;
    } else {
      // Only magnitudes are computed here; the caller adds the signs for the drag direction.
      double slope = Math.abs((destPoint.y - firstPoint.y) * 1.0 / (destPoint.x - firstPoint.x));
      double yOffset = VerticalOffset / Math.sqrt(slope * slope + 1);
      double xOffset = slope * yOffset;

      int yRoundOffset = (int) Math.round(yOffset);
      int xRoundOffset = (int) Math.round(xOffset);

      offsetPoint[0] = xRoundOffset;
      offsetPoint[1] = yRoundOffset;
    }

    return offsetPoint;
  }

  /**
   * 计算参照元素链中元素的偏移量。
   */
  private static int[] calculateOffsetForReferenceElement(Point firstPoint, Point endPoint) {
    if (firstPoint == null || endPoint == null) {
      NmrDPLog.proLogger().error(
          "The parameter passed in is null in calculateOffsetForReferenceElement function!");
      return null;
    }
    int[] offsetPoint = new int[2];
    // 初末点在同一竖直线上时斜率不存在，单独处理。
    if (endPoint.x == firstPoint.x) {
      offsetPoint[0] = 0;
      // A vertical drag makes every step purely in y.
      offsetPoint[1] = LineDistance;
    } else {
      double slope = Math.abs((endPoint.y - firstPoint.y) * 1.0 / (endPoint.x - firstPoint.x));
      // The step has length 62 along the drag line. Horizontal gives (62, 0); slope 1 gives 62/√2
      // = 43.84, so (44, 44).
      double xOffset = LineDistance / Math.sqrt(slope * slope + 1);
      double yOffset = slope * xOffset;

      int yRoundOffset = (int) Math.round(yOffset);
      int xRoundOffset = (int) Math.round(xOffset);

      offsetPoint[0] = xRoundOffset;
      offsetPoint[1] = yRoundOffset;
    }

    return offsetPoint;
  }

  /**
   * 计算返回初始点和释放点所在元素链点列表。
   */
  public static PointList getElementChainPointList(Point firstPoint, Point endPoint) {
    if (firstPoint == null || endPoint == null) {
      NmrDPLog.proLogger().error(
          "The parameter passed in is null in getElementChainPointList function!");
      return null;
    }

    PointList elementPointList = new PointList();
    // 第一个元素的坐标点。
    elementPointList.addPoint(firstPoint);

    // 计算元素链上点的偏移量。
    int[] referenceOffset = calculateOffsetForReferenceElement(firstPoint, endPoint);
    // The helpers return null only for null points, which are already rejected above. On that path
    // the result holds only the first point.
    if (referenceOffset == null) {
      NmrDPLog.proLogger().error("referenceOffset is null!");
      return elementPointList;
    }
    int[] elementOffset = calculateOffsetForElement(firstPoint, endPoint);
    if (elementOffset == null) {
      NmrDPLog.proLogger().error("elementOffset is null!");
      return elementPointList;
    }

    // 获取初末点的长度。
    int length =
        (int) Math.sqrt(Math.pow(firstPoint.x - endPoint.x, 2)
            + Math.pow(firstPoint.y - endPoint.y, 2));

    // A new point is added while chainNum steps of 62 fit in the truncated length. A drag of
    // length 200 yields steps 1 to 3 (186 ≤ 200, 248 > 200). When both points are equal the length
    // is 0 and only firstPoint is returned.
    int chainNum = 1;
    // 根据长度和元素偏移量不断新建元素的坐标点，直到超出初末点的长度。
    while (length >= LineDistance * chainNum) {
      Point pointTag = new Point();
      Point pointElement = new Point();
      // Screen y grows downward, so this branch covers up-right drags plus pure right and pure up.
      // Pure down and pure left fall to the next branch, and the remaining branches cover strict
      // up-left and down-right.
      if ((endPoint.y < firstPoint.y && endPoint.x > firstPoint.x)
          || (endPoint.y == firstPoint.y && endPoint.x > firstPoint.x)
          || (endPoint.x == firstPoint.x && endPoint.y < firstPoint.y)) {
        // 在第一象限。
        pointTag.x = firstPoint.x + chainNum * referenceOffset[0];
        pointTag.y = firstPoint.y - chainNum * referenceOffset[1];
        pointElement.x = pointTag.x + elementOffset[0];
        pointElement.y = pointTag.y + elementOffset[1];
      } else if ((endPoint.y > firstPoint.y && endPoint.x < firstPoint.x)
          || (endPoint.y > firstPoint.y && endPoint.x == firstPoint.x)
          || (endPoint.y == firstPoint.y && endPoint.x < firstPoint.x)) {
        // 在第三象限。
        pointTag.x = firstPoint.x - chainNum * referenceOffset[0];
        pointTag.y = firstPoint.y + chainNum * referenceOffset[1];
        pointElement.x = pointTag.x - elementOffset[0];
        pointElement.y = pointTag.y - elementOffset[1];
      } else if (endPoint.y < firstPoint.y && endPoint.x < firstPoint.x) {
        // 在第二象限。
        pointTag.x = firstPoint.x - chainNum * referenceOffset[0];
        pointTag.y = firstPoint.y - chainNum * referenceOffset[1];
        pointElement.x = pointTag.x + elementOffset[0];
        pointElement.y = pointTag.y - elementOffset[1];
      } else if (endPoint.y > firstPoint.y && endPoint.x > firstPoint.x) {
        // 在第四象限。
        pointTag.x = firstPoint.x + chainNum * referenceOffset[0];
        pointTag.y = firstPoint.y + chainNum * referenceOffset[1];
        pointElement.x = pointTag.x - elementOffset[0];
        pointElement.y = pointTag.y + elementOffset[1];
      }

      // 若坐标值不为正时，代表超出整个区域范围，退出循环。
      if (pointTag.x <= 0 || pointTag.y <= 0 || pointElement.x <= 0 || pointElement.y <= 0) {
        // The whole chain stops at the first point with a non-positive coordinate; no later points
        // are added.
        break;
      }

      // Odd steps take the side point and even steps the point on the line. From (100,100) to
      // (300,100) the result is (100,100), (162,136), (224,100), (286,136).
      if (chainNum % 2 == 0) {
        // 创建排在偶数位元素的坐标值。
        elementPointList.addPoint(pointTag);
      } else {
        // 创建排在奇数位元素的坐标值。
        elementPointList.addPoint(pointElement);
      }

      chainNum++;
    }

    return elementPointList;
  }
}
