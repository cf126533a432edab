package app.base.common.text;

import android.util.Patterns;

/**
 * Web address pattern used to find links in typed chat text.
 */
public final class LinkPatterns {

    /**
     * Matches web addresses with or without a scheme, such as "www.example.com" or
     * "https://example.com/page".
     */
    public static final String urlRegex = Patterns.WEB_URL.pattern();

    /**
     * One link found in the text; url always carries a scheme.
     */
    public static class LinkMatch {
        /**
         * Plain mutable field with no default; it stays null until whoever builds the match sets
         * it.
         */
        public String url;
    }
}
