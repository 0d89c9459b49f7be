/*
 * Lays out a square grid of small line charts, one per data block, as a wizard page. Every chart
 * plots the shared datax values against one row of datay, with the y range fixed to
 * axis[0]..axis[1]. The constructor only stores the data. createControl builds a grid with cloum
 * equal columns and has createChar fill cloum×cloum cells, blanking fixed cells for grids of size
 * 4, 8 and 16. A label with the page name then spans the full width below the grid. Every chart is
 * kept in charts so that dispose can release them.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.Range;

public class ShimMap extends WizardPage {

	/**窗口名称*/
	private String name = "";
	/**列数目，主要决定图片显示列数*/
	private int cloum = 4;
	/**数据点的Z编码集合*/
	private double[] datax = null;
	/**一个数组对应一个格子，显示对应的y值*/
	private double[][] datay = null;
	/**根据数据范围决定上下限*/
	private Double[] axis = null;
	
	/**
	 * Holds each chart in creation order; dispose() walks it before the page itself is disposed.
	 */
	List<Chart> charts = new ArrayList<>();
	
	/**构造函数
	 * @param pageName String
	 * @param x int cloum lumber for pic
	 * @param y int row number for pic
	 * @param datax double []
	 * @param datay double[][]
	 * @param axis Double[]
	 * */
	public ShimMap(String pageName,int x,int y,double[] datax,double[][] datay,Double[] axis){
		super(pageName);
		name=pageName;
		this.datax=datax;
		this.datay=datay;
		this.axis=axis;
		// The y argument is not stored, so the grid is always square: cloum gives both the column
		// count and the row count that createChar walks.
		this.cloum=x;
	}
	
	@Override
	public void createControl(Composite parent) {
		
		final Composite comp=new Composite(parent,SWT.NONE);
		// Equal-width columns. createChar adds exactly cloum*cloum children, blank labels
		// included, so they wrap into cloum full rows.
		GridLayout layout=new GridLayout(cloum,true);
		layout.marginTop=1;
		layout.marginBottom=1;
		layout.marginLeft=1;
		layout.marginRight=1;
		layout.verticalSpacing=2;
		layout.horizontalSpacing=2;
		comp.setLayout(layout);
		
		/**绘制图表*/
		createChar(comp);
	
		/**绘制Map名字*/
		Label lab=new Label(comp,SWT.NONE);
		// Spanning all cloum columns puts the name on its own row under the grid.
		lab.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false,cloum,1));
		lab.setText(name);
		/**设置按钮和组件*/
		setControl(comp);
		/**设置shell大小*/
		if(cloum!=16)
		getControl().getShell().setMinimumSize(700,650);
		else
		{
			// A 16×16 grid is packed and then maximized; every other size only gets a minimum
			// shell size of 700×650.
			getControl().getShell().pack();
			getControl().getShell().setMaximized(true);
		}
	}

	/**绘制图形*/
	private void createChar(Composite comp){
		
		// Only charted cells advance blockNum, so the k-th chart in row-major order takes
		// datay[k]. With cloum 4, cell (0,1) gets datay[0] and cell (1,0) gets datay[2], because
		// (0,0) and (0,3) are blank.
		int blockNum=0;		//Block index
		for (int i = 0; i < cloum; i++) {
			for (int j = 0; j < cloum; j++) {
				/**空4*/
				if(cloum==4)
				{	/**且所在格子为0*/
					// In a 4×4 grid the four corners stay blank, which leaves 12 charts, so datay
					// needs at least 12 rows.
					if((i==0&&j==0)||(i==0&&j==3)||(i==3&&j==0)||(i==3&&j==3))
					{
						Label labNull=new Label(comp,SWT.NONE);
						labNull.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,1,1));
						continue;
					}
				}
				else if(cloum==8){
					
				
					// In an 8×8 grid the outer ring of 28 cells and the 4 inner corners stay
					// blank, which leaves 64 − 28 − 4 = 32 charts.
					if(i==0||j==0||i==7||j==7)
					{
						Label labNull=new Label(comp,SWT.NONE);
						labNull.setLayoutData(new GridData(SWT.NONE,SWT.NONE,true,true,1,1));
						continue;
					}
					else if((i==1&&j==1)||(i==1&&j==6)||(i==6&&j==1)||(i==6&&j==6))
					{
						Label labNull=new Label(comp,SWT.NONE);
						labNull.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,1,1));
						continue;
					}
				}
				else if(cloum==16){
					
					// In a 16×16 grid the outer two rings stay blank, which leaves the 12×12 block
					// with i and j from 2 to 13.
					if((j==0||j==1||j==14||j==15)||(i==0||i==1||i==14||i==15))
					{
						Label labNull=new Label(comp,SWT.NONE);
						labNull.setLayoutData(new GridData(SWT.NONE,SWT.NONE,true,true,1,1));
						continue;
					}
					/**周圍箭头符号*/
					else if((j==2&&i==2)||(j==2&&i==3)||(j==2&&i==4)||(j==2&&i==11)||(j==2&&i==12)||(j==2&&i==13)||
							(j==13&&i==2)||(j==13&&i==3)||(j==13&&i==4)||(j==13&&i==11)||(j==13&&i==12)||(j==13&&i==13)||
							(j==3&&i==2)||(j==3&&i==3)||(j==3&&i==12)||(j==3&&i==13)||(j==12&&i==2)||(j==12&&i==3)||(j==12&&i==12)||(j==12&&i==13)||
							(j==4&&i==2)||(j==4&&i==13)||(j==11&&i==2)||(j==11&&i==13))
					{
						// Within that block, 24 cells are blanked, six per corner in a stair
						// shape, which leaves 144 − 24 = 120 charts.
						Label labNull=new Label(comp,SWT.NONE);
						labNull.setLayoutData(new GridData(SWT.NONE,SWT.NONE,true,true,1,1));
						continue;
					}
				}
				
				/**图表*/
				final Chart chart = new Chart(comp, SWT.NONE);
				charts.add(chart);
				chart.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,1,1));
				chart.getLegend().setVisible(false);
				chart.getTitle().setVisible(false);
				/**设置x坐标轴*/
				IAxis xAxis = chart.getAxisSet().getXAxis(0);
				xAxis.getTitle().setVisible(false);
				xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				xAxis.getTick().setVisible(false);
	
				/**设置y坐标*/
				IAxis yAxis = chart.getAxisSet().getYAxis(0);
				yAxis.getTitle().setVisible(false);
				yAxis.getTick().setVisible(false);
				yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
	
				/**创建一根line*/
				ILineSeries line = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "Grad Shim Map");
				line.setSymbolType(ILineSeries.PlotSymbolType.NONE);
				line.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
				line.setLineWidth(2);
				line.setXSeries(datax);
				line.setYSeries(datay[blockNum]);
				
				/**调整x轴范围，y轴使用固定的上下限*/
				chart.getAxisSet().adjustRange();
				// The x range ignores the datax values and runs from 0 to the row length plus 10;
				// a 50-point row gives 0..60. Every y range is the same axis pair, so all cells
				// share one vertical scale.
				xAxis.setRange(new Range(0, datay[blockNum].length+10));
				yAxis.setRange(new Range(axis[0], axis[1]));
	
				chart.redraw();
				
				chart.addDisposeListener(new DisposeListener() {
					
					@Override
					public void widgetDisposed(DisposeEvent e) {
						chart.dispose();
					}
				});
				blockNum++;
			}
		}
		
	}
	
	
	@Override
	public boolean isPageComplete() {
		// The page always reports complete, so it never blocks the wizard's navigation buttons.
		return true;
	}
	
	@Override
	public void dispose() {
		// Each stored chart is disposed before the page's own disposal.
		for(int i=0;i<charts.size();i++){
			charts.get(i).dispose();
		}
		super.dispose();
	}
	
	
}
