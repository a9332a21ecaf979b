package rfh.sa.yoviajo;

/**
 * Interfaz que responde al click sobre un elemento del Navigation Drawer
 */
public interface NavigationDrawerCallbacks {
    /**
     * Este evento es llamado cuando un elemento del drawer es seleccionado
     */
    void onNavigationDrawerItemSelected(int position);
}
