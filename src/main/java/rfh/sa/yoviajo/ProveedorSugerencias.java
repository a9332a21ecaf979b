package rfh.sa.yoviajo;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Proveedor de datos que guarda las sugerencias de operaciones de búsqueda recientes.
 */
public class ProveedorSugerencias extends SearchRecentSuggestionsProvider {

    /**
     * Must match the provider authority used by the app's search suggestions.
     */
    public final static String AUTHORITY = "rfh.sa.ProveedorSugerencias";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public ProveedorSugerencias() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
