// Stand-in for FinestWebView (com.thefinestartist:finestwebview), whose activity shows a page in a
// WebView: this one asks the system to view the URL (ACTION_VIEW, title in EXTRA_TITLE).
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FinestWebView {

    public static class Builder {
        private final Activity activity;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder titleDefault(String title) {
            this.title = title;
            return this;
        }

        /** Colors only tint the real library's toolbar; nothing here shows one. */
        public Builder titleColorRes(int colorRes) {
            return this;
        }

        public Builder iconDefaultColorRes(int colorRes) {
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (title != null) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
            activity.startActivity(intent);
        }
    }
}
