/*
 * Builds a shimming field-map view on top of MagnetParentView, with a coil combo, measure,
 * subtract, gradient and all-results buttons, a chart and two parameter tables. For the coil
 * picked in the combo, two measurements are loaded or acquired as states 8 and 9. The subtract
 * button turns them into a difference dataset shown as state 10, and that dataset is decomposed
 * and stored under the coil name. The MagneticDataManager singleton holds the shared data, the
 * current coil and the results map. A listener registered in addDataListener redraws the chart
 * and, on the final update, refreshes the tables; most actions first call
 * checkSystemIsMapperStatus and only log an error while it returns true.
 */
package com.solrotra.nmr.mapper.view;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.mapper.base.DecomposeData;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.diaglog.ResultsAllDialog;
import com.solrotra.nmr.mapper.diaglog.SelectGradientCoilDialog;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.utils.DecomposeUtils;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;
import com.solrotra.nmr.mapper.view.chart.MagnetParentChart;
import com.solrotra.nmr.mapper.view.listener.IMagneticCenterDataListener;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MagnetFieldMapView  extends MagnetParentView{
	/**
	 * Read-only combo listing coilNames; its data slot holds the last accepted selection so that a
	 * rejected change can be reverted.
	 */
	private Combo coilCombo = null;
	
	/**
	 * Coil names for the current magnet type, filled in initAllCoilNames; they also drive the loop
	 * in ShowAllCoilResults.
	 */
	private String[] coilNames = null;
	
	//记录激活时的表格信息
	private Table activityTable = null;
	
	//记录实时状态的表格信息
	private Table statusTable = null;

	@Override
	protected void createButtonArea() {
		// Created before super.createButtonArea, so the combo is laid out ahead of whatever the
		// base class adds to rightComposite.
		this.coilCombo = SWTUtil.createCombo(rightComposite, SWT.READ_ONLY, null, SWTUtil.getGridData(1));
		super.createButtonArea();
		// The extra buttons go into the composite holding firstMeasureBt, which is read only after
		// the base class has built its buttons.
		Composite btCom = firstMeasureBt.getParent();
		Button gradientsBt = SWTUtil.creatButton(btCom, Messages.Gradients, SWTUtil.getGridData(1));
		gradientsBt.setFont(font);
		gradientsBt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				openSelectGradientCoilsDialog();
			}
			
		});
		
		Button showAll = SWTUtil.creatButton(btCom, Messages.All_Results, SWTUtil.getGridData(1));
		showAll.setFont(font);
		showAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				ShowAllCoilResults();
			}	
		});
	}

	@Override
	protected void init() {
		// Start on state 8, the state firstMeasureBt selects, and switch to 10 when the manager
		// already holds a difference dataset.
		state = 8;
		if(MagneticDataManager.getInstance().getDiffFieldMapData() != null) {
			state = 10;
		}
		// Coil names and currCoilName must be set first because initTitleAndControl reads both of
		// them.
		initAllCoilNames();
		initTitleAndControl();
		super.init();
	}
	
	/**
	 * Adds a tab with two nested tabs whose tables are kept in activityTable and statusTable for
	 * updateAcqParamSetValue to fill.
	 */
	private void createMagneticParamsView(TabFolder tabFolder) {
		TabItem sonItem1 = new TabItem(tabFolder, SWT.NONE);
		sonItem1.setText(Messages.Measuring_parameters);
		Composite ParametersComposite = new Composite(tabFolder, SWT.NONE);
		sonItem1.setControl(ParametersComposite);
		ParametersComposite.setLayout(new GridLayout(2, false));
		//选项卡
		TabFolder tabFolder_params = new TabFolder(ParametersComposite, SWT.NONE);
		tabFolder_params.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		TabItem activity = new TabItem(tabFolder_params, SWT.NONE);
		activity.setText(Messages.Activity_parameters);
        
		TabItem status = new TabItem(tabFolder_params, SWT.NONE);
		status.setText(Messages.Status_parameters);
		
		activityTable = createAcqParamsetTable(tabFolder_params, activity); 
		statusTable = createAcqParamsetTable(tabFolder_params, status);
	}

	/**
	 * Adds the chart tab and assigns magneticChart, which updateUI and the curve updates draw
	 * into.
	 */
	private void createMagneticDataChartView(TabFolder tabFolder) {
		TabItem sonItem3 = new TabItem(tabFolder, SWT.NONE);
		sonItem3.setText(Messages.Magnetic_Field_Image_View);

		Composite analysiscomposite = new Composite(tabFolder, SWT.NONE);
		sonItem3.setControl(analysiscomposite);
		analysiscomposite.setLayout(new GridLayout(1, false));
		
		magneticChart = new MagnetParentChart(analysiscomposite, SWT.NONE);
		magneticChart.setLayoutData(new GridData(GridData.FILL_BOTH));
		magneticChart.getTitle().setFont(font);
	}
	
    /**
     * Loads the coil names; inside the branch below, the first name becomes the current coil and
     * the manager is told about it.
     */
    private void initAllCoilNames() {
    	coilNames = MagnetViewUtil.getCoilNamesForCurrentMagnetType();
    	if (currCoilName == "----") {
    		currCoilName = coilNames[0];
    		MagneticDataManager.getInstance().setCurrMeasurCoil(currCoilName);
    	}
    }
    
    private void initTitleAndControl() {
    	// The names array is indexed 0 to 3 for the label, the two measure buttons and the
    	// subtract button, the same order that updateUI uses.
    	titleAndBtnNames = MagnetViewUtil.getFieldMapNamesByCoilName(currCoilName);
    	//1.初始化文本标题
    	diffLb.setText(titleAndBtnNames[0]);
    	firstMeasureBt.setText(titleAndBtnNames[1]);
    	// The two measure buttons only switch the displayed state and do not check the mapper
    	// status.
    	firstMeasureBt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChartShowByState(8);
			}
			
		});
    	secondMeasureBt.setText(titleAndBtnNames[2]);
    	secondMeasureBt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChartShowByState(9);
			}
			
		});
    	subtractbt.setText(titleAndBtnNames[3]);
    	// Both measurements must exist, and a missing one logs a warning naming that button's
    	// text. On success the difference is stored, shown as state 10, then decomposed and saved;
    	// a null difference leaves everything unchanged.
    	subtractbt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				MagneticData data1 = MagneticDataManager.getInstance().getFirstFieldMapData();
				if(data1 == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[1]) + Messages.TryAgainAfterMeasurement);
					return;
				}
				MagneticData data2 = MagneticDataManager.getInstance().getSecondFieldMapData();
				if(data2 == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[2]) + Messages.TryAgainAfterMeasurement);
					return;
				}
				MagneticData diffData = MagnetViewUtil.differenceMagnetData(data1, data2);
				if(diffData != null) {
					MagneticDataManager.getInstance().setDiffFieldMapData(diffData);
					updateChartShowByState(10);
					executeDecomposeAndSaveResult();
				}
			}
			
		});
    	
    	//2.初始化コイル名称下拉
    	coilCombo.setFont(font);
    	coilCombo.setItems(coilNames);
    	coilCombo.setText(currCoilName);
    	coilCombo.setData(coilCombo.getText()); //用来保存上一次的值，以便恢复选择
    	coilCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// coilName is the previous selection taken from the data slot. While the mapper is
				// busy the combo is put back to it, and picking the same name again does nothing.
				String coilName = String.valueOf(coilCombo.getData());
				if(checkSystemIsMapperStatus()) {
					coilCombo.setText(coilName);
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				String selectName = coilCombo.getText();
				if(coilName.equals(selectName)) {
					return;
				}
				coilCombo.setData(selectName); //重置为当前选择
				updateUI(selectName);
			}
		});
    }
    
    /**
	 * 打开选择梯度线圈的对话框
	 */
	protected void openSelectGradientCoilsDialog() {
		new SelectGradientCoilDialog(this.getShell(), 8).open();
	}
	
	protected void ShowAllCoilResults() {
		// Adds two rows to the map returned by getResultsMap before opening ResultsAllDialog: the
		// decomposition of the analysis data under Table_Current, only when that data exists, and
		// the computed shimming values under Table_Shimming_Value.
		Map<String, DecomposeData> resultsMap = MagneticDataManager.getInstance().getResultsMap();
		MagneticData magneticData = MagneticDataManager.getInstance().getMagnetAnalysisData();
		if (magneticData != null) {
			Map<String, String> resultMap = DecomposeUtils.executeDecomposition(magneticData, "Analysis");
			resultsMap.put(Messages.Table_Current, new DecomposeData(0d, resultMap));
		}
		
		//利用(axial-value_by_current)*(-1)/axisl_by_gradient*deltaF, 计算出各个阶次的shimming 值
		Map<String, String> compareMap = new LinkedHashMap<String, String>();
		// Each coil needs its own term, keyed by the lowercase coil name, in both its stored
		// result and the Table_Current result; otherwise its value is null.
		for(String coilName: coilNames) {
			if(resultsMap.containsKey(coilName) &&  resultsMap.get(coilName).getResultsMap().containsKey(coilName.toLowerCase())
					&& resultsMap.containsKey(Messages.Table_Current)
					&& resultsMap.get(Messages.Table_Current).getResultsMap().containsKey(coilName.toLowerCase())) {
				double coilResult = Double.valueOf(resultsMap.get(coilName).getResultsMap().get(coilName.toLowerCase()));   //shimming coil on x/y/z axial result
				double currentResult = Double.valueOf(resultsMap.get(Messages.Table_Current).getResultsMap().get(coilName.toLowerCase()));  // Fx, Fy, Fz result 
				// Example: a coil term of 4.0, a current term of 2.0 and a delta of 0.5 give
				// -(2.0/4.0)*0.5 = -0.25, stored as "-0.25". Both terms must parse as doubles.
				String value = String.format("%.2f",  (-currentResult/coilResult)*resultsMap.get(coilName).getDeltaShimming());
				compareMap.put(coilName.toLowerCase(), value);
			} else {
				compareMap.put(coilName.toLowerCase(), null);
			}
		}
		resultsMap.put(Messages.Table_Shimming_Value, new DecomposeData(0d, compareMap));
		
		
		ResultsAllDialog dialog = new ResultsAllDialog(getShell(), resultsMap);
		dialog.open();
	}

	@Override
	protected void addDataListener() {
		// The manager keeps this listener through a setter; removeDataListenter passes null to the
		// same setter.
		MagneticDataManager.getInstance().setUpdateFieldMapListener(new IMagneticCenterDataListener() {
			@Override
			public void updateMagneticLine(final boolean isOver, final int type) throws IOException {
				// asyncExec queues the work for the SWT UI thread, where widgets must be touched;
				// isOver and type are final so that the runnable can capture them.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
					   //更新图像
					   updateCurveView(type);
					   // Only on the final update: types 8 and 9 get a prompt built from
					   // currCoilName and the delta text, any other type gets an empty message,
					   // and then the tables refresh.
					   if(isOver) {
						   String message = "";
						   if(type == 8) {
							   message = NLS.bind(Messages.AddShimToTarget,currCoilName, deltaElectricityTt.getText());
						   } else if(type == 9) {
							   message = NLS.bind(Messages.DelShimToTarget,currCoilName, deltaElectricityTt.getText());
						   }
						   
						   MagnetViewUtil.openModelessPromptDialog(message);
						   //数据同步完成，更新表格
						   updateAcqParamSetValue();
					   }
					}
				});
			}
		});	
	}
	
	@Override
	protected void removeDataListenter() {
		//remove listener
		MagneticDataManager.getInstance().setUpdateFieldMapListener(null);
	}
	
	@Override
	protected void updateStateFlagByMenuItem(MenuItem menuItem) {
		// Menu items carry their button as data; a matching button sets the state it selects, and
		// any other data leaves state unchanged.
		if (menuItem.getData() instanceof Button) {
		    Button btn = (Button) menuItem.getData();
		    if(btn == firstMeasureBt) {
			   state = 8;
		    } else if(btn == secondMeasureBt) {
		    	state = 9;
		    } else if(btn == subtractbt) {
		    	state = 10;
		    }
		}
	}

    /**
     * Switches the whole view to another coil: the manager's coil, the texts, both stored
     * measurements, the chart and the tables. It ends by dropping any difference dataset so it is
     * not mixed with the new coil's data.
     */
    private void updateUI(String selectName) {
    	MagneticDataManager.getInstance().setCurrMeasurCoil(selectName);
    	currCoilName = selectName;
        //1. 切换标题与按钮
		titleAndBtnNames = MagnetViewUtil.getFieldMapNamesByCoilName(selectName);
		if(diffLb != null) {
			diffLb.setText(titleAndBtnNames[0]);
		}
		if(firstMeasureBt != null) {
			firstMeasureBt.setText(titleAndBtnNames[1]);
		}
		if(secondMeasureBt != null) {
			secondMeasureBt.setText(titleAndBtnNames[2]);
		}
		if(subtractbt != null) {
			subtractbt.setText(titleAndBtnNames[3]);
		}
		//2. 采集对应的+或-文件
		String path = MagneticDataManager.getInstance().getFilePath() + File.separator;
		// For a coil named C this reads <filePath>/fieldmap/C/C-.xml as state 8 and C+.xml as
		// state 9.
		path +=  "fieldmap" + File.separator + selectName; //fieldmap/selectName
		File file1 = new File(path, selectName + "-.xml");
		File file2 = new File(path, selectName + "+.xml");
		MagneticDataManager.getInstance().readMagneticData(file1.getAbsolutePath(), 8); //重置数据模型
		MagneticDataManager.getInstance().readMagneticData(file2.getAbsolutePath(), 9); //重置数据模型
		//2.1 更新图形
	    state = 8;
		magneticData = MagneticDataManager.getInstance().getFirstFieldMapData();
		// textPoints is parsed even when data exists, so it must hold an integer; the loaded
		// data's point count then overrides it.
		String textpoints = textPoints.getText();
		int points = Integer.parseInt(textpoints);
		if(magneticData != null) {
			points = magneticData.getPointnum();
		}
		// The chart lines are rebuilt only when there is no data, no lines yet, or a line count
		// that differs from the point count.
		if(magneticData == null || magneticChart.getMagneticLines() == null || magneticChart.getMagneticLines().size() != points) {
			magneticChart.createMagneticLine(points);
		}
		updateDeltaShimmingTextValue();
		updateParamTable();
		updateCurveView(state);
		//3.差条件下的数据重置为null
	    MagneticDataManager.getInstance().setDiffFieldMapData(null);
    }
    
    /**
     * Builds a three-column table with six fixed rows whose value column starts empty;
     * updateAcqParamSetValue fills column 2 and relies on this row order and count.
     */
    private Table createAcqParamsetTable(TabFolder tabFolder_params, TabItem tabItem) {
    		//定义参数名称
    		String [] Name = new String [] {
    			"Pointnum", "MagneticCenter", "Initialphase", "TrajectoryLength", "Deltaz", "Deltap",	
    		};
    		
    		//定义参数描述
    		String [] Desc = new String [] {
    			Messages.Desc_Pointsnum,
    			Messages.Desc_MagnetCenter,
    			Messages.Desc_InitialPhase,
    			Messages.Desc_TrajectoryLength,
    			Messages.Desc_Deltaz,
    			Messages.Desc_Deltap	
    		};
    		
    		Table table = new Table(tabFolder_params, SWT.BORDER | SWT.FULL_SELECTION);
    		tabItem.setControl(table);
    		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    		table.setLinesVisible(true); // 网格线
    		table.setHeaderVisible(true); // 列头
    		
    		// 创建表格的列 3列
    		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
    		nameColumn.setWidth(100);
    		nameColumn.setText(Messages.Table_Column_Name);
    		TableColumn descColumn = new TableColumn(table, SWT.NONE);
    		descColumn.setWidth(300);
    		descColumn.setText(Messages.Table_Column_Desc);
    		TableColumn valueColumn = new TableColumn(table, SWT.NONE);
    		valueColumn.setWidth(150);
    		valueColumn.setText(Messages.Table_Column_Value);
    		
    		// 创建表格的内容 6行
    		TableItem Pointnum = new TableItem(table, SWT.NONE);
    		Pointnum.setText(new String[] {Name[0], Desc[0], ""});
    		TableItem magnetcenter = new TableItem(table, SWT.NONE);
    		magnetcenter.setText(new String[] {Name[1], Desc[1], ""});
    		TableItem initialphase = new TableItem(table, SWT.NONE);
    		initialphase.setText(new String[] {Name[2], Desc[2], ""});
    		TableItem trajectoryLength = new TableItem(table, SWT.NONE);
    		trajectoryLength.setText(new String[] {Name[3], Desc[3], ""});
    		TableItem Deltaz = new TableItem(table, SWT.NONE);
    		Deltaz.setText(new String[] {Name[4], Desc[4], ""});
    		TableItem Deltap = new TableItem(table, SWT.NONE);
    		Deltap.setText(new String[] {Name[5], Desc[5], ""});
    		
    		return table;
    }
    
    private void updateAcqParamSetValue() {
    	Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();
    	if(activityTable != null) {
    		   TableItem[] items = activityTable.getItems(); 
    		   // Rows are written only when the table has exactly six items. Each row is set only
    		   // if its keys are present, so a missing key keeps the old text.
    		   if(items.length == 6) { 
    			   float temp = 0; 
    			   if(activityMap.containsKey("pointsnumber")) {
    				   items[0].setText(2, activityMap.get("pointsnumber"));
    			   }
    			   
    			   if(activityMap.containsKey("magnetcenter") && activityMap.containsKey("offset")) {
    				   // The shown centre is magnetcenter plus offset; for example, 10.5 + 0.5
    				   // gives 11.0.
    				   temp = Float.parseFloat(activityMap.get("magnetcenter")) + Float.parseFloat(activityMap.get("offset"));
        			   items[1].setText(2, "" + temp);
    			   }
    			   
    			   if(activityMap.containsKey("initialphase")) {
    				   items[2].setText(2, activityMap.get("initialphase") + "°"); 
    			   }
    			   
    			   if(activityMap.containsKey("trajectorylength")) {
    				   items[3].setText(2, activityMap.get("trajectorylength") + "mm"); 
    				   
    				   if(activityMap.containsKey("pointsnumber")) {
    					   int points = Integer.parseInt(activityMap.get("pointsnumber"));
    					   // Deltaz is the step between points: a trajectory of 20 over 11 points
    					   // gives 20/10 = 2.0mm, and Deltap is that value times 144, which is
    					   // 288.0°. With one point or fewer, both are 0.
    					   temp = points > 1 ? Float.parseFloat(activityMap.get("trajectorylength"))/ (points-1) : 0;
        				   items[4].setText(2, temp + "mm"); 
        				   temp = Float.valueOf(temp) * 144;
        				   items[5].setText(2, temp + "°"); 
    				   }
    			   }
    		   }
    	}
    	
    	if(statusTable != null) {
     		   TableItem[] items = statusTable.getItems(); 
     		   if(items.length == 6) { 
     			   // The status table mirrors the view's magneticData and blanks every value when
     			   // it is null.
     			   items[0].setText(2, magneticData != null ? "" + magneticData.getPointnum():""); 
     			   items[1].setText(2, magneticData != null ? "" + magneticData.getMagneticCenter():"");  
     			   items[2].setText(2, magneticData != null ? magneticData.getPhaseAngle() + "°":""); 
     			   items[3].setText(2, magneticData != null ? magneticData.getTrajectoryLength() + "mm":""); 
     			   items[4].setText(2, magneticData != null ? magneticData.getDeltaz() + "mm":""); 
     			   items[5].setText(2, magneticData != null ? magneticData.getDeltap() + "°":"");
     		   }
     	}
     }
   
	 @Override
	 protected void executeDecomposeAndSaveResult() {
		 // Stops with an error dialog when the delta text is empty; otherwise the text must parse
		 // as a double.
		 if(deltaElectricityTt.getText().isEmpty()) {
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Title_Prompt,  Messages.Error_Parameter_IsEmpty);
				return;
		 }
		 // The result is saved to file and put into the results map under currCoilName, where
		 // ShowAllCoilResults finds it as that coil's entry.
		 Map<String, String> result = DecomposeUtils.executeDecomposition(magneticData, currCoilName);
		 double delta = Double.valueOf(deltaElectricityTt.getText());
		 DecomposeData data = new DecomposeData(delta, result);
		 DecomposeUtils.saveDecomposeDataToFile(currCoilName, data);
		 MagneticDataManager.getInstance().getResultsMap().put(currCoilName, data);
	 }
}
