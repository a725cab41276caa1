package com.example.reggie.lakportservices;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.rules.ExternalResource;

import portal.PortalServer;

/** Runs the portal stand-in around each test. */
public class PortalRule extends ExternalResource {
    PortalServer server;

    @Override
    protected void before() throws IOException {
        server = PortalServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Points the app at a port where nothing listens. */
    void makeUnreachable() throws IOException {
        // Port 0 picks a free port. The socket closes when the try block ends, so connections to
        // the proxy port are refused until the next start() resets it.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }
}
