/*
 * Shows the X1 coil's two measured phase lines, their difference, and a phase angle fitted from
 * that difference. Button clicks and menu items set a state (3 first line, 4 second line, 11
 * difference) that picks which curve the inherited chart shows. The subtract button stores the
 * difference in MagneticDataManager and runs the decomposition. The phase button then reads that
 * stored difference, fits the x1 and y1 coefficients, and on confirmation writes the angle to both
 * phase lines, the activity map and storage. A data listener passes measurement updates on to the
 * UI thread.
 */
package com.solrotra.nmr.mapper.view;

import com.solrotra.nmr.algorithm.mapper.allfunction.LegendrePolynomial;
import com.solrotra.nmr.algorithm.mapper.allfunction.MagneticFieldDecomposition;
import com.solrotra.nmr.algorithm.mapper.helper.MathHelper;
import com.solrotra.nmr.algorithm.mapper.util.LegendrePComponent;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.mapper.base.IMapperConstants;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.utils.DecomposeUtils;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;
import com.solrotra.nmr.mapper.view.listener.IMagneticPhaseDataListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.ejml.data.DMatrixRMaj;

public class MagnetPhaseMapView extends MagnetParentView {
	
	/** 求相位角按钮对象 */
	private Button phasebtn = null;
	
	/** 初始相位角文本框对象 */
	private Text initPhaseText = null;	
	
	/**
	 * 初始化参数
	 */
	@Override
	protected void init(){
		// State 3 shows the first phase line; 11 is chosen when a difference is already stored, so
		// the view reopens on it.
		this.state = 3;
		if(MagneticDataManager.getInstance().getMinusPhaseData()!=null){
			this.state = 11;
		}
		this.initTitleAndControl();
		super.init();
	}
	
	/**
	 * 创建按钮区域
	 */
	@Override
	protected void createButtonArea() {
		super.createButtonArea();
		Composite butcomposite = this.firstMeasureBt.getParent();
		
		//计算相位角按钮
		this.phasebtn = new Button(butcomposite, SWT.NONE);
		this.phasebtn.setFont(font);
		this.phasebtn.setText(Messages.Calculate_Angle);
		this.phasebtn.setLayoutData(SWTUtil.getGridData(1));
		this.phasebtn.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				//判断是否是扫描仪状态
				if (checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				//判断是否含有减影线的数据
				if (MagneticDataManager.getInstance().getMinusPhaseData() == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[3]));
					return;
				}
				// Switches to the difference curve before fitting, so the chart shows the data the
				// angle comes from.
				updateChartShowByState(11);
				
				//计算相位角
				float phase = calibrationPhase();
				// calibrationPhase() returns ERROR_VALUE only when there is no subtraction data. A
				// computed phase always lies strictly between -180 and 180, so the two cannot be
				// confused.
				if(phase == IMapperConstants.ERROR_VALUE) return;
				String message = Messages.Phase_Angle + phase + "°" + "\r\n" + Messages.Save_Or_Not;
				// Nothing is changed unless the user confirms.
				if(MessageDialog.openQuestion(getShell(), Messages.Title_Prompt, message)){
					// The text box is set first because savePhaseParams reads the angle from it,
					// not from phase.
					initPhaseText.setText(phase+"");
					magneticData.setPhaseAngle(phase);
					//保存相位角参数
					savePhaseParams();
					//设置数据中相位角
					MagneticDataManager.getInstance().getFirstPhaseData().setPhaseAngle(phase);
					MagneticDataManager.getInstance().getNextPhaseData().setPhaseAngle(phase);
					// FIRST_PHASE_MEASUREMENT and NEXT_PHASE_MEASUREMENT are the first and next phase
					// lines of coil X1, which both received the new angle above.
					MagneticDataManager.getInstance().saveMagnetData(IMapperConstants.FIRST_PHASE_MEASUREMENT, "X1");
					MagneticDataManager.getInstance().saveMagnetData(IMapperConstants.NEXT_PHASE_MEASUREMENT, "X1");
				}
			}
		});
		
		//添加参考相位角文本框区域
		Composite refPComposite = new Composite(this.rightComposite, SWT.BORDER);
		refPComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gridLayout = new GridLayout(2, false);
		refPComposite.setLayout(gridLayout);
		Label phaseLabel = SWTUtil.createLabel(refPComposite, Messages.Phase_Angle, SWTUtil.getFirstColGridData(1));
		phaseLabel.setFont(font);
		// Shows "----" until a stored angle is loaded; being disabled, it changes only through the
		// phase button.
		this.initPhaseText= SWTUtil.createText(refPComposite, SWT.CENTER|SWT.BORDER, "----", SWTUtil.getGridData(1));
		this.initPhaseText.setFont(font);
		this.initPhaseText.setEnabled(false);
		if (MagneticDataManager.getInstance().getFirstPhaseData()==null||MagneticDataManager.getInstance().getFirstPhaseData()==null){
			return;
		}
		// Reads the key "initialphase", the same key savePhaseParams writes.
		Map<String,String> activityMap = MagneticDataManager.getInstance().getActivityMap();
		this.initPhaseText.setText(activityMap.get("initialphase"));
	}
	
	/**
	 * 初始化标题和按钮文本以及按钮事件(相位线系列)
	 */
	private void initTitleAndControl(){
		this.currCoilName = "X1";
		// Indices used here: 0 title label, 1 first-line button, 2 second-line button, 3
		// subtraction button; warnings use the same names.
		this.titleAndBtnNames = MagnetViewUtil.getTitleAndBtnNamesByCoilName(currCoilName);
		this.diffLb.setText(this.titleAndBtnNames[0]);
		this.firstMeasureBt.setText(this.titleAndBtnNames[1]);
		this.firstMeasureBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChartShowByState(3);
			}
		});
		this.secondMeasureBt.setText(this.titleAndBtnNames[2]);
		this.secondMeasureBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChartShowByState(4);
			}
		});
		this.subtractbt.setText(this.titleAndBtnNames[3]);
		this.subtractbt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//判断是否是扫描仪状态
				if (checkSystemIsMapperStatus()) {
					NMRLog.error(Messages.PlsWaitNntilExpEnd);
					return;
				}
				MagneticData data1 = MagneticDataManager.getInstance().getFirstPhaseData();
				if(data1 ==null){
					NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[1]) + Messages.TryAgainAfterMeasurement);
					return;
				}
				MagneticData data2 = MagneticDataManager.getInstance().getNextPhaseData();
				if(data2 ==null){
					NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[2]) + Messages.TryAgainAfterMeasurement);
					return;
				}
				//相位线相减
				MagneticData diffData = MagnetViewUtil.differenceMagnetData(data1, data2);
				if(diffData!=null){
					//设置磁场减影数据
					MagneticDataManager.getInstance().setMinusPhaseData(diffData);
					//更新曲线展示
					updateChartShowByState(11);
					//找准
					executeDecomposeAndSaveResult();
				}
			}
		});
	}
	
	/**
	 * 根据菜单项更新状态值
	 */
	@Override
	protected void updateStateFlagByMenuItem(MenuItem menuItem) {
		// The menu item holds the button it mirrors as its data, and gets the same state that
		// button's chart uses; any other button leaves state unchanged.
		if (menuItem.getData() instanceof Button) {
			Button btn = (Button)menuItem.getData();
			if(btn==this.firstMeasureBt){
				this.state = 3;
			} else if(btn==this.secondMeasureBt){
				this.state = 4;
			} else if(btn==this.subtractbt){
				this.state = 11;
			}
		}
	}
	
	/**
	 * 求相位角方法
	 */
	private float calibrationPhase() {
		// 获取相位线减影的数据
		this.magneticData = MagneticDataManager.getInstance().getMinusPhaseData();
		//判断数据是否为空进行相关提示
		if (this.magneticData == null) {
			NMRLog.warn(NLS.bind(Messages.No_Data,titleAndBtnNames[3]));
			return IMapperConstants.ERROR_VALUE;
		}
		//获取磁场数据列表
		List<MagneticPoint> magneticlist = this.magneticData.getMagneticlist();
		//获取数据的长度
		int points = magneticlist.size();
		//定义x,y,z扁平数组
		double[] x = new double[points];
		double[] y = new double[points];
		double[] z = new double[points];
		double[][] bz3 = new double[points][1];
		//获取探测轨迹长度
		double trajectoryLength = this.magneticData.getTrajectoryLength();
		//运动起始角范围-180~180°
		double refPhi = 0.0,deltaz = points > 1 ? trajectoryLength / (points -1) : 0, deltap = 12*12.0 * deltaz;
		for (int i=1 ;i<=points;i++) {
			// With refPhi 0, point i is placed deltap*(i-1) degrees around a cylinder of radius
			// 0.85, reduced modulo 360 by MathHelper.floorMod.
			double stepp = MathHelper.floorMod(deltap*(i-1)-refPhi-360, 360.0);
			//圆柱半径
			float stepR = 0.85f;
			x[i-1] = (stepR*Math.cos(stepp*Math.PI/180.0));
			y[i-1] = (stepR*Math.sin(stepp*Math.PI/180.0));
			//归化Z轴
			z[i-1] = ((-trajectoryLength/2.0+deltaz*(i-1))/10);
			//归化磁场 转成Hz
			bz3[i-1][0] = magneticlist.get(i-1).getFrequency() * 1e6;
		}
		List<String> selections = DecomposeUtils.getSelectCoilsList("X1");
		//调用相关算法进行求解
		List<LegendrePComponent> polynomialList = LegendrePolynomial.calcSVDLegendrePolynomial(x, y, z, selections);
		int grade = polynomialList.size();
		// Row j is point j and column i is component i, so the SVD returns one coefficient per
		// component.
		double[][] shim = new double[points][grade];
		for (int i = 0; i < grade; i++) {
			double[] bs = polynomialList.get(i).getBs();
			for (int j = 0; j < points; j++) {
				shim[j][i] = bs[j];
			}
		}
		DMatrixRMaj bzShim = new DMatrixRMaj(shim);
		//调用SVD算法
		DMatrixRMaj anm = MagneticFieldDecomposition.SVDEquation(bzShim,new DMatrixRMaj(bz3));
		anm = MathHelper.roundn(anm,-2);
		double xs=0,ys=0;
		//按阶次提取变量
		for (int i=0; i<polynomialList.size(); i++){
			// A coefficient stays 0 when no component has that name.
			if(polynomialList.get(i).getName().equals("x1")) xs = anm.get(i,0);
			if(polynomialList.get(i).getName().equals("y1")) ys = anm.get(i,0);
		}
		//计算相位角
		double anglePhase = Math.signum(ys) * Math.acos(xs/Math.sqrt(xs*xs + ys*ys)) * 180.0 / Math.PI;
		// Java's % keeps the sign, so 135 and -135 pass unchanged and only an exact 180 or -180
		// becomes 0.
		anglePhase = (anglePhase+refPhi) % 180.0;
		// 保持三位小数   
		return  Math.round(anglePhase*1000.0)/1000.0f;
	}
	
	/**
	 * 保存初始相位角参数
	 */
	private void savePhaseParams(){
		// An empty box means nothing is written to the map or saved.
		if(this.initPhaseText.getText().isEmpty()) return;
		Map<String,String> activityMap = MagneticDataManager.getInstance().getActivityMap();
		activityMap.put("initialphase", this.initPhaseText.getText());
		MagneticDataManager.getInstance().saveMagnetParams();
	}
	
	/**
	 * 添加数据监听器
	 */
	@Override
	protected void addDataListener() {
		MagneticDataManager.getInstance().setUpdatePhaseListener(new IMagneticPhaseDataListener(){
			@Override
			public void updateMagneticLine(final boolean isOver,final int type) throws IOException{
				// SWT widgets may only be touched on the UI thread, so the redraw and the prompt
				// are posted there with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						updateCurveView(type);
						// After the last update a modeless prompt opens: type 3 uses
						// AddShimToTarget and type 4 DelShimToTarget, both bound to X1 and the
						// delta text; any other type opens it with an empty message.
						if(isOver){
							String message = "";
							if(type==3){
								message = NLS.bind(Messages.AddShimToTarget, "X1",deltaElectricityTt.getText());
							} else if(type==4){
								message = NLS.bind(Messages.DelShimToTarget, "X1",deltaElectricityTt.getText());
							}
							MagnetViewUtil.openModelessPromptDialog(message);
						}
					}
				});
			}		
		});
	}
	
	/**
	 * 移除数据监听器
	 */
	@Override
	protected void removeDataListenter() {
		MagneticDataManager.getInstance().setUpdatePhaseListener(null);
	}
	
}
