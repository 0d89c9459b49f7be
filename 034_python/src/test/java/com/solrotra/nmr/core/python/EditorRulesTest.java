/*
 * Checks three editor parts on documents built in the test: PythonCodeScanner's colours on one
 * line of code, the completions ObjectContentAssistant offers at the end of a text, and the
 * SyntaxError annotation PythonReconcilingStrategy sets and then removes. The viewers are dynamic
 * proxies that answer only the one method each part calls and return null for every other method.
 */
package com.solrotra.nmr.core.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.python.ui.common.ObjectContentAssistant;
import com.solrotra.nmr.core.python.ui.common.PythonCodeScanner;
import com.solrotra.nmr.core.python.ui.common.PythonReconcilingStrategy;
import com.solrotra.nmr.core.python.ui.common.ResourceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The editor's highlighting, completion and background syntax check on scripts made here.
 */
class EditorRulesTest {

	@BeforeAll
	static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	void highlightingColoursKeywordsObjectsCommentsAndStringsButNotKeywordsInsideNames() {
		// Skipped where no DISPLAY variable is set; the other two tests do not make this check.
		assumeTrue(System.getenv("DISPLAY") != null, "skipped: needs DISPLAY");
		// "elsewhere" starts with the keyword "else", and the "#" sits inside a string, so only
		// "if" may come out bold and only "# note" may come out as a comment.
		String code = "if elsewhere: print('a#b') # note";
		PythonCodeScanner scanner = new PythonCodeScanner();
		scanner.setRange(new Document(code), 0, code.length());
		List<String> keyword = new ArrayList<>(), comment = new ArrayList<>(), string = new ArrayList<>(), object = new ArrayList<>();
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
			TextAttribute attribute = (TextAttribute) token.getData();
			String word = code.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength());
			// Keywords and objects share the Keyword colour, and bold style is what tells a
			// keyword from an object.
			if (attribute.getForeground().equals(ResourceManager.getColor("Keyword"))) {
				(attribute.getStyle() == SWT.BOLD ? keyword : object).add(word);
			} else if (attribute.getForeground().equals(ResourceManager.getColor("Comment"))) {
				comment.add(word);
			} else if (attribute.getForeground().equals(ResourceManager.getColor("String"))) {
				string.add(word);
			}
		}
		assertEquals(List.of("if"), keyword);
		assertEquals(List.of("print"), object);
		assertEquals(List.of("'a#b'"), string);
		assertEquals(List.of("# note"), comment);
	}

	@Test
	void completionOffersTheFunctionsOfTheObjectBeforeTheDot() {
		// openWs is overloaded, so "ssj.openW" must list both forms: one without parameters and
		// one with a String parameter.
		assertEquals(List.of("wftpwr()"), proposals("spinspj.wftp"));
		assertTrue(proposals("ssj.openW").containsAll(List.of("openWs()", "openWs(String)")), proposals("ssj.openW").toString());
		assertTrue(proposals("total.").isEmpty());
		// The newline stops the walk back, so the prefix is only "imp" and "import" is its one
		// completion.
		assertEquals(List.of("import"), proposals("x = 1\nimp"));
	}

	private static List<String> proposals(String text) {
		IDocument document = new Document(text);
		// Every viewer call except getDocument returns null, and the assistant needs only the
		// document.
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass0(), new Class<?>[] { ITextViewer.class },
				(p, m, a) -> m.getName().equals("getDocument") ? document : null);
		ICompletionProposal[] proposals = ObjectContentAssistant.getInstance().computeCompletionProposals(viewer,
				text.length());
		return Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList();
	}

	@Test
	void syntaxErrorIsMarkedFromItsColumnToTheLineEndAndClearedOnceFixed() {
		AnnotationModel model = new AnnotationModel();
		ISourceViewer viewer = (ISourceViewer) Proxy.newProxyInstance(getClass0(), new Class<?>[] { ISourceViewer.class },
				(p, m, a) -> m.getName().equals("getAnnotationModel") ? model : null);
		IDocument document = new Document("a = 1\nif a = 2:\n    pass\n");
		model.connect(document);
		PythonReconcilingStrategy strategy = new PythonReconcilingStrategy(viewer);
		strategy.setDocument(document);

		// For lineno 2 and offset 6, the strategy starts at column 5 of "if a = 2:", which is
		// document offset 11, and runs 4 characters to the line end, covering "= 2:".
		TestEnv.syntaxError = Map.of("lineno", 2, "offset", 6, "msg", "invalid syntax");
		// The one-argument reconcile ignores its region, so null is enough to check the whole
		// document.
		strategy.reconcile(null);
		Iterator<Annotation> it = model.getAnnotationIterator();
		Annotation error = it.next();
		assertFalse(it.hasNext());
		assertEquals("SyntaxError", error.getType());
		assertEquals("invalid syntax", error.getText());
		Position at = model.getPosition(error);
		assertEquals("= 2:", document.get().substring(at.getOffset(), at.getOffset() + at.getLength()));

		// An empty map has no lineno, so the strategy stops after removing the old annotation and
		// the model is left empty.
		TestEnv.syntaxError = Map.of();
		strategy.reconcile(null);
		assertFalse(model.getAnnotationIterator().hasNext());
	}

	/**
	 * The class loader for both proxies.
	 */
	private static ClassLoader getClass0() {
		return EditorRulesTest.class.getClassLoader();
	}
}
