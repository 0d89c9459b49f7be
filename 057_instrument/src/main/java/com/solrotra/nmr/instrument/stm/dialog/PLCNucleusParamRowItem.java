/*
 * Wraps one table row of a nucleus's PLC initial parameters and checks edits to them against the
 * shared PLCParamManager data. creatNucleusParamRowItem must run first: it records the nucleus
 * name and inserts the TableItem that the two updata methods rewrite, from PLC readings or from a
 * parameter map read from file. vertifyParam looks up this nucleus in plcInitParamMap, takes
 * limits and type from the stored Parameter or uses defaults for position attributes, validates
 * through SysConfigUtil, then parses the text and writes it into that shared map. Validation
 * changes the map but not the row text.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.consolecomm.constants.ISTMConstants;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.exp.PLCParamManager;
import com.solrotra.nmr.instrument.stm.util.SysConfigUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * FileName: PLCNucleusParamRowItem.java
 * PLC 场景单个核素参数行项管理类，封装表格单行项的创建、更新、校验与释放逻辑。
 * 主要功能：
 * 1. 根据核素参数 Map 创建表格行项，初始化各列文本内容；
 * 2. 支持从 PLC 或 XML 文件两种数据源更新行项显示内容；
 * 3. 对核素参数进行运行时输入校验，区分 INTEGER / REAL 类型及数组格式；
 * 4. 校验通过后将新值写入 PLCParamManager 的核心数据 Map；
 * 5. 提供表格行项获取、资源释放等基础操作。
 * 注意：
 * 通过结合 SysConfigUtil 和模型 Parameter 内置属性提供的极值校验参数、参数类型，
 *     限制用户输入，在校验文本后，更新数据存储作为行项的基本逻辑
 */
public class PLCNucleusParamRowItem {

	// 表格行项对象
	private TableItem tableItem = null;

	// 核素名称
	private String nucleusName = "";

	/**
	 * 创建核素参数行项
	 * 在 Table 中新增一行，依次设置序号、核素名称及各参数值与位置属性。
	 *
	 * @param nucleus          核素名称
	 * @param table            所属表格对象
	 * @param index            行索引编号
	 * @param nucleusParamMap  该核素对应的参数 Map
	 * @return true=创建成功，false=table 为 null
	 */
	public boolean creatNucleusParamRowItem(String nucleus, Table table, int index,
			Map<String, Parameter> nucleusParamMap) {
		// With a null table nothing is created, tableItem stays null and the name is not recorded.
		if (table == null)
			return false;

		this.nucleusName = nucleus;


		// Inserts at position index, which SWT requires to lie between 0 and the table's current
		// item count.
		tableItem = new TableItem(table, SWT.BORDER, index);
		// Column 0 is one-based: index 0 shows "1".
		tableItem.setText(0, "" + (index + 1)); // 行序号
		tableItem.setText(1, this.nucleusName);


		//Find the model parameter group to construct the column by the detailed parameter item
		// 获取初始延时参数
		Parameter initTime = nucleusParamMap.get(ISTMConstants.InitTimeParamName);
		// The map must hold all five parameters read below, and phase and tune step need a
		// position attribute; a missing key gives null here and the getter call throws.
		tableItem.setText(2, initTime.getStringValue());
		// 获取初始相位参数
		Parameter phase = nucleusParamMap.get(ISTMConstants.PhaseParamName);
		tableItem.setText(3, phase.getStringValue());
		// Columns 4 and 6 show the PositionAtt attribute of the phase and tune-step parameters;
		// the other parameters have no position column.
		tableItem.setText(4, phase.getAttributes().get(ISTMConstants.PositionAtt));
		// 获取调谐初始步进参数
		Parameter step1 = nucleusParamMap.get(ISTMConstants.Step1ParamName);
		tableItem.setText(5, step1.getStringValue());
		tableItem.setText(6, step1.getAttributes().get(ISTMConstants.PositionAtt));
		// 获取匹配初始步进参数
		Parameter step2 = nucleusParamMap.get(ISTMConstants.Step2ParamName);
		tableItem.setText(7, step2.getStringValue());
		// 获取调完对应频率下的步进参数
		Parameter tuneMHzForStepsParam = nucleusParamMap.get(ISTMConstants.tuneMHzForSteps);
		tableItem.setText(8, tuneMHzForStepsParam.getStringValue());

		// Scrolls the table so the new row is visible.
		table.showItem(tableItem);

		return true;
	}
	
	/**
	 * Rewrites only columns 2, 3 and 5 (init time, phase, tune step); name is unused, and
	 * position, match-step and steps-for-tune columns keep their text. Needs a created row, since
	 * tableItem is otherwise null.
	 */
	public void updataInfo4PLC(String name, String inittimeValue, String phaseValue, String stepValue) {
		
		tableItem.setText(2, inittimeValue);
		
		tableItem.setText(3, phaseValue);
		
		tableItem.setText(5, stepValue);
		
	}
	
	/**
	 * Refreshes columns 2 to 8 from paramMap with the same layout as creation; name is unused.
	 */
	public void updataInfo4File(String name, Map<String,Parameter> paramMap) {
		
		tableItem.setText(2, paramMap.get(ISTMConstants.InitTimeParamName).getStringValue());
		
		tableItem.setText(3, paramMap.get(ISTMConstants.PhaseParamName).getStringValue());
		
		tableItem.setText(4, paramMap.get(ISTMConstants.PhaseParamName).getAttributes().get(ISTMConstants.PositionAtt));
		
		tableItem.setText(5, paramMap.get(ISTMConstants.Step1ParamName).getStringValue());
		
		tableItem.setText(6, paramMap.get(ISTMConstants.Step1ParamName).getAttributes().get(ISTMConstants.PositionAtt));
		
		tableItem.setText(7, paramMap.get(ISTMConstants.Step2ParamName).getStringValue());
		
		tableItem.setText(8, paramMap.get(ISTMConstants.tuneMHzForSteps).getStringValue());
		
	}


	/**
	 * 获取该核素对应的 TableItem
	 *
	 * @return TableItem 对象，可能为 null（若未创建成功）
	 */
	public TableItem getTableItem() {
		return this.tableItem;
	}

	/**
	 * 释放资源。
	 * 当前实现为空方法体。
	 */
	public void dispose() {

	}

	/**
	 * 对核素参数值进行运行时输入校验，校验通过后直接将值写入 PLCParamManager 的 plcInitParamMap。
	 * - 相位参数及位置属性按单值处理，其它参数按数组处理，如 "[200,300,400]"
	 * - 位置属性写入对应参数的 PositionAtt 属性
	 *
	 * @param verityName   需要校验的参数名称
	 * @param verityValue  用户输入的值（字符串形式）
	 * @return true=校验并写入成功，false=核素不存在/校验失败/异常
	 */
	public boolean vertifyParam(String verityName, String verityValue) {

		// This is the shared singleton map, so successful writes below change data seen by every
		// other user of PLCParamManager.
		Map<String, Map<String, Parameter>> plcInitParamMap =
				PLCParamManager.getInstance().plcInitParamMap;

		// Unknown names fail here, including the empty default before a row is created.
		if (!plcInitParamMap.containsKey(nucleusName)) {

			NMRLog.error("File not contains the value:" + nucleusName);
			return false;
		}

		// 默认值用于位置属性
		Double paramValueMax = 100.0;
		// Together with the 100.0 above, these defaults bound position attributes, whose limits
		// are not read from any Parameter.
		Double paramValueMin = 0.0;
		String paramType = ParaValueType.INTEGER.toString();
		boolean isAttribute = true;
		// For the five stored parameters, limits come from the Parameter's max and min attributes,
		// which must exist and parse as numbers, and the type comes from the Parameter itself.
		if (verityName.equals(ISTMConstants.InitTimeParamName) || verityName.equals(ISTMConstants.PhaseParamName)
				|| verityName.equals(ISTMConstants.Step1ParamName) || verityName.equals(ISTMConstants.Step2ParamName)
				|| verityName.equals(ISTMConstants.tuneMHzForSteps)) {

			Map<String,Parameter> nucleusParamMap = plcInitParamMap.get(nucleusName);
			Parameter nucleusParam = nucleusParamMap.get(verityName);
			LinkedHashMap<String, String> nucleusAtt = nucleusParam.getAttributes();
			paramValueMax = Double.valueOf(nucleusAtt.get("max"));
			paramValueMin = Double.valueOf(nucleusAtt.get("min"));
			paramType = nucleusParam.getType().toString();
			isAttribute = false;
		}

		boolean isArrayList = true; // Array
		// Phase and the two position attributes are single values; every other name is checked and
		// parsed as an array.
		if (verityName.equals(ISTMConstants.PhaseParamName) || verityName.equals(ISTMConstants.PhasePosParamName)
				|| verityName.equals(ISTMConstants.Step1PosParamName)) {
			isArrayList = false;
		}

		boolean successFlag = false;

		if (SysConfigUtil.vertifyParam(verityValue, ParaValueType.getParameterType(paramType), paramValueMax,
				paramValueMin, isArrayList)) {

			try {

				if (isArrayList) {
					// 格式如 [200,100]
					String[] inputvalue = verityValue.trim().substring(1, verityValue.trim().length()-1).split(",");

					// For " [200,300] " the trimmed text loses its brackets, giving entries "200"
					// and "300"; entries are not trimmed, so "200, 300" makes Integer.valueOf
					// throw and the catch returns false.
					List<Object> tmpList = new ArrayList<Object>();

					for (int i = 0; i < inputvalue.length; i++) {

						// Entries go in as Integer for INTEGER and Double for REAL; any other type
						// adds nothing.
						if (paramType.equals(ParaValueType.INTEGER.toString())) {
							tmpList.add(Integer.valueOf(inputvalue[i]));
						}else if (paramType.equals(ParaValueType.REAL.toString())) {
							tmpList.add(Double.valueOf(inputvalue[i]));
						}
					}

					// Set by using the setValue(T value) in parameter class
					successFlag = PLCParamManager.getInstance().plcInitParamMap.get(nucleusName)
							.get(verityName).setValue(tmpList);
				} else { // Single value
					
					if (paramType.equals(ParaValueType.INTEGER.toString())) {
						
						// Position attributes are stored as the raw input string under PositionAtt
						// of phase or tune step, not as a number, and count as success without any
						// setValue call.
						if (isAttribute) { // set attribute
							
							String paramName = "";
							if (verityName.equals(ISTMConstants.PhasePosParamName)) {
								paramName = ISTMConstants.PhaseParamName;
							} else if (verityName.equals(ISTMConstants.Step1PosParamName)) {
								paramName = ISTMConstants.Step1ParamName;
							}
							
							PLCParamManager.getInstance().plcInitParamMap.get(nucleusName)
							.get(paramName).getAttributes()
							.put(ISTMConstants.PositionAtt, verityValue);
							
							successFlag = true;
						}else { // set value
							successFlag = PLCParamManager.getInstance().plcInitParamMap.get(nucleusName)
									.get(verityName).setValue(Integer.valueOf(verityValue));
						}
					} else if (paramType.equals(ParaValueType.REAL.toString())) {
						successFlag = PLCParamManager.getInstance().plcInitParamMap.get(nucleusName)
								.get(verityName).setValue(Double.valueOf(verityValue));
					}

				}
			} catch (Exception e1) {
				// Parse or lookup failures log here and return false at once, skipping the log
				// below.
				NMRLog.error(
						"vertifyParam exception, verityParamName:" + verityName + " verityValue:" + verityValue);
				return false;
			}
		}

		// Also reached after a failed SysConfigUtil check, since successFlag starts false.
		if (!successFlag) {
			NMRLog.error("vertifyParam error, verityParamName:" + verityName + " verityValue:" + verityValue);
		}

		return successFlag;
	}

	/**
	 * 校验某个参数是否在取值范围内。
	 *
	 * @param value     用户输入的值（字符串形式）
	 * @param type      参数类型字符串
	 * @param valueMax  最大值
	 * @param valueMin  最小值
	 * @return true=校验通过，false=不合法
	 */
	public boolean vertifyIntTypeParam(String value, String type, double valueMax, double valueMin) {

		// Passes true as the array flag, so value is checked as an array; only SysConfigUtil's
		// answer is returned and nothing is written.
		if (SysConfigUtil.vertifyParam(value, ParaValueType.getParameterType(type), valueMax, valueMin, true)) {
			return true;

		}else {
			return false;
		}
	}

	/**
	 * 获取当前行对应的核素名称
	 *
	 * @return 核素名称字符串
	 */
	public String getNucleusName() {
		// Holds "" until creatNucleusParamRowItem records a name.
		return this.nucleusName;
	}
}
