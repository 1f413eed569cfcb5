/*
 * Maps the leading type of a MIME string to IMAGE, VIDEO or AUDIO through a lookup table filled
 * once from the enum values.
 */
package com.taldenor.mycity.core.helpers;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum EMimeType {
    IMAGE("image"),
    VIDEO("video"),
    AUDIO("audio")
    ;

    private static HashMap<String, EMimeType> map = new HashMap<String, EMimeType>();

    private String mType;

    private EMimeType(String s) {
        this.mType = s;
    }

    static {
        for (EMimeType type : EMimeType.values()) {
            map.put(type.mType, type);
        }
    }

    public static EMimeType getType(EMime mime) {

        // Captures the word before the first slash, so image/png gives image. Types outside the
        // table, and strings without a slash, return null.
        Pattern p = Pattern.compile("^(\\w+)/");
        Matcher m = p.matcher(mime.contentType);

        if (m.find()) {
            String mimeType = m.group(1);
            if (map.containsKey(mimeType)) {
                return map.get(mimeType);
            }
        }

        return null;
    }
}
