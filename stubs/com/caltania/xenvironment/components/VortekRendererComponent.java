// Stand-in for the caltania GPU forwarding components (outside host program, native, not available): only the members the app calls.
package com.caltania.xenvironment.components;

import com.caltania.xconnector.UnixSocketConfig;
import com.caltania.xserver.XServer;

public class VortekRendererComponent {
    public static class Options {
        public byte resourceMemoryType;
        public short maxDeviceMemory;
        public int vkMaxVersion;
        public String libvulkanPath;
    }

    private final XServer xServer;
    private final UnixSocketConfig socketConfig;
    private final Options options;
    private final String nativeLibraryDir;

    public VortekRendererComponent(XServer xServer, UnixSocketConfig socketConfig, Options options, String nativeLibraryDir) {
        this.xServer = xServer;
        this.socketConfig = socketConfig;
        this.options = options;
        this.nativeLibraryDir = nativeLibraryDir;
    }

    public void start() {}

    public void stop() {}
}
