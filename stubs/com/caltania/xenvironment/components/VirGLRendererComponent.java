// Stand-in for the caltania GPU forwarding components (outside host program, native, not available): only the members the app calls.
package com.caltania.xenvironment.components;

import com.caltania.xconnector.UnixSocketConfig;
import com.caltania.xserver.XServer;

public class VirGLRendererComponent {
    private final XServer xServer;
    private final UnixSocketConfig socketConfig;

    public VirGLRendererComponent(XServer xServer, UnixSocketConfig socketConfig) {
        this.xServer = xServer;
        this.socketConfig = socketConfig;
    }

    public void start() {}

    public void stop() {}
}
