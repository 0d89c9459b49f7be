package com.solrotra.nmr.core.python.ui.common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public  class MyPrintStream extends PrintStream  {
    private Text text;
    /**
     * 생성자
     * @param text
     */
    public MyPrintStream(Text text) {
        // The underlying stream discards its bytes; text reaches the widget only through the write
        // override below.
        super(new OutputStream() {
            public void write(int b) throws IOException {
            }
        });
        this.text = text;
    }

    /**
     * Appends <code>len</code> bytes from the specified array, decoded as a
     * string, to the text widget.
     *
     * @param buf
     *            Array of bytes to be written
     * @param off
     *            Offset from which to start reading bytes
     * @param len
     *            Number of bytes to write
     */
    public void write(final byte[] buf,final int off,final int len) {
        final String message = new String(buf,off,len);
        // SWT UI 스레드에서 비동기로 텍스트에 추가한다.
        Display.getDefault().asyncExec(new Thread() {
            public void run() {
                if(text!=null && !text.isDisposed()) text.append(message);
            }
        });
    }
    
}
