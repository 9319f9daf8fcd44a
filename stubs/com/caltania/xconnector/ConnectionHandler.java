// Stand-in for the caltania X server socket layer (outside host program with native epoll, not available): only the members the app calls.
package com.caltania.xconnector;

public interface ConnectionHandler {}
