/*
 * Assigns a fixed int code to each named platform or service, with Unknown as 0. The codes are
 * plain int constants, so any int compiles where one is expected and nothing limits callers to the
 * listed values. Values are neither contiguous nor sorted: gaps such as 3, 4 and 29 exist, and
 * several groups are declared out of numeric order. No two constants currently share a value, but
 * the compiler does not check this, so a new code must be compared against every existing one.
 */
package meltavex.utils.sdk.platform;

public interface PlatformType {

    /**
     * Zero is also the default of an unset int field, so an uninitialized code reads as Unknown.
     */
    int Unknown           = 0;
    int SinaWeibo         = 1;
    int TencentWeibo      = 2;
    int DouBan            = 5;
    int QZone             = 6;
    int Renren            = 7;
    int Kaixin            = 8;
    int Pengyou           = 9;

    int Facebook          = 10;
    int Twitter           = 11;
    int Evernote          = 12;
    int Foursquare        = 13;
    int GooglePlus        = 14;
    int Instagram         = 15;
    int LinkedIn          = 16;
    int Tumblr            = 17;
    int Mail              = 18;
    int SMS               = 19;
    int Print             = 20;
    int Copy              = 21;
    int WeChatSession     = 22;
    int WeChatTimeline    = 23;
    int QQ                = 24;
    int Instapaper        = 25;
    int Pocket            = 26;
    int YouDaoNote        = 27;
    int SohuKan           = 28;

    int Pinterest         = 30;
    int Flickr            = 34;
    int Dropbox           = 35;
    int VKontakte         = 36;
    int WeChatFav         = 37;
    int YiXinSession      = 38;
    int YiXinTimeline     = 39;
    int YiXinFav          = 40;
    int MingDao           = 41;
    int Line              = 42;
    int WhatsApp          = 43;
    int KakaoTalk         = 44;
    int KakaoStory        = 45;
    int FacebookMessenger = 46;

    int Bluetooth         = 48;

    int Alipay            = 50;
    int QQMSDK            = 51;
    int APPStore          = 52;
    int Popgame           = 53;
    int JPush             = 54;
    int Amigo             = 55;
    int AnZhi             = 56;
    int TalkingData       = 57;
    int XiaoMi            = 58;
    int WanDouJia         = 59;
    int QiHoo             = 60;
    int YSDK              = 61;
    int HuaWei            = 62;
    int UC                = 63;
    int OPPO              = 64;
    int LENOVO            = 65;
    int LENOVO_IPAY       = 66;
    int MEIZU             = 67;
    int AlipayNew         = 68;
    int Gotye             = 69;
    int CoolPad           = 70;
    int SwiftPass         = 81;
    int HTCJOLO           = 82;
    int SOGOU             = 83;
    int TB                = 84;
    int BAIDU             = 85;
    /**
     * These four are declared after 85 yet count down from 80 to 77, so neighbours in the source
     * are not neighbours in value.
     */
    int XY                = 80;
    int DANGLEWANG        = 79;
    int SAMSUNG           = 78;
    int VIVO              = 77;

    int TNS               = 93;
    int IAPHF             = 94;
    int ZhiJian           = 95;
    int Candy             = 96;
    int HPlay             = 97;
    int MASTERKEY         = 101;
    int TTVOICE           = 102;
    int VIVODS            = 103;
    int XAREA             = 104;
    int HANFENG           = 105;
    int UCSINGLE          = 106;

    /**
     * Codes in the 356 to 418 range are listed out of order (411, 408, 406, ...), leaving values
     * such as 407 and 417 unused.
     */
    int KuaiYou           = 411;
    int DuoYou            = 408;
    int ZhangXin          = 406;

    int BuGu              = 418;
    int JueFengGame       = 416;
    int XinChang          = 415;
    int MMY               = 385;
    int MANBA             = 384;
    int VIVOXX            = 380;
    int YOUYI             = 356;
    /**
     * 2057 is the only code above 999.
     */
    int OPPOAD            = 2057;

    int Any               = 999;
    int AnySDK            = 995;
    int Testin            = 994;
    int Bugly             = 993;
    int TalkingDataAd     = 992;
    int ReYun             = 991;

    int WechatPlatform    = 997;
    int QQPlatform        = 998;

    /**
     * These trailing entries fill gaps in earlier ranges: 996 sits inside 991 to 999, 90 to 92 sit
     * just below 93, 100 just below 101, and 75 between 70 and 77.
     */
    int EvernoteInternational = 996;
    int ChengDuXunYo      = 91;
    int SwiftPassWap      = 100;
    int Nubia             = 92;
    int XIANTU            = 90;
    int YINGYONGHUI       = 75;
}
