/*
 * Tests a phone number's national part against a metadata pattern, compiling each pattern once
 * through a shared cache of 100.
 */
package e.f.f.a.j;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

import java.util.regex.Matcher;

public final class RegexBasedMatcher {
    public final RegexCache regexCache = new RegexCache(100);

    public boolean matchNationalNumber(CharSequence content, PhoneNumberDesc pattern, boolean defaultResult) {
        String patternString = pattern.getNationalNumberPattern();
        // An empty pattern never matches.
        if (patternString.length() == 0) return false;
        
        final Matcher matcher = regexCache.getPatternForRegex(patternString).matcher(content);
        if (matcher.lookingAt()) {
            // A prefix match that is not a full match returns defaultResult.
            return matcher.matches() || defaultResult;
        }
        return false;
    }
}
