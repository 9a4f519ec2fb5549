/*
 * Normalizes each reference: kind is trimmed and lowercased, path trimmed with forward slashes,
 * and null becomes empty.
 */
package net.lorvifen.mapicon.model;

import java.util.Locale;

public record SourceRef(String kind, String path) {
    public SourceRef {
        kind = kind == null ? "" : kind.trim().toLowerCase(Locale.ROOT);
        path = path == null ? "" : path.trim().replace('\\', '/');
    }
}
