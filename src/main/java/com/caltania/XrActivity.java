/*
 * Gives callers one shared XR object that always reports XR as absent: the support, immersive and
 * side-by-side checks return false, beginFrame returns false and the size is zero, so frame work
 * gated on them never runs.
 */
package com.caltania;

public class XrActivity {
  private static final XrActivity INSTANCE = new XrActivity();
  
  public static XrActivity getInstance() {
    return INSTANCE;
  }
  
  public static boolean getImmersive() { return false; }
  
  public static boolean getSBS() { return false; }
  
  public static boolean isSupported() { return false; }
  
  public static void updateControllers() {}
  
  /**
   * Returns false whatever flags are passed, so bindFramebuffer and endFrame are reached only by
   * callers that skip this check.
   */
  public boolean beginFrame(boolean immersive, boolean sbs) { return false; }
  
  public void bindFramebuffer() {}
  
  public void endFrame() {}
  
  public int getHeight() { return 0; }
  
  public int getWidth() { return 0; }
  
  public void init() {}
}
