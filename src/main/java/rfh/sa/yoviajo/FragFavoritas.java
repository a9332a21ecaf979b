/*
 * Lists the favourite schedules saved in the local horarios table. onResume clears the backing
 * list and rereads id and title from the database, then the adapter is notified. A tap opens
 * FavoriteActivity with that row's id and title. A long-press context menu removes the item from
 * the list and deletes it from the database.
 */
package rfh.sa.yoviajo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.objetos.AdapterLista;
import rfh.sa.yoviajo.objetos.ElementoLista;
import rfh.sa.yoviajo.utilities.helpers.ManejadorBD;
import rfh.sa.yoviajo.activities.FavoriteActivity;

public class FragFavoritas extends ListFragment
{	
	/**
	 * The adapter wraps this same list, so in-place changes followed by notifyDataSetChanged
	 * update the screen. List positions match adapter positions.
	 */
	private List<ElementoLista> horarios;
	private AdapterLista adaptadorFavoritas;
	private TextView noConexion;
	private Cursor resultBD;
	private View rootView;
	private static final String TAG = "favoritas";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		horarios = new ArrayList<ElementoLista>();
		adaptadorFavoritas = new AdapterLista(getActivity(), horarios);
		// The list and adapter survive configuration changes, and onResume clears the list before
		// reloading so rows are not duplicated.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView =  inflater.inflate(R.layout.frag_favoritas, container, false);		
		noConexion = (TextView) rootView.findViewById(R.id.txtNoFav);		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		setListAdapter(adaptadorFavoritas);	
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Appends rows without clearing, so callers must clear horarios first, as onResume does. An
	 * empty table shows the txtNoFav message. Any exception is only logged.
	 */
	public void obtenerFavoritas()
	{
		try
		{
			ManejadorBD manejadorDB = new ManejadorBD(getActivity(), "horario", null, 1);
			SQLiteDatabase baseDatos = manejadorDB.getReadableDatabase();
			resultBD = baseDatos.rawQuery("SELECT id, titulo FROM horarios", null);
																						
			if (resultBD.moveToFirst())
				do
				{
					// Indexes 0 and 1 follow the column order of the SELECT. The en-dash entity in
					// the title is replaced with a hyphen for display.
					horarios.add(new ElementoLista(resultBD.getInt(0), resultBD.getString(1).replace("&#8211;", "-")));				
				}while (resultBD.moveToNext());
						
					baseDatos.close();
					SQLiteDatabase.releaseMemory();
					
					if (horarios.isEmpty())
						noConexion.setVisibility(View.VISIBLE);
					else
						noConexion.setVisibility(View.INVISIBLE);
		}
		
		catch (Exception e)
		{
			Log.e(TAG, "Error al obtener las favoritas de la base de datos");
		}
		
		// Placed outside the try so the list is refreshed even when reading fails.
		adaptadorFavoritas.notifyDataSetChanged();
	}
	
	public void onListItemClick(ListView l, View v, int position, long id)
	{
	  super.onListItemClick(l, v, position, id);

	  Intent intent = new Intent(getActivity(), FavoriteActivity.class);
	  // Uses the same keys, tituloHorario and idHorario, that FragComplementario reads from its
	  // arguments.
	  intent.putExtra("tituloHorario", horarios.get(position).titulo);
	  intent.putExtra("idHorario", horarios.get(position).id);
	  startActivity(intent);
	}	
	
	@Override
	public void onResume()
	{
		//Limpia la lista y recarga las favoritas
		horarios.clear();
		obtenerFavoritas();
		// Registered on each resume, when the list view already exists.
		registerForContextMenu(getListView());
		super.onResume();
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) 
	{
		getActivity().getMenuInflater().inflate(R.menu.fragment_fav_context, menu);		
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{											
	    // info.position indexes horarios, since the adapter is built on that list.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    if (item.getItemId() == R.id.cnt_delete)
	    {
	    	try
			{
				// The id is read before the item is removed from the list. If the database delete
				// then fails, the row reappears on the next resume reload, yet the toast below is
				// shown either way.
				int idBorrada = horarios.get(info.position).id;			
				horarios.remove(horarios.get(info.position)); //Eliminamos de la lista dibujada
				adaptadorFavoritas.notifyDataSetChanged();
				
				//Accedemos a la base de datos
				ManejadorBD manejadorDB = new ManejadorBD(getActivity().getApplicationContext(), "horario", null, 1);
				SQLiteDatabase baseDatos = manejadorDB.getWritableDatabase();
				
				if (baseDatos != null)
				{
					baseDatos.execSQL("DELETE FROM horarios WHERE id=" + idBorrada);
					baseDatos.close();
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "no se ha podido eliminar la receta");				
			}	
	    	
	    	Toast.makeText(getActivity(), getString(R.string.fav_eliminado), Toast.LENGTH_SHORT).show();
	    }
	    else
			Log.e(TAG, "No se ha podido obtener el menu contextual");
	    
	    
	  	// Deletion does not change the return value; the result of the superclass is returned.
	  	return super.onContextItemSelected(item);
	}	
}
