/*
 * share() only records its ShareParams and, when a listener is set, posts onComplete with
 * ACTION_SHARE and an empty result map to the main thread; unlike ShareSDK's platforms, nothing is
 * sent to a social service.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ShareSDK's share platform: a social service is not rebuilt here; a platform records
 * what is shared through it and reports completion to its listener on the main thread.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final List<ShareParams> shared = Collections.synchronizedList(new ArrayList<ShareParams>());
    private volatile PlatformActionListener platformActionListener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void share(ShareParams params) {
        shared.add(params);
        final PlatformActionListener listener = platformActionListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Everything shared through this platform in this run, oldest first.
     */
    public List<ShareParams> getShared() {
        synchronized (shared) {
            return new ArrayList<>(shared);
        }
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private String titleUrl;
        private String site;
        private String siteUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
