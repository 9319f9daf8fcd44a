// Stand-in for the caltania X server (outside host program, not available): only the members the app calls.
package com.caltania.xserver;

import com.caltania.renderer.Texture;

import java.nio.ByteBuffer;

public class Drawable {
    private short width, height;
    private ByteBuffer data;
    private Texture texture;

    public short getWidth() { return width; }

    public short getHeight() { return height; }

    public ByteBuffer getData() { return data; }

    public Texture getTexture() { return texture; }
}
