/* Stand-in for the MSA OAID SDK's library entry (a device service, not rebuilt here): nothing to load. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
