/*
 * Tells a JFace word rule which characters start and continue a keyword, scanning
 * Constants.JS_SYNTAX_KEYWORD on each call.
 */
package com.solrotra.nmr.core.python.ui.common;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Python 코드 상 미리 지정된 단어 탐지
 */
public class KeywordDetector implements IWordDetector {

    int index = 0;
    
    /**
     * True for a character found anywhere in any keyword, not only in the keyword that started the
     * word.
     */
    public boolean isWordPart(char c) {
    	int size = Constants.JS_SYNTAX_KEYWORD.length;
    	for(int i=0; i<size; i++) {
    		if(Constants.JS_SYNTAX_KEYWORD[i].indexOf(c)!=-1) {
    			return true;
    		}
    	}
       return false;
    }

    public boolean isWordStart(char c) {
    	int size = Constants.JS_SYNTAX_KEYWORD.length;
    	for(int i=0; i<size; i++) {
    		if(c == Constants.JS_SYNTAX_KEYWORD[i].charAt(0)) {
    			// Records the first keyword, in array order, whose initial character matches.
    			index = i;
    			return true;
    		}
    	}
       return false;
    }
 }
