package rfh.sa.yoviajo.utilities.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Clase para el manejo de la Base de datos. Señala la estructura de la base de datos y las
 * acciones a realizar cuando se actualiza.
 * Se crea una tabla de horarios con todos los campos de un horario completo.
 */
public class ManejadorBD extends SQLiteOpenHelper{
    /**
     * Author data is flattened into autor_ columns. id is UNIQUE, so a second row with the same id
     * is rejected.
     */
    private final String sqlCreate = "CREATE TABLE horarios (id INTEGER UNIQUE, titulo TEXT, contenido TEXT, " +
            "modificacion TEXT, autor_id TEXT, autor_nombre TEXT, autor_descripcion TEXT,  direccion TEXT, latitud TEXT," +
            " longitud TEXT, noticias TEXT, tarifa TEXT)";
    private final String sqlIndex = "CREATE UNIQUE INDEX horarios_idx ON horarios(id)";

    public ManejadorBD(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    /**
     * Al crear la base de datos hay que señalar su estructura y el modo en que se indexará.
     * @param db      Base de datos a utilizar
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
        // The index must follow the table it refers to.
        db.execSQL(sqlIndex);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        //Esta versión simplemente borra todo para volver a empezar.
        db.execSQL("DROP TABLE IF EXISTS horarios");
        // Any upgrade drops the table, so every stored horario is lost and the schema starts
        // empty.
        db.execSQL(sqlCreate);
        db.execSQL(sqlIndex);
    }
}
