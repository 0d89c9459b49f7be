/*
 * Forwards ERROR-level logback events to a remote HTTP endpoint without blocking the logging
 * thread. append formats each event with a PatternLayout and offers the text to a bounded queue. A
 * daemon sender thread polls that queue and POSTs each entry as a UTF-8 plain-text body, retrying
 * once on failure. start needs a non-empty serverUrl, otherwise it reports an error and the
 * appender stays unstarted. stop sets the shared stopping flag and interrupts the sender, which
 * keeps draining queued entries before it exits.
 */
package com.solrotra.nmr.logging.appender;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.filter.LevelFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.spi.FilterReply;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * LogBack自定义Appender：远程HTTP日志推送
 * 仅推送ERROR级别日志，异步入队+单线程发送，队列满丢弃不影响主业务
 */
public class HttpErrorLogAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    // 自定义日志推送格式
    private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %t %class{100} %L %M - %msg%n";
    /**
     * Bound on pending messages; once 512 are queued, offer returns false and further events are
     * dropped rather than blocking callers.
     */
    private static final int QUEUE_CAPACITY = 512;
    /**
     * Milliseconds, passed to setConnectTimeout for each attempt.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    /**
     * Milliseconds, passed to setReadTimeout, so waiting for the response code is also capped per
     * attempt.
     */
    private static final int READ_TIMEOUT = 3000;
    /**
     * Attempts after the first; with 1, sendWithRetry makes at most two POSTs, 500 ms apart.
     */
    private static final int MAX_RETRIES = 1;

    private String serverUrl;
    /**
     * Created in start, so it is null until a successful start; append relies on the isStarted
     * check before touching it.
     */
    private LinkedBlockingQueue<String> logQueue;
    private volatile SenderThread senderThread;
    /**
     * Written by stop and read in the sender's loop condition; volatile so the sender thread sees
     * the change.
     */
    private volatile boolean stopping = false;
    private PatternLayout layout;

    public HttpErrorLogAppender() {
        LevelFilter levelFilter = new LevelFilter();
        levelFilter.setLevel(Level.ERROR);
        levelFilter.setOnMatch(FilterReply.ACCEPT);
        levelFilter.setOnMismatch(FilterReply.DENY);
        // LevelFilter answers NEUTRAL while unstarted, which would let every level through, so it
        // is started before being attached.
        levelFilter.start();
        addFilter(levelFilter);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public void start() {
        if (serverUrl == null || serverUrl.isEmpty()) {
            addError("serverUrl is not set for HttpErrorLogAppender");
            return;
        }
        logQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
        layout = new PatternLayout();
        layout.setContext(getContext());
        layout.setPattern(LOG_PATTERN);
        layout.start();
        // Reset so that a restarted appender's new sender loop does not exit at once.
        stopping = false;
        senderThread = new SenderThread();
        // Daemon so it never keeps the JVM alive; entries still queued at JVM exit are lost.
        senderThread.setDaemon(true);
        senderThread.setName("HttpErrorLog-Sender");
        senderThread.start();
        // Called last, so isStarted turns true only after the queue, layout and thread exist.
        super.start();
    }

    @Override
    public void stop() {
        stopping = true;
        if (senderThread != null) {
            // Wakes the 5-second poll so the loop rechecks stopping promptly.
            senderThread.interrupt();
        }
        if (layout != null) {
            layout.stop();
        }
        super.stop();
    }

    @Override
    protected void append(ILoggingEvent event) {
        // Events arriving before a successful start or after stop are ignored.
        if (!isStarted() || stopping) {
            return;
        }
        try {
            String formattedMsg = layout.doLayout(event);
            if (formattedMsg != null && !formattedMsg.isEmpty()) {
                // offer rather than put: when the queue is full the message is silently dropped
                // instead of blocking the logging caller.
                logQueue.offer(formattedMsg);
            }
        } catch (Exception e) {
            // 格式化异常直接丢弃，不影响主流程
        }
    }

    /**
     * 内部守护线程，负责从队列消费并HTTP POST发送
     */
    private class SenderThread extends Thread {
        @Override
        public void run() {
            // Runs while active, and after stop until the queue is empty, so entries queued before
            // stop are still sent.
            while (!stopping || !logQueue.isEmpty()) {
                try {
                    // 带超时等待，避免CPU空转
                    String logMsg = logQueue.poll(5, TimeUnit.SECONDS);
                    // Timeout with nothing queued; loop back to recheck the exit condition.
                    if (logMsg == null) {
                        continue;
                    }
                    sendWithRetry(logMsg);
                } catch (InterruptedException e) {
                    // 中断仅用于唤醒等待，停止时继续排空队列
                }
            }
        }

        /**
         * 发送日志，最多重试1次
         */
        private void sendWithRetry(String logMsg) {
            // i runs from 0 to MAX_RETRIES inclusive, so the count is one initial attempt plus the
            // retries.
            for (int i = 0; i <= MAX_RETRIES; i++) {
                try {
                    boolean success = sendHttpPost(logMsg);
                    if (success) {
                        return;
                    }
                } catch (Exception e) {
                    // 发送异常静默忽略
                }
                // No pause after the final attempt.
                if (i < MAX_RETRIES) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Restores the flag and abandons this message; the next poll in run then
                        // throws, and the loop swallows it.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        /**
         * 发送HTTP POST请求，body为纯文本日志
         */
        private boolean sendHttpPost(String logMsg) throws Exception {
            HttpURLConnection conn = null;
            try {
                // Parsed per request, so a malformed serverUrl fails every attempt, and
                // sendWithRetry swallows the error.
                URL url = new URL(serverUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                byte[] data = logMsg.getBytes(StandardCharsets.UTF_8);
                // Byte length of the UTF-8 encoding, which exceeds the character count for
                // multi-byte text.
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(data);
                    os.flush();
                }
                int responseCode = conn.getResponseCode();
                // Only 200 counts as success; any other status, including other 2xx codes, leads
                // to a retry.
                return responseCode == HttpURLConnection.HTTP_OK;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
