package com.taldenor.mycity.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taldenor.mycity.core.helpers.MyCityLog;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;

/**
 * Network-related helpers.
 */
public class Helpers {

    private static final String TAG = Helpers.class.getSimpleName();

    @NonNull
    static String toString(@NonNull Collection<Integer> c, @Nullable String separator) {
        if (separator == null) {
            separator = ",";
        }
        StringBuilder buf = new StringBuilder();
        Iterator<Integer> iter = c.iterator();
        while (iter.hasNext()) {
            buf.append(iter.next());
            if (iter.hasNext()) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    private Helpers() {
    }

    /**
     * Tries to parse an {@link AbstractJsonStruct} from a json {@link String}.
     * If the json cannot be parsed, tries to remedy the error by reading a {@link File} and
     * parsing its content instead.
     *
     * @param source Json {@link String}.
     * @param file   Questionable {@link File} reference.
     * @param type   The {@link  AbstractJsonStruct}'s subclass expected to be returned.
     * @param <T>    Type of the class expected to be returned.
     * @return The {@link AbstractJsonStruct}'s subclass of {@code type}.
     * @throws JsonSyntaxException If the json cannot be parsed and there is no file to fall back on.
     * @throws IOException         If reading the fallback file fails.
     */
    @Nullable
    static <T extends AbstractJsonStruct> T fromJsonOrCacheFallback(String source, @Nullable File file, Class<T> type)
            throws JsonSyntaxException, IOException {
        // With no type, nothing is parsed and the cache is left untouched.
        if (type == null)
            return null;
        @Nullable T object;
        try {
            object = com.taldenor.mycity.core.helpers.Helpers.GSON.fromJson(source, type);
        } catch (JsonSyntaxException e) {
            // Without a file, the parse error propagates. With one, the cached content is returned
            // instead, and a read failure propagates as IOException.
            if (file == null)
                throw e;
            return com.taldenor.mycity.core.helpers.Helpers.getJsonFromFile(file, type);
        }
        // parsing succeeded, write the source into the cache file if it does not exist yet
        try {
            // createNewFile is true only when the file did not exist, so an existing cache is
            // never refreshed by later responses. A null object writes nothing.
            if (object != null && file != null && file.createNewFile()) {
                final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                writer.write(source);
                writer.close();
            }
        } catch (IOException e) {
            // A write failure is only logged; the parsed object is still returned.
            MyCityLog.e(TAG + "#fromJsonOrCacheFallback", e, "Failed to write object file:\n" + file.getPath() + "\n" + object.toString());
        }
        return object;
    }

}
