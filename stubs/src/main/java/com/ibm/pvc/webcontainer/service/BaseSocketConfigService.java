/*
 * Stand-in for the web container's socket service: it keeps the server sockets it is given (an
 * unbound or closed one is refused) and closes each it is given back; nothing serves on them.
 */
package com.ibm.pvc.webcontainer.service;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class BaseSocketConfigService implements SocketConfigService {

    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

    public synchronized void startTransport(ServerSocket serverSocket) throws SocketConfigException {
        if (!serverSocket.isBound() || serverSocket.isClosed()) {
            throw new SocketConfigException("Server socket not open: " + serverSocket);
        }
        sockets.add(serverSocket);
    }

    public synchronized void stopTransport(ServerSocket serverSocket) {
        sockets.remove(serverSocket);
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already gone
        }
    }
}
