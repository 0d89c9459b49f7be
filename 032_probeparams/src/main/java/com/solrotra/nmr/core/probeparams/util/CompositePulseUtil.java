/*
 * Derives and checks the parameters of shaped decoupling pulses held in a TreeNode tree, relative
 * to the reference values pw90 (us) and plvl90 (dB). A shape node's own name and its parent's name
 * locate its pulse file through PulseUtil, and the file's adiabatic key selects how the values are
 * obtained. The code treats a shape node's children 0, 1 and 2 as pw, plvl and excitwidth, each
 * keeping its value in the value attribute. Refreshing writes these values and comparing only
 * flags mismatches. The edit handlers recompute the other two values after the user changes
 * excitwidth or pw.
 */
package com.solrotra.nmr.core.probeparams.util;

import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 复合脉冲的计算方法：
 *
 * 非绝热脉冲:
 *
 * 由用户设置的excitwidth(bandwidth)和一个bandwidthFactor得到对应的pw和plvl
 *
 * bandwidth:Hz 脉冲单位pw:us 功率单位:db
 *
 * 1式: decpw=(bandwidthFactor / 4 / bandwidth) * 1e6
 *
 * 2式: decplvl=plvl90-20*log10(decpw/pw90)
 *
 * 3式: bandwidth=(bandwidthFactor / 4 / decpw) * 1e6
 *
 * bandwidthFactor优先取自脉冲文件，否则使用内置默认值
 *
 * 绝热脉冲:
 *
 * pw和excitwidth取自脉冲文件，plvl由rB1maxhz计算: pw=250000/(rB1maxhz-0.05)，再代入2式
 *
 */
public class CompositePulseUtil {

	/**
	 * Decimal places used when pw, plvl and excitwidth are written back as strings: 2, 2 and 0.
	 */
	private static int pwDigits = 2;
	private static int plvlDigits = 2;
	private static int ewDigits = 0;

	/**
	 * Recomputes each shape node under decpulse_node in turn; each is handled on its own by
	 * refreshOneShapeNode, so a missing file for one shape does not stop the others.
	 */
	public static void refreshShapedPulse(double pw90, double plvl90,
			TreeNode decpulse_node) {
		Iterator<TreeNode> iterator = decpulse_node.getChildren().iterator();
		while (iterator.hasNext()) {
			TreeNode shapeNode = iterator.next();
			refreshOneShapeNode(pw90, plvl90, shapeNode);
		}
	}

	/**
	 * Writes pw, plvl and excitwidth into the shape node's children 0, 1 and 2 and sets which of
	 * them are editable and highlighted. It returns without changes when no pulse file is found,
	 * and only the first file found is read.
	 */
	public static void refreshOneShapeNode(double pw90, double plvl90,
			TreeNode shapeNode) {
		String shapeName = shapeNode.getName();
		String groupName = shapeNode.getParent().getName();

		List<String> shapeFile = PulseUtil.getFilePath(shapeName, groupName);
		if (shapeFile == null || shapeFile.isEmpty()) {
			return;
		}

		Map<String, String> shapeParams = PulseUtil
				.getParamInfoFromXml(shapeFile.get(0));
		if (shapeParams == null || shapeParams.isEmpty()) {
			NMRLog.error("Failed to get parameters from  " + shapeFile);
			return;
		}

		// Boolean.valueOf yields true only for the text "true" in any letter case, so any other
		// value, or no key at all, means non-adiabatic.
		Boolean isAda = false;
		if (shapeParams.containsKey(CompositeParameter.adiabatic)) {
			isAda = Boolean.valueOf(shapeParams
					.get(CompositeParameter.adiabatic));
		}

		if (isAda) {
			// 绝热情况下，shape、pw、excitwidth不可编辑
			shapeNode.setEditAble(false);
			shapeNode.getChildren().get(0).setEditAble(false);
			shapeNode.getChildren().get(2).setEditAble(false);

			// The pw key depends on the file extension; for any other extension pwName stays
			// empty, pw stays null and the pw child is highlighted.
			String pwName = "";
			if (shapeFile.get(0).endsWith(".pso"))
				pwName = CompositeParameter.pso_adpw;
			else if (shapeFile.get(0).endsWith(".dec"))
				pwName = CompositeParameter.dec_decpw;
			Double pw = null;
			if (!pwName.isEmpty() && shapeParams.containsKey(pwName)) {
				pw = Double.valueOf(shapeParams.get(pwName));
			}
			if (pw == null) {
				NMRLog.warn("No " + pwName + " in file:" + shapeFile);
				shapeNode.getChildren().get(0).setHighLight(true);
			} else {
				String pwStr = FormatUtil.getStrForNDecimal(pw, pwDigits);
				shapeNode.getChildren().get(0).getAttributes()
						.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr);
				shapeNode.getChildren().get(0).setHighLight(false);
			}

			Double excitwidth = null;
			if (shapeParams.containsKey(CompositeParameter.bandwidth)) {
				excitwidth = Double.valueOf(shapeParams
						.get(CompositeParameter.bandwidth));
			}
			if (excitwidth == null) {
				NMRLog.warn("No bandwidth in file:" + shapeFile);
				shapeNode.getChildren().get(2).setHighLight(true);
			} else {
				String ewStr = FormatUtil.getStrForNDecimal(excitwidth,
						ewDigits);
				shapeNode.getChildren().get(2).getAttributes()
						.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, ewStr);
				shapeNode.getChildren().get(2).setHighLight(false);
			}

			Double rB1 = null;
			if (shapeParams.containsKey(CompositeParameter.rB1maxhz)) {
				rB1 = Double.valueOf(shapeParams
						.get(CompositeParameter.rB1maxhz));
			}
			if (rB1 == null) {
				NMRLog.warn("No rB1maxhz in file:" + shapeFile);
				shapeNode.getChildren().get(1).setHighLight(true);
			} else {
				// In the adiabatic case plvl comes from rB1maxhz, not from the file's pw. With
				// rB1maxhz 2500.05 the pulse length is 100 us, and with pw90 10 us and plvl90 0 dB
				// the result is about -20.00 dB. ln(x)*20/2.303 approximates 20*log10(x).
				double pwFromRb1 = (250000 / (rB1 - 0.05));
				double powerFromRb1 = plvl90 - Math.log(pwFromRb1 / pw90) * 20
						/ 2.303;
				String plvlStr = FormatUtil.getStrForNDecimal(powerFromRb1,
						plvlDigits);
				shapeNode.getChildren().get(1).getAttributes()
						.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);
				shapeNode.getChildren().get(1).setHighLight(false);
			}

		} else {
			// 非绝热情况下，shape、pw、excitwidth可编辑
			shapeNode.setEditAble(true);
			shapeNode.getChildren().get(0).setEditAble(true);
			shapeNode.getChildren().get(2).setEditAble(true);

			Double bandwidthFactor = getBandWidthFactorInFile(shapeName,
					groupName);
			if (bandwidthFactor == null) {
				bandwidthFactor = getDefaultBandWidthFactor(shapeName);
			}
			// Without a factor pw and plvl cannot be derived, so both are highlighted and left
			// unchanged, while excitwidth is not highlighted.
			if (bandwidthFactor == null) {
				shapeNode.getChildren().get(0).setHighLight(true);
				shapeNode.getChildren().get(1).setHighLight(true);
				shapeNode.getChildren().get(2).setHighLight(false);
				NMRLog.warn("No bandwidthFactor in file:" + shapeFile);
				return;
			}

			String excitwidth = shapeNode
					.getChildren()
					.get(2)
					.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			// The excitwidth is normalized through PulseUtil.formatExcitWidth and stored back
			// before it is parsed, so the displayed value matches the one the calculation uses.
			// Double.valueOf throws NumberFormatException if the result is not numeric.
			excitwidth = PulseUtil.formatExcitWidth(excitwidth);
			shapeNode
					.getChildren()
					.get(2)
					.setAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,
							excitwidth);

			double bandWidthHz = Double.valueOf(excitwidth);
			// Example: waltz16 with its default factor 2.0 and excitwidth 2000 Hz gives pw
			// 2.0/4/2000*1e6 = 250.00 us; plvl then follows from pw90 and plvl90.
			double decpw = calDecPulsePw(bandWidthHz, bandwidthFactor);
			double decplvl = calDecPulsePlvl(pw90, plvl90, decpw);

			String pwStr = FormatUtil.getStrForNDecimal(decpw, pwDigits);
			String plvlStr = FormatUtil.getStrForNDecimal(decplvl, plvlDigits);
			shapeNode.getChildren().get(0).getAttributes()
					.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr);
			shapeNode.getChildren().get(1).getAttributes()
					.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);

			shapeNode.getChildren().get(0).setHighLight(false);
			shapeNode.getChildren().get(1).setHighLight(false);
			shapeNode.getChildren().get(2).setHighLight(false);
		}
	}

	/**
	 * Never changes values; it only flags stored values that disagree with recomputed ones: pw by
	 * 1.0 us or more, plvl by 0.1 dB or more. A shape with no parameters ends the whole loop. A
	 * missing file, rB1maxhz or factor skips only that shape.
	 */
	public static void compareShapedPulse(double pw90, double plvl90,
			TreeNode decpulse_node) {
		Iterator<TreeNode> iterator = decpulse_node.getChildren().iterator();
		while (iterator.hasNext()) {
			TreeNode shapeNode = iterator.next();

			String shapeName = shapeNode.getName();
			String groupName = shapeNode.getParent().getName();

			List<String> shapeFile = PulseUtil
					.getFilePath(shapeName, groupName);
			if (shapeFile == null || shapeFile.isEmpty()) {
				continue;
			}

			// Only the first of several same-named files is used; the duplicate is logged so the
			// choice can be seen.
			if (shapeFile != null && shapeFile.size() > 1) {
				NMRLog.warn(groupName + "--" + shapeName
						+ " has two files with the same name: " + shapeFile.get(0) + "  "
						+ shapeFile.get(1));

			}

			Map<String, String> shapeParams = PulseUtil
					.getParamInfoFromXml(shapeFile.get(0));
			if (shapeParams == null || shapeParams.isEmpty()) {
				NMRLog.error("Failed to get parameters from  " + shapeFile);
				return;
			}
			Boolean isAda = false;
			if (shapeParams
					.containsKey(CompositeParameter.adiabatic)) {
				isAda = Boolean
						.valueOf(shapeParams
								.get(CompositeParameter.adiabatic));
			}

			// In the adiabatic case only plvl is checked; pw and excitwidth come from the file and
			// are not compared.
			if (isAda) {
				// 绝热情况下，shape、pw、excitwidth不可编辑
				shapeNode.setEditAble(false);
				shapeNode.getChildren().get(0).setEditAble(false);
				shapeNode.getChildren().get(2).setEditAble(false);

				Double rB1 = null;
				if (shapeParams.containsKey(CompositeParameter.rB1maxhz)) {
					rB1 = Double.valueOf(shapeParams
							.get(CompositeParameter.rB1maxhz));
					double pwFromRb1 = (250000 / (rB1 - 0.05));
					double powerFromRb1 = plvl90 - (20.0 * Math.log(pwFromRb1
							/ pw90) / 2.303);
					String plvlStr = shapeNode.getChildren().get(1)
							.getAttributes()
							.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
					// The highlight is also cleared when the values agree, so each call resets any
					// earlier flag.
					shapeNode.getChildren()
							.get(1)
							.setHighLight(
									Math.abs(powerFromRb1
											- Double.valueOf(plvlStr)) >= 0.1);
				} else {
					NMRLog.warn("No rB1maxhz in file : " + shapeName);
					continue;
				}
			} else {
				// 非绝热情况下，shape、pw、excitwidth可编辑
				shapeNode.setEditAble(true);
				shapeNode.getChildren().get(0).setEditAble(true);
				shapeNode.getChildren().get(2).setEditAble(true);

				Double bandwidthFactor = getBandWidthFactorInFile(shapeName,
						groupName);
				if (bandwidthFactor == null) {
					bandwidthFactor = getDefaultBandWidthFactor(shapeName);
				}
				if (bandwidthFactor == null) {
					NMRLog.warn("No bandwidthFactor in file : " + shapeName);
					continue;
				}

				String excitwidth = "";
				// Unlike refreshOneShapeNode, this finds the excitwidth child by its name
				// attribute rather than by index 2. If several children match, the last one wins.
				// If none matches, the empty string makes Double.valueOf throw
				// NumberFormatException.
				for (TreeNode paraNode : shapeNode.getChildren()) {
					String name = paraNode.getAttributes().get(
							ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
					if ("excitwidth".equals(name)) {
						excitwidth = paraNode.getAttributes().get(
								ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
					}
				}

				double bandWidthHz = Double.valueOf(excitwidth);
				double decpw = calDecPulsePw(bandWidthHz, bandwidthFactor);
				double decplvl = calDecPulsePlvl(pw90, plvl90, decpw);
				String pwStr = shapeNode
						.getChildren()
						.get(0)
						.getAttributes()
						.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				String plvlStr = shapeNode
						.getChildren()
						.get(1)
						.getAttributes()
						.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				// Example: with factor 2.0, excitwidth 2000 Hz gives 250 us, so a stored pw of
				// 249.5 is not flagged but 248.9 is.
				shapeNode.getChildren()
						.get(0)
						.setHighLight(
								Math.abs(decpw - Double.valueOf(pwStr)) >= 1.0);
				shapeNode.getChildren()
						.get(1)
						.setHighLight(
								Math.abs(decplvl - Double.valueOf(plvlStr)) >= 0.1);
			}
		}
	}

	/**
	 * Sets editability only, from the adiabatic flag in each shape's first pulse file. Adiabatic
	 * shapes lock the shape node and its pw and excitwidth children; plvl (child 1) is not
	 * touched. A shape with no file or no parameters ends the walk, leaving later shapes as they
	 * were.
	 */
	public static void checkEditAble(TreeNode groupNode) {
		Iterator<TreeNode> iterator = groupNode.getChildren().iterator();
		while (iterator.hasNext()) {
			TreeNode shapeNode = iterator.next();
			String shapeName = shapeNode.getName();
			String groupName = shapeNode.getParent().getName();
			List<String> shapeFile = PulseUtil
					.getFilePath(shapeName, groupName);
			if (shapeFile == null || shapeFile.isEmpty()) {
				return;
			}
			Map<String, String> shapeParams = PulseUtil
					.getParamInfoFromXml(shapeFile.get(0));
			if (shapeParams == null || shapeParams.isEmpty()) {
				return;
			}

			Boolean isAda = false;

			if (shapeParams
					.containsKey(CompositeParameter.adiabatic)) {
				isAda = Boolean
						.valueOf(shapeParams
								.get(CompositeParameter.adiabatic));
			}

			shapeNode.setEditAble(!isAda);
			shapeNode.getChildren().get(0).setEditAble(!isAda);
			shapeNode.getChildren().get(2).setEditAble(!isAda);
		}
	}

	/**
	 * Handles a new excitwidth typed by the user. It derives pw with equation 1 and plvl with
	 * equation 2, stores all three values including the text as typed, clears the highlights and
	 * returns true. It returns false without changes when no factor exists. Double.valueOf throws
	 * NumberFormatException on non-numeric text.
	 */
	public static boolean decExcitWidthChanged(TreeNode shapeNode,
			String bandwidthhzStr, double pw90, double plvl90) {
		String shapeName = shapeNode.getName();
		String groupName = shapeNode.getParent().getName();
		Double bandwidthFactor = getBandWidthFactorInFile(shapeName, groupName);
		if (bandwidthFactor == null) {
			bandwidthFactor = getDefaultBandWidthFactor(shapeName);
		}
		if (bandwidthFactor == null) {
			NMRLog.error("Failed to get bandwidthFactor for  " + shapeName);
			return false;
		}

		double bandWidthHz = Double.valueOf(bandwidthhzStr);
		double decpw = calDecPulsePw(bandWidthHz, bandwidthFactor);
		double decplvl = calDecPulsePlvl(pw90, plvl90, decpw);

		String pwStr = FormatUtil.getStrForNDecimal(decpw, pwDigits);
		String plvlStr = FormatUtil.getStrForNDecimal(decplvl, plvlDigits);
		shapeNode.getChildren().get(0).getAttributes()
				.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr);
		shapeNode.getChildren().get(1).getAttributes()
				.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);
		shapeNode.getChildren().get(2).getAttributes()
				.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, bandwidthhzStr);

		shapeNode.getChildren().get(0).setHighLight(false);
		shapeNode.getChildren().get(1).setHighLight(false);
		shapeNode.getChildren().get(2).setHighLight(false);

		return true;
	}

	/**
	 * Handles a new pw typed by the user. It converts pw to a bandwidth with equation 3, passes
	 * that through MathUtil.getDigitsDouble with ewDigits, then computes pw again from the result,
	 * so the stored pw may differ slightly from the typed one. Example: factor 2.0 and pw 300 us
	 * give 1666.67 Hz before that step.
	 */
	public static boolean decpwTextChanged(TreeNode shapeNode, String pwStr,
			double pw90, double plvl90) {
		String shapeName = shapeNode.getName();
		String groupName = shapeNode.getParent().getName();

		Double bandwidthFactor = getBandWidthFactorInFile(shapeName, groupName);
		if (bandwidthFactor == null) {
			bandwidthFactor = getDefaultBandWidthFactor(shapeName);
		}
		if (bandwidthFactor == null) {
			NMRLog.error("Failed to get bandwidthFactor for  " + shapeName);
			return false;
		}

		double decpw = Double.valueOf(pwStr);
		double bandWidthHz = calDecExcitWidth(decpw, bandwidthFactor);
		bandWidthHz = MathUtil.getDigitsDouble(bandWidthHz, ewDigits);

		decpw = calDecPulsePw(bandWidthHz, bandwidthFactor);
		double decplvl = calDecPulsePlvl(pw90, plvl90, decpw);

		String pwStr2 = FormatUtil.getStrForNDecimal(decpw, pwDigits);
		String plvlStr = FormatUtil.getStrForNDecimal(decplvl, plvlDigits);
		// String.valueOf writes a double such as 1667 as 1667.0, unlike the formatted text stored
		// by the other methods.
		String bandWidthStr = String.valueOf(bandWidthHz);
		shapeNode.getChildren().get(0).getAttributes()
				.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr2);
		shapeNode.getChildren().get(1).getAttributes()
				.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);
		shapeNode.getChildren().get(2).getAttributes()
				.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, bandWidthStr);

		shapeNode.getChildren().get(0).setHighLight(false);
		shapeNode.getChildren().get(1).setHighLight(false);
		shapeNode.getChildren().get(2).setHighLight(false);

		return true;
	}

	/**
	 * Equation 1; a positive factor with bandWidthHz 0 gives Infinity rather than an exception, as
	 * with any double division.
	 */
	public static double calDecPulsePw(double bandWidthHz, double bandWidthFactor) {
		// 1式
		double pulseLength = (bandWidthFactor / 4 / bandWidthHz) * 1e6;
		return pulseLength;
	}

	/**
	 * Inverse of calDecPulsePw: feeding one's result to the other returns the starting value, e.g.
	 * 250 us with factor 2.0 gives 2000 Hz.
	 */
	public static double calDecExcitWidth(double pulseLength,
			double bandWidthFactor) {
		// 3式
		double bandWidthHz = (bandWidthFactor / 4 / pulseLength) * 1e6;
		return bandWidthHz;
	}

	/**
	 * Doubling decPw relative to pw90 lowers the level by about 6.02 dB (20*ln 2/2.303), and decPw
	 * equal to pw90 returns plvl90 unchanged.
	 */
	public static double calDecPulsePlvl(double pw90, double plvl90,
			double decPw) {
		// 2式: decplvl=plvl90-20*log10(decpw/pw90)
		double decPlvl = plvl90 - (20.0 * Math.log(decPw / pw90) / 2.303);

		return decPlvl;
	}

	/**
	 * Built-in factors keyed by exact, case-sensitive shape name; unknown names give null. The
	 * null guard is needed because a switch on a null String throws NullPointerException.
	 */
	private static Double getDefaultBandWidthFactor(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}

		switch (name) {
		case "cw":
			return 0.1;
		case "garp":
			return 4.8;
		case "waltz16":
			return 2.0;
		case "mlev16":
			return 1.5;
		case "dipsi2":
			return 1.2;
		case "flopsy8":
			return 1.9;
		case "susan":
			return 6.2;
		case "mlev17":
			return 0.6;
		}
		return null;
	}

	/**
	 * Reads bandwidthFactor from the first pulse file found for the shape. It returns null both
	 * when no file exists and when the key is missing, logging a warning only in the second case.
	 * Double.valueOf throws if the stored value is not numeric.
	 */
	private static Double getBandWidthFactorInFile(String shapeName,
			String pulseName) {
		Double bandwidthFactor = null;
		List<String> shapeFile = PulseUtil
				.getFilePath(shapeName, pulseName);
		if (shapeFile == null || shapeFile.isEmpty()) {
			return bandwidthFactor;
		}
		Map<String, String> shapeParams = PulseUtil
				.getParamInfoFromXml(shapeFile.get(0));
		if (shapeParams != null && !shapeParams.isEmpty()
				&& shapeParams.containsKey(CompositeParameter.bandwidthFactor)) {
			bandwidthFactor = Double.valueOf(shapeParams
					.get(CompositeParameter.bandwidthFactor));
		} else {
			NMRLog.warn("No bandwidthFactor in file : " + shapeFile.get(0));
		}
		return bandwidthFactor;
	}
}
