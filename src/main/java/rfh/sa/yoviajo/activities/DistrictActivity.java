package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.fragments.DistrictSchedulesFragment;

/**
 * Activity que muestra los horarios de un distrito dado
 * Se carga cuando se mira un distrito especifico
 */
public class DistrictActivity extends BaseActivity {
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		/* Establece el titulo en el toolbar */
		super.onCreate( savedInstanceState );
		// The "tituloDistrito" extra is required. All extras are passed on unchanged as the
		// fragment's arguments.
		Bundle parameters = getIntent().getExtras();
		String disctrictTitle = parameters.getString( "tituloDistrito" );
		getSupportActionBar().setTitle( getString( R.string.schedules_for ) + " " + disctrictTitle );
		// The fragment is added only on first creation. After a restore the fragment manager
		// brings back the existing one, and adding again would stack a duplicate.
		if ( savedInstanceState == null ) {
			/* Establece el fragmento */
			Fragment fragment = new DistrictSchedulesFragment();
			fragment.setArguments( parameters );
			getSupportFragmentManager().beginTransaction().add( R.id.container, fragment ).commit();
		}
	}

	@Override
	protected int getLayoutResource() {
		// This layout must contain R.id.container, the target of the fragment transaction.
		return R.layout.activity_base;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		/* Navega a atras en el stack de actividades */
		if ( item.getItemId() == android.R.id.home ) {
			// Up goes to the declared parent activity instead of simply finishing this one.
			NavUtils.navigateUpFromSameTask( this );
			return true;
		} else {
			return super.onOptionsItemSelected( item );
		}
	}
}
