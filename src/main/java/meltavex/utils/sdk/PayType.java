/*
 * Collects integer codes as constants on an interface, plus three enums that pair named entries
 * with codes read through getValue(). Nothing here computes; a value only means something to code
 * that compares against it. Some codes are shared: three constants equal 54, and C30, C400 and
 * C401 in YSDK all return 13, so a switch or map keyed on these ints cannot tell those names
 * apart.
 */
package meltavex.utils.sdk;

public interface PayType {
    public static final int QiHoo = 10;
    public static final int Alipay = 1;
    public static final int AnySDK = 14;// 选择anysdk的平台
    public static final int WeChatSession = 2;
    public static final int APPStore = 3;
    public static final int JinLi = 5;
    public static final int AnZhi = 6;
    public static final int WanDouJia = 7;
    public static final int XiaoMi = 8;
    public static final int HuaWei = 9;
    public static final int UC = 11;
    public static final int OPPO = 12;
    public static final int LENOVO = 15;
    public static final int LENOVO_IPAY = 16;
    public static final int MEIZU = 18;
    public static final int CoolPad = 17;
    public static final int XY = 20;
    public static final int YINGYONGHUI = 24;
    public static final int VIVO = 54;
    /**
     * VIVOXX and VIVODS repeat the 54 of the line above, so a switch can carry only one case label
     * for all three; VIVO_NEW_PAY_TYPE is the distinct value 53.
     */
    public static final int VIVOXX = 54;
    public static final int VIVODS = 54;
    public static final int VIVO_NEW_PAY_TYPE = 53; // vivo新接入的方式

    public static final int SwiftPassWap = 27;// 挂机接入wap支付
    public static final int SwiftPass = 28;// 挂机接入wap支付
    public static final int SAMSUNG = 29;// 选择三星的平台
    public static final int DANGLEWANG = 30; // 当乐网
    public static final int HTCJOLO = 32; //HTCJOLO游戏（聚乐游戏）
    public static final int SOGOU = 31; // 搜狗游戏
    public static final int TB = 33; // 淘宝
    public static final int IAPHF = 44;//IAPHF
    public static final int TNS = 42; // TNS支付(顺网支付)
    public static final int XIANTU = 41;
    public static final int ChengDuXunYo = 46;//成都讯游
    public static final int Candy = 47;//糖果
    public static final int HPlay = 48; // 海马游乐园
    public static final int Nubia = 49; // NUBIA
    public static final int MASTERKEY = 51; //神鸟 WiFi万能钥匙
    public static final int TTVOICE = 52; //爱戏
    public static final int XAREA = 55;
    public static final int ZhangXin = 63; //掌心
    public static final int DuoYou = 64; //多游
    public static final int KuaiYou = 65; //快游
    public static final int XinChang = 66; //心畅
    public static final int JueFengGame = 67; //绝峰游戏
    public static final int BuGu = 68; //步谷
    public static final int YOUYI = 58; //游弋
    public static final int HANFENG = 56;//汉峰移动
    public static final int UCSINGLE = 57;// uc单机
    public static final int MANBA = 59;// Manba SDK
    public static final int PAPAYOU = 60;// 爬爬游
    public static final int MMY = 62;// 木马易
    public static final int VIVO_V2 = 61; // VIVO 2.0SDK


    public static final int ZhiJian = 45;// 指尖
    public static final int AlipayNew = 111;// alipay独立官网



    /**
     * ordinal() and name() differ for each constant, but getValue() gives 13 for the first three,
     * so mapping 13 back to a constant is ambiguous.
     */
    public static enum YSDK {
        C30(13),
        C400(13),
        C401(13),
        C334(134),
        C343(135),
        C371(136);

        private final int value;

        private YSDK(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * BAIDUWP is declared first, so its ordinal is 0 though its value is 50; read getValue(), not
     * ordinal(), to get the code.
     */
    public static enum BAIDU_Skin {
        BAIDUWP(50),
        BAIDU(34); // 百度支付

        private final int value;

        private BAIDU_Skin(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values run 801 to 805 in declaration order, above every plain constant in this interface,
     * the largest of which is 111.
     */
    public static enum XiaoMi_Skin {
        ZHANGZU(801),//掌族
        BEIMING(802),//贝茗

        BYDS(803),//百游动游
        BYPAO(804),//百游爬爬
        BYJS(805);//百游剑声

        private final int value;

        private XiaoMi_Skin(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
