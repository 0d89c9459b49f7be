package com.solrotra.nmr.mapper.view.chart;

import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.swtchart.ILineSeries;
import org.swtchart.ILineSeries.PlotSymbolType;
import org.swtchart.ISeries.SeriesType;

/**
 * Chart class for the magnetic-center step.
 */
public class MagnetCenterChart extends MagnetParentChart{

	/**
	 * One two-sample series per measured point, index-aligned with the point list; it is rebuilt
	 * by createMagneticLine and must hold at least as many entries as the data has points.
	 */
	private  List<ILineSeries>  magnetPoints = new LinkedList<ILineSeries>();
	private  boolean showPointsMagnet = false;
	
	/**
	 * One-based point numbers assigned to each fit line. While either list is non-empty,
	 * calculateFittingCurve does nothing.
	 */
	public  List<Integer> onepointList  = new ArrayList<Integer>();
	public  List<Integer> twopointList  = new ArrayList<Integer>();
	
	/**
	 * Linear fit coefficients as [intercept, slope], since lines are drawn as y = x*p[1] + p[0];
	 * null until a fit runs.
	 */
	private  double [] polyfit1 = null;
	private  double [] polyfit2 = null;
	
	private  ILineSeries firstLine = null;
	private  ILineSeries secondLine = null;
	
	
	public MagnetCenterChart(Composite container, int style) {
		super(container, style);
		createIntegralLine();
	}
	
	/**
	 * Chooses fit points automatically. It finds local extrema of frequency, picks the pairs of
	 * neighbouring extrema with the largest gaps, and splits their points into two groups around a
	 * middle extremum. It then fits and draws one straight line of height against frequency per
	 * group and stores the point numbers through the data manager.
	 */
	public   void  calculateFittingCurve(MagneticData magneticData)
	{
		if(!onepointList.isEmpty() || !twopointList.isEmpty()){
			return;
		}
		
		if( magneticData == null) {
			return;
		}

		List<MagneticPoint> magneticlist = magneticData.getMagneticlist();
		int Points =magneticlist.size();
		double[]frequenry = new double[Points];
		double[]height = new double[Points];
		
		for( int i = 0 ; i < magneticlist.size() ; i++)
		{
			frequenry[i] = magneticlist.get(i).getFrequency();
			height     [i] = magneticlist.get(i).getZHeight();
		}

		// collect local extrema of the frequency curve
		List<Integer> list = new ArrayList<Integer>();
		// A point counts as an extremum only if it beats both neighbours on each side, so the
		// first two and last two points are never checked. On the near side a tie with the next
		// point is allowed; every other comparison must be strict.
		for( int i=2 ; i<frequenry.length-2 ; i++)
		{
			ILineSeries point = magnetPoints.get(i);
			if((frequenry[i] >= frequenry[i+1]&&frequenry[i] > frequenry[i+2])&&(frequenry[i] > frequenry[i-1]&&frequenry[i] > frequenry[i-2])||
					(frequenry[i] <= frequenry[i+1]&&frequenry[i] < frequenry[i+2])&&(frequenry[i] < frequenry[i-1]&&frequenry[i] < frequenry[i-2])){
				list.add(i);
				double f = frequenry[i];
			    double z = height         [i];
			    // The second sample is offset by 1e-7 so the series has two distinct samples at
			    // the point's position.
			    double[] x = {f, f+1e-7};
				double[] y = {z, z+1e-7};
				point.setXSeries( x);
				point.setYSeries(y);
			}
			// Every checked point's marker is hidden here; only the points of the chosen pairs get
			// a circle again below.
			point.setSymbolType( PlotSymbolType.NONE );
		}
		// Fewer than four extrema leave the markers hidden and the lines and lists unchanged.
		if(list.size()<4)
		{
			return;
		}
		
		int middlePoint = 0;
		double count = Integer.MAX_VALUE;
		// Slides a window of four extrema in steps of two and keeps the second extremum of the
		// window with the smallest sum of gaps. Example: extremum frequencies 10, 2, 9, 3, 8, 4
		// give 8+7+6=21 at i=0 and 6+5+4=15 at i=2, so the fourth extremum becomes middlePoint.
		for(int i=0 ; i<list.size()-3 ; i+=2)
		{
			double d1 = Math.abs(frequenry[list.get(i)]-frequenry[list.get(i+1)]);
			double d2 = Math.abs(frequenry[list.get(i+1)]-frequenry[list.get(i+2)]);
			double d3 = Math.abs(frequenry[list.get(i+2)]-frequenry[list.get(i+3)]);
			if(count > (d1+d2+d3))
			{
				count = (d1+d2+d3);
				middlePoint = list.get(i+1);
			}
		}
	    
		Map<Integer,Double> map = new HashMap<Integer,Double>();
		// Keys are even positions in the extremum list; each pair is that extremum and the next
		// one. With an odd count, the last extremum has no pair.
		for(int i=0 ; i<list.size()-1; i+=2)
		{
			double d = Math.abs(frequenry[list.get(i)]-frequenry[list.get(i+1)]);
			map.put(i, d);
		}
		
		List<Entry<Integer, Double>> entryList =
		        new ArrayList<Entry<Integer, Double>>(map.entrySet());
		// Sorted by gap, largest first. Equal gaps keep their map order.
		Collections.sort(entryList, new Comparator<Map.Entry<Integer, Double>>() {
			    @Override
			    public int compare(Entry<Integer, Double> o1,Entry<Integer, Double> o2) {
			        return Double.compare(o2.getValue(), o1.getValue());
			    }
		});
		
		// Pairs used: 10 if there are at least 12 pairs, 8 if at least 10, 6 if at least 8,
		// otherwise 4, or every pair when there are fewer.
		int n=0;
		if(entryList.size() >= 12)
		{
			n = 10;
		}else if(entryList.size() >= 10)
		{
			n = 8;
		}else if(entryList.size() >= 8)
		{
			n = 6;
		}else{
			// At least four extrema always make at least two pairs, so n is never below 2 here.
			n = Math.min(4, entryList.size());
		}
		
		List<Double> onexList = new ArrayList<Double>();
		List<Double> oneyList = new ArrayList<Double>();
		List<Double> twoxList = new ArrayList<Double>();
		List<Double> twoyList = new ArrayList<Double>();
		
		for(int i=0 ; i<n ; i++)
		{
			Entry<Integer, Double> e = entryList.get(i);
			int left = list.get(e.getKey());
			int right = list.get(e.getKey()+1);
			magnetPoints.get(left).setSymbolType( PlotSymbolType.CIRCLE );
			magnetPoints.get(right).setSymbolType(PlotSymbolType.CIRCLE );

			// A point goes to line one when it is on the same side of middlePoint in both
			// frequency and height (both lower or equal, or both higher or equal); otherwise it
			// goes to line two. Stored numbers are one-based, matching drawingPoint.
			if((frequenry[left]<=frequenry[middlePoint]&&height[left]<=height[middlePoint]||
			   frequenry[left]>=frequenry[middlePoint]&&height[left]>=height[middlePoint])){
			   onexList.add(frequenry[left]);
			   oneyList.add(height[left]);
			   onepointList.add(left+1);
			}else{
			   twoxList.add(frequenry[left]);
			   twoyList.add(height[left]);
			   twopointList.add(left+1);
			}
			
			if((frequenry[right]<=frequenry[middlePoint]&&height[right]<=height[middlePoint]||
			   frequenry[right]>=frequenry[middlePoint]&&height[right]>=height[middlePoint])){
			   onexList.add(frequenry[right]);
			   oneyList.add(height[right]);
			   onepointList.add(right+1);
			}else{
			   twoxList.add(frequenry[right]);
			   twoyList.add(height[right]);
			   twopointList.add(right+1);
			}
		}
	
		double [] onex = CollectionToArray(onexList);
		double [] oney = CollectionToArray(oneyList);
		double [] twox = CollectionToArray(twoxList);
		double [] twoy = CollectionToArray(twoyList);
		
		polyfit1 = MagnetViewUtil.PolyFit(onex,oney,1);
		polyfit2 = MagnetViewUtil.PolyFit(twox,twoy,1);
		
		// Each fitted line is drawn only across the data's x range, from startx to endx.
		double start = magneticData.getStartx();
		double end   = magneticData.getEndx();
		
		double[] start1line ={ start,end};
		double[] end1line = {start*polyfit1[1]+polyfit1[0],end*polyfit1[1]+polyfit1[0]};
		
		double[] start2line ={ start,end};
		double[] end2line = {start*polyfit2[1]+polyfit2[0],end*polyfit2[1]+polyfit2[0]};
	
		firstLine.setXSeries(start1line);
		firstLine.setYSeries(end1line);
		secondLine.setXSeries(start2line);
		secondLine.setYSeries(end2line);
		
		MagneticDataManager.getInstance().saveFitPoints(onepointList,twopointList);
	}



	/**
	 * Redraws the fit from point numbers chosen outside this class. It loads the minus-center
	 * data, resets every point series to its position with no marker, then circles the listed
	 * points and fits one line per list.
	 */
	public void drawingPoint(List<Integer> x1,List<Integer> x2) 
	{
		MagneticData magneticData = MagneticDataManager.getInstance().getMinusCenterData();
		List<MagneticPoint> magneticlist = magneticData.getMagneticlist();
		int Points =magneticlist.size();
		
		double[]frequenry = new double[Points];
		double[]height = new double[Points];
		
		for( int i = 0 ; i < magneticlist.size() ; i++)
		{
			frequenry[i] = magneticlist.get(i).getFrequency();
			height     [i] = magneticlist.get(i).getZHeight();
		}
		
		for(int i=0;i<Points ; i++)
		{
			ILineSeries point = magnetPoints.get(i);
			double f = frequenry[i];
		    double z = height         [i];
		    double[] x = {f, f+1e-7};
			double[] y = {z, z+1e-7};
			point.setSymbolType( PlotSymbolType.NONE );
			point.setXSeries( x);
			point.setYSeries(y);
		}
			
		for(int i=0;i<x1.size() ; i++)
		{
			// A number above the point count stops the method after the reset, so the lines, fits
			// and stored lists stay as they were and no redraw happens.
			if(x1.get(i)>Points)
			{
				return;
			}
		}
		
		for(int i=0;i<x2.size() ; i++)
		{
			if(x2.get(i)>Points)
			{
				return;
			}
		}
		
		List<Double> onexList = new ArrayList<Double>();
		List<Double> oneyList = new ArrayList<Double>();
		List<Double> twoxList = new ArrayList<Double>();
		List<Double> twoyList = new ArrayList<Double>();
		
		// point numbers are 1-based
		for(int i=0;i<x1.size();i++)
		{
			// Zero or negative entries are skipped; for example, x1 = [3, 0, 7] fits the points at
			// indexes 2 and 6.
			if(x1.get(i)>0){
				int index = x1.get(i)-1;
				double x = frequenry[index];
				double y = height[index];
				onexList.add(x);
				oneyList.add(y);
				ILineSeries point = magnetPoints.get(index);
				point.setSymbolType( PlotSymbolType.CIRCLE );
			}
		}
		for(int i=0;i<x2.size();i++)
		{
			if(x2.get(i)>0){
				int index = x2.get(i)-1;
				double x = frequenry[index];
				double y = height[index];
				twoxList.add(x);
				twoyList.add(y);
				ILineSeries point = magnetPoints.get(index);
				point.setSymbolType( PlotSymbolType.CIRCLE );
			}
		}
		double [] onex = CollectionToArray(onexList);
		double [] oney = CollectionToArray(oneyList);
		double [] twox = CollectionToArray(twoxList);
		double [] twoy = CollectionToArray(twoyList);
		
    	double start = magneticData.getStartx();
		double end   = magneticData.getEndx();
		polyfit1 = MagnetViewUtil.PolyFit(onex,oney,1);
		polyfit2 = MagnetViewUtil.PolyFit(twox,twoy,1);
		
		double[] start1line ={ start,end};
		double[] end1line = {start*polyfit1[1]+polyfit1[0],end*polyfit1[1]+polyfit1[0]};
		
		double[] start2line ={ start,end};
		double[] end2line = {start*polyfit2[1]+polyfit2[0],end*polyfit2[1]+polyfit2[0]};
	
		firstLine.setXSeries(start1line);
		firstLine.setYSeries(end1line);
		secondLine.setXSeries(start2line);
		secondLine.setYSeries(end2line);
		
		MagneticDataManager.getInstance().saveFitPoints(onepointList,twopointList);
		redraw();
	}
	
	/**
	 * Rebuilds the chart series for a new point count, removing the old measured and marker series
	 * from the chart first so the lists and the series set stay index-aligned.
	 */
	@Override
	public void createMagneticLine(int points) {

		for (ILineSeries line : magneticLines) {
			getSeriesSet().deleteSeries(line.getId());
		}
		
		magneticLines.clear();
	     
		for (ILineSeries line : magnetPoints) {
			getSeriesSet().deleteSeries(line.getId());
		}
		
		magnetPoints.clear();
		
		for(int i =0; i<points; i ++) {
			
			ILineSeries sampleTempLine = (ILineSeries) getSeriesSet().createSeries(SeriesType.LINE, "Measured"+i);
			// Only the first measured series appears in the legend, so the many per-point series
			// show as one entry.
			if( i == 0 ) {
				sampleTempLine.setVisibleInLegend(true);
			}else {
				sampleTempLine.setVisibleInLegend(false);
			}
			sampleTempLine.setSymbolType(PlotSymbolType.NONE);
			sampleTempLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			sampleTempLine.setLineWidth(1);
			sampleTempLine.setAntialias(SWT.ON);
			magneticLines.add(sampleTempLine);
			

			ILineSeries Point = (ILineSeries) getSeriesSet().createSeries(SeriesType.LINE, "oneline"+i);
			Point.setSymbolType(PlotSymbolType.CIRCLE);
			Point.setSymbolColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			Point.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
			Point.setLineWidth(1);
			Point.setAntialias(SWT.ON);
			magnetPoints.add(Point);
		}
	}
	
	/**
	 * Unboxes the list into a primitive array for PolyFit.
	 */
	private double[] CollectionToArray(List<Double> List)
	{
		double[] arr = new double[List.size()];
		for(int i = 0;i<List.size();i++)
		{
			arr[i] = List.get(i);
		}
		return arr;
	}
	
	/**
	 * Called from the constructor, so both fit lines exist before any fit or visibility change
	 * touches them.
	 */
	private void createIntegralLine(){
		
		firstLine = (ILineSeries)getSeriesSet().createSeries(SeriesType.LINE, "one");
		firstLine.setSymbolType(PlotSymbolType.NONE);
		firstLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		firstLine.setLineWidth(1);
		firstLine.setAntialias(SWT.ON);
		
		secondLine = (ILineSeries)getSeriesSet().createSeries(SeriesType.LINE, "tow");
		secondLine.setSymbolType(PlotSymbolType.NONE);
		secondLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		secondLine.setLineWidth(1);
		secondLine.setAntialias(SWT.ON);
    }
	@Override
	public void setCurveVisibleByState(int state) {
		
		super.setCurveVisibleByState(state);
		
		// State 6 shows both fit lines and the point markers; any other positive state hides them;
		// zero or negative leaves them as they were. Marker visibility takes effect on the next
		// redraw.
		if(state == 6){
			firstLine.setVisible(true);
			secondLine.setVisible(true);
			showPointsMagnet = true;
		} else if (state > 0) {
			
			firstLine.setVisible(false);
			secondLine.setVisible(false);
			showPointsMagnet = false;
		}
		
	}
	
	@Override
	public void redraw() 
	{
		// Applies the flag from setCurveVisibleByState to every point series before the chart
		// repaints.
		if(showPointsMagnet){
			
			 for(ILineSeries line : magnetPoints) 
			 {
				 line.setVisible(true);
			 }
		}else {
			
			for(ILineSeries line : magnetPoints) 
			 {
				line.setVisible(false);
			 }
		}
		
		super.redraw();
	}
	
	public double[] getPolyfit1() {
		return polyfit1;
	}

	public void setPolyfit1(double[] polyfit1) {
		this.polyfit1 = polyfit1;
	}

	public double[] getPolyfit2() {
		return polyfit2;
	}

	public void setPolyfit2(double[] polyfit2) {
		this.polyfit2 = polyfit2;
	}

}
