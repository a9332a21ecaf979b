/*
 * Content provider that keeps recent search queries. AUTHORITY must match the provider's declared
 * authority, and MODE stores only the query text.
 */
package rfh.sa.yoviajo.utilities;

import android.content.SearchRecentSuggestionsProvider;

public class ProveedorSugerencias extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "rfh.sa.ProveedorSugerencias";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public ProveedorSugerencias() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
