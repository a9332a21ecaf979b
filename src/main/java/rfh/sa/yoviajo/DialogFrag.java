package rfh.sa.yoviajo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;

/**
 * Diálogo con las noticias de un horario, que llegan en el argumento "noticias" (texto o HTML).
 */
public class DialogFrag extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(Html.fromHtml(getArguments().getString("noticias")))
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
