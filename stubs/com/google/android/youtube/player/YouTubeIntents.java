// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not served: it only
// builds the intent that opens a video in the YouTube app.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Intents for the YouTube app. */
public final class YouTubeIntents {
    private static final String YOUTUBE_APP = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    /**
     * Opens the video in the YouTube app. Where that app is missing, starting the intent throws
     * ActivityNotFoundException, which the callers catch to open the link another way.
     */
    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId))
                .setPackage(YOUTUBE_APP);
    }
}
