package rfh.sa.yoviajo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import rfh.sa.yoviajo.activities.base.BaseActivity;

/**
 * Hosts FragReporte in containerReporte and passes it this activity's intent extras as arguments.
 * Up navigation returns to the activity named in the "ParentClassName" extra.
 */
public class ActividadReporteNoPrincipal extends BaseActivity
{
	
	/**
	 * The fragment is added only on first creation. After recreation the fragment manager restores
	 * it, so adding it again would stack a second copy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Mostrar el fragmento ajustando la actividad.
	    if (savedInstanceState == null) 
	    {
	    	// Crear una instancia del fragmento de reporte
	    	FragReporte enviarReporte = new FragReporte();
	    	
	    	// Pasar al fragmento los extras recibidos por la actividad.
	    	enviarReporte.setArguments(getIntent().getExtras());
	    	
	    	// Agregar el fragmento al 'FrameLayout container root'
	    	getSupportFragmentManager().beginTransaction().add(R.id.containerReporte, enviarReporte).commit();
	    }
	   
	}

	@Override
	protected int getLayoutResource()
	{
		return R.layout.actividad_reporte;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Expandir el menu; esto agrega elementos a la barra de acción si está presente.
		getMenuInflater().inflate(R.menu.frag_reporte, menu);
		return true;
	}
	
	/**
	 * Obtiene la actividad padre a partir del nombre de clase recibido en el extra "ParentClassName".
	 * Devuelve null si la clase no existe.
	 */
	@Override
	public Intent getSupportParentActivityIntent() 
	{
	    String parentClassName = getIntent().getStringExtra("ParentClassName");
	    Intent parentIntent = null;
		try 
		{
			// The extra holds the class name below the app's package, which is added here, so
			// "activities.SearchActivity" becomes "rfh.sa.yoviajo.activities.SearchActivity". If
			// the extra is absent, the lookup fails and null is returned.
			parentIntent = new Intent(this, Class.forName("rfh.sa.yoviajo." + parentClassName));
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	    return parentIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id) 
		{
		case android.R.id.home:
			// Este ID representa el botón ascendente de la barra de acción. Se
			// navega hacia la actividad padre indicada en el intent.
			NavUtils.navigateUpTo(this, getSupportParentActivityIntent());
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
