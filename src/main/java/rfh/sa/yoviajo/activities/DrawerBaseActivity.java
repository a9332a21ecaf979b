package rfh.sa.yoviajo.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.fragments.DrawerFragment;
import rfh.sa.yoviajo.fragments.FavoritesFragment;
import rfh.sa.yoviajo.fragments.InitialFragment;
import rfh.sa.yoviajo.fragments.LeaderBoardsFragment;
import rfh.sa.yoviajo.fragments.NearMapFragment;
import rfh.sa.yoviajo.fragments.PreferencesFragment;
import rfh.sa.yoviajo.fragments.ProfileFragment;
import rfh.sa.yoviajo.fragments.ProvincesFragment;
import rfh.sa.yoviajo.fragments.ReportFragment;
import rfh.sa.yoviajo.utilities.helpers.ManejadorBD;

/**
 * Activity base que permite navegar a traves de las diferentes funcionalidades de la app
 */
public abstract class DrawerBaseActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener, DrawerFragment.ProgressBarListener {
	private static final String TAG = "drawer_activity";

	/** Navigation menu */
	@BindView( R.id.navigation_view )
	NavigationView navigationView;

	/** Drawer principal */
	@BindView( R.id.drawer_layout )
	DrawerLayout drawerLayout;

	/** Progressbar que incrusta en el toolbar */
	@BindView( R.id.progressbar_toolbar )
	SmoothProgressBar progressBar;

	/** Fragmento actual */
	private Fragment currentFragment;

	/** Posicion del Item que se selcciono del drawer */
	private int currentItem;

	/** Estado del progressbar */
	private boolean isProgressBarVisible = false;

	/**
	 * currentItem reads 1 until a drawer item is actually selected.
	 */
	public DrawerBaseActivity() {
		/* Mantiene el valor de la posicion actual */
		this.currentItem = 1;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Binding needs the layout already set by super.onCreate. Every later step uses the bound
		// views.
		ButterKnife.bind( this );

		/* Establece que tenga un progressbar que este oculto */
		progressBar.setVisibility( View.INVISIBLE );

		/* Establece en el Navigation View del drawer */
		setupNavigationView();

		/* Selecciona el primer item */
		selectiFirstItem();
	}

	private void setupNavigationView() {
		/* Establece un listener al Navigation View */
		navigationView.setNavigationItemSelectedListener( this );

		/* Establece un toggle al Drawer */
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout, getToolbar(), R.string.open_drawer, R.string.close_drawer ) {};
		// Registering the toggle as a listener makes the toolbar icon follow the drawer as it
		// opens and closes.
		drawerLayout.addDrawerListener( actionBarDrawerToggle );

		// Aligns the icon with the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();
	}

	/**
	 * Selecciona el primer Item del Drawer
	 * Abre los favoritos si asi esta configurado y existen, si no el fragmento inicial
	 */
	private void selectiFirstItem() {
		/* Obtiene las preferencias del usuario, para verificar si se abren los favoritos al inicio */
		boolean favoritesAtStart = PreferenceManager.getDefaultSharedPreferences( this ).
				getBoolean( "favs_at_start", true );

		/* Si se prefieren los favoritos, verifica que exista alguno guardado */
		if ( favoritesAtStart ) {
			/* Abre la BD respectiva */
			ManejadorBD databaseManager = new ManejadorBD( getApplicationContext(), "horario", null,1 );
			// Favorites are rows of table "horarios" in database "horario", version 1.
			SQLiteDatabase database = databaseManager.getReadableDatabase();

			// count(*) without grouping returns exactly one row, holding the number of favorites.
			Cursor resultBD = database.rawQuery( "SELECT count(*) FROM horarios", null );
			try {
				if ( resultBD.moveToFirst() ) {
					int favoriteCount = resultBD.getInt( 0 );
					// Position 1 opens favorites and position 0 opens the initial screen.
					if ( favoriteCount > 0 ) {
						/* Hay favoritos */
						goToMenuItem( 1 );
					} else {
						/* No hay favoritos */
						goToMenuItem( 0 );
					}
				} else {
					/* No hay favoritos */
					goToMenuItem( 0 );
				}
			} catch ( Exception e ) {
				// If reading fails, no drawer item is opened by this method.
				Log.i( TAG, "no hay favoritos" );
			}

			// Both the success path and the caught-exception path reach these closes.
			resultBD.close();
			database.close();
		} else {
			/* Se elige el fragmento inicial */
			goToMenuItem( 0 );
		}
	}

	/**
	 * Retorna el Navigation View
	 * @return NavigationView
	 */
	protected NavigationView getNavigationView() {
		return navigationView;
	}

	@Override
	public boolean onNavigationItemSelected( MenuItem menuItem ) {
		if ( !menuItem.isChecked() ) {
			/* Selecciona el item del menu */
			menuItem.setChecked( true );
		}

		/* Cierra el drawer */
		drawerLayout.closeDrawers();

		/* Permite ver si un drawer item es seleccionado y toma la accion necesaria */
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Most cases first look up a fragment by tag and reuse it, creating and swapping one into
		// R.id.container only when absent. currentItem records the drawer position in menu order.
		switch( menuItem.getItemId() ) {
			case R.id.navigation_item_0:
				/* Busca el fragmento en el Manager segun su TAG */
				currentFragment = fragmentManager.findFragmentByTag( "frag_recientes" );
				if ( currentFragment == null ) {
					/* Abre el Fragment */
					currentFragment = new InitialFragment();
					fragmentManager.beginTransaction().replace( R.id.container,currentFragment,"frag_recientes" ).commit();
				}
				currentItem = 0;
				break;
			case R.id.navigation_item_1:
				currentFragment = fragmentManager.findFragmentByTag( "frag_favoritos" );
				if ( currentFragment == null ) {
					/* Crea uno nuevo */
					currentFragment = new FavoritesFragment();
					/* Permite remplazar el container por el Fragmento creado */
					fragmentManager.beginTransaction().replace( R.id.container,currentFragment,"frag_favoritos" ).commit();
				}
				currentItem = 1;
				break;
			case R.id.navigation_item_2:
				currentItem = 2;
				currentFragment = fragmentManager.findFragmentByTag( "frag_map_near" );
				if ( currentFragment == null ) {
					currentFragment = new NearMapFragment();
					fragmentManager.beginTransaction().replace( R.id.container,currentFragment,"frag_map_near" ).commit();
				}
				break;

			case R.id.navigation_item_3:
				currentFragment = fragmentManager.findFragmentByTag( "frag_lista_provincias" );
				if ( currentFragment == null ) {
					/* No hay un fragmento creado */
					currentFragment = new ProvincesFragment(); // Fragmento creado del drawer
					/* Permite remplazar el container por el Fragmento creado */
					fragmentManager.beginTransaction().replace( R.id.container,currentFragment,"frag_lista_provincias" ).commit();
				}
				currentItem = 3;
				break;

			case R.id.navigation_item_4:
				// The report fragment is never looked up by tag, so each selection builds a fresh
				// one.
				currentFragment = new ReportFragment();
				fragmentManager.beginTransaction().replace( R.id.container, currentFragment,"frag_report" ).commit();
				currentItem = 4;
				break;

			case R.id.navigation_item_5:
				currentFragment = fragmentManager.findFragmentByTag( "frag_leaders" );
				if ( currentFragment == null ) {
					currentFragment = new LeaderBoardsFragment();
					fragmentManager.beginTransaction().replace( R.id.container,currentFragment,"frag_leaders" ).commit();
				}
				currentItem = 5;
				break;
			case R.id.navigation_item_6:
				currentFragment = fragmentManager.findFragmentByTag( "frag_profile" );
				if ( currentFragment == null ) {
					currentFragment = new ProfileFragment();
					fragmentManager.beginTransaction().replace( R.id.container,currentFragment,"frag_profile" ).commit();
				}
				currentItem = 6;
				break;
			case R.id.navigation_item_7:
				currentFragment = fragmentManager.findFragmentByTag( "frag_prefs" );
				if ( currentFragment == null ) {
					currentFragment = new PreferencesFragment();
					fragmentManager.beginTransaction().replace( R.id.container,currentFragment,"frag_prefs" ).commit();
				}
				currentItem = 7;
				break;
			// An unknown id only resets currentItem and leaves the shown fragment in place.
			default:
				currentItem = 0;
				break;
		}

		// Returning false keeps NavigationView from marking the item itself. Checking happens
		// above and in goToMenuItem.
		return false;
	}

	/**
	 * The flag makes repeated calls harmless: the bar is never started or stopped twice in a row.
	 */
	@Override
	public void onShowProgressBar( boolean show ) {
		/* Verifica si debe mostrar el progressbar */
		if ( show ) {
			/* Verifica si ya se esta mostrando */
			if ( !isProgressBarVisible ) {
				/* No se esta mostrando */
				progressBar.progressiveStart();
				isProgressBarVisible = true;
			}
		} else {
			/* Verifica si se esta mostrando */
			if ( isProgressBarVisible ) {
				progressBar.progressiveStop();
				isProgressBarVisible = false;
			}
		}
		Log.i( TAG, "must show" );
	}

	/**
	 * Back first closes an open drawer. Only with the drawer closed does the activity handle back.
	 */
	@Override
	public void onBackPressed() {
		/* Cierra el drawer */
		if ( drawerLayout.isDrawerOpen( GravityCompat.START ) )
			drawerLayout.closeDrawers();
		else
			super.onBackPressed();
	}


	/* Metodos utilizados para el ocultamiento de items, dependiendo la actividad */

	/**
	 * Hace que el drawer item de cierta posicion sean invisibles
	 * y que no pueda ser habilitado
	 * @param position
	 */
	protected void removeMenuItem( int position ) {
		// The position is an index into the menu, not an item id. Hiding and disabling together
		// keeps the item from being seen or triggered.
		navigationView.getMenu().getItem( position ).setVisible( false );
		navigationView.getMenu().getItem( position ).setEnabled( false );
	}

	/**
	 * Abre el  fragmento del item del menu dado su posicion
	 * @param position
	 */
	public void goToMenuItem( int position ) {
		// Positions 0 to 6 are mapped, and any other value, including 7, opens item 0.
		// performIdentifierAction runs onNavigationItemSelected, then the item is checked by
		// index, which assumes menu order matches the ids.
		switch ( position ) {
			case 0:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_0, 0 );
				navigationView.getMenu().getItem( 0 ).setChecked( true );
				break;
			case 1:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_1, 0 );
				navigationView.getMenu().getItem( 1 ).setChecked( true );
				break;
			case 2:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_2, 0 );
				navigationView.getMenu().getItem( 2 ).setChecked( true );
				break;
			case 3:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_3, 0 );
				navigationView.getMenu().getItem( 3 ).setChecked( true );
				break;
			case 4:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_4, 0 );
				navigationView.getMenu().getItem( 4 ).setChecked( true );
				break;
			case 5:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_5, 0 );
				navigationView.getMenu().getItem( 5 ).setChecked( true );
				break;
			case 6:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_6, 0 );
				navigationView.getMenu().getItem( 6 ).setChecked( true );
				break;
			default:
				navigationView.getMenu().performIdentifierAction( R.id.navigation_item_0, 0 );
				navigationView.getMenu().getItem( 0 ).setChecked( true );
				break;
		}
	}

	/**
	 * Hace que el drawer item de cierta posicion sean visibles
	 * y que pueda ser habilitado
	 * @param position
	 */
	protected void showMenuItem( int position ) {
		// This undoes removeMenuItem for the same index.
		navigationView.getMenu().getItem( position ).setEnabled( true );
		navigationView.getMenu().getItem( position ).setVisible( true );
	}

	/**
	 * Returns the last position set by onNavigationItemSelected, or 1 before any selection.
	 */
	protected int getCurrentItem() {
		return currentItem;
	}
}
