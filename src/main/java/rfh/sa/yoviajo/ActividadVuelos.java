package rfh.sa.yoviajo;

import android.support.v4.app.Fragment;

import rfh.sa.yoviajo.activities.base.TabbedActivity;

/**
 * Las pizarras de vuelos del aeropuerto en dos pestañas: llegadas y salidas.
 */
public class ActividadVuelos extends TabbedActivity {

    @Override
    public Fragment getFirstFragment() {
        return new FragLLegadasVuelos();
    }

    @Override
    public Fragment getSecondFragment() {
        return new FragSalidasVuelos();
    }

    @Override
    public String getFirstFragmentTitle() {
        return getString(R.string.llegadas);
    }

    @Override
    public String getSecondFragmentTitle() {
        return getString(R.string.salidas);
    }
}
