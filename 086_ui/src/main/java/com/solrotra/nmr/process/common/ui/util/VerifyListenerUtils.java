/*
 * Factories for SWT VerifyListeners that limit what a Text widget accepts. Most build the text as
 * it would read after the edit, using replace, and test it against a regular expression in verify.
 * The whole string must match, but an empty result is accepted so the field can be cleared. Two
 * listeners instead append a '0' to the prospective text, parse it as a float, and reject it by
 * sign or when parsing fails. Every listener casts the event source to Text, so each must be
 * attached to a Text.
 */
package com.solrotra.nmr.process.common.ui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class VerifyListenerUtils {
	public static VerifyListener getFloatVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// An optional minus sign with digits, or digits with a decimal point, is accepted;
				// partial input such as "-" or "3." passes so typing can go on.
				e.doit = verify(e, "\\-?\\d*") || verify(e, "\\-?\\d+\\.\\d*");
			}
		};
	}

	public static VerifyListener getNoNegativeFloatVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[0-9]+\\.?[0-9]*");
			}
		};
	}

	public static VerifyListener getNoPositiveFloatVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// A minus sign followed by digits is accepted, as are exactly "0" or a lone "-"
				// typed as the first key.
				e.doit = verify(e, "^\\-[0-9]+\\.?[0-9]*") || verify(e, "0")
						|| verify(e, "-");
			}
		};
	}

	public static VerifyListener getVerifyListener(final String reg) {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, reg);
			}
		};
	}

	public static VerifyListener getPositiveFloatVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				try {
					Text sourceText = (Text) e.getSource();
					StringBuffer buffer = new StringBuffer(sourceText.getText());
					// The appended '0' lets partial entries parse: "1." becomes "1.0", and "-"
					// becomes "-0", which is not below zero and so passes.
					buffer.delete(e.start, e.end).insert(e.start, e.text).append(
							'0');
					if (Float.valueOf(buffer.toString()) < 0) {
						e.doit = false;
					}
				} catch (NumberFormatException e1) {
					e.doit = false;
				}
			}
		};
	}

	public static VerifyListener getNegtiveFloatVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				try {
					Text sourceText = (Text) e.getSource();
					StringBuffer buffer = new StringBuffer(sourceText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append(
							'0');
					// Anything that parses above zero is rejected; for example, "5" becomes "50"
					// and is refused, while "0" and "-" pass.
					if (Float.valueOf(buffer.toString()) > 0) {
						e.doit = false;
					}
				} catch (NumberFormatException e1) {
					e.doit = false;
				}
			}
		};
	}

	public static VerifyListener getIntVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "-?[0-9]*");
			}
		};
	}
	
	public static VerifyListener getNoNegativeIntVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[0-9]*");
			}
		};
	}
	
	public static VerifyListener getPositiveIntVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// A leading zero is refused, though an empty field still passes through verify.
				e.doit = verify(e, "[1-9][0-9]*");
			}
		};
	}

	public static VerifyListener getNameVerifyListener() {
		return new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[A-Za-z]+[A-Za-z0-9]*");
			}
		};
	}

	private static boolean verify(VerifyEvent e, String regex) {
		Text sourceText = (Text) e.getSource();
		// For example, with text "12", typing "3" at start = end = 1 gives "132".
		String value = replace(sourceText.getText(), e.text, e.start, e.end);
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(value);
		if (matcher.matches())// 正则匹配成功
			return true;
		// A value that does not match is accepted only when it is empty, so deleting all the text
		// is allowed.
		if (value.length() > 0)
			return false;
		return true;
	}

	private static String replace(String inputStr, String replacement,
			int startIndex, int endIndex) {
		// Offsets out of range return the current text unchanged, so the check then runs against
		// the text as it was.
		if (startIndex < 0 || startIndex > endIndex || endIndex > inputStr.length())
			return inputStr;
		String prefix = inputStr.substring(0, startIndex);
		String suffix = inputStr.substring(endIndex, inputStr.length());
		return prefix + replacement + suffix;
	}
}
