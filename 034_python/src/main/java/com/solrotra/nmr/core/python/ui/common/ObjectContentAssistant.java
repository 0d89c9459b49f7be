/*
 * Builds the completion list for the editor from the text to the left of the cursor.
 * computeCompletionProposals walks back over the name being typed. When a dot comes before that
 * name, the name before the dot picks a Py4J command class through commandClass, and functions
 * lists that class's own public static methods in order of their shown signature. Otherwise
 * addWords offers the built-in objects and then the keywords that start with the typed word.
 */
package com.solrotra.nmr.core.python.ui.common;

import com.solrotra.nmr.core.python.py4j.command.NewSpinspj;
import com.solrotra.nmr.core.python.py4j.command.spinspj;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposals for the Python editor: after "object." the functions of that built-in object (the
 * public static methods of the Py4J command class behind it), elsewhere the keywords and objects
 * that start with the word being typed.
 */
public class ObjectContentAssistant implements IContentAssistProcessor {

	/**
	 * Created by the first getInstance call and returned to every later one.
	 */
	private static ObjectContentAssistant instance = null;

	private ObjectContentAssistant() {
	}

	public static ObjectContentAssistant getInstance() {
		if (instance == null) {
			instance = new ObjectContentAssistant();
		}
		return instance;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		try {
			// Example: for "ssj.openW" with the cursor at 9, start stops at 4 and the prefix is
			// "openW". The dot at 3 then makes objectStart walk back to 0, so the object is "ssj".
			int start = offset;
			while (start > 0 && isNamePart(document.getChar(start - 1))) {
				start--;
			}
			String prefix = document.get(start, offset - start);

			if (start > 0 && document.getChar(start - 1) == '.') {
				int objectStart = start - 1;
				while (objectStart > 0 && isNamePart(document.getChar(objectStart - 1))) {
					objectStart--;
				}
				Class<?> commandClass = commandClass(document.get(objectStart, start - 1 - objectStart));
				if (commandClass == null) {
					// An unknown object before a dot, such as "total.", yields no proposals at
					// all, not even keywords.
					return new ICompletionProposal[0];
				}
				for (Map.Entry<String, Method> entry : functions(commandClass).entrySet()) {
					String name = entry.getValue().getName();
					if (name.startsWith(prefix)) {
						// The cursor ends after "()" for a function without parameters and between
						// the brackets otherwise, so "openWs(String)" inserts "openWs()" with the
						// cursor at 7. The display string is the key, so overloads show up
						// separately.
						int cursor = entry.getValue().getParameterCount() == 0 ? name.length() + 2 : name.length() + 1;
						proposals.add(new CompletionProposal(name + "()", start, prefix.length(), cursor, null,
								entry.getKey(), null, null));
					}
				}
			} else if (!prefix.isEmpty()) {
				// Without a dot, an empty prefix offers nothing, so at least one character must be
				// typed first.
				addWords(proposals, Constants.JS_SYNTAX_BUILDIB_OBJECT, prefix, start);
				addWords(proposals, Constants.JS_SYNTAX_KEYWORD, prefix, start);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	private static void addWords(List<ICompletionProposal> proposals, String[] words, String prefix, int start) {
		for (String word : words) {
			// A word already typed in full is not offered again: "import" proposes nothing, while
			// "imp" proposes "import".
			if (word.startsWith(prefix) && !word.equals(prefix)) {
				proposals.add(new CompletionProposal(word, start, prefix.length(), word.length()));
			}
		}
	}

	/**
	 * ssj is the gateway's name for spinspj; print and unknown names have no functions.
	 */
	private static Class<?> commandClass(String object) {
		if (object.equals("spinspj") || object.equals("ssj")) {
			return spinspj.class;
		}
		if (object.equals("NewSpinspj")) {
			return NewSpinspj.class;
		}
		return null;
	}

	/**
	 * Public static methods keyed by their shown form, e.g. "openWs(String)", sorted by it.
	 */
	private static Map<String, Method> functions(Class<?> commandClass) {
		Map<String, Method> functions = new TreeMap<String, Method>();
		for (Method method : commandClass.getMethods()) {
			// getMethods also returns public methods inherited from superclasses. The
			// declaring-class check keeps only the methods the command class itself declares.
			if (!Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() != commandClass) {
				continue;
			}
			StringBuilder shown = new StringBuilder(method.getName()).append('(');
			Class<?>[] types = method.getParameterTypes();
			for (int i = 0; i < types.length; i++) {
				shown.append(i == 0 ? "" : ", ").append(types[i].getSimpleName());
			}
			// Each overload gets its own key, so all of them stay, and the TreeMap orders them by
			// the shown text.
			functions.put(shown.append(')').toString(), method);
		}
		return functions;
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '.' };
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
