package com.taldenor.mycity.core.helpers;

/**
 * Media formats with their full MIME string; EMimeType reads the part before the slash.
 */
public enum EMime {
    jpeg("image/jpeg"),
    png("image/png"),
    mp4("video/mp4"),
    m4a("audio/mp4")
    ;

    public final String contentType;

    EMime(String contentType) {
        this.contentType = contentType;
    }

    public EMimeType getType() {
        return EMimeType.getType(this);
    }

    /**
     * Reads the "mime" value of a media: a constant name or a content type, in any case ("JPG"
     * stands for jpeg). Anything else, null included, gives jpeg.
     */
    public static EMime getFromString(String pMime) {
        if (pMime != null) {
            if (pMime.equalsIgnoreCase("jpg")) {
                return jpeg;
            }
            for (EMime lMime : values()) {
                if (lMime.name().equalsIgnoreCase(pMime) || lMime.contentType.equalsIgnoreCase(pMime)) {
                    return lMime;
                }
            }
        }
        return jpeg;
    }
}
