/*
 * Holds the per-channel flags and strings that GameConfigProvider fills from the decrypted JSON
 * asset via Gson. Gson binds JSON keys to these field names rather than to the accessors, so
 * renaming a field changes which key it reads. A key absent from the JSON leaves the field at its
 * initial value: false for the booleans and null for the strings.
 */
package meltavex.utils.sdk.channel;

public class PlatformConfig {
    /**
     * Gson reads this from the key "isMain", not "main", because it binds by field name even
     * though the accessors are isMain/setMain.
     */
    private boolean isMain = false;
    private boolean noZCMLabel = false;
    private boolean loadDetail = false;
    private boolean needBindSDKAfterPurchase = false;
    private String channelAccountIDPrefix = null;
    private String productName = null;
    private String channelName = null;
    private String channelType = null;
    private String version = null;
    private boolean needChannelOpenLaunchView = false;
    private boolean needChannelAutoLogin = false;
    private boolean needChannelBackLogin = false;
    private boolean needChannelAccountAutoLogin = false;
    private boolean useChannelQuit = false;
    /**
     * These four have no initialiser, so the language defaults apply: null for the strings and
     * false for poco.
     */
    private String publishedVersion;
    private String channelPlatformType;
    /**
     * Unlike the other flags this is a String, so null (key absent) is a separate state from any
     * text value.
     */
    private String cantLoginAgain;
    /**
     * poco is the one field left out of toString, so it does not appear when the config is printed
     * that way.
     */
    private boolean poco;

    public boolean isPoco() {
        return poco;
    }

    /**
     * Setters change only this object, but GameConfigProvider hands the same instance to every
     * getConfig caller, so a change is seen by all later readers.
     */
    public void setPoco(boolean poco) {
        this.poco = poco;
    }

    public String getVersion(){
        return version;
    }
    public void setVersion(String v){
        version = v;
    }
    /**
     * String fields are wrapped in single quotes and booleans are not, so a null string prints as
     * version='null', which looks the same as the text "null".
     */
    @Override
    public String toString() {
        return "PlatformConfig{" +
                "isMain=" + isMain +
                ", channelName='" + channelName + '\'' +
                ", version='" + version + '\'' +
                ", channelType='" + channelType + '\'' +
                ", needChannelOpenLaunchView=" + needChannelOpenLaunchView +
                ", needChannelAutoLogin=" + needChannelAutoLogin +
                ", needChannelAccountAutoLogin=" + needChannelAccountAutoLogin +
                ", needChannelBackLogin=" + needChannelBackLogin +
                ", useChannelQuit=" + useChannelQuit +
                ", channelAccountIDPrefix='" + channelAccountIDPrefix + '\'' +
                ", productName='" + productName + '\'' +
                ", publishedVersion='" + publishedVersion + '\'' +
                ", needBindSDKAfterPurchase=" + needBindSDKAfterPurchase +
                ", noZCMLabel=" + noZCMLabel +
                ", loadDetail=" + loadDetail +
                ", channelPlatformType='" + channelPlatformType + '\'' +
                ", cantLoginAgain='" + cantLoginAgain + '\'' +
                '}';
    }

    public String getChannelPlatformType() {
        return channelPlatformType;
    }

    public void setChannelPlatformType(String channelPlatformType) {
        this.channelPlatformType = channelPlatformType;
    }


    public boolean isNeedChannelAccountAutoLogin() {
        return needChannelAccountAutoLogin;
    }

    public void setNeedChannelAccountAutoLogin(boolean needChannelAccountAutoLogin) {
        this.needChannelAccountAutoLogin = needChannelAccountAutoLogin;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public boolean isNoZCMLabel() {
        return noZCMLabel;
    }

    public void setNoZCMLabel(boolean noZCMLabel) {
        this.noZCMLabel = noZCMLabel;
    }

    public boolean isLoadDetail() {
        return loadDetail;
    }

    public void setLoadDetail(boolean loadDetail) {
        this.loadDetail = loadDetail;
    }

    public boolean isNeedBindSDKAfterPurchase() {
        return needBindSDKAfterPurchase;
    }

    public void setNeedBindSDKAfterPurchase(boolean needBindSDKAfterPurchase) {
        this.needBindSDKAfterPurchase = needBindSDKAfterPurchase;
    }

    public String getChannelAccountIDPrefix() {
        return channelAccountIDPrefix;
    }

    public void setChannelAccountIDPrefix(String channelAccountIDPrefix) {
        this.channelAccountIDPrefix = channelAccountIDPrefix;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public boolean isNeedChannelOpenLaunchView() {
        return needChannelOpenLaunchView;
    }

    public void setNeedChannelOpenLaunchView(boolean needChannelOpenLaunchView) {
        this.needChannelOpenLaunchView = needChannelOpenLaunchView;
    }

    public boolean isNeedChannelAutoLogin() {
        return needChannelAutoLogin;
    }

    public void setNeedChannelAutoLogin(boolean needChannelAutoLogin) {
        this.needChannelAutoLogin = needChannelAutoLogin;
    }

    public boolean isNeedChannelBackLogin() {
        return needChannelBackLogin;
    }

    public void setNeedChannelBackLogin(boolean needChannelBackLogin) {
        this.needChannelBackLogin = needChannelBackLogin;
    }

    public boolean isUseChannelQuit() {
        return useChannelQuit;
    }

    public void setUseChannelQuit(boolean useChannelQuit) {
        this.useChannelQuit = useChannelQuit;
    }

    /**
     * Returns the same field as getChannelAccountIDPrefix; Gson ignores both accessors, so neither
     * affects parsing.
     */
    public String isChannelAccountIDPrefix() {
        return channelAccountIDPrefix;
    }

    public String getPublishedVersion() {
        return publishedVersion;
    }

    public void setPublishedVersion(String publishedVersion) {
        this.publishedVersion = publishedVersion;
    }

    public String getCantLoginAgain() {
        return cantLoginAgain;
    }

    public void setCantLoginAgain(String cantLoginAgain) {
        this.cantLoginAgain = cantLoginAgain;
    }
}
