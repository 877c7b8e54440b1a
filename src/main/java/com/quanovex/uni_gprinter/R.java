package com.quanovex.uni_gprinter;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int baudrate = 2130837504;
        public static final int str_interf_type = 2130837505;

        private array() {
        }
    }

    public static final class color {
        public static final int aliceblue = 2131034138;
        public static final int antiquewhite = 2131034139;
        public static final int aquamarine = 2131034140;
        public static final int azure = 2131034141;
        public static final int beige = 2131034147;
        public static final int bisque = 2131034148;
        public static final int black = 2131034149;
        public static final int black90 = 2131034150;
        public static final int blanchedalmond = 2131034151;
        public static final int blueviolet = 2131034152;
        public static final int brown = 2131034159;
        public static final int btn_clickable = 2131034160;
        public static final int burlywood = 2131034161;
        public static final int chartreuse = 2131034164;
        public static final int chocolate = 2131034165;
        public static final int colorAccent = 2131034166;
        public static final int colorPrimary = 2131034168;
        public static final int coral = 2131034170;
        public static final int cornsilk = 2131034171;
        public static final int crimson = 2131034172;
        public static final int darkgoldenrod = 2131034174;
        public static final int darkgrey = 2131034175;
        public static final int darkkhaki = 2131034176;
        public static final int darkmagenta = 2131034177;
        public static final int darkorange = 2131034178;
        public static final int darkorchid = 2131034179;
        public static final int darkred = 2131034180;
        public static final int darksalmon = 2131034181;
        public static final int darkseagreen = 2131034182;
        public static final int darkviolet = 2131034183;
        public static final int deeppink = 2131034186;
        public static final int dimgray = 2131034191;
        public static final int firebrick = 2131034199;
        public static final int floralwhite = 2131034200;
        public static final int fuchsia = 2131034203;
        public static final int gainsboro = 2131034204;
        public static final int ghostwhite = 2131034205;
        public static final int gold = 2131034206;
        public static final int goldenrod = 2131034207;
        public static final int gray = 2131034208;
        public static final int greenyellow = 2131034209;
        public static final int grey = 2131034210;
        public static final int honeydew = 2131034213;
        public static final int hotpink = 2131034214;
        public static final int indianred = 2131034230;
        public static final int ivory = 2131034231;
        public static final int khaki = 2131034232;
        public static final int lavender = 2131034233;
        public static final int lavenderblush = 2131034234;
        public static final int lawngreen = 2131034235;
        public static final int lemonchiffon = 2131034236;
        public static final int lightblue = 2131034237;
        public static final int lightcoral = 2131034238;
        public static final int lightcyan = 2131034239;
        public static final int lightgoldenrodyellow = 2131034240;
        public static final int lightgray = 2131034241;
        public static final int lightgreen = 2131034242;
        public static final int lightgrey = 2131034243;
        public static final int lightpink = 2131034244;
        public static final int lightsalmon = 2131034245;
        public static final int lightskyblue = 2131034246;
        public static final int lightsteelblue = 2131034247;
        public static final int lightyellow = 2131034248;
        public static final int linen = 2131034249;
        public static final int magenta = 2131034250;
        public static final int maroon = 2131034251;
        public static final int mediumorchid = 2131034264;
        public static final int mediumpurple = 2131034265;
        public static final int mediumslateblue = 2131034266;
        public static final int mediumvioletred = 2131034267;
        public static final int mintcream = 2131034268;
        public static final int mistyrose = 2131034269;
        public static final int moccasin = 2131034279;
        public static final int navajowhite = 2131034280;
        public static final int oldlace = 2131034284;
        public static final int olive = 2131034285;
        public static final int orange = 2131034286;
        public static final int orangered = 2131034287;
        public static final int orchid = 2131034288;
        public static final int palegoldenrod = 2131034289;
        public static final int palegreen = 2131034290;
        public static final int paleturquoise = 2131034291;
        public static final int palevioletred = 2131034292;
        public static final int papayawhip = 2131034293;
        public static final int peachpuff = 2131034294;
        public static final int peru = 2131034295;
        public static final int pink = 2131034296;
        public static final int plum = 2131034297;
        public static final int powderblue = 2131034298;
        public static final int purple = 2131034307;
        public static final int red = 2131034311;
        public static final int rosybrown = 2131034314;
        public static final int saddlebrown = 2131034315;
        public static final int salmon = 2131034316;
        public static final int sandybrown = 2131034317;
        public static final int seashell = 2131034318;
        public static final int sienna = 2131034323;
        public static final int silver = 2131034324;
        public static final int skyblue = 2131034325;
        public static final int snow = 2131034326;
        public static final int sp_bg = 2131034327;
        public static final int sp_bg_s = 2131034328;
        public static final int tan = 2131034335;
        public static final int thistle = 2131034338;
        public static final int tomato = 2131034340;
        public static final int violet = 2131034349;
        public static final int wheat = 2131034350;
        public static final int white = 2131034351;
        public static final int whitesmoke = 2131034353;
        public static final int yellow = 2131034354;

        private color() {
        }
    }

    public static final class drawable {
        public static final int background_corner = 2131165271;
        public static final int button_style = 2131165273;

        private drawable() {
        }
    }

    public static final class id {
        public static final int BluLayout = 2131230721;
        public static final int btBluetoothScan = 2131230775;
        public static final int btn_confirm = 2131230778;
        public static final int et_wifi_ip = 2131230870;
        public static final int et_wifi_port = 2131230871;
        public static final int lvNewDevices = 2131230981;
        public static final int lvPairedDevices = 2131230982;
        public static final int sp_baudrate = 2131231083;
        public static final int sp_serialport_path = 2131231084;
        public static final int tvNewDevices = 2131231131;
        public static final int tvPairedDevices = 2131231132;

        private id() {
        }
    }

    public static final class layout {
        public static final int bluetooth_device_name_item = 2131361823;
        public static final int dialog_bluetooth_list = 2131361859;
        public static final int dialog_serialport = 2131361860;
        public static final int dialog_wifi_config = 2131361861;
        public static final int sp_tv_item = 2131361903;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131624013;
        public static final int bluetooth_device_list = 2131624014;
        public static final int bluetooth_is_not_enabled = 2131624015;
        public static final int connect = 2131624020;
        public static final int connected = 2131624021;
        public static final int connecting = 2131624022;
        public static final int cut = 2131624023;
        public static final int cutting = 2131624024;
        public static final int disconnect = 2131624287;
        public static final int gprinter001 = 2131624289;
        public static final int gprinter002 = 2131624290;
        public static final int gprinter003 = 2131624291;
        public static final int gprinter004 = 2131624292;
        public static final int init_port_info = 2131624324;
        public static final int none_bluetooth_device_found = 2131624325;
        public static final int none_paired = 2131624326;
        public static final int none_usb_device = 2131624327;
        public static final int port = 2131624330;
        public static final int scan = 2131624334;
        public static final int scaning = 2131624335;
        public static final int select_bluetooth_device = 2131624337;
        public static final int str_address = 2131624339;
        public static final int str_baudrate = 2131624340;
        public static final int str_bluetooth = 2131624341;
        public static final int str_bluetooth_connect = 2131624342;
        public static final int str_cancel = 2131624343;
        public static final int str_cann_printer = 2131624344;
        public static final int str_choice_printer_command = 2131624345;
        public static final int str_confirm = 2131624346;
        public static final int str_conn_devices = 2131624347;
        public static final int str_conn_fail = 2131624348;
        public static final int str_conn_receipt_and_label_continuity_print = 2131624349;
        public static final int str_conn_state_connected = 2131624350;
        public static final int str_conn_state_connecting = 2131624351;
        public static final int str_conn_state_disconnect = 2131624352;
        public static final int str_conn_successful = 2131624353;
        public static final int str_connecting = 2131624354;
        public static final int str_disconn = 2131624355;
        public static final int str_disconnect = 2131624356;
        public static final int str_enter_print_counts = 2131624357;
        public static final int str_interface_undefine = 2131624358;
        public static final int str_ip = 2131624359;
        public static final int str_label_print = 2131624360;
        public static final int str_no_serialport = 2131624361;
        public static final int str_port = 2131624362;
        public static final int str_printer_conn_normal = 2131624363;
        public static final int str_printer_error = 2131624364;
        public static final int str_printer_open_cover = 2131624365;
        public static final int str_printer_out_of_paper = 2131624366;
        public static final int str_receipt_print = 2131624367;
        public static final int str_select_printer_id = 2131624368;
        public static final int str_serialport = 2131624369;
        public static final int str_serialport_connect = 2131624370;
        public static final int str_serialport_path = 2131624371;
        public static final int str_state = 2131624372;
        public static final int str_state_query = 2131624373;
        public static final int str_usb = 2131624374;
        public static final int str_usb_connect = 2131624375;
        public static final int str_wifi = 2131624376;
        public static final int str_wifi_connect = 2131624377;
        public static final int str_wifi_ip = 2131624378;
        public static final int str_wifi_port = 2131624379;
        public static final int title_other_devices = 2131624381;
        public static final int title_paired_devices = 2131624382;
        public static final int usb_devices_list = 2131624407;

        private string() {
        }
    }

    public static final class style {
        public static final int DialogStyle = 2131689643;

        private style() {
        }
    }
}
