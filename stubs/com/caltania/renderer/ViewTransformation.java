// Stand-in for the caltania X server renderer (outside host program, not available): only the members the app calls.
package com.caltania.renderer;

public class ViewTransformation {
    public int viewOffsetX;
    public int viewOffsetY;
    public int viewWidth;
    public int viewHeight;
}
