/* Stand-in for Google app indexing (not served): the app builds a client and never connects it. */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
