package com.jalnoTix.Gqtc;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f050021;
    public static final int purple_200 = 0x7f05023e;
    public static final int purple_500 = 0x7f05023f;
    public static final int purple_700 = 0x7f050240;
    public static final int teal_200 = 0x7f05024e;
    public static final int teal_700 = 0x7f05024f;
    public static final int white = 0x7f050257;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_launcher_background = 0x7f070067;
    public static final int ic_launcher_foreground = 0x7f070068;

    private drawable() {}
  }

  public static final class id {
    public static final int drawer_layout = 0x7f0800ac;
    public static final int hud_view = 0x7f0800de;
    public static final int toast_text_view = 0x7f0801cd;
    public static final int toolbar = 0x7f0801cf;
    public static final int video_view = 0x7f0801e2;

    private id() {}
  }

  public static final class layout {
    public static final int activity_main = 0x7f0b001d;
    public static final int activity_player = 0x7f0b001e;

    private layout() {}
  }

  public static final class mipmap {
    public static final int bg = 0x7f0c0000;
    public static final int bottom_btn_ear_left = 0x7f0c0001;
    public static final int bottom_btn_ear_right = 0x7f0c0002;
    public static final int bottom_btn_gallery = 0x7f0c0003;
    public static final int bottom_btn_lock = 0x7f0c0004;
    public static final int bottom_btn_lock_selected = 0x7f0c0005;
    public static final int bottom_btn_picture = 0x7f0c0006;
    public static final int bottom_btn_record = 0x7f0c0007;
    public static final int bottom_btn_record_selected = 0x7f0c0008;
    public static final int drawer_icon_devices = 0x7f0c0009;
    public static final int drawer_icon_gallery = 0x7f0c000a;
    public static final int drawer_icon_help = 0x7f0c000b;
    public static final int drawer_icon_privacy = 0x7f0c000c;
    public static final int drawer_icon_version = 0x7f0c000d;
    public static final int ic_launcher = 0x7f0c000e;
    public static final int ic_launcher_round = 0x7f0c000f;
    public static final int icon_camera_flash = 0x7f0c0010;
    public static final int icon_camera_focus = 0x7f0c0011;
    public static final int icon_camera_nono = 0x7f0c0012;
    public static final int icon_camera_wide = 0x7f0c0013;
    public static final int icon_connect = 0x7f0c0014;
    public static final int icon_connncted = 0x7f0c0015;
    public static final int icon_drawer_btn = 0x7f0c0016;
    public static final int icon_logo = 0x7f0c0017;
    public static final int icon_power = 0x7f0c0018;
    public static final int icon_selected = 0x7f0c0019;
    public static final int icon_setting = 0x7f0c001a;
    public static final int icon_wifi = 0x7f0c001b;
    public static final int item_arror_right = 0x7f0c001c;
    public static final int logo = 0x7f0c001d;

    private mipmap() {}
  }

  public static final class string {
    public static final int Cleansing = 0x7f0e0000;
    public static final int EarCleaning = 0x7f0e0001;
    public static final int Photos = 0x7f0e0003;
    public static final int PrivacyAgreement = 0x7f0e0004;
    public static final int Videos = 0x7f0e0014;
    public static final int agree = 0x7f0e0031;
    public static final int agree1 = 0x7f0e0032;
    public static final int app_name = 0x7f0e0035;
    public static final int backExit = 0x7f0e0037;
    public static final int battery = 0x7f0e0038;
    public static final int click_to_open_front_camera = 0x7f0e0041;
    public static final int connectToDevices = 0x7f0e0045;
    public static final int connectToWifi = 0x7f0e0046;
    public static final int connectWifi = 0x7f0e0047;
    public static final int connecting = 0x7f0e0049;
    public static final int disconnectTip = 0x7f0e004c;
    public static final int exit = 0x7f0e004f;
    public static final int gallery = 0x7f0e0054;
    public static final int help = 0x7f0e0055;
    public static final int isnotconnect = 0x7f0e005b;
    public static final int l_ear = 0x7f0e005d;
    public static final int language = 0x7f0e005e;
    public static final int lock = 0x7f0e0060;
    public static final int lockTip = 0x7f0e0061;
    public static final int longPressThePowerKey = 0x7f0e0062;
    public static final int media_view = 0x7f0e0091;
    public static final int openWIfiSetting = 0x7f0e00cb;
    public static final int photographs = 0x7f0e00d1;
    public static final int picSave = 0x7f0e00d2;
    public static final int r_ear = 0x7f0e00d3;
    public static final int recording = 0x7f0e00d7;
    public static final int refuse = 0x7f0e00d8;
    public static final int returnToApp = 0x7f0e00d9;
    public static final int startRecord = 0x7f0e00e3;
    public static final int stopRecord = 0x7f0e00e5;
    public static final int tip = 0x7f0e0101;
    public static final int tip1 = 0x7f0e0102;
    public static final int tip2 = 0x7f0e0103;
    public static final int tip3 = 0x7f0e0104;
    public static final int title_activity_privacy = 0x7f0e0105;
    public static final int toConnect = 0x7f0e0106;
    public static final int wifiSetting = 0x7f0e010d;

    private string() {}
  }

  public static final class style {
    public static final int Theme_JalnoTix = 0x7f0f01f7;

    private style() {}
  }
}
