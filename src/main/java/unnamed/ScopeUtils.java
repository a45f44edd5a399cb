/*
 * Converts between a collection of scope strings and one space-separated scope string, removing
 * duplicates and keeping first-seen order in both directions. Null input maps to null each way.
 */
package unnamed;

import android.text.TextUtils;

import net.openid.appauth.Preconditions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ScopeUtils {
    public static String joinScopes(Iterable<String> scopes) {
        if (scopes == null) {
            return null;
        } else {
            LinkedHashSet<String> scopeSet = new LinkedHashSet<String>();

            String scope;
            // Each scope is checked before the loop's update step adds it, so an empty or null
            // scope throws IllegalArgumentException before it enters the set. Duplicates collapse,
            // and an empty input yields null instead of "".
            for(Iterator<String> i = scopes.iterator(); i.hasNext(); scopeSet.add(scope)) {
                scope = i.next();
                Preconditions.checkArgument(!TextUtils.isEmpty(scope), "individual scopes cannot be null or empty");
            }

            return scopeSet.isEmpty() ? null : TextUtils.join(" ", scopeSet);
        }
    }

    public static Set<String> splitScopes(String scopeString) {
        if (scopeString == null) {
            return null;
        } else {
            // Splitting on single spaces keeps empty pieces, so "a  b" yields "a", "" and "b"; an
            // empty string yields an empty set.
            List<String> scopeList = Arrays.asList(TextUtils.split(scopeString, " "));
            LinkedHashSet<String> scopeSet = new LinkedHashSet<String>(scopeList.size());
            scopeSet.addAll(scopeList);
            return scopeSet;
        }
    }
}
