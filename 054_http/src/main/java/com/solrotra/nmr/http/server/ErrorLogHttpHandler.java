/*
 * Receives error reports over HTTP and writes each request body, prefixed with the ACQU tag, to
 * the separate acquerror logger. handle rejects any method but POST with 405, reads the body as
 * UTF-8 text, logs it at error level and replies through sendResponse with a short plain-text
 * status.
 */
package com.solrotra.nmr.http.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;

/**
 * ErrorLogHttpHandler
 * 用于接收 ACQU 模块的错误上报请求。
 *
 * 行为说明：
 * - 只接受 POST，其他方法返回 HTTP 405；
 * - 请求体按 UTF-8 读取；
 * - 返回：
 *   - 成功：HTTP 200，`ack`；
 *   - 失败：HTTP 500，`error`。
 */
public class ErrorLogHttpHandler implements HttpHandler {
    /**
     * Kept apart from the nmrhttp logger that the package handlers use.
     */
    private static final Logger errorLogger =
            LoggerFactory.getLogger("acquerror");
    private static final String ACQU_MODULE = "ACQU";
    private static final String ACQU_PREFIX = "[" + ACQU_MODULE + "] ";

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        String method = httpExchange.getRequestMethod();

        // 只接受 POST
        if (!"POST".equalsIgnoreCase(method)) {
            sendResponse(httpExchange, HttpURLConnection.HTTP_BAD_METHOD, "Method Not Allowed");
            return;
        }

        httpExchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            // 读入请求 body（按 UTF-8 读取）
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(httpExchange.getRequestBody(), StandardCharsets.UTF_8))) {
                String line;
                // readLine strips line terminators, and lines are joined with \n only between
                // them, so a body "a\r\nb\n" is logged as "a\nb"; an empty body logs just the
                // prefix.
                while ((line = reader.readLine()) != null) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(line);
                }
            }
            errorLogger.error(ACQU_PREFIX + sb);

            sendResponse(httpExchange, HttpURLConnection.HTTP_OK, "ack");

        } catch (Exception e) {
            // Any failure while reading or logging becomes a 500 with body error instead of
            // propagating out of the handler.
            sendResponse(httpExchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "error");
        }
    }

    private void sendResponse(HttpExchange httpExchange, int statusCode, String response)
            throws IOException {
        // The declared length is the UTF-8 byte count, not the character count, so it matches what
        // is written; closing the stream in try-with-resources ends the exchange.
        byte[] responseBytes = response.getBytes(StandardCharsets.UTF_8);
        httpExchange.sendResponseHeaders(statusCode, responseBytes.length);

        try (OutputStream os = httpExchange.getResponseBody()) {
            os.write(responseBytes);
            os.flush();
        }
    }
}
