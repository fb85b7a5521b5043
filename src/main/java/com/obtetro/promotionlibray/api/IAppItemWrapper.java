package com.obtetro.promotionlibray.api;

import java.util.List;

/**
 * Root of the server's product list reply: {"appItemList":[...]}.
 */
public class IAppItemWrapper {
    private List<IAppItem> appItemList;

    public List<IAppItem> getAppItemList() { return appItemList; }
    public void setAppItemList(List<IAppItem> appItemList) { this.appItemList = appItemList; }
}
