// Stand-in for the caltania X server socket layer (outside host program with native epoll, not available): only the members the app calls.
package com.caltania.xconnector;

public class XConnectorEpoll {
    private final UnixSocketConfig socketConfig;
    private final ConnectionHandler connectionHandler;
    private final RequestHandler requestHandler;

    public XConnectorEpoll(UnixSocketConfig socketConfig, ConnectionHandler connectionHandler, RequestHandler requestHandler) {
        this.socketConfig = socketConfig;
        this.connectionHandler = connectionHandler;
        this.requestHandler = requestHandler;
    }

    public void setInitialInputBufferCapacity(int capacity) {}

    public void setCanReceiveAncillaryMessages(boolean canReceiveAncillaryMessages) {}

    public void setMultithreadedClients(boolean multithreadedClients) {}

    public void start() {}

    public void stop() {}
}
