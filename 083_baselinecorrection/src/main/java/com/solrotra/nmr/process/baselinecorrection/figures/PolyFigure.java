/*
 * Draws a float array as a polyline over the active Diag editor's spectrum figure. On each paint
 * it looks up the target edit part and matches its own bounds to the primary figure's bounds,
 * adding itself to the "Feedback Layer" when they differ. It then lets the primary figure map the
 * data to screen points and draws them in the red set at construction.
 */
package com.solrotra.nmr.process.baselinecorrection.figures;

import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PointList;

/**
 * <p>
 * Title: 漂线校正中的图形绘制
 * </p>
 */
public class PolyFigure extends Figure {
	
	private float[] datas;
	
	public PolyFigure() {
        super();
		this.setForegroundColor(ColorConstants.red);
	}
	
	public void setDatas(float[] datas){
		this.datas = datas;
	}
	
	@Override
    protected void paintFigure(Graphics graphics) {
    	super.paintFigure(graphics);
    	// Nothing is drawn until setDatas has supplied an array, and painting also stops early
    	// when no target editor is found.
    	if(datas != null){
    		// 获取Diag正在被操作的编辑器
			DiagEditPart part = EditPartUtils.getTargetDiagEditPart();
			if(part == null)
				return;
			// 得到交互界面
			DiagFigure pFigure = (DiagFigure) part.getPrimaryFigure();
			// 如果交互界面发生改变
			if(!getBounds().equals(pFigure.getBounds())){
				// 重新设置图形区域
				setBounds(pFigure.getBounds());
				// 得到Diag的Rf特征层
				IFigure fLayer = part.getLayer("Feedback Layer");
				// 将图形添加到Rf特征层
				fLayer.add(this);
			}
			// 获得变换后的数据点集
			PointList points = pFigure.getPoints(datas);
			// 绘图
			graphics.drawPolyline(points);
    	}
    }
	
	/**
	 * 获取操作的主视图 
	 * @return 主视图
	 */
	private Object getTargetEditPart(){
		return EditPartUtils.getTargetDiagEditPart();
	}
}
