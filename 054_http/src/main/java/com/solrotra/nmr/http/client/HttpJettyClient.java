/*
 * Runs a sender thread that takes packages from a PkgDeque one at a time and POSTs each one to an
 * HTTP server. String packages go as UTF-8 text and PackageBase packages go as raw bytes. Other
 * threads add work through appendPkg, while run polls the queue every 10 ms until close sets the
 * volatile stop flag or the thread is interrupted. Each send builds its own HttpClient with a
 * 5-second socket timeout. Failures are only logged, and a package that has already been taken
 * from the queue is not put back.
 */
package com.solrotra.nmr.http.client;

import com.solrotra.nmr.http.deque.PkgDeque;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.PackageBase;
import com.solrotra.nmr.protocol.packages.PakageString;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.slf4j.Logger;

public class HttpJettyClient extends Thread {
    final Logger logger = LoggerFactory.getLogger("nmrhttp");

    private PkgDeque clientDeque = new PkgDeque();
    /**
     * Used as the target until setHttpAdrr replaces it.
     */
    private String serverAddr = "http://localhost:" + 10241;
    private int timeout = 4;
    /**
     * Volatile because close is called from another thread while run reads the flag on each pass;
     * a send already in progress still finishes first.
     */
    private volatile boolean stop = false;

    public HttpJettyClient() {
        setName("HttpJettyClient");
    }

    public void setHttpAdrr(String ip, int port, int timeout) {
        serverAddr = String.format("http://%s:%d", ip, port);
    }

    /**
     * Plain strings are wrapped in PakageString so run can send them as text. Any other object is
     * queued as is, and the deque treats it as a PackageBase.
     */
    public void appendPkg(Object pkg, boolean priority) {
        if (pkg instanceof String) {
            logger.debug("append package: " + (String) pkg);
            pkg = new PakageString((String) pkg);
        }

        logger.warn("client package deque size: " + clientDeque.getDequeSize());

        clientDeque.appendPkg(pkg, priority);
    }

    public Object getPkg() {
        return clientDeque.getPkg();
    }

    public void close() {
        stop = true;
    }

    /**
     * Each pass takes at most one package. An empty queue (null) or an object of neither type just
     * leads to the sleep.
     */
    public void run() {
        while (!stop) {
            Object pkg = getPkg();

            if (pkg != null && pkg instanceof PakageString) {
                String data = ((PakageString) pkg).getPkgString();

                sendStrPkg(data);
            }

            if (pkg != null && pkg instanceof PackageBase) {
                sendBytePkg((PackageBase) pkg);
            }

            try {
                // The 10 ms pause comes after every pass, including one that sent something, so
                // the loop handles at most about 100 packages a second.
                sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the thread in the same way as close.
                logger.info("exit from Http Client Thread");
                break;
            }
        }
    }

    private void sendStrPkg(String strPkg) {
        logger.debug("send:" + strPkg);

        PostMethod method = new PostMethod(serverAddr);
        try {
            // Passing true to SimpleHttpConnectionManager closes the connection on release, so no
            // connection is kept between packages.
            HttpClient httpClient = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));
            httpClient.getParams().setSoTimeout(5000);

            method.addRequestHeader("Content-Type", "application/text/plain");

            RequestEntity requestEntity = new StringRequestEntity(strPkg, "application/text/plain", "UTF-8");
            method.setRequestEntity(requestEntity);
            int statusCode = httpClient.executeMethod(method);

            // Any status other than 200 skips reading the body; the body is read only so it can be
            // logged.
            if (statusCode == HttpStatus.SC_OK) {
                StringBuffer response = new StringBuffer();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
                String line = reader.readLine();
                response.append(line);
                reader.close();
                logger.debug("response :" + response.toString());
            }
        } catch (Exception e) {
            logger.error("failed to send str package to http server!");
            logger.error(e.getMessage());
        } finally {
            // Runs in finally so the connection is released even when executeMethod or reading the
            // response throws.
            method.releaseConnection();
        }
    }

    private void sendBytePkg(PackageBase bytPkg) {

        if (bytPkg != null) {
            logger.debug("bytPkg class: " + bytPkg.getClass().getName());
        }

        PostMethod method = new PostMethod(serverAddr);
        method.addRequestHeader("Content-Type", "application/octet-stream");

        try {
            // The buffer is the CH length plus 12 bytes and read fills it from offset 0; for
            // example, a CH length of 20 gives a 32-byte body. A null package throws here and
            // lands in the catch below.
            byte[] requestContent = new byte[bytPkg.getCHLength() + 12];
            bytPkg.read(0, requestContent);

            HttpClient httpClient = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));
            httpClient.getParams().setSoTimeout(5000);

            method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
            ByteArrayRequestEntity requestEntity = new ByteArrayRequestEntity(requestContent,
                    "application/octet-stream");
            method.setRequestEntity(requestEntity);

            int statusCode = httpClient.executeMethod(method);

            if (statusCode == HttpStatus.SC_OK) {
                StringBuffer response = new StringBuffer();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
                String line = "";
                // Reads every line and joins them without line breaks, so the logged text is one
                // line.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                logger.debug("responseMessage :" + response.toString());
            }
        } catch (Exception e) {
            logger.error("failed to send package to http server");
            logger.error(e.getMessage());
        } finally {
            method.releaseConnection();
        }
    }
}
