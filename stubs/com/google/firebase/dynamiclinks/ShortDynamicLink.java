// Stand-in for Firebase Dynamic Links' ShortDynamicLink (not usable here); see DynamicLink.Builder.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Has no getPreviewLink or getWarnings, which Firebase's ShortDynamicLink has.
 */
public interface ShortDynamicLink {
    Uri getShortLink();
}
