/*
 * Builds SWT VerifyListeners that cancel an edit to a Text widget when the text it would produce
 * fails a check. Most listeners rebuild the candidate text with replace and require the whole of
 * it to match a regex in verify. The positive and negative float listeners instead append '0' to
 * the candidate, parse it and check its sign.
 */
package com.solrotra.nmr.mapper.view.listener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class VerifyListeners {
	
	public static VerifyListener getFloatVerifyListener() {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// The first pattern allows a lone "-" or digits, because \d* may be empty; a
				// trailing point such as "3." only matches the second pattern.
				e.doit = verify(e, "\\-?\\d*") ||verify(e, "\\-?\\d+\\.\\d*") ;
			}
		};
	}
	
	public static VerifyListener getNoNegativeFloatVerifyListener() {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[0-9]+\\.?[0-9]*");
			}
		};
	}
	
	public static VerifyListener getNoPositiveFloatVerifyListener() {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// A lone "-" must be allowed so a negative number can be typed; an empty field
				// still passes through verify.
				e.doit = verify(e, "^\\-[0-9]+\\.?[0-9]*")|| verify(e, "0") || verify(e, "-");
			}
		};
	}

	public static VerifyListener getVerifyListener(String reg) {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, reg);
			}
		};
	}
	
	public static VerifyListener getPositiveFloatVerifyListener() {
		return new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					Text text = (Text)e.getSource();
					StringBuffer bf = new StringBuffer(text.getText());
					// Appending '0' lets partial entries parse: "1." becomes "1.0", "" becomes "0"
					// and "-" becomes "-0", which is -0.0 and is not less than 0, so it is
					// accepted.
					bf.delete(e.start, e.end).insert(e.start, e.text).append('0');
					if (Float.valueOf(bf.toString()) < 0) {
						e.doit = false;
					}
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		};
	}
	
	public static VerifyListener getNegtiveFloatVerifyListener() {
		return new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					Text text = (Text)e.getSource();
					StringBuffer bf = new StringBuffer(text.getText());
					bf.delete(e.start, e.end).insert(e.start, e.text).append('0');
					if (Float.valueOf(bf.toString()) > 0) {
						e.doit = false;
					}
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		};
	}
	
	public static VerifyListener getIntVerifyListener() {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "-?[0-9]*");
			}
		};
	}
	
	public static VerifyListener getNoNegativeIntVerifyListener() {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[0-9]*");
			}
		};
	}
	
	public static VerifyListener getPositiveIntVerifyListener() {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// This rejects "0" and leading zeros such as "05", though verify still allows an
				// empty field.
				e.doit = verify(e, "[1-9][0-9]*");
			}
		};
	}
	
	public static VerifyListener getNameVerifyListener() {
		return new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// A name must start with a letter, so "a1" passes but "1a" does not.
				e.doit = verify(e, "[A-Za-z]+[A-Za-z0-9]*");
			}
		};
	}
	
	private static boolean verify(VerifyEvent e, final String regString) {
		Text text = (Text) e.getSource();
		final String oldStr = text.getText();
		final String newString = replace(oldStr, e.text, e.start, e.end);
		Pattern pt = Pattern.compile(regString);
		Matcher mr = pt.matcher(newString);
		// An empty candidate is accepted even when the pattern needs characters, so the user can
		// clear the field.
		if (mr.matches()) {
			return true;
		} else if (newString.length() > 0) {
			return false;
		}
		return true;
	}
	private static String replace(String s, String insertString, int start, int end) {
		// If the range does not fit the current text, the text is returned unchanged and that text
		// is checked instead.
		if (start >= 0 && start <= end && end <= s.length()) {
			String str1 = s.substring(0, start);
			String str2 = s.substring(end, s.length());
			return str1 + insertString + str2;
		}
		return s;
	}
}
