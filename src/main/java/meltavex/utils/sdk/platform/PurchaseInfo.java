/*
 * Holds the details of one purchase request (product, trade number, amount, timing, endpoints, app
 * name and player profile) as mutable String properties, each with a plain getter and setter.
 * Every value, including amounts, levels and ratio, stays a String with no parsing, so formatting
 * is up to whoever sets it. The class inherits from TargetSdkInfo, which adds no members, and
 * toString joins all seventeen fields into one readable line.
 */
package meltavex.utils.sdk.platform;

public class PurchaseInfo extends TargetSdkInfo {

    /**
     * Order-level fields. None is validated, so any may stay null until its setter is called.
     */
    private String productID;
    private String tradeNo;
    /**
     * Kept as text, so a value like "6.00" is returned exactly as stored, with no rounding or
     * currency handling.
     */
    private String money;
    private String timeStamp;
    private String urlAPI;
    private String urlIP;
    private String paySubType;

    private String appName;

    /**
     * Player and display fields. The levels and score are strings too, so "10" and "010" are
     * different values here.
     */
    private String playerUserID;
    private String playerGameID;
    private String playerNickName;
    private String playerRoleLevel;
    private String playerVIPLevel;
    private String imagePath;
    private String ratio;
    private String playerUserScore;
    private String defaultGameName;

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "productID='" + productID + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", money='" + money + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", urlAPI='" + urlAPI + '\'' +
                ", urlIP='" + urlIP + '\'' +
                ", paySubType='" + paySubType + '\'' +
                ", appName='" + appName + '\'' +
                ", playerUserID='" + playerUserID + '\'' +
                ", playerGameID='" + playerGameID + '\'' +
                ", playerNickName='" + playerNickName + '\'' +
                ", playerRoleLevel='" + playerRoleLevel + '\'' +
                ", playerVIPLevel='" + playerVIPLevel + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", ratio='" + ratio + '\'' +
                ", playerUserScore='" + playerUserScore + '\'' +
                ", defaultGameName='" + defaultGameName + '\'' +
                '}';
    }

    public String getProductID() {
        return productID;
    }

    /**
     * Setters store the argument as given, null or empty included, and the other setters below
     * behave the same way.
     */
    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUrlAPI() {
        return urlAPI;
    }

    public void setUrlAPI(String urlAPI) {
        this.urlAPI = urlAPI;
    }

    public String getUrlIP() {
        return urlIP;
    }

    public void setUrlIP(String urlIP) {
        this.urlIP = urlIP;
    }

    public String getPaySubType() {
        return paySubType;
    }

    public void setPaySubType(String paySubType) {
        this.paySubType = paySubType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPlayerUserID() {
        return playerUserID;
    }

    public void setPlayerUserID(String playerUserID) {
        this.playerUserID = playerUserID;
    }

    public String getPlayerGameID() {
        return playerGameID;
    }

    public void setPlayerGameID(String playerGameID) {
        this.playerGameID = playerGameID;
    }

    public String getPlayerNickName() {
        return playerNickName;
    }

    public void setPlayerNickName(String playerNickName) {
        this.playerNickName = playerNickName;
    }

    public String getPlayerRoleLevel() {
        return playerRoleLevel;
    }

    public void setPlayerRoleLevel(String playerRoleLevel) {
        this.playerRoleLevel = playerRoleLevel;
    }

    public String getPlayerVIPLevel() {
        return playerVIPLevel;
    }

    public void setPlayerVIPLevel(String playerVIPLevel) {
        this.playerVIPLevel = playerVIPLevel;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getRatio() {
        return ratio;
    }

    /**
     * Ratio is stored verbatim as text, and no division or numeric check happens here.
     */
    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getPlayerUserScore() {
        return playerUserScore;
    }

    public void setPlayerUserScore(String playerUserScore) {
        this.playerUserScore = playerUserScore;
    }

    public String getDefaultGameName() {
        return defaultGameName;
    }

    public void setDefaultGameName(String defaultGameName) {
        this.defaultGameName = defaultGameName;
    }
}
