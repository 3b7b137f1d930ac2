package net.quaritor.snap.module.customfont;

import customfont.CustomFontPresignedURLResponse;

/** Gets the server's download addresses of a tenant's font files, or that they could not be had. */
public interface FontPresignedUrlCallback {

    void onResult(boolean isSuccess, CustomFontPresignedURLResponse response, int responseCode);
}
