/*
 * Runs a JDK HttpServer that sends packages through NMRHttpHandler on / into a PkgDeque, and sends
 * /errorlog to ErrorLogHttpHandler. Callers start it on a port, then drain received packages with
 * getPkg.
 */
package com.solrotra.nmr.http.server;

import com.sun.net.httpserver.HttpServer;
import com.solrotra.nmr.http.deque.PkgDeque;
import com.solrotra.nmr.logging.LoggerFactory;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

// HttpJettyServer使用NMRHttpHandler处理请求
public class HttpJettyServer {
    final Logger logger = LoggerFactory.getLogger("nmrhttp");
    /**
     * Handed to the NMRHttpHandler, which appends to it; getPkg reads from it.
     */
    PkgDeque serverDeque = new PkgDeque();

    HttpServer httpServer = null;
    private ExecutorService executor = null;

    public Object  getPkg() {
        return serverDeque.getPkg();
    }

    public boolean startHttpServer(int port, int socketTimeout) {
        try {
            // Stopping first lets start be called again without leaving the previous server or
            // executor running.
            stopHttpServer();
            InetSocketAddress addr = new InetSocketAddress(port);
            httpServer = HttpServer.create(addr, 0);
            // One worker thread, so requests on both contexts are handled one at a time.
            executor = Executors.newSingleThreadExecutor();
            httpServer.setExecutor(executor);
            httpServer.createContext("/", new NMRHttpHandler(serverDeque));
            // Contexts match by longest path prefix, so /errorlog paths come here and every other
            // path falls through to /.
            httpServer.createContext("/errorlog", new ErrorLogHttpHandler());
            httpServer.start();

        } catch (Exception e) {
            logger.error("start http server failed, port: " + port, e);
            return false;
        }
        return  true;
    }

    public boolean stopHttpServer() {
        if(httpServer!= null){
            httpServer.stop(0);
            //not check stop result
        }
        if(executor != null){
            executor.shutdown();
            executor = null;
        }
        return true;
    }

}
