/* Stand-in for Google Play services' AppIndex: indexing is Google's service, so starts and ends are accepted and go nowhere. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api();
    public static final Indexing AppIndexApi = new Indexing();

    private AppIndex() {
    }

    public static final class Indexing {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
