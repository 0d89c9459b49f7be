/*
 * Builds, stores, reloads and previews non-uniform sampling point lists for a workspace's
 * acquisition parameters. Lists come from ScheduleUtil.PoissonSampling_2D masks. With one indirect
 * dimension (a DIM_2 workspace) the list is comma-separated 1-based indices. With two (DIM_3) it
 * is a run of "(x,y);" pairs. In the modes echo-antiecho, states and states-tppi the point count
 * is halved before sampling, and each chosen point is then expanded back into its pair.
 * saveNusParamsToWorkSpace writes a list and rate into the "acqupara" set, loadWorkSpaceNusParams
 * reads them back, and drawNusPreview parses a list into 0-based indices for PreviewDialog.
 */
package com.solrotra.nmr.process.nus.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.deplearning.util.ScheduleUtil;
import com.solrotra.nmr.process.nus.dialog.PreviewDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class NusUtil
{
	/**
	 * Reads np1 and acqmode1 from the active ACQU set, plus np2 and acqmode2 for DIM_3, and builds
	 * the same strings as the parameter-based overloads below. Returns null for a null workspace,
	 * when np1 or acqmode1 is absent, or for any other dimension.
	 */
	public static String generateNusPointsByRate(WorkSpace activeWS, double samplingRate)
	{
		if(activeWS == null)
			return null;
		ParameterSet paramset = activeWS.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if(paramset != null && paramset.contains("np1") && paramset.contains("acqmode1"))
		{
			String acqmode1 = (String) paramset.getParameter("acqmode1").getValue();
			//最终采样点字符串
			StringBuffer sb = new StringBuffer("");
			//一维
			if(activeWS.getDimension() == CommonStruct.Dimension.DIM_2)
			{
				int np1 = (Integer) paramset.getParameter("np1").getValue();
				// The three complex modes record two points per increment, so only half the
				// increments are sampled; for example, states with np1 = 8 samples among 4
				// positions.
				if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
						|| acqmode1.equals("states-tppi"))//返回n/2个采样点
					np1 = np1 / 2;
				//对于一维29的情况下，只有一个向量，因此是第一行的数据
				int[][] sampled = ScheduleUtil.PoissonSampling_2D(1, np1, samplingRate);

				// The mask is 1 x np1, so row 0 holds the whole schedule, and a 1 marks a sampled
				// increment.
				int[] nuspt = sampled[0];
				for(int i=0; i<nuspt.length;i++)
				{
					if(nuspt[i] == 1)
					{
						//如果acqmode1为echo-antiecho，则填充的数值为2*i，2*i+1两个点位置。
						if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
								|| acqmode1.equals("states-tppi"))//填充返回的n的点
						{
							// Sampled increment i becomes the 1-based pair 2i+1, 2i+2, so mask
							// [1,0,1,0] gives "1,2,5,6"; in other modes the same mask gives "1,3".
							sb.append(2*i + 1 + ",");
							sb.append(2*i + 2+ ",");
						}
						else
							sb.append((i+1) + ",");
					}
				}
				// Removes the trailing comma; an all-zero mask leaves an empty string, not null.
				if(sb.toString().endsWith(","))
					sb.deleteCharAt(sb.length()-1);
				return sb.toString();
			}
			else if(activeWS.getDimension() == CommonStruct.Dimension.DIM_3)
			{
				String acqmode2 = (String) paramset.getParameter("acqmode2").getValue();
				// The needRecons flags record which axes were halved, so the mask can be widened
				// back along those axes after sampling.
				boolean needRecons1 = false;
				int np1 = (Integer) paramset.getParameter("np1").getValue();
				if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
						|| acqmode1.equals("states-tppi"))//返回n/2个采样点
				{
					np1 = np1 / 2;
					needRecons1 = true;
				}
				boolean needRecons2 = false;
				int np2 = (Integer) paramset.getParameter("np2").getValue();
				if(acqmode2.equals("echo-antiecho") || acqmode2.equals("states")
						|| acqmode2.equals("states-tppi"))//返回n/2个采样点
				{
					np2 = np2 / 2;
					needRecons2 = true;
				}
				StringBuffer sb_3d = new StringBuffer();
				// 负责生成初始采样点
				int[][] sampledPt = ScheduleUtil.PoissonSampling_2D(np1, np2, samplingRate);
				// 两个维度都展开为2x2
				if (needRecons1 && needRecons2)
				{
					// Each sampled cell (i,j) fills the 2x2 block at rows 2i, 2i+1 and columns 2j,
					// 2j+1. An odd count such as np1 = 7 was halved to 3, so the grid ends up with
					// 6 rows.
					np1 = 2 * np1;
					np2 = 2 * np2;
					int[][] afterReconsPt = new int[np1][np2];
					for (int i = 0; i < sampledPt.length; i++)
					{
						for (int j = 0; j < sampledPt[0].length; j++)
						{
							if (sampledPt[i][j] == 1)
							{
								afterReconsPt[i * 2][j * 2] = 1;
								afterReconsPt[i * 2 + 1][j * 2] = 1;
								afterReconsPt[i * 2][j * 2 + 1] = 1;
								afterReconsPt[i * 2 + 1][j * 2 + 1] = 1;
							}
						}
					}
					sampledPt = afterReconsPt;
				}// 只展开第二维
				else if (!needRecons1 && needRecons2)
				{
					// Only columns are doubled: cell (i,j) sets (i,2j) and (i,2j+1).
					np2 = 2 * np2;
					int[][] afterReconsPt = new int[np1][np2];
					for (int i = 0; i < sampledPt.length; i++)
					{
						for (int j = 0; j < sampledPt[0].length; j++)
						{
							if (sampledPt[i][j] == 1)
							{
								afterReconsPt[i][j * 2] = 1;
								afterReconsPt[i][j * 2 + 1] = 1;
							}
						}
					}
					sampledPt = afterReconsPt;
				}// 只展开第一维
				else if (needRecons1 && !needRecons2)
				{
					// Only rows are doubled: cell (i,j) sets (2i,j) and (2i+1,j).
					np1 = 2 * np1;
					int[][] afterReconsPt = new int[np1][np2];
					for (int i = 0; i < sampledPt.length; i++)
					{
						for (int j = 0; j < sampledPt[0].length; j++)
						{
							if (sampledPt[i][j] == 1)
							{
								afterReconsPt[i * 2][j] = 1;
								afterReconsPt[i * 2 + 1][j] = 1;
							}
						}
					}
					sampledPt = afterReconsPt;
				}
				if (sampledPt != null)
				{
					for (int i = 0; i < sampledPt.length; i++)
					{
						for (int j = 0; j < sampledPt[0].length; j++)
						{
							if (sampledPt[i][j] == 1)
							{
								// x is the 1-based column (the np2 axis) and y the 1-based row
								// (the np1 axis). Rows are walked in the outer loop, so a 4x4 grid
								// expanded from sampled cell (0,1) yields
								// "(3,1);(4,1);(3,2);(4,2);".
								int x = j+1;
								int y = i+1;
								String onePt = "(" + x + "," + y + ");";
								sb_3d.append(onePt);
							}
						}
					}
				}
				// Every pair keeps its trailing semicolon; getDataFromText depends on split to
				// discard the empty tail.
				return sb_3d.toString();
			}
			return null;
		}
		return null;
	}
	
	/**
	 * 一维29用，产生泊松采样点。
	 * @param samplingRate 采样率
	 * @param np1 预期参数个数
	 * @param acqmode1 采集方式指数  (参数model1)
	 * @return 一维泊松采样点字符串
	 */
	public static String generateNusPointsByRate(double samplingRate,int np1,String acqmode1)
	{
		//最终采样点字符串
		StringBuffer sb = new StringBuffer("");
		// Same halving and pairing as the DIM_2 branch above, but np1 and acqmode1 come from the
		// caller, so no workspace is needed.
		if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
				|| acqmode1.equals("states-tppi"))//返回n/2个采样点
			np1 = np1 / 2;
		//对于一维29的情况下，只有一个向量，因此是第一行的数据
		int[][] sampled = ScheduleUtil.PoissonSampling_2D(1, np1, samplingRate);

		int[] nuspt = sampled[0];
		for(int i=0; i<nuspt.length;i++)
		{
			if(nuspt[i] == 1)
			{
				//如果acqmode1为echo-antiecho，则填充的数值为2*i，2*i+1两个点位置。
				if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
						|| acqmode1.equals("states-tppi"))//填充返回的n的点
				{
					sb.append(2*i + 1 + ",");
					sb.append(2*i + 2+ ",");
				}
				else
					sb.append((i+1) + ",");
			}
		}
		if(sb.toString().endsWith(","))
			sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	/**
	 * 二维29用，产生泊松采样点。
	 * @param samplingRate 采样率
	 * @param np1 预期参数个数(模型1)
	 * @param np2 预期参数个数(模型2)
	 * @param acqmode1 采集方式指数  (参数model1)
	 * @param acqmode2 采集方式指数  (参数model2)
	 * @return 二维泊松采样点字符串
	 */
	public static String generateNusPointsByRate(double samplingRate,int np1,int np2,String acqmode1,String acqmode2)
	{

		// Same halving, sampling, re-expansion and "(x,y);" formatting as the DIM_3 branch above,
		// with the counts and modes supplied by the caller.
		boolean needRecons1 = false;
		if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
				|| acqmode1.equals("states-tppi"))//返回n/2个采样点
		{
			np1 = np1 / 2;
			needRecons1 = true;
		}
		boolean needRecons2 = false;
		if(acqmode2.equals("echo-antiecho") || acqmode2.equals("states")
				|| acqmode2.equals("states-tppi"))//返回n/2个采样点
		{
			np2 = np2 / 2;
			needRecons2 = true;
		}

		StringBuffer sb_3d = new StringBuffer();
		// 负责生成初始采样点
		int[][] sampledPt = ScheduleUtil.PoissonSampling_2D(np1, np2, samplingRate);
		// 两个维度都展开为2x2
		if (needRecons1 && needRecons2)
		{
			np1 = 2 * np1;
			np2 = 2 * np2;
			int[][] afterReconsPt = new int[np1][np2];
			for (int i = 0; i < sampledPt.length; i++)
			{
				for (int j = 0; j < sampledPt[0].length; j++)
				{
					if (sampledPt[i][j] == 1)
					{
						afterReconsPt[i * 2][j * 2] = 1;
						afterReconsPt[i * 2 + 1][j * 2] = 1;
						afterReconsPt[i * 2][j * 2 + 1] = 1;
						afterReconsPt[i * 2 + 1][j * 2 + 1] = 1;
					}
				}
			}
			sampledPt = afterReconsPt;
		}// 只展开第二维
		else if (!needRecons1 && needRecons2)
		{
			np2 = 2 * np2;
			int[][] afterReconsPt = new int[np1][np2];
			for (int i = 0; i < sampledPt.length; i++)
			{
				for (int j = 0; j < sampledPt[0].length; j++)
				{
					if (sampledPt[i][j] == 1)
					{
						afterReconsPt[i][j * 2] = 1;
						afterReconsPt[i][j * 2 + 1] = 1;
					}
				}
			}
			sampledPt = afterReconsPt;
		}// 只展开第一维
		else if (needRecons1 && !needRecons2)
		{
			np1 = 2 * np1;
			int[][] afterReconsPt = new int[np1][np2];
			for (int i = 0; i < sampledPt.length; i++)
			{
				for (int j = 0; j < sampledPt[0].length; j++)
				{
					if (sampledPt[i][j] == 1)
					{
						afterReconsPt[i * 2][j] = 1;
						afterReconsPt[i * 2 + 1][j] = 1;
					}
				}
			}
			sampledPt = afterReconsPt;
		}


		if (sampledPt != null)
		{
			for (int i = 0; i < sampledPt.length; i++)
			{
				for (int j = 0; j < sampledPt[0].length; j++)
				{
					if (sampledPt[i][j] == 1)
					{
						int x = j+1;
						int y = i+1;
						String onePt = "(" + x + "," + y + ");";
						sb_3d.append(onePt);
					}
				}
			}
		}
		return sb_3d.toString();
	}
	/**
	 * 载入workspace中当前的泊松采样参数。
	 * @param activeWS
	 * @return
	 */
	public static String[] loadWorkSpaceNusParams(WorkSpace activeWS)
	{
		if(activeWS == null)
			return null;
		// Slots are 0 for the rate, 1 for the point list and 2 for np1, each filled from the
		// parameter value's toString.
		String [] params = new String[3];//0.采样率, 1.list, 2. np
		ParameterSet acquActiveSet = activeWS.getParameterSet("acqupara");
		Parameter sampling_para = acquActiveSet.getParameter("sampling");
		Parameter nuspt_para = acquActiveSet.getParameter("nuspt");
		Parameter sampledrate_para = acquActiveSet.getParameter("samplingrate");
		Parameter np1_para = acquActiveSet.getParameter("np1");
		// Without the "sampling" parameter the method returns null, even when a rate and a list
		// are present.
		if(sampling_para == null)
			return null;
		if(sampledrate_para != null)
		{
			String sampledRateStr = sampledrate_para.getValue().toString();
			params[0] = sampledRateStr;
		}
		if(nuspt_para != null)
		{
			String nusptStr = nuspt_para.getValue().toString();
			params[1] = nusptStr;
		}
		if(np1_para != null)
		{
			String np1 = np1_para.getValue().toString();
			params[2] = np1;
		}
		//samplingrate和nuspt不全，就都置为null。
		if(params[0] == null || params[1] == null)
			return null;
		// params[2] may still be null when np1 is absent; callers get both the rate and the list,
		// or nothing.
		return params;
	}

	/**
	 * 保存numpoint list和samplingrate到workspace中。
	 * @param activeWS
	 * @param samplingRate -- 采样率
	 * @param nuspt --list列表
	 * @return
	 */
	public static boolean saveNusParamsToWorkSpace(WorkSpace activeWS,double samplingRate,String nuspt)
	{
		if(activeWS == null)
			return false;
		ParameterSet acquActiveSet = activeWS.getParameterSet("acqupara");
		Parameter sampling_para = acquActiveSet.getParameter("sampling");//使能NUS的控制参数。
		Parameter nuspt_para = acquActiveSet.getParameter("nuspt");
		Parameter sampledrate_para = acquActiveSet.getParameter("samplingrate");
		// Any missing parameter is taken from the ACQU config set and added to the workspace
		// before values are written, so the first save creates them.
		if(nuspt_para == null || sampledrate_para == null || sampling_para == null)
		{
			ParameterSet configParaSet = ParamSetUtils.getConfigParaSet(CommonStruct.ParaType.ACQU);
			if(nuspt_para == null)
			{
				Parameter addPara = configParaSet.getParameter("nuspt");
				activeWS.addParameter(CommonStruct.ParaType.ACQU, addPara);
				nuspt_para = addPara;
			}
			if(sampling_para == null)
			{
				Parameter addPara = configParaSet.getParameter("sampling");
				activeWS.addParameter(CommonStruct.ParaType.ACQU, addPara);
				sampling_para = addPara;
			}
			if(sampledrate_para == null)
			{
				Parameter addPara = configParaSet.getParameter("samplingrate");
				activeWS.addParameter(CommonStruct.ParaType.ACQU, addPara);
				sampledrate_para = addPara;
			}
		}
		// Checked again because the config set may also lack them; a missing "sampling" parameter
		// alone does not stop the write.
		if(nuspt_para == null || sampledrate_para == null )//不全则直接退出。
			return false;
		// The list is written before the rate, so when the rate write fails the list stays updated
		// while false is returned.
		nuspt_para.setValue(nuspt, true, true);
		try
		{
			sampledrate_para.setValue(Double.valueOf(samplingRate));
		} catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * 弹出窗口显示预览图。
	 * @param activeWS
	 */
	public static void drawNusPreview(WorkSpace activeWS, String nuspt)
	{
		// A null or empty list returns without opening a dialog.
		if(activeWS == null || nuspt == null || nuspt.isEmpty())
			return ;
		ParameterSet set = activeWS.getParameterSet("acqupara");
		Parameter np1 = set.getParameter("np1");
		Parameter np2 = set.getParameter("np2");
		CommonStruct.Dimension dimension = activeWS.getDimension();
		int pt2 = 0;//rows
		int pt1 = 0;//columns
		//求出点数
		if(dimension == CommonStruct.Dimension.DIM_2)//一维
		{
			// In DIM_2 only pt2 is assigned, and it ends up holding np1 as read from the
			// workspace; pt1 stays 0.
			String acqmode1 = (String) set.getParameter("acqmode1").getValue();
			if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
					|| acqmode1.equals("states-tppi"))//返回n/2个采样点
				pt2 = (Integer) np1.getValue() / 2;
			pt2 = (Integer) np1.getValue();
		}
		else if(dimension == CommonStruct.Dimension.DIM_3)//二维
		{
			// In DIM_3, pt1 comes from np1 and pt2 from np2, each halved for the three complex
			// modes.
			String acqmode1 = (String) set.getParameter("acqmode1").getValue();
			String acqmode2 = (String) set.getParameter("acqmode2").getValue();
			//抽点。
			if(acqmode1.equals("echo-antiecho") || acqmode1.equals("states")
					|| acqmode1.equals("states-tppi"))//返回n/2个采样点
				pt1 = (Integer) np1.getValue() / 2;
			else 
				pt1 = (Integer) np1.getValue();

			if(acqmode2.equals("echo-antiecho") || acqmode2.equals("states")
					|| acqmode2.equals("states-tppi"))//返回n/2个采样点
				pt2 = (Integer) np2.getValue() / 2;
			else 
				pt2 = (Integer) np2.getValue();
		}
		// The Point is built with x = pt2 and y = pt1; the list is parsed according to the
		// workspace's current dimension.
		PreviewDialog dialog =new PreviewDialog(Display.getDefault().getActiveShell() , 
											getDataFromText(activeWS,nuspt),dimension,
											new Point(pt2, pt1));//行数，v2，y值；列数，v1，x值，对应v1,v2的最大值
		dialog.open();
	}
	/**
	 * 将两种格式的list列表转为int类型数字。
	 * 1D:数字用，逗号隔开。(1,2,3,4,5)
	 * 2D:(0,0);(0,1);(0,2);(0,3);
	 * @param activeWS
	 */
	private static int [] getDataFromText(WorkSpace activeWS,String nuspt)
	{
		// In 1D, "1,2,5,6" becomes [0,1,4,5]; trim tolerates spaces and line breaks around each
		// number.
		if(activeWS.getDimension() == CommonStruct.Dimension.DIM_2)
		{
			//中间有多余 的换行和空格符号，在提取的时候进行一次trim即可。
			String []arr_mask = nuspt.split(",");
			int int_mask[] = new int[arr_mask.length];
			for(int i=0; i<arr_mask.length; i++)
			{
				//去掉换行和空格
				int_mask[i] = Integer.valueOf(arr_mask[i].trim()) - 1;
			}
			return int_mask;
		}
		else if(activeWS.getDimension() == CommonStruct.Dimension.DIM_3)
		{
			if(nuspt.isEmpty())
				return null;
			// String.split drops the empty piece after the last ";", so "(3,1);(4,1);" yields two
			// entries.
			String []arr_mask = nuspt.split(";");
			int int_mask[] = new int[arr_mask.length*2];//每一行点包含两个点数据。按照F1,F2的数据x,y排列。
			for(int i=0; i<arr_mask.length; i++)
			{
				String info = arr_mask[i];
				// Strips the first and last character of each entry as parentheses. The two
				// numbers then fill slots 2i and 2i+1 as 0-based values, giving [2,0,3,0] for the
				// example above.
				info = info.substring(1, info.length()-1);
				String[] pointInfo = info.split(",");
				int f1Index = Integer.valueOf(pointInfo[0].trim());
				int f2Index = Integer.valueOf(pointInfo[1].trim());
				//0起始。
				int_mask[i*2] = f1Index - 1;
				int_mask[i*2+1] = f2Index - 1;
			}
			return int_mask;
		}
		// Any other dimension yields null.
		return null;
	}
}
