/*
 * Stand-in for the GMF runtime's ParserService, called members only, written from our callers.
 * GMF asks the parser providers contributed by plug-ins; no part of this program contributes one,
 * so there is no parser for any hint.
 */
package org.eclipse.gmf.runtime.common.ui.services.parser;

import org.eclipse.core.runtime.IAdaptable;

public class ParserService {

	private static final ParserService INSTANCE = new ParserService();

	public static ParserService getInstance() {
		return INSTANCE;
	}

	public IParser getParser(IAdaptable hint) {
		return null;
	}
}
