/*
 * Provides a mouse tool for a 1D trace diagram that shows a readout under the cursor and exports a
 * dragged range as a new FID file. When the editor's show style is 0, moving the mouse shows the
 * time, point index and real or imaginary value at the cursor in the info figure. Pressing clears
 * canExec, and dragging sets it and draws a red selection box. Releasing after a drag turns the
 * box into point indices and stores them in ExportTraceUtils static fields. It then opens the
 * export dialog, and exportFid builds a cloned workspace with the cut, joined or LP-extended data
 * and writes it as HDF5.
 */
package com.solrotra.nmr.analysis.traceshow.tools;

import com.solrotra.nmr.analysis.traceshow.Activator;
import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.ui.ExportFid_Dialog;
import com.solrotra.nmr.analysis.traceshow.ui.InfoFigure;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.FeedbackTool;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class ShowTraceTool1D extends FeedbackTool
{

	InfoFigure infoFigure = null;
	private RectangleFigure selectionFigure = null;
	/**
	 * Set false on press and true once a drag moves, so a plain click never opens the export
	 * dialog.
	 */
	private boolean canExec = false;

	/**
	 * Slot 0 keeps its fixed label; slots 1 to 3 are rewritten on every mouse move.
	 */
	String[] titles = new String[] { Messages.tipLineInfo, "", "", "" };

	public ShowTraceTool1D(InfoFigure infoFigure)
	{
		super();
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
		// Registers the given info figure as feedback right away and keeps a reference so later
		// moves can refresh it.
		addFeedback(infoFigure);
		this.infoFigure = infoFigure;
		this.addFeedback(infoFigure);
	}

	public void performHandleMove()
	{
		DiagEditorInput input = (DiagEditorInput) DPUtils.getActiveNmrEditor().getEditorInput();
		DiagEditPart editPart = getDiagEditPart();
		if (editPart == null)
		{
			return;
		}
		DiagData dd = (DiagData) editPart.getModel();
		// Only show style 0 gets the readout; with any other style a move leaves the info figure
		// as it was.
		if (input.getShowStyle() == 0)
		{
			if (infoFigure == null)
				return;
			// The info figure is taken off the feedback layer while its text is rebuilt, then
			// added back and stretched to the layer's bounds.
			this.removeFeedback(infoFigure);

			// A 1x1 rectangle at the cursor is translated into the figure's coordinates, and its x
			// places the readout line.
			Rectangle rect = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			infoFigure.translateToRelative(rect);
			infoFigure.setLineIndex(rect.x);

			Rectangle bounds = getFeedback().getBounds().getCopy();
			// The cursor x, measured from the feedback layer's left edge, is mapped to a
			// fractional point index and rounded, so 12.6 becomes 13.
			int currentIndex = Math.round(DiagDataUtils.getIndexByLocation(dd, new Point(rect.x - bounds.x, 1)));
			float sec = DiagDataUtils.getXValueByIndex(currentIndex, dd);

			WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
			FidData fidData = wks.getFidData();
			int pointNum = fidData.getPointNum();

			// Time is shown with three decimals, for example "0.125 sec ".
			titles[1] = MathUtils.getStrForNDecimal(sec, 3) + " sec ";
			// Wraps the located index into one trace's point range. With 1024 points, index 1500
			// becomes 476. A negative index is clamped to 0.
			int index = currentIndex % pointNum;
			if (index < 0)
				index = 0;
			titles[2] = "index = " + index;
			// ReIm style 2 shows the real part, and every other style shows the imaginary part,
			// both read from the diagram's own trace.
			if (input.getReImStyle() == 2)
			{
				titles[3] = "value = " + dd.getTrace().getRealData()[index];
			}
			else
			{
				titles[3] = "value = " + dd.getTrace().getImagData()[index];
			}

			infoFigure.setTitles(titles);

			this.addFeedback(infoFigure);
			Rectangle rrr2 = getFeedback().getBounds().getCopy();
			infoFigure.setBounds(rrr2);
			infoFigure.repaint();
		}
	}

	public void performHandleDown(int button)
	{
		canExec = false;
	}

	public void performDragInProgress()
	{
		canExec = true;

		showSelectionFeedback();
	}

	/**
	 * Fits the drag rectangle to the feedback layer. It sits 2 pixels inside the top and bottom
	 * and is clipped at both sides. With a layer at x 10 and width 200, maxX is 210: a box at x
	 * 150 with width 100 shrinks to width 59, and a box at x 0 with width 50 becomes x 10 with
	 * width 40.
	 */
	private void showSelectionFeedback()
	{
		IFigure feedbackLayer = getFeedback();
		if (feedbackLayer == null)
		{
			return;
		}

		// The readout is hidden for as long as the selection box is shown.
		this.removeFeedback(infoFigure);

		Rectangle rect = getSelectionRectangle();
		selectionFigure = getSelectionFeedbackFigure();
		selectionFigure.translateToRelative(rect);

		// 调整y坐标和高度
		rect.y = feedbackLayer.getBounds().y + 2;
		rect.height = feedbackLayer.getBounds().height - 4;

		// 调整宽度
		int maxX = feedbackLayer.getBounds().x + feedbackLayer.getBounds().width;
		if (rect.x + rect.width > maxX)
		{
			rect.width = maxX - rect.x - 1;
		}

		// 调整横坐标
		if (rect.x < feedbackLayer.getBounds().x)
		{
			rect.width = rect.x + rect.width - feedbackLayer.getBounds().x;
			rect.x = feedbackLayer.getBounds().x;
		}

		selectionFigure.setBounds(rect);
		selectionFigure.validate();
	}

	/**
	 * Creates the box on first use and adds it to the feedback once; it is reused until
	 * eraseSelectionFeedback drops it.
	 */
	private RectangleFigure getSelectionFeedbackFigure()
	{
		if (selectionFigure == null)
		{
			selectionFigure = new RectangleFigure();
			selectionFigure.setBorder(new LineBorder(ColorConstants.red, 1));

			// No fill, so only the red border shows.
			selectionFigure.setFill(false);

			addFeedback(selectionFigure);
		}

		return selectionFigure;
	}

	/**
	 * Clears both the readout and the selection box and reports the input as handled.
	 */
	protected boolean handleInvalidInput()
	{
		eraseAllFeedback();
		return true;
	}

	/**
	 * Puts whichever of the press and current points has the smaller x first, so the rectangle's
	 * left edge is the start of the range.
	 */
	private Rectangle getSelectionRectangle()
	{
		if (getStartLocation().x > getLocation().x)
		{
			return new Rectangle(getLocation(), getStartLocation());
		}
		return new Rectangle(getStartLocation(), getLocation());
	}

	/**
	 * Converts the box's left and right pixels to point indices through the diagram figure. The
	 * start is clamped at 0 and the end at the last index of the active FID's first trace. For
	 * example, a box spanning indices -3 to 2000 on 1024-point traces becomes 0 to 1023.
	 */
	public void performHandleUp()
	{
		if (!canExec)
			return;

		DiagEditPart editPart = getDiagEditPart();
		DiagFigure df = (DiagFigure) editPart.getPrimaryFigure();

		Rectangle rt = getSelectionRectangle();

		// The same translation as the drawn feedback box is used, so the exported range matches
		// what was shown.
		selectionFigure.translateToRelative(rt);

		WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
		FidData fiddata = wks.getFidData();
		List<Trace> tracelist = fiddata.getTraceList();

		int maxindex = tracelist.get(0).getRealData().length - 1;

		int startXPixel = rt.getTopLeft().x;
		int startIndex = (int) df.getIndexByX(startXPixel);
		if (startIndex < 0)
			startIndex = 0;
		int endXPixel = rt.getTopRight().x;
		int endIndex = (int) df.getIndexByX(endXPixel);
		if (endIndex > maxindex)
			endIndex = maxindex;

		// These static fields carry the range to the dialog, and exportFid reads them back in its
		// array branches.
		ExportTraceUtils.startIndexX_ExportFid = startIndex;
		ExportTraceUtils.endIndexX_ExportFid = endIndex;

		// The box is erased before the modal dialog opens.
		eraseSelectionFeedback();

		ExportFid_Dialog dialog = new ExportFid_Dialog(Display.getCurrent().getActiveShell());
		int ret = dialog.open();
		// Cancelling ends without exporting.
		if (ret == Window.CANCEL)
			return;

		boolean exportToArray = dialog.isExportToArray();
		boolean useLP = dialog.isUseLP();

		// 调用导出函数
		try
		{
			// Any exception from the export is printed and also reported through the processing
			// log.
			exportFid(exportToArray, useLP);
		}
		catch (Exception e)
		{
			// Export failures are printed and reported to the user.
			e.printStackTrace();
			NmrDPLog.doubleProError(e.toString());
		}
	}

	/**
	 * Builds the trace list in one of four ways: joined or per-trace, each with or without LP. It
	 * then sets np, sfidp and acqtime on the clone and writes the file. On a missing algorithm or
	 * invalid input or LP output, it logs an error and returns before any file is written.
	 */
	private void exportFid(boolean exportToArray, boolean useLP) throws Exception
	{
		// 创建wks
		WorkSpace currentWS = NmrDataCenter.getInstance().getActiveWorkSpace();
		// New FID data and parameter values go on the clone; currentWS is still read for the
		// source traces and the old acqtime.
		WorkSpace newWks = currentWS.clone();
		
		// 移除新wks中的谱数据
		newWks.setSpectrumData(null);

		// 重新计算np、acqtime等参数
		ParameterSet acquActiveParaSet = newWks.getParameterSet("acqupara");
		// Active and status sets of the acquisition and processing parameters, each updated
		// further down.
		ParameterSet procActiveParaSet = newWks.getParameterSet("procpara");
		ParameterSet acquStatusParaSet = newWks.getParameterSet("acquparas");
		ParameterSet procStatusParaSet = newWks.getParameterSet("procparas");

		// 创建文件
		File file = new File(ExportTraceUtils.exportFidDir, ExportTraceUtils.exportName_AreaJoint);
		// Pairs laid out as start0, end0, start1, end1 and so on; pair i is cut from trace i of
		// the active FID.
		int[] start_end_indexs = ExportTraceUtils.start_end_indexs;
		int np = 0;
		List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
		float[] real = null;
		float[] image = null;
		if (useLP)
		{
			int[] start_end_indexs_LP = ExportTraceUtils.start_end_indexs_LP;

			IAlgorithm algorithm = Activator.getAlgorithm();
			// Without an algorithm, LP cannot run, so the export stops with an error.
			if (algorithm == null)
			{
				NmrDPLog.doubleProError(com.solrotra.nmr.analysis.traceshow.others.Messages.ShowTraceTool1D_LPFailed);
				return;
			}

			// Two passes: the first sums the output length so real and image are allocated once,
			// and the second cuts, runs LP and copies.
			if (!exportToArray)
			{
				// 第一次循环初始化np，np等于所有区LP后的点数总和
				for (int i = 0; i < start_end_indexs.length / 2; i++)
				{
					int start = start_end_indexs[2 * i];
					int end = start_end_indexs[2 * i + 1];
					int lpStart = start_end_indexs_LP[2 * i];
					int lpEnd = start_end_indexs_LP[2 * i + 1];

					// Lengths are inclusive: start 100 and end 199 give 100 points.
					int eff_length = end - start + 1;
					int lp_length = lpEnd - lpStart + 1;

					// 如果有效区有数据才计算
					if (start < end)
					{
						if (lpStart < lpEnd)
						{
							// A region with a valid LP range adds both lengths, for example 100
							// plus 50 gives 150; regions whose start is not below their end add
							// nothing.
							np = np + eff_length + lp_length;
						}
						else
						{
							np += eff_length;
						}
					}
				}

				real = new float[np];
				image = new float[np];
				// 第二次循环进行LP运算和数组合并
				int copyIndex = 0;
				for (int i = 0; i < start_end_indexs.length / 2; i++)
				{
					int start = start_end_indexs[2 * i];
					int end = start_end_indexs[2 * i + 1];
					int lpStart = start_end_indexs_LP[2 * i];
					int lpEnd = start_end_indexs_LP[2 * i + 1];

					// 如果有效区有数据才计算
					if (start < end)
					{
						// 先取出本区的数据
						float[][][] eff_data = cutOneFidData(currentWS, start, end, i);
						float[][][] lp_data = null;
						// 如果需要LP，就调用LP函数
						if (lpStart < lpEnd)
						{
							// 计算LP系数个数
							int coffNum = calCoffNum(end - start + 1);
							// The LP range is passed relative to the region start: with start 100,
							// lpStart 200 and lpEnd 249, the call gets 100 and 149.
							lp_data = algorithm.lpProcess(eff_data, 1, CommonStruct.DimensionType.D1.ordinal(), coffNum, 0, end - start,
									lpStart - start, lpEnd - start, 0);
							// One NaN or infinite value anywhere in the result aborts the whole
							// export.
							if (!checkDataValid(lp_data))
							{
								NmrDPLog.doubleProError(com.solrotra.nmr.analysis.traceshow.others.Messages.ShowTraceTool1D_LPInvalid);
								return;
							}
						}
						else
						{
							lp_data = eff_data;
						}

						// 合并至real和image
						int copylen = lp_data[0][0].length;
						// Each region's output is appended at the running offset copyIndex, with
						// its length taken from the returned array.
						System.arraycopy(lp_data[0][0], 0, real, copyIndex, copylen);
						System.arraycopy(lp_data[0][1], 0, image, copyIndex, copylen);
						copyIndex += copylen;
					}
				}

				fidTraces.add(new Trace(real, image));
			}
			else
			{
				// This branch uses the single range stored in the static fields, plus the LP range
				// and the trace range.
				int start = ExportTraceUtils.startIndexX_ExportFid;
				int end = ExportTraceUtils.endIndexX_ExportFid;
				int lpStart = ExportTraceUtils.lpstartIndex_ExportFid;
				int lpEnd = ExportTraceUtils.lpendIndex_ExportFid;
				int startTrace = ExportTraceUtils.startITraceNum_ExportFid;
				int endTrace = ExportTraceUtils.endTraceNum_ExportFid;

				// 检查输入是否合理
				if (start >= end || lpStart >= lpEnd || startTrace >= endTrace)
				{
					NmrDPLog.doubleProError(com.solrotra.nmr.analysis.traceshow.others.Messages.ShowTraceTool1D_InputInvalid);
					return;
				}

				// 先取出本区的数据
				float[][][] eff_data = cutSomeFidData(currentWS, start, end, startTrace, endTrace);
				float[][][] lp_data = null;
				// 计算LP系数个数
				int coffNum = calCoffNum(end - start + 1);
				// The same LP call as in the joined case, applied to the whole block of traces at
				// once.
				lp_data = algorithm.lpProcess(eff_data, 1, CommonStruct.DimensionType.D1.ordinal(), coffNum, 0, end - start,
						lpStart - start, lpEnd - start, 0);
				if (!checkDataValid(lp_data))
				{
					NmrDPLog.doubleProError(com.solrotra.nmr.analysis.traceshow.others.Messages.ShowTraceTool1D_LPInvalid);
					return;
				}

				// Each returned row becomes one trace, and np is taken from the first row's
				// length.
				for (int i = 0; i < lp_data.length; i++)
				{
					fidTraces.add(new Trace(lp_data[i][0], lp_data[i][1]));
				}
				np = lp_data[0][0].length;
			}
		}
		else
		{
			// 以下为不需要LP的情况
			if (exportToArray)
			{
				// x holds the point index and y the trace number.
				Point startIndex = new PrecisionPoint(ExportTraceUtils.startIndexX_ExportFid, ExportTraceUtils.startITraceNum_ExportFid);
				Point endIndex = new PrecisionPoint(ExportTraceUtils.endIndexX_ExportFid, ExportTraceUtils.endTraceNum_ExportFid);

				float[][] realArray = cutPartFidData(currentWS, startIndex, endIndex, 1);
				float[][] imageArray = cutPartFidData(currentWS, startIndex, endIndex, 0);
				for (int i = 0; i < realArray.length; i++)
				{
					fidTraces.add(new Trace(realArray[i], imageArray[i]));
				}

				// Inclusive count: points 100 to 199 give np 100.
				np = endIndex.x - startIndex.x + 1;
			}
			else
			{
				// jointFidData returns null when the number of regions differs from the number of
				// traces.
				real = jointFidData(currentWS, 1);
				image = jointFidData(currentWS, 0);
				if (real == null || image == null)
				{
					NmrDPLog.doubleProError(com.solrotra.nmr.analysis.traceshow.others.Messages.ShowTraceTool1D_InputInvalid);
					return;
				}
				fidTraces.add(new Trace(real, image));

				np = real.length;
			}
		}

		FidData fidData = new FidData("fid", CommonStruct.Dimension.DIM_1, fidTraces);
		newWks.setFidData(fidData);

		// 设置新的acqu、procpara的np为新fid的长度，procpara的sfidp为0
		acquActiveParaSet.getParameter("np").setValue(np);
		// Both the active and the status acquisition sets get the same np, and both processing
		// sets get sfidp 0.
		acquStatusParaSet.getParameter("np").setValue(np);
		procActiveParaSet.getParameter("sfidp").setValue(0);
		procStatusParaSet.getParameter("sfidp").setValue(0);

		// 新acqtime = 新np * 原acqtime / 原np
		int np_old = currentWS.getFidData().getPointNum();
		// The channel selects the suffix of the old acqtime name, while the new value is written
		// under plain "acqtime".
		int currChannel = currentWS.getCurrchannel();
		String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
		// The cast needs the stored value to be a Double; any other type throws
		// ClassCastException, which the caller logs.
		double oldacqtime = (Double) currentWS.getParameterSet("acquparas").getParameter("acqtime" + swAppend_1).getValue();
		// Scales acqtime with the point count: an old np of 1024, an acqtime of 0.1 and a new np
		// of 512 give 0.05.
		double newacqtime = np * oldacqtime / np_old;
		acquActiveParaSet.getParameter("acqtime").setValue(newacqtime);
		acquStatusParaSet.getParameter("acqtime").setValue(newacqtime);

		// 设置wks结束，开始写文件;采用HDF5格式
		WnmrOut out = new WnmrOut();
		// The file goes to the export directory under the joint-area name; an existing file of
		// that name is handed to createHDF5File as is.
		out.createHDF5File(file, newWks, NmrUser.username, null, false);

		// 通知导航树更新显示
		NmrDataID id = new NmrDataID(file.getAbsolutePath(), "/");
		// The id carries the file's absolute path and root group "/" so the navigator can show the
		// new experiment.
		NMRDataChangeListener.getInstance().firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null, id);
	}

	private int calCoffNum(int effLength)
	{
		// More than 120 points gives 24 coefficients; otherwise it is length / 5 in integer
		// division, so 100 gives 20 and 4 gives 0.
		return effLength > 120 ? 24 : effLength / 5;
	}

	/**
	 * 检查数据是否有效
	 */
	boolean checkDataValid(float[][][] inData)
	{
		if (inData == null)
			return false;
		// The sizes come from the first row and first part, and the loops index every row with
		// them.
		int length1 = inData.length;
		if (length1 == 0)
			return false;
		int length2 = inData[0].length;
		if (length2 == 0)
			return false;
		int length3 = inData[0][0].length;
		if (length3 == 0)
			return false;

		// Float.isFinite rejects both NaN and the infinities.
		for (int k = 0; k < length3; k++)
		{
			for (int i = 0; i < length1; i++)
			{
				for (int j = 0; j < length2; j++)
				{
					float data = inData[i][j][k];
					if (!Float.isFinite(data))
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 组合所有有效区的fid数据，得到连续的fid数组
	 * 
	 * @param realOrImage:1是实部，0是虚部
	 */
	private float[] jointFidData(WorkSpace wks, int realOrImage)
	{
		// Output order follows the pair order, and region i is always cut from trace i.
		int[] start_end_indexs = ExportTraceUtils.start_end_indexs;

		// 检查导出fid数据的有效区域个数是否与迹个数相等，否则返回null
		if ((start_end_indexs.length / 2) != wks.getFidData().getTraceList().size())
		{
			return null;
		}

		// 先求出所有有效区域的数据总长度
		int length = 0;
		for (int i = 0; i < (start_end_indexs.length / 2); i++)
		{
			int start = start_end_indexs[2 * i];
			int end = start_end_indexs[2 * i + 1];

			// A region whose start equals its end adds nothing; start 300 and end 310 add 11
			// points.
			if (start == end)
				continue;

			length = length + Math.abs(end - start) + 1;
		}

		float[] result = new float[length];
		int index = 0;
		// 将各个有效区域的数据拷贝过来
		for (int i = 0; i < (start_end_indexs.length / 2); i++)
		{
			int start = start_end_indexs[2 * i];
			int end = start_end_indexs[2 * i + 1];
			Trace trace = wks.getFidData().getTraceList().get(i);
			float[] data = null;
			if (realOrImage == 1)
			{
				data = trace.getRealData();
			}
			else
			{
				data = trace.getImagData();
			}
			int copylen = 0;
			if (start != end)
				copylen = Math.abs(end - start) + 1;

			// Empty regions copy zero elements, so index does not move.
			System.arraycopy(data, start, result, index, copylen);
			index += copylen;
		}

		return result;
	}

	/**
	 * 截取指定范围内的数据，由于需要截取实部或虚部，因此返回一个数组
	 * 
	 * @param startIndex
	 *            ：x是起始时刻点，y是起始迹号
	 * @param endIndex
	 *            ：x是终点时刻点，y是终点迹号
	 * @param realOrImage
	 *            ：1是实部，0是虚部
	 */
	private float[][] cutPartFidData(WorkSpace currentWS, Point startIndex, Point endIndex, int realOrImage)
	{
		// Both the point range and the trace range are inclusive.
		int length = endIndex.x - startIndex.x + 1;
		int traceNum = endIndex.y - startIndex.y + 1;

		float[][] resultData = new float[traceNum][length];
		// Any realOrImage other than 0 or 1 returns the array still filled with zeros.
		if (realOrImage == 0)
		{
			// 虚部
			for (int i = 0; i < traceNum; i++)
			{
				for (int j = 0; j < length; j++)
				{
					// Row i comes from trace startIndex.y + i, and column j from point
					// startIndex.x + j.
					resultData[i][j] = currentWS.getFidData().getTraces()[startIndex.y + i].getImagData()[startIndex.x + j];
				}
			}
			return resultData;
		}
		else if (realOrImage == 1)
		{
			// 实部
			for (int i = 0; i < traceNum; i++)
			{
				for (int j = 0; j < length; j++)
				{
					resultData[i][j] = currentWS.getFidData().getTraces()[startIndex.y + i].getRealData()[startIndex.x + j];
				}
			}
			return resultData;
		}
		else
			return resultData;
	}

	/**
	 * 截取某个区间某一根迹的fid数据
	 */
	private float[][][] cutOneFidData(WorkSpace currentWS, int startIndex, int endIndex, int traceIndex)
	{
		// The result has one row; part 0 holds real data and part 1 imaginary data, the layout
		// lpProcess and checkDataValid index.
		int length = endIndex - startIndex + 1;

		float[][][] resultData = new float[1][2][length];
		Trace currTrace = currentWS.getFidData().getTrace(traceIndex);
		float[] realData = currTrace.getRealData();
		float[] imagData = currTrace.getImagData();
		for (int i = 0; i < length; i++)
		{
			resultData[0][0][i] = realData[startIndex + i];
			resultData[0][1][i] = imagData[startIndex + i];
		}

		return resultData;
	}

	/**
	 * 截取某个区间多根迹fid数据
	 */
	private float[][][] cutSomeFidData(WorkSpace currentWS, int startIndex, int endIndex, int startTrace, int endTrace)
	{
		// Row i - startTrace holds trace i, and the trace range is inclusive at both ends.
		int length = endIndex - startIndex + 1;
		int traceNum = endTrace - startTrace + 1;

		float[][][] resultData = new float[traceNum][2][length];
		for (int i = startTrace; i <= endTrace; i++)
		{
			Trace currTrace = currentWS.getFidData().getTrace(i);
			float[] realData = currTrace.getRealData();
			float[] imagData = currTrace.getImagData();
			for (int j = 0; j < length; j++)
			{
				resultData[i - startTrace][0][j] = realData[startIndex + j];
				resultData[i - startTrace][1][j] = imagData[startIndex + j];
			}
		}

		return resultData;
	}

	@Override
	protected void performExited()
	{
		// Leaving the viewer clears the readout and any selection box.
		eraseAllFeedback();
	}

	public void eraseAllFeedback()
	{
		this.removeFeedback(infoFigure);
		eraseSelectionFeedback();
	}

	private void eraseSelectionFeedback()
	{
		if (selectionFigure != null)
		{
			removeFeedback(selectionFigure);
			// Nulling the field makes getSelectionFeedbackFigure create and add a fresh box on the
			// next drag.
			selectionFigure = null;
		}
	}

}
