package rfh.sa.yoviajo.utilities.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.model.Author;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.helpers.ManejadorBD;

/**
 * This class helps to save data to favorites
 * how data is saved depends on user authentication, it can be saved only
 * on local database, local and firebase database or in neither of both
 */
public class FavoritesService {

    /**
     * Log tag shared by every message this service writes.
     */
    private static final String TAG = "favs_helper";

    /**
     * saves the specified schedule to both, user data in firebase database (only if user is loggeg in)
     * and to local database
     * @param context activity or application context needed to open the local database
     * @param schedule schedule object to be saved as favorite
     */
    public void saveToDatabase(Context context, Schedule schedule) {
        // Authentication decides the storage: logged-in users get Firebase and local copies,
        // others only the local database.
        AuthenticationData authData = ApplicationController.getInstance().getAuthenticationData();

        if (authData.isAuthenticated()) {
            // The duplicate check looks only at the local database. A schedule already saved
            // locally is skipped entirely: nothing is pushed, rewritten or scored.
            if (!checkIfExists(context, schedule.id)) {
                DatabaseReference favs = getUserFavoritesFromFirebase(context);

                Map<String, Integer> newFav = new HashMap<>();
                newFav.put("id", schedule.id);
                // push() creates a new unique child key on each call, so the Firebase list does
                // not reject a second entry with the same id.
                favs.push().setValue(newFav);

                saveToLocalDatabase(context, schedule);

                /*logic to add "favorites" to the total score*/
                final DatabaseReference gamificationRef = FirebaseDatabase.getInstance().getReference()
                        .child("gamification").child(authData.getUserId());

                // Read once, not kept listening. The "favorites" flag is set to 1 only when it is
                // missing, so the 100-point bonus is granted on the first favorite only.
                gamificationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.child("favorites").getValue()==null){
                            gamificationRef.child("favorites").setValue(1);

                            /*logic to updateTotalScore*/
                            final DatabaseReference nicknamesRef = FirebaseDatabase.getInstance().getReference()
                                    .child("nicknames").child(authData.getUserId());

                            // The total score is read and then written back in a separate step,
                            // not inside a transaction.
                            nicknamesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                int tempTotal;
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // A missing total starts at 100. Otherwise 100 is added, e.g.
                                    // a stored 250 becomes 350.
                                    if(dataSnapshot.child("totalScore").getValue()==null){
                                        nicknamesRef.child("totalScore").setValue(100);
                                    }else{
                                        tempTotal = dataSnapshot.child("totalScore").getValue(Integer.class);

                                        tempTotal =  tempTotal + 100;
                                        nicknamesRef.child("totalScore").setValue(tempTotal);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        } else {
            // Signed-out users keep favorites only on the device, with no score or Firebase entry.
            saveToLocalDatabase(context, schedule);
        }
    }

    /**
     * updates a favorite schedule only on the local database
     * @param context activity or application context needed to open the local database
     * @param schedule schedule object to be updated as favorite
     */
    public void updateToLocalDatabase(Context context, Schedule schedule){
        // Delegates to the save path, so a schedule that is not yet stored gets inserted rather
        // than ignored.
        saveToLocalDatabase(context, schedule);
    }

    /**
     * get the reference to the user favorite schedules on firebase
     * @param context activity or application context
     * @return user DatabaseReference of the favorites list or
     * null if the user is not logged in
     */
    public DatabaseReference getUserFavoritesFromFirebase(Context context){
        AuthenticationData authenticationData = ApplicationController.getInstance().getAuthenticationData();
        DatabaseReference userFavsRef = null;

        if (authenticationData.isAuthenticated()) {
            userFavsRef = FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child(authenticationData.getUserId())
                    .child("yoviajodata")
                    .child("favs");
        }

        return userFavsRef;
    }

    /**
     * checks if a schedule id already exists as schedule
     * @param context activity or application context to access the local database
     * @param id id of the schedule to look for
     * @return true if the schedule exists in the local database, false in other case
     */
    public boolean checkIfExists(Context context, int id) {
        // Loads every local favorite and scans it linearly. An empty or unreadable table yields
        // false.
        List<ListElement> favorites = getFavoritesListFromLocal(context);
        int size = favorites.size();

        boolean found = false;

        for (int i=0;i<size;i++){
            if (favorites.get(i).id == id){
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * saves the schedule object on the local database
     * @param context activity or application context to look for the local database file
     * @param schedule the schedule to be saved
     * @return true if the schedule was saved, false if an error happened
     */
    public boolean saveToLocalDatabase(Context context, Schedule schedule){
        String insertSQL;
        // The application context is used so the helper does not hold on to an activity.
        ManejadorBD manage=new ManejadorBD(context.getApplicationContext(),"horario",null,1);
        SQLiteDatabase db=manage.getWritableDatabase();
        boolean savedOk = true;

        if(db != null)
        {
            // OR REPLACE makes a row that conflicts on a unique key overwrite the old one instead
            // of failing, so saving twice does not throw.
            insertSQL = "INSERT OR REPLACE INTO horarios (id, titulo, contenido, modificacion, autor_id, " +
                    "autor_nombre, autor_descripcion, direccion, latitud, longitud, noticias, tarifa) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // values are bound as text, the same way they were stored when quoted in the statement
            db.execSQL(insertSQL, new Object[]{schedule.id, String.valueOf(schedule.title),
                    String.valueOf(schedule.content), String.valueOf(schedule.modification),
                    String.valueOf(schedule.author.id), String.valueOf(schedule.author.name),
                    String.valueOf(schedule.author.description), String.valueOf(schedule.address),
                    String.valueOf(schedule.latitude), String.valueOf(schedule.longitude),
                    String.valueOf(schedule.news), String.valueOf(schedule.rate)});
            db.close();
            // Asks SQLite to free non-essential memory once the write is finished.
            SQLiteDatabase.releaseMemory();
        }else{
            Log.i(TAG, "Error saving the favorite, database is null");
            savedOk = false;
        }

        return savedOk;
    }

    /**
     * loads the list of the favorites from the local database
     * @param context activity or application context to access the local database file
     * @return List of ListElement or an empty list if no results were found
     */
    public List<ListElement> getFavoritesListFromLocal(Context context){
        List<ListElement> list = new ArrayList<>();
        String sql;
        try{
            // Any failure while opening or reading is caught below. The caller then gets whatever
            // rows were collected, possibly none.
            ManejadorBD manage=new ManejadorBD(context,"horario",null,1);
            SQLiteDatabase db=manage.getReadableDatabase();

            sql="SELECT id, titulo FROM horarios";
            Cursor resultBD = db.rawQuery(sql, null);

            if(resultBD.moveToFirst())
            {
                do
                {
                    // Titles may carry the HTML entity for an en dash, which is shown as a plain
                    // hyphen. A null title throws, and the loop stops there.
                    list.add(new ListElement(resultBD.getInt(0),resultBD.getString(1).replace("&#8211;","-")));

                }while(resultBD.moveToNext());
            }

            resultBD.close();
            db.close();
            SQLiteDatabase.releaseMemory();
        }catch (Exception e) {
            // After an error the cursor and database are not closed by this path.
            Log.e(TAG, "Error loading favorites from local database");
        }

        return list;
    }

    /**
     * deletes a specified schedule from both user data in firebase database (only if user is logged in)
     * and local database
     * @param context activity or application context needed to access the local database
     * @param id id of the schedule to be deleted
     */
    public void deleteFavorite(Context context, final int id){
        AuthenticationData authenticationData = ApplicationController.getInstance().getAuthenticationData();

        if (authenticationData.isAuthenticated()) {
            DatabaseReference favsRef = getUserFavoritesFromFirebase(context);

            if (favsRef != null) {
                // The favorites node has push-generated keys, so the entry has to be found by its
                // "id" child rather than by key.
                favsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            DataSnapshot favToDelete = null;

                            // The loop keeps the last matching entry, so only one of several
                            // entries with the same id is removed per call.
                            for (DataSnapshot favSnapShot : dataSnapshot.getChildren()) {
                                int idofFav = favSnapShot.child("id").getValue(Integer.class);

                                if (idofFav == id) {
                                    favToDelete = favSnapShot;
                                }
                            }

                            if (favToDelete != null) {
                                favToDelete.getRef().removeValue();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.i(TAG, "read cancelled: " + databaseError.getMessage());
                    }
                });
            }

            // Local deletion runs right away and does not wait for the Firebase read above to
            // finish.
            deleteScheduleFromLocalDatabase(context, id);
        } else {
            deleteScheduleFromLocalDatabase(context, id);
        }
    }

    /**
     * deletes a specified schedule id from the local database only
     * @param context activity or application context needed to access the local database
     * @param id id of the schedule to be deleted
     */
    public void deleteScheduleFromLocalDatabase(Context context, int id){
        ManejadorBD manage = new ManejadorBD(context, "horario", null, 1);
        SQLiteDatabase db = manage.getWritableDatabase();

        if (db != null) {
            // The id is an int, so concatenating it yields only digits and an optional minus sign.
            String sql = "DELETE FROM horarios WHERE id=" + id;
            db.execSQL(sql);
            db.close();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * loads a schedule object from the local database based on a specified schedule id
     * @param context activity or application context needed to access the local database
     * @param id id of the schedule to be looked for
     * @return a schedule object, or an empty schedule with only the id if the schedule was not found
     * in the local database
     */
    public Schedule getScheduleFromLocalDatabase(Context context, int id){
        // If no row matches, or reading fails, the returned schedule has only its id set and every
        // other field left at its default.
        Schedule schedule = new Schedule();
        schedule.id = id;
        String sql;

        ManejadorBD manage = new ManejadorBD(context, "horario", null, 1);
        SQLiteDatabase db = manage.getReadableDatabase();

        sql = "SELECT id, titulo, contenido, modificacion, autor_id, autor_nombre, autor_descripcion, " +
                "direccion, latitud, longitud, noticias, tarifa FROM horarios WHERE id=" + schedule.id;
        // The query runs outside the try, so failures while opening or querying reach the caller.
        Cursor resultBD = db.rawQuery(sql, null);

        try {
            if(resultBD.moveToFirst()) {
                // Same en-dash replacement as in the list view. A null title throws here and
                // leaves the remaining fields unset.
                schedule.title = resultBD.getString(1).replace("&#8211;","-");
                schedule.content = resultBD.getString(2);
                schedule.modification = resultBD.getString(3);
                schedule.author = new Author();
                schedule.author.id = resultBD.getString(4);
                schedule.author.name = resultBD.getString(5);
                schedule.author.description = resultBD.getString(6);
                schedule.address = resultBD.getString(7);
                // Coordinates were stored as text; SQLite converts them back when they are read as
                // doubles.
                schedule.latitude = resultBD.getDouble(8);
                schedule.longitude = resultBD.getDouble(9);
                schedule.news = resultBD.getString(10);
                schedule.rate = resultBD.getString(11);
            }

            resultBD.close();
            db.close();
        } catch (Exception e) {
            Log.i(TAG, "no favorite found on local database");
        }

        return schedule;
    }
}
