/*
 * Plain holder for one promoted app as the promotion server lists it, with a getter and setter per
 * field and no logic of its own; IAppItemWrapper carries a list of these as the reply's
 * appItemList. Each field starts null and holds whatever string was last set.
 */
package com.obtetro.promotionlibray.api;

/**
 * One promoted app, as the promotion server lists it.
 */
public class IAppItem {
    private String productId;
    private String appName;
    private String appDes;
    /**
     * The icon, promotion and store links are kept as plain strings; nothing here checks or parses
     * them.
     */
    private String appIconUrl;
    private String appPromotionUrl;
    private String appStoreUrl;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }

    public String getAppDes() { return appDes; }
    public void setAppDes(String appDes) { this.appDes = appDes; }

    public String getAppIconUrl() { return appIconUrl; }
    public void setAppIconUrl(String appIconUrl) { this.appIconUrl = appIconUrl; }

    public String getAppPromotionUrl() { return appPromotionUrl; }
    public void setAppPromotionUrl(String appPromotionUrl) { this.appPromotionUrl = appPromotionUrl; }

    public String getAppStoreUrl() { return appStoreUrl; }
    public void setAppStoreUrl(String appStoreUrl) { this.appStoreUrl = appStoreUrl; }
}
