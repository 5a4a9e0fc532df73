package com.galrozo.app;

public final class R {
  private R() {}

  public static final class color {
    public static int brand_background = 2130837506;
    public static int brand_dark = 2130837507;
    public static int brand_primary = 2130837508;

    private color() {}
  }

  public static final class drawable {
    public static int app_icon = 2130968576;

    private drawable() {}
  }

  public static final class style {
    public static int Theme_YouMeng = 2131296266;

    private style() {}
  }
}
