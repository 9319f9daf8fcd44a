// Stand-in for the caltania X server's view (outside host program, not available): a plain View that
// draws nothing; only the members the app calls.
package com.caltania.widget;

import android.content.Context;
import android.view.View;

import com.caltania.renderer.GLRenderer;
import com.caltania.xserver.XServer;

public class XServerView extends View {
    private final GLRenderer renderer;

    public XServerView(Context context, XServer xServer) {
        super(context);
        renderer = new GLRenderer(this, xServer);
    }

    public GLRenderer getRenderer() { return renderer; }

    public void onResume() {}

    public void onPause() {}
}
