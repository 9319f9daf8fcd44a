// Stand-in for the caltania X server socket layer (outside host program with native epoll, not available): only the members the app calls.
package com.caltania.xconnector;

public class UnixSocketConfig {
    public final String path;

    private UnixSocketConfig(String path) {
        this.path = path;
    }

    public static UnixSocketConfig createSocket(String rootPath, String relativePath) {
        return new UnixSocketConfig(rootPath + relativePath);
    }
}
