package com.solrotra.nmr.core.python.ui.common;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

/**
 * Colours Python code with the editor colours of ResourceManager: comments, strings, keywords and
 * the built-in objects; everything else in the Text colour.
 */
public class PythonCodeScanner extends RuleBasedScanner {

	public PythonCodeScanner() {
		IToken comment = new Token(new TextAttribute(ResourceManager.getColor("Comment")));
		IToken string = new Token(new TextAttribute(ResourceManager.getColor("String")));
		IToken keyword = new Token(new TextAttribute(ResourceManager.getColor("Keyword"), null, SWT.BOLD));
		IToken object = new Token(new TextAttribute(ResourceManager.getColor("Keyword")));
		IToken text = new Token(new TextAttribute(ResourceManager.getColor("Text")));

		WordRule objectRule = new WordRule(new ObjectDetector());
		for (String word : Constants.JS_SYNTAX_BUILDIB_OBJECT) {
			objectRule.addWord(word, object);
		}
		// MyWordRule keeps an unmatched word consumed, so a keyword inside a longer name is not
		// coloured; the object rule therefore comes first.
		MyWordRule keywordRule = new MyWordRule(new KeywordDetector());
		for (String word : Constants.JS_SYNTAX_KEYWORD) {
			keywordRule.addWord(word, keyword);
		}

		setRules(new IRule[] { new EndOfLineRule("#", comment), new MultiLineRule("\"\"\"", "\"\"\"", string),
				new MultiLineRule("'''", "'''", string), new SingleLineRule("\"", "\"", string, '\\'),
				new SingleLineRule("'", "'", string, '\\'), objectRule, keywordRule });
		setDefaultReturnToken(text);
	}
}
