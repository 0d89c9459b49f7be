/*
 * Copies everything written to System.out and System.err into the "rcpsys" logger while still
 * passing it to the original console. redirect starts a thread that waits two seconds, then
 * installs auto-flushing print streams around tee streams. Each tee forwards every byte at once
 * and gathers bytes into a line buffer. It logs the line when a newline arrives or the stream is
 * flushed, at info level for standard output and error level for standard error.
 */
package com.solrotra.nmr.app.print;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;

public class ConsoleRedirector {

    private static final Logger logger = LoggerFactory.getLogger("rcpsys");

    public static void redirect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Output written during these two seconds, or before redirect is called, goes
                    // only to the console.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PrintStream originalOut = System.out;
                PrintStream originalErr = System.err;

                System.setOut(new PrintStream(new TeeLoggingOutputStream(logger, false, originalOut), true));
                System.setErr(new PrintStream(new TeeLoggingOutputStream(logger, true, originalErr), true));
            }
        }).start();
    }

    private static class TeeLoggingOutputStream extends OutputStream {
        private final Logger logger;
        private final boolean isError;
        private final OutputStream originalStream;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private final Charset charset = Charset.defaultCharset();

        public TeeLoggingOutputStream(Logger logger, boolean isError, OutputStream originalStream) {
            this.logger = logger;
            this.isError = isError;
            this.originalStream = originalStream;
        }

        @Override
        public void write(int b) throws IOException {
            originalStream.write(b);

            // Carriage returns are dropped so CRLF endings log the same as LF, and the newline
            // itself is never buffered.
            if (b == '\n') {
                flushLine();
            } else if (b != '\r') {
                buffer.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            originalStream.write(b, off, len);

            for (int i = 0; i < len; i++) {
                // Bytes above 0x7F become negative ints here. They never match the newline or
                // carriage return, and they are stored unchanged because ByteArrayOutputStream
                // keeps only the low eight bits.
                int singleByte = b[off + i];

                if (singleByte == '\n') {
                    flushLine();
                } else if (singleByte != '\r') {
                    buffer.write(singleByte);
                }
            }
        }

        @Override
        public void flush() throws IOException {
            originalStream.flush();
            flushLine();
            super.flush();
        }

        private void flushLine() {
            if (buffer.size() == 0) return;

            // Lines are decoded with the default charset, the same one the PrintStream used to encode them.
            String message = new String(buffer.toByteArray(), charset);

            if (isError) {
                logger.error(message);
            } else {
                logger.info(message);
            }

            buffer.reset();
        }
    }
}
