package com.mpaas.convert.project.main.fat.aar;

public final class R {
  public static final class drawable {
    public static final int big_progress_bar = 0x7f070058;
    public static final int h5_title_bar_progress_bg = 0x7f0700bf;
    public static final int h5_title_bar_progress_bg_gold = 0x7f0700c0;
    public static final int ic_back_normal = 0x7f0700c5;
    public static final int ic_back_pressed = 0x7f0700c6;
    public static final int ic_flash_off = 0x7f0700c7;
    public static final int ic_flash_on = 0x7f0700c8;
    public static final int ic_refresh = 0x7f0700c9;
    public static final int ic_seek_dot = 0x7f0700ca;
    public static final int ic_stream_video_shadow = 0x7f0700cb;
    public static final int ic_video_pause = 0x7f0700cc;
    public static final int ic_video_play = 0x7f0700cd;
    public static final int ic_video_top_shadow = 0x7f0700ce;
    public static final int scan_ray = 0x7f0700f2;

    private drawable() {}
  }
  private R() {}

}
