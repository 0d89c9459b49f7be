package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FormatUtil;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintDosySubSpectrumEditor;
import com.solrotra.nmr.process.prints.PrintEditorInput;
import com.solrotra.nmr.process.prints.dialog.DivideComponentsDialog;
import com.solrotra.nmr.process.prints.language.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;

/**
 * SILT-PRINT
 */
public class DivideComponentsAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.process.prints.popupactions.dividecomponents"; //$NON-NLS-1$
	
	public DivideComponentsAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.DivideComponentsAction_name);
		setLazyEnablementCalculation(true);
	}
	
	/**
	 * Enabled only in a DOSY print editor that holds SILT parameters, since run() reads all its
	 * inputs from that map.
	 */
	@Override
	protected boolean calculateEnabled(){
		if(getWorkbenchPart()==null){
			return false;
		}
		if(!(getWorkbenchPart() instanceof PrintDosyGraphicalEditor)){
			return false;
		}
		PrintDosyGraphicalEditor dosyEditor = (PrintDosyGraphicalEditor) getWorkbenchPart();
		boolean isFromSilt = dosyEditor.getSiltParams() != null;
		
		return isFromSilt;
	}

	@Override
	public void run() {
		try{
			DivideComponentsDialog dialog = new DivideComponentsDialog(Display.getDefault().getActiveShell());
			int res=dialog.open();
			
			if(res!=Window.OK) return;
			
			// Any SubSpectrum editor from an earlier division is closed before the new result
			// opens its own.
			closeOldSubspectrumEditor();
			
			if(getWorkbenchPart() == null || !(getWorkbenchPart() instanceof PrintDosyGraphicalEditor)){
				return;
			}
			final PrintDosyGraphicalEditor dosyEditor = (PrintDosyGraphicalEditor) getWorkbenchPart();
			final Map<String,Object> siltDataMap = dosyEditor.getSiltParams();
			if(siltDataMap == null) {
				return;
			}
			//获取自动/手动输入
			final boolean auto=dialog.isAuto();
			
			// Division runs in a background job, and all editor work is posted back to the UI
			// thread via asyncExec. Failures are only logged, and the job always reports OK.
			Job job=new Job("Component division"){
				protected IStatus run(IProgressMonitor monitor){
					try{
						int component=1;
						// 获取经过相位反变换和相位方向修正后的谱图矩阵
						double[][] optimalXReverse = (double[][])siltDataMap.get("optimalXReverse"); //$NON-NLS-1$
						// Each row of the stored matrix is flipped end to end before division. The
						// component spectra are flipped the same way afterwards.
						double[][] optimalX = reverseSpecData(optimalXReverse);
						RealMatrix optimalXMatrix = MatrixUtils.createRealMatrix(optimalX);
						
						if(auto){
							// 自动求分量个数
							component = CalculateComponentNumber(optimalXMatrix);
						}else {
							// 获取手动输入的分量个数
							component = dialog.getComponentNum();
						}
						
						// 组分分离
						List<RealMatrix> result = componentDivide(optimalXMatrix, component);
						
						//分量波谱矩阵
						RealMatrix subComponent=result.get(0);
						//反转波谱数据
						double[][] subSpectrums = reverseSpecData(subComponent.getData());
						//分量扩散数据
						RealMatrix compenentDiff=result.get(1);
						//最小扩散系数和最大扩散系数
						double dMin = (double) siltDataMap.get("DMin"); //$NON-NLS-1$
						// DMin and DMax must be stored as Double. A missing key fails the
						// unboxing, and the job only logs the error.
						double dMax = (double) siltDataMap.get("DMax"); //$NON-NLS-1$
						
						final String[] diffCons=getDiffCons(compenentDiff.getData(),dMin,dMax);
						
						Display.getDefault().asyncExec(new Runnable() {
							public void run(){
								try {
									String uuid = UUID.randomUUID().toString();
									//打开子谱编辑器
									PrintEditorInput subSpectrumEditorInput = new PrintEditorInput("SubSpectrum", new NmrDataID("1"+uuid, "1"), CommonStruct.Dimension.DIM_1); //$NON-NLS-1$ //$NON-NLS-2$
									PrintDosySubSpectrumEditor subSpectrumEditor = (PrintDosySubSpectrumEditor) WorkbenchController.PrintUI.getActivePage().openEditor(subSpectrumEditorInput, "com.solrotra.nmr.process.prints.PrintDosySubSpectrumEditor", true); //$NON-NLS-1$
									subSpectrumEditor.setPartName("SubSpectrum"); //$NON-NLS-1$
									// 更新打印编辑器的内容
									WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
									Container newWsContainer = (Container)siltDataMap.get("initialWsContainer"); //$NON-NLS-1$
									// A clone is passed, so the container kept in the SILT map is
									// not itself handed to the sub-spectrum editor.
									subSpectrumEditor.updatePWsContainerByWsContainer((Container)newWsContainer.clone(),workSpace,subSpectrums, diffCons);
									
									NmrDPLog.doubleProInfo("[SILT]-[Result]: Number of components: "+ diffCons.length); //$NON-NLS-1$
									for(String diffCon:diffCons){
										NmrDPLog.doubleProInfo("[SILT]-[Result]: "+diffCon); //$NON-NLS-1$
									}
								} catch (Exception e) {
									NmrDPLog.doubleProError("Fail to divide components."); //$NON-NLS-1$
									e.printStackTrace();
								}
							}
						});
					}catch(Exception e){
						NmrDPLog.doubleProError("Fail to divide components."); //$NON-NLS-1$
						e.printStackTrace();
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} catch (Exception e) {
			NmrDPLog.proLogger().error("Fail to divide components!"); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

	/**
	 * 关闭已打开的子谱编辑器
	 */
	private void closeOldSubspectrumEditor() {
		// Closes only the first SubSpectrum editor found, without saving. getEditor(false) returns
		// null for an editor that was never restored, so such an editor stays open.
		IWorkbenchPage page = WorkbenchController.PrintUI.getActivePage();
		IEditorReference[] editorRefs = page.getEditorReferences();
		IEditorPart oldEditor=null;
		for(IEditorReference editorRef:editorRefs){
			try {
				if("com.solrotra.nmr.process.prints.PrintDosySubSpectrumEditor".equals(editorRef.getId())){ //$NON-NLS-1$
					oldEditor = editorRef.getEditor(false);
					break;
				}
			} catch (Exception e) {
				NmrDPLog.doubleProError("Fail to find SubSpectrum."); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		if(oldEditor!= null){
			page.closeEditor(oldEditor, false);
		}
	}
	
	/**
	 * 根据分量扩散数据和最大最小扩散系数求解出分量扩散系数数组
	 * @param componentDiff 分量扩散数据
	 * @param dMin 最小扩散系数
	 * @param dMax  最大扩散系数
	 * @return String[] 分量扩散系数字符串数组
	 */
	private static String[] getDiffCons(double[][] componentDiff,
			double dMin, double dMax) {
		// Returns null for a null matrix or one with no rows or columns.
		if(componentDiff == null || componentDiff.length == 0 || componentDiff[0].length == 0){
			NmrDPLog.proLogger().error("The param is illegal in getDiffCons function!"); //$NON-NLS-1$
			return null;
		}
		
		int columnNum = componentDiff[0].length;
		int rowNum = componentDiff.length;
		int[] maxRow = new int[columnNum];
		
		// For each component column, finds the row holding the largest value; on ties, the first
		// such row is kept.
		for(int column=0; column<columnNum; column++){
			double maxValue = componentDiff[0][column];
			maxRow[column] = 0;
			for(int row=0; row<rowNum; row++){
				if(componentDiff[row][column] > maxValue){
					maxValue = componentDiff[row][column];
					maxRow[column] = row;
				}
			}
		}
		
		double[] diffCons = new double[columnNum]; // 10^-10
		for(int i=0; i<diffCons.length; i++){
			// Rows are read as 100 steps from dMin to dMax, as the SILT grid. For example, peak row 4
			// with dMin=0, dMax=20 gives (0+5*20/100)*1e-10 = 1e-10 m²/s.
			diffCons[i] = (dMin + (maxRow[i]+1) *(dMax-dMin)/100) *1e-10;
		}
		
		String[] diffConStrs=new String[columnNum];
		for(int i=0;i<diffConStrs.length;i++){
			String diffConStr=FormatUtil.doubleToString(diffCons[i], "0.00E0"); //$NON-NLS-1$
			diffConStrs[i]="Component "+(i+1)+" : D = "+diffConStr+"m\u00B2/s";
		}
		
		return diffConStrs;
	}
	
	/**
	 * 组分分离
	 * @param optimalX 经过相位反变换和相位方向修正后的谱图矩阵
	 * @return List<RealMatrix> [0]分量波谱矩阵; [1]分量扩散数据
	 */
	private List<RealMatrix> componentDivide(RealMatrix optimalX, int componentCount){
		// Returns null for a null matrix or a count below 1, such as an automatic count of 0. It
		// also returns null when the factorization throws.
		if(optimalX == null || componentCount <= 0){
			NmrDPLog.proLogger().error("The parameter input is illegal in componentDivide function!"); //$NON-NLS-1$
			return null;
		}
		try {
			List<RealMatrix> result = nmf(optimalX, componentCount);
			int m=result.get(0).getRowDimension();
			int n=result.get(1).getColumnDimension();
			RealMatrix P=MatrixUtils.createRealMatrix(componentCount, n);
			RealMatrix D=MatrixUtils.createRealMatrix(m, componentCount);
			// Each component is rescaled by the column sum of W. The D column is divided by the
			// sum, so it totals 1, and the P row is multiplied by it, so D×P still equals W×H. For
			// example, with a sum of 4, a W entry of 2 becomes 0.5 and an H entry of 0.5 becomes
			// 2.
			// A component whose W column is all zero carries nothing and is dropped.
			int kept=0;
			for(int i=0;i<componentCount;i++){
				double wSum=0.0;
				for(int j=0;j<m;j++){
					wSum+=result.get(0).getEntry(j, i);
				}
				if(wSum==0.0){
					continue;
				}
				for(int j=0;j<n;j++){
					P.setEntry(kept, j, result.get(1).getEntry(i, j)*wSum);
				}
				for(int j=0;j<m;j++){
					D.setEntry(j, kept, result.get(0).getEntry(j, i)/wSum);
				}
				kept++;
			}
			if(kept<componentCount){
				P=P.getSubMatrix(0, kept-1, 0, n-1);
				D=D.getSubMatrix(0, m-1, 0, kept-1);
			}
			
			List<RealMatrix> divisionResult = new ArrayList<>();
			divisionResult.add(P);
			divisionResult.add(D);
			return divisionResult;
		} catch (Exception e) {
			NmrDPLog.proLogger().error("Component division failed! " + e.getMessage()); //$NON-NLS-1$
		}
		
		return null;
	}
	
	/**
     * 非负矩阵分解算法 (NMF via ALS)
     * 使用交替最小二乘法实现非负矩阵分解。
     * 核心逻辑：在固定 W 的情况下求解 H，然后固定 H 求解 W，并保证结果非负。
     * @param A 目标矩阵 (m行 x n列)
     * @param k 要分解的特征维度 (rank)
     * @return List<RealMatrix> 包含两个矩阵：
     * - list[0] = W (特征矩阵, 维度 m x k)
     * - list[1] = H (系数矩阵, 维度 k x n)
     */
    public List<RealMatrix> nmf(RealMatrix A, int k) {
        int m = A.getRowDimension();
        int n = A.getColumnDimension();
        
        // 参数设置
        int maxIter = 100;        // 最大迭代次数
        int minIter = 20;         // 最小迭代次数，防止过早收敛
        double tol = 1e-3;        // 收敛阈值，误差变化小于此值则停止
        
        // 初始化特征矩阵 W (m x k) 和系数矩阵 H (k x n)
        // 使用随机数填充，保证非负
        RealMatrix W = MatrixUtils.createRealMatrix(m, k);
        RealMatrix H = MatrixUtils.createRealMatrix(k, n);
        
        Random rand = new Random(0); // 设置固定种子以获得可复现结果
        for (int i = 0; i < m; i++) for (int j = 0; j < k; j++) W.setEntry(i, j, rand.nextDouble());
        for (int i = 0; i < k; i++) for (int j = 0; j < n; j++) H.setEntry(i, j, rand.nextDouble());
        
        double[] HIS = new double[maxIter]; // 记录每次迭代的误差
        RealMatrix WH = null;
        List<RealMatrix> matrixList = new ArrayList<RealMatrix>();

        // -------------------- 交替最小二乘主循环 --------------------
        for (int iter = 0; iter < maxIter; iter++) {
            
            // ==================== 步骤 1: 固定 W，求解 H ====================
            
            // 1.1 调用封装好的最小二乘求解器
            // 实际上是在求解 min ||WH - A||²
            H = nnlsSolve(W, A, H);
            
            // ==================== 步骤 2: 固定 H，求解 W ====================
            
            // 2.1 转置技巧
            // 原方程: A ≈ W * H
            // 转置后: A' ≈ H' * W'
            // 这样我们又可以复用 nnlsSolve 函数来解 W (此时 W' 寻求最小化误差)
            W = nnlsSolve(H.transpose(), A.transpose(), W.transpose()).transpose();
            
            // ==================== 步骤 3: 计算误差 (Objective Function) ====================
            
            // 计算当前重建矩阵与原矩阵的差
            WH = W.multiply(H);
            
            // 计算 Frobenius 范数 (相当于误差平方和的开根号)
            double err = A.subtract(WH).getFrobeniusNorm();
            HIS[iter] = err;
            
            // 收敛判断
            // 如果迭代次数超过最小值，且本轮误差减上轮误差小于容忍度，则提前退出
            if (iter >= minIter && Math.abs(HIS[iter] - HIS[iter - 1]) < tol) {
                matrixList.add(W);
                matrixList.add(H);
                return matrixList;
            }
        }
        
        matrixList.add(W);
        matrixList.add(H);
        return matrixList;
    }

    /**
     * 非负最小二乘法求解器 (NNLS - Non-Negative Least Squares)
     * 解决方程：min ||M * X - B||²  约束: X >= 0
     * @param M 系数矩阵 (类似于线性回归中的特征矩阵)
     * @param B 目标矩阵/因变量
     * @param initX 初始猜测值 (如果是简单的最小二乘解通常不需要，但在某些迭代优化算法中有用)
     * @return RealMatrix 满足非负约束的解 X
     */
    private RealMatrix nnlsSolve(RealMatrix M, RealMatrix B, RealMatrix initX) {
        // 1. 内部变量初始化
        RealMatrix Xnew = initX.copy();
        
        // 2. 计算正规方程所需的矩阵 (Normal Equation terms)
        // 标准最小二乘解公式: X = (M^T * M)^(-1) * M^T * B
        RealMatrix Mt = M.transpose();
        RealMatrix MtM = Mt.multiply(M);
        RealMatrix MtB = Mt.multiply(B);
        
        // 3. 求解与非负处理
        // 直接使用Commons Math库的分解器来求解最小二乘解，负值截断为0
        
        // 创建奇异值分解(SVD)求解器：它可以处理即使 MtM 是奇异矩阵(不可逆)的情况
        DecompositionSolver solver = new SingularValueDecomposition(MtM).getSolver();
        // Negatives are clipped after an unconstrained solve. The result is non-negative but need
        // not be the constrained optimum.
        Xnew = solver.solve(MtB);
        
        for (int i = 0; i < Xnew.getRowDimension(); i++) {
            for (int j = 0; j < Xnew.getColumnDimension(); j++) {
                double v = Xnew.getEntry(i, j);
                Xnew.setEntry(i, j, v < 0.0 ? 0.0 : v);
            }
        }
        
        return Xnew;
    }
    
    /**
	 * 反转波谱矩阵列数据
	 * @param orignalSpecDatas
	 * @return
	 */
	private static double[][] reverseSpecData(double[][] orignalSpecDatas) {
		// Returns null on null input. Each row is reversed on its own, so rows may differ in
		// length; for example, [1,2,3] becomes [3,2,1]. The input array is left unchanged.
		if(orignalSpecDatas == null){
			NmrDPLog.proLogger().error("OrignalSpecDatas is null in reverseSpecData function!"); //$NON-NLS-1$
			return null;
		}
		
		int rows = orignalSpecDatas.length;
		double[][] result = new double[rows][];
		for(int i=0; i<rows; i++){
			int cols = orignalSpecDatas[i].length;
			result[i] = new double[cols];
			for(int j=0; j<cols; j++){
				result[i][j] = orignalSpecDatas[i][cols-1-j];
			}
		}
		return result;
	}

    /**
     * Returns the smallest count whose squared singular values reach 99% of the total. For
     * example, values 9, 1 and 0.5 give energies 81, 1 and 0.25: the first holds 98.5% and the
     * first two hold 99.7%, so the count is 2. Returns 0 when 99% is never reached; an all-zero
     * matrix, for instance, gives NaN ratios.
     */
    private int CalculateComponentNumber(RealMatrix optimalXMatrix) {
    	int componentCount = 0;
		// 根据奇异值找到主要分量个数
		SingularValueDecomposition svd = new SingularValueDecomposition(optimalXMatrix);
		double[] singularValues = svd.getSingularValues();
		
		// 计算总能量 sum(s_i^2)
		double totalEnergy = 0;
		for(double s : singularValues) totalEnergy += s*s;
		
		// 计算每个分量所占比例（能量）
		double[] energyRatios = new double[singularValues.length];
		for(int i=0; i<singularValues.length; i++){
			energyRatios[i] = singularValues[i]*singularValues[i] / totalEnergy;
		}
		
		// 从能量比例从大到小，累加百分比超过99%的系数，即为主要分量个数
		double cumulativeEnergy = 0;
		for(int i=0; i<energyRatios.length; i++){
			cumulativeEnergy += energyRatios[i];
			if(cumulativeEnergy >= 0.99){
				componentCount = i+1;
				break;
			}
		}
		
		return componentCount;
	}
}
