package com.solrotra.nmr.core.python.ui.common;

/**
 * Words the Python editor highlights and proposes: the Python keywords, and the objects a script
 * run in the editor finds ready (the command classes Py4J puts into the script's globals, and ssj,
 * the name the gateway module gives them in an outside IDE).
 */
public class Constants {

	public static final String[] JS_SYNTAX_KEYWORD = { "False", "None", "True", "and", "as", "assert", "async",
			"await", "break", "class", "continue", "def", "del", "elif", "else", "except", "finally", "for", "from",
			"global", "if", "import", "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return", "try",
			"while", "with", "yield" };

	public static final String[] JS_SYNTAX_BUILDIB_OBJECT = { "spinspj", "NewSpinspj", "ssj", "print" };

	private Constants() {
	}
}
