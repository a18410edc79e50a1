/*
 * Stand-in for the MSA OAID SDK (a device service, not rebuilt here): this device supports OAID and
 * answers one ID, the same for the whole run, through the listener before InitSdk returns 0; or, with
 * answerLater set, on another thread a moment after InitSdk returns 1008614, as some devices do.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();
    public static volatile boolean answerLater;

    public static int InitSdk(Context context, boolean logEnabled, final IIdentifierListener listener) {
        final IdSupplier supplier = new IdSupplier() {
            @Override
            public String getOAID() {
                return OAID;
            }
        };
        if (answerLater) {
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                listener.OnSupport(true, supplier);
            }).start();
            return 1008614;
        }
        listener.OnSupport(true, supplier);
        return 0;
    }
}
