/*
 * Shows a list of comments in a bottom sheet that opens as soon as it is constructed. The
 * constructor inflates the layout, sets the close button and title, and attaches a recycler
 * adapter built from the given list and service. Later pages of comments are appended to that
 * adapter, and the same dialog instance can be shown again after being closed without losing what
 * it holds.
 */
package rfh.sa.yoviajo.fragments.dialogs;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.utilities.adapters.CommentsRecyclerAdapter;
import rfh.sa.yoviajo.utilities.services.CommentsService;

public class CommentsDialogView {

    private BottomSheetDialog dialog;
    private CommentsRecyclerAdapter adapterComments;
    private String dialogTitle;


    public CommentsDialogView(final Context context,
                              List<Comment> data,
                              final CommentsService service,
                              String dialogTitle){

        dialog = new BottomSheetDialog(context);

        // Must be set before setupViews, which reads it for the title.
        this.dialogTitle = dialogTitle;

        // No parent is passed because the view becomes the dialog's content.
        final View view = LayoutInflater.from(context).inflate(R.layout.comments_dialog, null);

        setupViews(view);

        adapterComments = new CommentsRecyclerAdapter(context, data, service);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerComments);
        // Rows can change the list's size as comments are appended, so the size is not fixed.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapterComments);

        dialog.setContentView(view);

        dialog.show();

    }

    /**
     * Appends rather than replaces, then refreshes the whole list; calling it twice with the same
     * list adds those comments twice.
     */
    public void updateAdapterData(List comments){
        adapterComments.addAll(comments);
        adapterComments.notifyDataSetChanged();
    }

    private void setupViews(final View view){

        ImageButton btn = (ImageButton) view.findViewById(R.id.btnClosePanel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                }
            }
        });

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitleComments);
        txtTitle.setText(dialogTitle);

    }

    /**
     * Shows the existing dialog only if it is hidden, so a second call while visible does nothing.
     */
    public void showDialog(){
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    public boolean isShowinDialog(){
        if (dialog != null && dialog.isShowing()){
            return true;
        }
        return false;
    }
}
