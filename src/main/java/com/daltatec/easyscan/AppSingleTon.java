/*
 * Application subclass that stores itself in a static field when the process starts, so the static
 * getInstance or the companion's getInstance can reach it from anywhere. It then sets up
 * PrefsManager and the mobile ads SDK.
 */
package com.daltatec.easyscan;

import android.app.Application;

import app.scan.PrefsManager;

import com.google.android.gms.ads.MobileAds;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppSingleTon extends Application {
    private static AppSingleTon instance;

    public static final Companion companion;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until this line runs, so any getInstance call made before
        // Application.onCreate gets null.
        instance = this;
        PrefsManager.INSTANCE.init(this);
        // Any Exception from MobileAds.initialize is swallowed so startup goes on; PrefsManager is set up
        // first either way.
        try {
            MobileAds.initialize(this);
        } catch (Exception exception) {
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        /**
         * Delegates to the static getInstance, so both routes return the same field.
         */
        public final AppSingleTon getInstance() {
            return AppSingleTon.getInstance();
        }
    }

    public static final AppSingleTon getInstance() {
        return instance;
    }

    public AppSingleTon() {
        super();
    }

    static {
        companion = new Companion(null);
    }
}
