/* Stand-in for Google app indexing (not served): the app builds a client and never connects it. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api();
}
