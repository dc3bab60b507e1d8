/* Stand-in for Google app indexing (not served): the app builds a client and never connects it. */
package com.google.android.gms.common.api;

public final class Api {
}
