package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.TabbedActivity;
import rfh.sa.yoviajo.fragments.CantonSchedulesFragment;
import rfh.sa.yoviajo.fragments.DistrictsFragment;

/**
 * Activity que muestra todos los distritos de un canton, las fechas y los horarios
 * Se carga cuando se va a visualizar un canton de una provincia
 */
public class CantonActivity extends TabbedActivity {
	/* ID del canton */
	private String cantonId;

	/* Titulo del canton */
	private String cantonTitle;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		/* Recibe el Id y el titulo del canton */
		Bundle parameters = getIntent().getExtras();
		// The extras are read before super.onCreate, so the id and title are already set if the
		// base class asks for fragments during its own setup. A missing "idCanton" key yields 0,
		// so the id becomes "0".
		cantonId = String.valueOf( parameters.getInt( "idCanton" ) );
		cantonTitle = parameters.getString( "tituloCanton" );

		/* Establece el titulo en el toolbar */
		super.onCreate( savedInstanceState );
		getSupportActionBar().setTitle( cantonTitle );
	}

	@Override
	public Fragment getFirstFragment() {
		/* Establece el fragmento de distritos */
		Fragment firstFragment = new DistrictsFragment();
		Bundle arguments = new Bundle();
		// Both tabs get the same "idCanton" key, but as a String, whereas the activity received it
		// as an int.
		arguments.putString( "idCanton", cantonId );
		firstFragment.setArguments( arguments );
		return firstFragment;
	}

	@Override
	public Fragment getSecondFragment() {
		/* Establece el fragmento de fechas y horarios */
		Fragment secondFragment = new CantonSchedulesFragment();
		Bundle arguments = new Bundle();
		arguments.putString( "idCanton", cantonId );
		secondFragment.setArguments( arguments );
		return secondFragment;
	}

	@Override
	public String getFirstFragmentTitle() {
		/* Establece el titulo del fragmento de distritos */
		return getString( R.string.districts );
	}

	@Override
	public String getSecondFragmentTitle() {
		/* Establece el titulo del fragmento de fechas y horarios */
		return getString( R.string.schedules_for ) + " " + cantonTitle;
	}
}
