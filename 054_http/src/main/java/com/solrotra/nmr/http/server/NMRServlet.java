/*
 * Servlet counterpart of NMRHttpHandler, queuing packages on a PkgDeque given at construction.
 * service handles every HTTP method: application/octet-stream bodies are read up to the declared
 * content length, checked against the 12-byte header and rebuilt through genPackage, while
 * text/plain bodies are read line by line and queued as a plain String. Requests that finish
 * either branch, or have another content type, are answered with ack.
 */
package com.solrotra.nmr.http.server;

import com.solrotra.nmr.http.deque.PkgDeque;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.AckPackage;
import com.solrotra.nmr.protocol.packages.AskPackage;
import com.solrotra.nmr.protocol.packages.CmdPackage;
import com.solrotra.nmr.protocol.packages.DataPackage;
import com.solrotra.nmr.protocol.packages.PackageBase;
import com.solrotra.nmr.protocol.packages.StatePackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;

public class NMRServlet extends HttpServlet {
    final Logger logger = LoggerFactory.getLogger("nmrhttp");
    private static final int BUFFER_SIZE = 4096;
    PkgDeque serverDeque = null;

    public NMRServlet(PkgDeque serverDeque) {
        this.serverDeque = serverDeque;
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Must come before getReader so the text branch decodes the body as UTF-8.
        request.setCharacterEncoding("utf-8");
        String type = request.getContentType();
        if ("application/octet-stream".equals(type))
        {
            //二进制类型，不处理可靠性和压缩
            int contentLength = request.getContentLength();
            // Also covers an unknown length, for which getContentLength returns -1; such requests
            // return without writing ack.
            if (contentLength < 12) {
                logger.error("data length is less than 12");
                return;
            }
            else {
                PackageBase pkg = new PackageBase();
                int ilength = 0, isize = 0;
                // Reads until the declared content length is gathered, writing each chunk at
                // offset ilength; a read of zero or end of stream before then ends the request
                // early.
                while (ilength < contentLength){
                    byte[] buff = new byte[BUFFER_SIZE];
                    isize = request.getInputStream().read( buff );
                    if (isize <= 0) {
                        logger.error("receive data size 0");
                        return;
                    }
                    pkg.write( ilength,buff,isize );
                    ilength += isize;
                }

                request.getInputStream().close();
                try {
                // Same bound as the JDK handler: the header's length field must fit in the bytes
                // after the 12-byte header.
                if (pkg.getCHLength() < 0 || pkg.getCHLength() > ilength - 12) {
                    logger.error("package length does not match received data length");
                    return;
                }
                    PackageBase nmrPkg = genPackage(pkg.getCHType(), pkg.getCHLength() + 12);
                    if (nmrPkg != null){
                        byte[] data = new byte[pkg.getCHLength() + 12];
                        pkg.read(0, data);
                        nmrPkg.write(0, data, data.length);
                        logger.debug("nmrpkg type " + nmrPkg.getCHType() + " length " + (nmrPkg.getCHLength() + 12));
                        serverDeque.appendPkg(nmrPkg, false);
                    }
                } catch (Exception e) {
                    logger.error("failed to parse pkg", e);
                    return;
                }
            }
        }
        else    if("text/plain".equals(type)){
            BufferedReader bufferedReader = request.getReader();
            String	strMsString		= "";
            String	strDataInfoString	= "";
            // Lines are joined with no separator, so line breaks in the body are dropped.
            while (( strMsString = bufferedReader.readLine())!=null) {
                strDataInfoString +=strMsString ;
            }
            // Queued as a raw String rather than a PakageString.
            serverDeque.appendPkg(strDataInfoString, false);
        }
        else
        {
            System.out.println("content Type error");
        }


        response.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("ack");
    }

    /**
     * Same type mapping and unit-size rule as NMRHttpHandler.genPackage: types 0..4, unit size
     * min(length, 1024).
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


}
