package com.quanetix.android.billing;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import store.Store;

/** In-app purchases through the store. Buy links look like buy://catalog?productid=X. */
public class Billing {

    public static boolean isBuyUrl(String url) {
        return url.startsWith("buy://");
    }

    // the product id a catalog button names, "" when none
    public static String getProductIdFromCatalogButton(String url) {
        String id = Uri.parse(url).getQueryParameter("productid");
        return id == null ? "" : id;
    }

    // sends arg1 1 when the store is not bound, 2 when it offers nothing, else the ACTION_LIST
    public static void getInAppActions(Activity activity, Handler handler) {
        Message msg = handler.obtainMessage();
        if (!Store.bind(activity))
            msg.arg1 = 1;
        else if (Store.getProducts().isEmpty())
            msg.arg1 = 2;
        else {
            ArrayList<InAppAction> actions = new ArrayList<>();
            for (String[] product : Store.getProducts())
                actions.add(new InAppAction(InAppAction.InAppActionType.valueOf(product[1]), product[0]));
            msg.getData().putParcelableArrayList("ACTION_LIST", actions);
        }
        handler.sendMessage(msg);
    }

    // true when the store reports the product paid
    public static boolean purchase(Activity activity, InAppAction action) {
        return Store.purchase(activity, action.getProductId());
    }
}
