package com.solrotra.nmr.http.server;

import com.sun.net.httpserver.HttpServer;
import com.solrotra.nmr.http.deque.PkgDeque;
import com.solrotra.nmr.logging.LoggerFactory;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

// HttpJettyServer使用NMRHttpHandler处理请求
public class HttpJettyServer {
    final Logger logger = LoggerFactory.getLogger("nmrhttp");
    PkgDeque serverDeque = new PkgDeque();

    HttpServer httpServer = null;

    public Object  getPkg() {
        return serverDeque.getPkg();
    }

    public boolean startHttpServer(int port, int socketTimeout) {
        try {
            if(httpServer != null){
                httpServer.stop(0);
                //not check stop result
            }
            InetSocketAddress addr = new InetSocketAddress(port);
            httpServer = HttpServer.create(addr, 0);
            httpServer.setExecutor(Executors.newSingleThreadExecutor());
            httpServer.createContext("/", new NMRHttpHandler(serverDeque));
            httpServer.createContext("/errorlog", new ErrorLogHttpHandler());
            httpServer.start();

        } catch (Exception e) {
        }
        return  true;
    }

    public boolean stopHttpServer() {
        if(httpServer!= null){
            httpServer.stop(0);
            //not check stop result
        }
        return true;
    }

}
