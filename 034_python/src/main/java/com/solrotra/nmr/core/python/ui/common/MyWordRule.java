/*
 * A WordRule whose failed matches leave the scanner past the characters it read, because the
 * unread step is emptied.
 */
package com.solrotra.nmr.core.python.ui.common;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordRule;

public class MyWordRule extends WordRule {
    public MyWordRule(IWordDetector detector) {
        super(detector);
    }
    protected void unreadBuffer(ICharacterScanner scanner) {
        
    }
}
