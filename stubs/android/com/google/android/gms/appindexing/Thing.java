// Stand-in for com.google.android.gms.appindexing.Thing (play-services-appindexing, not served by any
// registry). The indexed object: a name and a URL.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    private final String name;
    private final Uri url;

    private Thing(Builder builder) {
        this.name = builder.name;
        this.url = builder.url;
    }

    public static class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(this);
        }
    }
}
