// Stand-in for the Insider marketing SDK (com.useinsider.insider), which no registry serves:
// a plain stand-in that accepts the app's calls and sends nothing anywhere.
package com.useinsider.insider;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class Insider {
    public static Insider Instance = new Insider();

    private final InsiderUser currentUser = new InsiderUser();

    public void init(Application application, String partnerName) {
    }

    public InsiderEvent tagEvent(String name) {
        return new InsiderEvent();
    }

    public InsiderUser getCurrentUser() {
        return currentUser;
    }

    public InsiderProduct createNewProduct(String productId, String name, String[] taxonomy, String imageUrl, double price, String currency) {
        return new InsiderProduct();
    }

    public void itemPurchased(String saleId, InsiderProduct product) {
    }

    public void handleFCMNotification(Context context, RemoteMessage remoteMessage) {
    }
}
