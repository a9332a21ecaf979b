/*
 * Holds a Schedule in a fragment that calls setRetainInstance(true), so the same fragment instance
 * and its schedule survive the host activity being recreated after configuration changes.
 */
package rfh.sa.yoviajo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import rfh.sa.yoviajo.model.Schedule;

public class FavoriteFragment extends Fragment{

    /**
     * This field is public and also returned by getSchedule(), so callers read and change the same
     * instance that the retained fragment keeps.
     */
    public Schedule schedule = new Schedule();

    @Override
    public void onCreate(Bundle savedcInstanceState){
        super.onCreate(savedcInstanceState);
        setRetainInstance(true);
    }

    public Schedule getSchedule(){
        return this.schedule;
    }
}
