/*
 * Builds the command that turns a dragged rectangle on a 2D spectrum into an inset illustration,
 * and stores that inset's display settings. getTargetEditPart keeps "Req_Illustration_2D" requests
 * on the host, and getCommand routes them to createIllustation2D. That method clones the host's
 * DiagContainer, converts the request's pixel corners through the clone's DiagData2D, and picks a
 * free illustration number from the data file. It then shrinks and places the clone, and fills a
 * workspace ParameterSet through addParameter2 before writing it to the file. The returned
 * IllustrationCommand2D carries the clone, its parent and the viewer's illustration list, and the
 * parameter write happens while the command is being built.
 */
package com.solrotra.nmr.process.diagram2d.editpolicys;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterLong;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.commands.IllustrationCommand2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;

import java.io.File;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class IllustrationPolicy2D extends AbstractEditPolicy {
	/**
	 * Fractions of the data layout's width and height given to the inset. For example, an 800 by
	 * 600 layout yields round(800*0.3) by round(600*0.4) = 240 by 240 pixels.
	 */
	private float xfactor = (float) 0.3;
	private float yfactor = (float) 0.4;

	/**
	 * 这个值必须唯一
	 */
	public static final String ROLE = "IllustationPolicy2D";

	/**
	 * 建立缩展放大命令，缩展后生成一个新的2D谱。
	 */
	private Command createIllustation2D(Request request) {
		IllustrationCommand2D cmd = new IllustrationCommand2D();

		// 直接从控制传递过来的请求内容
		DPPartZoomInRequest2D req = (DPPartZoomInRequest2D) request;

		// 原始图形
		DiagContainer dc = (DiagContainer) this.getHost().getModel();

		// Works on a clone so the original container's state is not touched. If cloning fails,
		// getNewDiagContainer returns null, the getProperty call below throws, and getCommand
		// catches that and returns no command.
		DiagContainer newDC = this.getNewDiagContainer(dc);
		DiagData2D property = (DiagData2D) dc.getProperty(DPElementType.DiagData2D);
		DiagData2D newDD = (DiagData2D) newDC.getProperty(DPElementType.DiagData2D);
		// Without 2D data in the clone there is nothing to convert or show, so no command is
		// produced.
		if (newDD == null) {
			NmrDPLog.proLogger().warn("DiagData2D is null.");
			return null;
		}

		// 请求中的起始点和终结点
		if (req.getEnd() == null || req.getStart() == null) {
			NmrDPLog.proLogger().warn("DPPartZoomInCommand2D end or start is null.");
			return null;
		}
		// Existing insets on the viewer: their count offsets the new inset's position, and the
		// list itself is handed to the command.
		List<Container> illustrations = (List<Container>) this.getHost().getViewer().getProperty("Illustrations");

		// 计算作用域转换并返回新的标记位置
		PrecisionPoint start = null;
		PrecisionPoint end = null;

		// Pixel corners become data coordinates through the clone's mapping, and a null result
		// from either corner ends the method.
		start = newDD.convertPixelPointToDataPoint(req.getStart());
		end = newDD.convertPixelPointToDataPoint(req.getEnd());

		if (start == null || end == null) {
			return null;
		}

		// A click without a drag gives equal corners and an empty region, so it is refused.
		if (start.x == end.x && start.y == end.y) {
			return null;
		}

		WorkspaceContainer wContainer = (WorkspaceContainer) dc.getParent();
		NmrDataID nmrDataId = wContainer.getNmrDataID();

		WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
		int currchannel = workSpace.getCurrchannel();
		boolean newseries = false;
		int id = 1;
		// Group that holds the saved illustration sets. Channel 2 reads from "illustrationparas2",
		// and every other channel reads from the plain name.
		String fliePath = nmrDataId.treePath + "/illustrationparas";

		if (currchannel == 2) {
			fliePath += currchannel;
		}
		File fileHandle = null;
		try {
			WnmrIn wnmrIn = new WnmrIn();
			fileHandle = new File(nmrDataId.filePath);
			String absoluteFilePath = fileHandle.getAbsolutePath();
			List<String> readNmrFile = wnmrIn.getAllGroupMembers(absoluteFilePath, fliePath);
			/*
			 * 成员为空则id为1；否则依次比较成员名末位数字，id递增到第一个未被占用的值
			 */
			for (int i = 0; i < readNmrFile.size();) {
				// Only the last character of each member name is read, as a digit. Trace: members
				// ending in 1 and 2 raise id to 3, while a single member ending in 2 breaks at
				// once and leaves id at 1. With members in ascending order this finds the lowest
				// unused number.
				int int_Id = readNmrFile.get(i).charAt(readNmrFile.get(i).length() - 1) - '0';
				if (int_Id <= id) {
					id++;
					i++;
				} else {
					break;
				}
			}
		} catch (Exception e) {
			// A read failure is only logged, and id keeps the value it had reached, 1 if nothing
			// was scanned.
			NmrDPLog.proLogger().error(
					"createIllustation2D(): Error reading illustrationParaset +  exception. "
							+ e.getClass().getName() + ": " + e.getMessage());
		}

		String ID = "illustration-" + id;
		Rectangle layout = newDD.getLayout();
		// The inset takes xfactor and yfactor of the data layout's size. Its origin is the data
		// layout's origin shifted one pixel per existing inset in x and y, so two insets turn (50,
		// 20) into (52, 22).
		int width = Math.round(layout.width * xfactor);
		int height = Math.round(layout.height * yfactor);

		// 把当前的显示状态保存成一个新的DiagContainer
		newDC.setLayout(new Rectangle(layout.x + illustrations.size(), layout.y + illustrations.size(), width, height));
		// The layout is read back so the ratios below use the rectangle actually stored.
		layout = newDC.getLayout();
		// Only the first vertical and the first horizontal projection of the clone are hidden, so
		// the clone needs at least one of each or get(0) throws.
		List<VerticalProjection> vProjections = newDC.getChildren(VerticalProjection.class);

		List<HorizontalProjection> hProjections = newDC.getChildren(HorizontalProjection.class);
		// 隐藏插图的水平和垂直投影
		vProjections.get(0).getFigureRender().setVisible(false);
		hProjections.get(0).getFigureRender().setVisible(false);
		// Ratios are taken against the original container's layout, not its data layout. An inset
		// 240 wide in a container 1000 wide gives widthZome 0.24, and an x of 52 gives xZome
		// 0.052.
		newDC.setwidthZome((float) layout.width / (float) dc.getLayout().width);
		newDC.setheightZome((float) layout.height / (float) dc.getLayout().height);
		newDC.setxZome((float) layout.x / (float) dc.getLayout().width);
		newDC.setyZome((float) layout.y / (float) dc.getLayout().height);
		newDC.setID(ID);
		// 存入一个标记方块的起始点和结束点
		newDD.setShowIndexRange(start.x, end.x, start.y, end.y);
		// 存入要添加的DiagContainer
		cmd.setChild(newDC);
		cmd.setParent((Container) dc.getParent());
		cmd.setIllustrations(illustrations);
		DiagFigRender2D dfr = (DiagFigRender2D) newDD.getFigureRender();

		// Sets are keyed by the illustration ID and an existing set is reused. Because
		// addParameter2 never overwrites, any values already in a reused set are kept.
		ParameterSet showParaSet = workSpace.getParameterSet(ID);// 按照ID
																	// 1,2,3
																	// 生成插图参数

		if (showParaSet == null) {
			showParaSet = new ParameterSet(ID);
			workSpace.addParameterSet(showParaSet);
		}

		addParameter2(showParaSet, ParaValueType.STRING, "id", ID);

		// 按照在原图中的标记位置信息来写参数
		float startx = newDD.getStartX();
		float endX = newDD.getEndX();

		float startY = newDD.getStartY();
		float endY = newDD.getEndY();
		addParameter2(showParaSet, ParaValueType.REAL, "x_start", startx);
		addParameter2(showParaSet, ParaValueType.REAL, "x_end", endX);
		addParameter2(showParaSet, ParaValueType.REAL, "y_start", startY);
		addParameter2(showParaSet, ParaValueType.REAL, "y_end", endY);
		// Same ratios as set on newDC above, repeated here as parameters.
		float xscale = (float) layout.x / (float) dc.getLayout().width;
		float yscale = (float) layout.y / (float) dc.getLayout().height;
		float widthscale = (float) layout.width / (float) dc.getLayout().width;
		float heightscale = (float) layout.height / (float) dc.getLayout().height;

		addParameter2(showParaSet, ParaValueType.REAL, "zomex", xscale);
		addParameter2(showParaSet, ParaValueType.REAL, "zomey", yscale);

		addParameter2(showParaSet, ParaValueType.REAL, "zomewidth", widthscale);
		addParameter2(showParaSet, ParaValueType.REAL, "zomeheight", heightscale);

		// Projection and axis flags are fixed values here, not read from the figure.
		addParameter2(showParaSet, ParaValueType.STRING, "leftprojection", false);
		addParameter2(showParaSet, ParaValueType.STRING, "rightAxis", true);

		addParameter2(showParaSet, ParaValueType.STRING, "bottomAxis", true);
		addParameter2(showParaSet, ParaValueType.STRING, "topprojection", false);
		addParameter2(showParaSet, ParaValueType.INTEGER, "real", newDD.getMode());
		addParameter2(showParaSet, ParaValueType.STRING, "show_border", String.valueOf(dfr.isShowBorder()));
		// Colours are stored as three-element red, green, blue integer arrays.
		addParameter2(showParaSet, ParaValueType.INTEGER, "border_color", new Integer[] {
				dfr.getBorderColor().getRed(), dfr.getBorderColor().getGreen(), dfr.getBorderColor().getBlue(), });
		addParameter2(showParaSet, ParaValueType.INTEGER, "border_line_width", dfr.getBorderLineWidth());
		addParameter2(
				showParaSet,
				ParaValueType.INTEGER,
				"positive_color",
				new Integer[] { dfr.getPositiveColor().getRed(), dfr.getPositiveColor().getGreen(),
						dfr.getPositiveColor().getBlue() });
		addParameter2(
				showParaSet,
				ParaValueType.INTEGER,
				"negative_color",
				new Integer[] { dfr.getNegativeColor().getRed(), dfr.getNegativeColor().getGreen(),
						dfr.getNegativeColor().getBlue() });
		addParameter2(showParaSet, ParaValueType.REAL, "line_width", dfr.getLineWidth());
		addParameter2(showParaSet, ParaValueType.STRING, "use_antialias", String.valueOf(dfr.isUseAntialias()));
		addParameter2(showParaSet, ParaValueType.STRING, "show_peaks", String.valueOf(dfr.isShowPeaks()));
		addParameter2(showParaSet, ParaValueType.STRING, "show_integral_labels",
				String.valueOf(dfr.isShowIntegralLabels()));
		addParameter2(showParaSet, ParaValueType.STRING, "show_cursor_info", String.valueOf(dfr.isShowCursorInfo()));

		// x_start and x_end were already added above, so addParameter2 finds them and these two
		// calls leave the earlier values in place.
		addParameter2(showParaSet, ParaValueType.REAL, "x_start", (double) newDD.getStartX());
		addParameter2(showParaSet, ParaValueType.REAL, "x_end", (double) newDD.getEndX());
		addParameter2(showParaSet, ParaValueType.STRING, "x_unit", newDD.getXUnit());
		addParameter2(showParaSet, ParaValueType.STRING, "y_unit", newDD.getYUnit());

		// 保存参数
		try {
			// Written under "illustrationparas" with the set's name and no channel suffix, with
			// newseries false. Only HDFException is caught here, so other failures reach
			// getCommand's catch.
			WnmrOut wnmrOut = new WnmrOut();
			String writeFilePath = nmrDataId.treePath + "/illustrationparas/" + showParaSet.getName();
			wnmrOut.writeParameterSetInNmrFile(new File(nmrDataId.filePath), writeFilePath, showParaSet, newseries);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error(
					"Write " + showParaSet.getName() + " exception. " + e.getClass().getName() + ": " + e.getMessage());
		}

		return cmd;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		// Illustration requests always target the host, and other types fall back to the default
		// targeting.
		if ("Req_Illustration_2D".equals(request.getType())) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

	/**
	 * Any exception while building, including a failed cast or a null type, is logged, and null is
	 * returned so no command results.
	 */
	public Command getCommand(Request request) {
		Command c = null;
		try {
			String type = (String) request.getType();
			// 缩展
			if (type.equals("Req_Illustration_2D")) {
				c = createIllustation2D(request);
			}
		} catch (Exception e) {
			NmrDPLog.proLogger().error("getCommand() : Get the currently selected spectrum. The selected type is null");
		}
		return c;
	}

	/**
	 * 得到复制的一份DiagContainer
	 * 
	 * @param dc
	 * @return DiagContainer
	 */

	private DiagContainer getNewDiagContainer(DiagContainer dc) {
		// Returns null when the container refuses to clone, after printing the stack trace, so
		// callers must handle a null result.
		DiagContainer cloneDC = null;
		try {
			cloneDC = dc.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
		}
		return cloneDC;
	}

	/**
	 * Adds a parameter only when the name is new, returning false for a duplicate. True means
	 * addParameter was reached, not that the value was accepted, since addParameter may drop it.
	 * The value must be non-null because its toString is logged first.
	 */
	protected boolean addParameter2(ParameterSet showParaSet, ParaValueType type, String name, Object value) {
		NmrDPLog.proLogger().debug(
				"begin showParaSet: " + showParaSet.getName() + " param name: " + name + " value: "
						+ value.toString());
		Parameter param = showParaSet.getParameter(name);
		if (param != null) {
			NmrDPLog.proLogger().info("Param " + name + " exists.");
			return false;
		}
		addParameter(showParaSet, type, name, value);
		return true;

	}

	/**
	 * Returns the existing parameter for a duplicate name. Otherwise it creates one of the
	 * matching class with a zero or empty default and adds it only if setValue accepts the value.
	 * A rejected value still returns the new, unadded parameter, and an unhandled type returns
	 * null.
	 */
	protected Parameter addParameter(ParameterSet showParaSet, ParaValueType type, String name, Object value) {
		NmrDPLog.proLogger().debug(
				"begin showParaSet: " + showParaSet.getName() + " param name: " + name + " value: "
						+ value.toString());
		Parameter param = null;
		param = showParaSet.getParameter(name);
		if (param != null) {
			NmrDPLog.proLogger().info("Param " + name + " exists.");
			return param;
		}

		if (ParaValueType.STRING == type) {
			param = new ParameterString(name, "", null, null, null);
		}

		else if (ParaValueType.REAL == type) {
			param = new ParameterDouble(name, new Double(0.0), null, null, null);
		}

		else if (ParaValueType.INTEGER == type) {
			param = new ParameterInt(name, 0, null, null, null);
		}

		else if (ParaValueType.LONG == type) {
			param = new ParameterLong(name, new Long(0), null, null, null);
		}

		if (showParaSet != null && param != null) {
			boolean ok = param.setValue(value);
			if (ok)
				showParaSet.addParameter(param);
		}

		NmrDPLog.proLogger().debug("end");
		return param;
	}
}
