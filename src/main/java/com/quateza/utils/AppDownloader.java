/*
 * Collects download settings through a fluent Builder and passes them as intent extras to
 * DownloadActivity, which is started for a result. Callers create a Builder with the calling
 * activity, set the url, app name, title, description and force flag, call build and then
 * startDownload. The result comes back to that activity's onActivityResult under
 * REQUEST_CODE_DOWNLOAD. Strings that were never set are sent as null, and force defaults to
 * false.
 */
package com.quateza.utils;

import android.app.Activity;
import android.content.Intent;

import com.quateza.ui.DownloadActivity;

public class AppDownloader {
    private Builder config;
    /**
     * The calling activity compares this value in onActivityResult to recognise the result of the
     * download screen.
     */
    public static final int REQUEST_CODE_DOWNLOAD = 229;
    private AppDownloader(Builder builder) {
        config = builder;
    }

    public void startDownload() {
        Intent intent = new Intent(config.activity,DownloadActivity.class);
        intent.putExtra("extra_download_app_name", config.appName);
        intent.putExtra("extra_url", config.url);
        intent.putExtra("extra_title", config.title);
        intent.putExtra("extra_force", config.force);
        intent.putExtra("extra_download_description",config.description);
        config.activity.startActivityForResult(intent,REQUEST_CODE_DOWNLOAD);
    }

    public static class Builder {
        private String url;
        private String appName;
        private String title;
        private Activity activity;
        private String description;
        private boolean force;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }
        /**
         * The new instance keeps a reference to this builder, not a copy, so setter calls made
         * after build still change what startDownload sends.
         */
        public AppDownloader build() {
            return new AppDownloader(this);
        }

    }
}
