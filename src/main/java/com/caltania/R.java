package com.caltania;

public final class R {
  public static final class drawable {
    private drawable() {}
    
    public static int cursor = 2131230873;
  }
  
  private R() {}
}
