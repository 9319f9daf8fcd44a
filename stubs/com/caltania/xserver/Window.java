// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

import java.util.ArrayList;
import java.util.List;

public class Window {
    private final int id;
    private final Window parent;
    private final short x, y, width, height;
    private final List<Window> children = new ArrayList<>();
    private final WindowAttributes attributes = new WindowAttributes();
    private Drawable content;

    public Window(int id, Window parent, int x, int y, int width, int height) {
        this.id = id;
        this.parent = parent;
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }

    public int getId() { return id; }

    public String getName() { return ""; }

    public String getClassName() { return ""; }

    public short getX() { return x; }

    public short getY() { return y; }

    public short getRootX() { return parent != null ? (short) (parent.getRootX() + x) : x; }

    public short getRootY() { return parent != null ? (short) (parent.getRootY() + y) : y; }

    public short getWidth() { return width; }

    public short getHeight() { return height; }

    public Window getParent() { return parent; }

    public List<Window> getChildren() { return children; }

    public WindowAttributes getAttributes() { return attributes; }

    public Drawable getContent() { return content; }
}
