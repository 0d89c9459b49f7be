/*
 * Reports which characters can start or continue a word listed in
 * Constants.JS_SYNTAX_BUILDIB_OBJECT, rescanning the array on each call; unlike KeywordDetector it
 * keeps no state.
 */
package com.solrotra.nmr.core.python.ui.common;

import org.eclipse.jface.text.rules.IWordDetector;

public class ObjectDetector implements IWordDetector {

    public ObjectDetector(){
    }

    /**
     * Any character occurring in any listed name counts as part of a word.
     */
    public boolean isWordPart(char c) {
    	int size = Constants.JS_SYNTAX_BUILDIB_OBJECT.length;
    	for(int i=0; i<size; i++) {
    		if(Constants.JS_SYNTAX_BUILDIB_OBJECT[i].indexOf(c)!=-1) {
    			return true;
    		}
    	}
       return false;
    }

    public boolean isWordStart(char c){
    	int size = Constants.JS_SYNTAX_BUILDIB_OBJECT.length;
    	for(int i=0; i<size; i++) {
    		if(c == Constants.JS_SYNTAX_BUILDIB_OBJECT[i].charAt(0)) {
    			return true;
    		}
    	}
       return false;
    }
 }
