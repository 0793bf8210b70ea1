package com.obraren.callshow.util;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.obraren.callshow.base.bean.ObjectBoxModel;

import io.objectbox.BoxStore;

/**
 * Holds the app's one ObjectBox store, built on first use from ObjectBoxModel. The store lives
 * as long as the app process, i.e. its Application instance.
 */
public final class ObjectBoxManager {

    private static BoxStore boxStore;
    private static Application storeOwner;

    private ObjectBoxManager() {
    }

    public static synchronized BoxStore getBoxStore() {
        Application app = Utils.getApp();
        if (boxStore == null || storeOwner != app) {
            boxStore = ObjectBoxModel.buildModel().build();
            storeOwner = app;
        }
        return boxStore;
    }
}
