/*
 * Holds one channel's settings as a mutable bean: names and versions, numeric IDs and types, a set
 * of login, purchase and quit flags, and the prefixes and host names used for server addresses.
 * The setters for productName, channelName, publishedVersion, channelAccountIDPrefix and each url_
 * field pass the value through getNotNullString, so once set those fields read back as an empty
 * string rather than null. version and cantLoginAgain keep whatever is given. Fields never set
 * keep Java defaults (null strings, zero ints, false flags), except the five url_ fields, which
 * start with the literals below.
 */
package meltavex.utils.sdk;

public class ChannelConfigInfo {
    private String productName;
    private String channelName;
    private String version;
    private String publishedVersion;
    private int channelID;
    private int channelType;
    private boolean needChannelAccountAutoLogin;
    private boolean needChannelAutoLogin;
    private int channelPlatformType;
    private boolean needBindSDKAfterPurchase;
    private boolean needChannelBackLogin;
    private String channelAccountIDPrefix;
    private boolean isMain;
    private boolean needUseChannelQuit;
    private boolean noZCMLabel;
    private boolean loadDetail;
    private String cantLoginAgain;
    private boolean poco;

    public boolean isPoco() {
        return poco;
    }

    public void setPoco(boolean poco) {
        this.poco = poco;
    }

    public boolean isNeedChannelBackLogin() {
        return needChannelBackLogin;
    }

    public void setNeedChannelBackLogin(boolean needChannelBackLogin) {
        this.needChannelBackLogin = needChannelBackLogin;
    }

    // 服务器地址
    private String url_api = "api-";
    /**
     * url_api, url_m and url_stat start as short prefixes ending in a hyphen, while url_backdn and
     * url_dn start as full host names; this class only stores them and never joins them.
     */
    private String url_m = "m-";
    private String url_stat = "stat-";
    private String url_backdn = "yxv.game-host.example";
    private String url_dn = "yx.game-host.example";

    /**
     * The string covers every field except poco and the five url_ fields. cantLoginAgain is
     * printed without the quotes the other strings get, and an unset string prints as null.
     */
    @Override
    public String toString() {
        return "ChannelConfigInfo{" +
                "productName='" + productName + '\'' +
                ", channelName='" + channelName + '\'' +
                ", version='" + version + '\'' +
                ", publishedVersion='" + publishedVersion + '\'' +
                ", channelID=" + channelID +
                ", channelType=" + channelType +
                ", needChannelAccountAutoLogin=" + needChannelAccountAutoLogin +
                ", needChannelAutoLogin=" + needChannelAutoLogin +
                ", channelPlatformType=" + channelPlatformType +
                ", needBindSDKAfterPurchase=" + needBindSDKAfterPurchase +
                ", needChannelBackLogin=" + needChannelBackLogin +
                ", channelAccountIDPrefix='" + channelAccountIDPrefix + '\'' +
                ", isMain=" + isMain +
                ", needUseChannelQuit=" + needUseChannelQuit +
                ", noZCMLabel=" + noZCMLabel +
                ", loadDetail=" + loadDetail +
                ", cantLoginAgain=" + cantLoginAgain +
                '}';
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores the argument unchanged, so a null version stays null, while setPublishedVersion turns
     * null into an empty string.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Example: setProductName(null) leaves productName as "", so after any call to this setter
     * getProductName() cannot return null.
     */
    public void setProductName(String productName) {
        this.productName = getNotNullString(productName);
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = getNotNullString(channelName);
    }

    public String getPublishedVersion() {
        return publishedVersion;
    }

    public void setPublishedVersion(String publishedVersion) {
        this.publishedVersion = getNotNullString(publishedVersion);
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public boolean isNeedChannelAutoLogin() {
        return needChannelAutoLogin;
    }

    public void setNeedChannelAutoLogin(boolean needChannelAutoLogin) {
        this.needChannelAutoLogin = needChannelAutoLogin;
    }

    public boolean isNeedChannelAccountAutoLogin() {
        return needChannelAccountAutoLogin;
    }

    public void setNeedChannelAccountAutoLogin(boolean needChannelAccountAutoLogin) {
        this.needChannelAccountAutoLogin = needChannelAccountAutoLogin;
    }

    public int getChannelPlatformType() {
        return channelPlatformType;
    }

    public void setChannelPlatformType(int channelPlatformType) {
        this.channelPlatformType = channelPlatformType;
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
        this.channelAccountIDPrefix = getNotNullString(channelAccountIDPrefix);
    }

    public boolean isMain() {
        return isMain;
    }

    /**
     * The field and the getter both use the name isMain while the setter is setMain, so code
     * looking for a setIsMain method will not find one.
     */
    public void setMain(boolean main) {
        isMain = main;
    }

    public boolean isNeedUseChannelQuit() {
        return needUseChannelQuit;
    }

    public void setNeedUseChannelQuit(boolean needUseChannelQuit) {
        this.needUseChannelQuit = needUseChannelQuit;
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

    public String getCantLoginAgain() {
        return cantLoginAgain;
    }

    /**
     * Stored as given with no null check, unlike the other String setters, and kept as a String
     * while the neighbouring settings are booleans.
     */
    public void setCantLoginAgain(String cantLoginAgain) {
        this.cantLoginAgain = cantLoginAgain;
    }

    public String getUrl_api() {
        return url_api;
    }

    /**
     * A null argument becomes an empty string, which replaces the "api-" default rather than
     * restoring it; the other url_ setters behave the same way.
     */
    public void setUrl_api(String url_api) {
        this.url_api = getNotNullString(url_api);
    }

    public String getUrl_m() {
        return url_m;
    }

    public void setUrl_m(String url_m) {
        this.url_m = getNotNullString(url_m);
    }

    public String getUrl_stat() {
        return url_stat;
    }

    public void setUrl_stat(String url_stat) {
        this.url_stat = getNotNullString(url_stat);
    }

    public String getUrl_backdn() {
        return url_backdn;
    }

    public void setUrl_backdn(String url_backdn) {
        this.url_backdn = getNotNullString(url_backdn);
    }

    public String getUrl_dn() {
        return url_dn;
    }

    public void setUrl_dn(String url_dn) {
        this.url_dn = getNotNullString(url_dn);
    }

    /**
     * Only null is replaced: any non-null input, including an empty string, is returned as the
     * same reference.
     */
    public String getNotNullString(String val) {
        if (val == null) {return "";} else {return val;}
    }
}
