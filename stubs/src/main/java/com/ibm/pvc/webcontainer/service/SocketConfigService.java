/*
 * Stand-in for the web container's socket service: it takes server sockets to serve on and gives
 * them back.
 */
package com.ibm.pvc.webcontainer.service;

import java.net.ServerSocket;

public interface SocketConfigService {

    void startTransport(ServerSocket serverSocket) throws SocketConfigException;

    void stopTransport(ServerSocket serverSocket);
}
