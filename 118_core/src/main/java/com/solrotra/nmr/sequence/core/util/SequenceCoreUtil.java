package com.solrotra.nmr.sequence.core.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.language.Messages;

import java.io.File;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Helpers shared by the sequence figures, layouts and property sections: classifying expressions,
 * looking up acquisition parameters, reading shape files and filling property widgets.
 */
public class SequenceCoreUtil {

	/**
	 * Amplitudes are kept in the points' y as hundredths, since points hold whole numbers.
	 */
	private static final int AMPLITUDE_SCALE = 100;

	private SequenceCoreUtil() {
	}

	/**
	 * Kind of an expression: 0 empty, 1 a number ("2.5", "-3", "1e-6"), 2 a name ("d1", "$x"), 3 an
	 * arithmetic expression of numbers and names ("d1*2+p1"), 4 anything else ("d1*", "2,3").
	 */
	public static int getExpreType(String expre) {
		if (expre == null || expre.trim().isEmpty()) {
			return 0;
		}
		String exp = expre.trim();
		if (exp.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
			return 1;
		}
		if (exp.matches("[A-Za-z_$][\\w$]*")) {
			return 2;
		}
		String operand = "\\s*[+-]?\\s*(\\(\\s*)*(\\d+\\.?\\d*([eE][+-]?\\d+)?|\\.\\d+|[A-Za-z_$][\\w$]*)(\\s*\\))*\\s*";
		if (exp.matches(operand + "([+\\-*/]" + operand + ")+") && balanced(exp)) {
			return 3;
		}
		return 4;
	}

	private static boolean balanced(String exp) {
		int depth = 0;
		for (char c : exp.toCharArray()) {
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth < 0) {
				return false;
			}
		}
		return depth == 0;
	}

	/**
	 * Kind of a phase expression: 1 a list of phase values ("0 90 180", "[0, 90]"), 2 the name of a
	 * phase table ("ph1"), 0 anything else.
	 */
	public static int getPhaseType(String expre) {
		if (expre == null) {
			return 0;
		}
		String exp = expre.trim();
		if (exp.startsWith("[") && exp.endsWith("]")) {
			exp = exp.substring(1, exp.length() - 1).trim();
		}
		if (exp.matches("\\d+(\\.\\d+)?([,\\s]+\\d+(\\.\\d+)?)*")) {
			return 1;
		}
		if (exp.matches("[A-Za-z_$][\\w$]*")) {
			return 2;
		}
		return 0;
	}

	/**
	 * The active acquisition parameter of that name for the data, or null when there is no set or
	 * no such parameter.
	 */
	public static Parameter getParam(NmrDataID nmrDataID, String id) {
		ParameterSet parameterSet = SequenceCorePlugin.getInstance().getParameterSet(nmrDataID,
				CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if (parameterSet == null || id == null) {
			return null;
		}
		for (Parameter param : parameterSet.getParameters()) {
			if (id.equals(param.getName())) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Reads the amplitudes of a shape file of the shape library (XML: the children of the root's
	 * "shapes" element carry an "amplitude" attribute) into points (index, amplitude). A file that
	 * is missing or unreadable is logged and leaves the list empty.
	 */
	public static void readShapeContent(String shape, List<Point> amplitudeList) {
		File file = new File(SystemPathManager.getShapelibPath(), shape);
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			Document doc = builder.build(file);
			Element shapes = doc.getRootElement().getChild("shapes"); //$NON-NLS-1$
			int index = 0;
			for (Object item : shapes.getChildren()) {
				double amplitude = Double.parseDouble(((Element) item).getAttributeValue("amplitude")); //$NON-NLS-1$
				amplitudeList.add(new Point(index++, (int) Math.round(amplitude * AMPLITUDE_SCALE)));
			}
		} catch (Exception e) {
			amplitudeList.clear();
			LoggerFactory.getLogger("sequence").error(NLS.bind(Messages.SequenceCoreUtil_FailedGetShape, shape)); //$NON-NLS-1$
		}
	}

	/**
	 * True when the points give no shape to draw (none, or all of one amplitude): the figure then
	 * draws a plain block.
	 */
	public static boolean checkAmplitudeList(List<Point> amplitudeList) {
		for (Point p : amplitudeList) {
			if (p.y != amplitudeList.get(0).y) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scales the points in place to a box of the given width and height: the first point lands at
	 * x 0 and the last at x width; the largest amplitude lands at y 0 and amplitude 0 at y height.
	 */
	public static void extractPoint(int width, int height, List<Point> amplitudeList) {
		int last = amplitudeList.size() - 1;
		int max = 0;
		for (Point p : amplitudeList) {
			max = Math.max(max, Math.abs(p.y));
		}
		for (Point p : amplitudeList) {
			p.x = last <= 0 ? 0 : p.x * width / last;
			p.y = max == 0 ? height : height - Math.abs(p.y) * height / max;
		}
	}

	/**
	 * Shows the value in the text field (empty for null), leaving the field alone when it already
	 * shows it.
	 */
	public static void setText(Text text, String value) {
		String shown = value == null ? "" : value; //$NON-NLS-1$
		if (text != null && !text.isDisposed() && !shown.equals(text.getText())) {
			text.setText(shown);
		}
	}

	/**
	 * Selects the radio button of the alignment and clears the other two.
	 */
	public static void setAlignButton(Align align, Button leftButton, Button midButton, Button rightButton) {
		leftButton.setSelection(align == Align.LEFT);
		midButton.setSelection(align == Align.MIDDLE);
		rightButton.setSelection(align == Align.RIGHT);
	}
}
