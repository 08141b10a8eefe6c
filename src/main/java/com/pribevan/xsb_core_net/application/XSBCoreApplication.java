/*
 * Stores the Application in a static field when it is constructed; getInstance returns null before
 * that.
 */
package com.pribevan.xsb_core_net.application;

import android.app.Application;

public class XSBCoreApplication extends Application {

    private static XSBCoreApplication instance;

    public static XSBCoreApplication getInstance() {
        return instance;
    }

    public XSBCoreApplication() {
        instance = this;
    }
}
