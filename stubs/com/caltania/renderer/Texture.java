// Stand-in for the caltania X server renderer (outside host program, not available): only the members the app calls.
package com.caltania.renderer;

public class Texture {}
