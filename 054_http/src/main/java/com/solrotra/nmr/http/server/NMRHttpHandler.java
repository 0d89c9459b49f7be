/*
 * Accepts POSTed packages for the JDK HTTP server and queues them on the shared PkgDeque. Bodies
 * typed application/octet-stream are buffered into a PackageBase, checked against the 12-byte
 * header and its length field, then copied into a concrete package that genPackage picks from the
 * header type. Any other body is decoded as UTF-8 and queued as a PakageString. Both kinds carry
 * the client's IP address, and other methods get 405 with no body.
 */
package com.solrotra.nmr.http.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.solrotra.nmr.http.deque.PkgDeque;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.AckPackage;
import com.solrotra.nmr.protocol.packages.AskPackage;
import com.solrotra.nmr.protocol.packages.CmdPackage;
import com.solrotra.nmr.protocol.packages.DataPackage;
import com.solrotra.nmr.protocol.packages.PackageBase;
import com.solrotra.nmr.protocol.packages.PakageString;
import com.solrotra.nmr.protocol.packages.StatePackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;

public class NMRHttpHandler implements HttpHandler {
    final Logger logger = LoggerFactory.getLogger("nmrhttp");
    /**
     * Size of one read; longer bodies are gathered across several reads.
     */
    private static final int BUFFER_SIZE = 4*1024;
    PkgDeque serverDeque = null;

    public NMRHttpHandler(PkgDeque serverDeque) {
        this.serverDeque = serverDeque;
    }
    /**
     * Maps header type 0..4 to Ask, Ack, Cmd, Data and State packages; other types or a negative
     * length give null, and the caller then queues nothing. Cmd and Data get min(length, 1024) as
     * unit size, so length 300 gives 300 and 5000 gives 1024.
     */
    private PackageBase genPackage(int type, int length) {
        if (type < 0 || type > 4 || length < 0) return null;
        int  memPerUnit = 1024;
        if (length < memPerUnit) memPerUnit = length;

        switch (type) {
            case 0:
                return new AskPackage();
            case 1:
                return new AckPackage();
            case 2:
                return new CmdPackage(memPerUnit);
            case 3:
                return new DataPackage(memPerUnit);
            case 4:
                return new StatePackage();
            default:
                return null;
        }
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        String remoteIP = httpExchange.getRemoteAddress().getAddress().getHostAddress();
        String requestMethpod = httpExchange.getRequestMethod();
        if (requestMethpod.equalsIgnoreCase("POST")) {
            Headers headers = httpExchange.getRequestHeaders();
            List<String> contentTypes = headers.get("Content-Type");
            // Used when the request has no Content-Type header, so such requests take the text
            // branch; the match below is exact, so a type with parameters also goes there.
            String dataType = "application/text/plain";
            if(contentTypes != null && !contentTypes.isEmpty()) {
                dataType = contentTypes.get(0);
            }
            // Status 200 is sent before parsing, so the error paths below can only close the
            // exchange; the client cannot tell them from success by status code.
            httpExchange.sendResponseHeaders(200, 0);
            InputStream in = httpExchange.getRequestBody();
            //this is not slowways right, if response to quikly, but not read all data, client shoud check it
            try {
                if (dataType.equals("application/octet-stream")) {
                    int size = 0;
                    int length = 0;
                    PackageBase pkg = new PackageBase();
                    byte[] buff = new byte[BUFFER_SIZE];
                    while((length = in.read( buff)) != -1)
                    {
                        // Each chunk is written at the running offset, so after the loop size is
                        // the whole body length.
                        pkg.write(size, buff, length);
                        size += length;
                    }
                    in.close();
                    // Fewer than 12 bytes cannot hold the fixed header, so the header fields are
                    // not read.
                    if (size < 12) {
                        logger.error("data length is less than 12.");
                        httpExchange.close();
                        return ;
                    }
                    // The length field counts only bytes after the 12-byte header: with 100 bytes
                    // received, 88 passes and 89 fails. Trailing bytes beyond it are allowed and
                    // are not copied.
                    if (pkg.getCHLength() < 0 || pkg.getCHLength() > size - 12) {
                        logger.error("package length does not match received data length.");
                        httpExchange.close();
                        return ;
                    }
                    PackageBase nmrPkg = genPackage(pkg.getCHType(), pkg.getCHLength() + 12);
                    if (nmrPkg != null) {
                        byte[] data = new byte[pkg.getCHLength() + 12];
                        // Copies exactly the header plus the declared payload into the typed
                        // package.
                        pkg.read(0, data);
                        nmrPkg.write(0, data, data.length);
                        nmrPkg.setIpAddress(remoteIP);
                        logger.debug("nmrpkg type "+nmrPkg.getCHType() + " length "+(nmrPkg.getCHLength() + 12));
                        serverDeque.appendPkg(nmrPkg,false);
                    }

                }else{
                    // 非二进制请求按 UTF-8 文本处理
                    byte[] buff = new byte[BUFFER_SIZE];
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int n = in.read(buff);
                    while(n > 0){
                        out.write(buff,0,n);
                        n = in.read(buff);
                    }
                    // The body is decoded once after all reads, so a multi-byte character split
                    // across two reads stays intact.
                    PakageString strPkg = new PakageString(remoteIP, new String(out.toByteArray(), "UTF-8"));
                    serverDeque.appendPkg(strPkg, false);
                }
            }catch( Exception e ) {
                logger.error("Failed to parse pkg.", e);
                httpExchange.close();
                return ;
            } finally {
                if (in != null) in.close();
            }
            OutputStream responseBody = httpExchange.getResponseBody();
            String s = "ack";
            responseBody.write((s).getBytes());
            responseBody.close();
        } else {
            // Length -1 tells the JDK server there is no response body.
            httpExchange.sendResponseHeaders(405, -1);
            httpExchange.close();
        }
    }

}
