/*
 * Shows comments in a ListView, one comment_item row per Comment in the list passed to the
 * constructor. getView reuses a recycled row when the ListView hands one back, binds the author,
 * HTML content and formatted date, and enables a reply button only on top-level comments. Tapping
 * reply asks the CommentsService to open its create-comment dialog. The adapter and its
 * ArrayAdapter parent share the same list, so new comments go into that list before addItems
 * redraws.
 */
package rfh.sa.yoviajo.utilities.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.utilities.services.CommentsService;

public class CommentsAdapter extends ArrayAdapter<Comment> {
    private Activity context;
    private List<Comment> data;
    /**
     * Formats dates as two-digit day, abbreviated month and four-digit year; the month name
     * follows the device's default locale.
     */
    private SimpleDateFormat mSmallDateFormat = new SimpleDateFormat("dd MMM yyyy");
    private CommentsService mCommentsService;



    public CommentsAdapter(Activity context, List<Comment> data, CommentsService commentsService) {
        super(context, R.layout.comment_item, data);
        this.context = context;
        this.data = data;
        mCommentsService = commentsService;
    }

    // Creamos nuestro ViewHolder, con los tipos de estructuras que contiene nuestro layout
    static class ViewHolder {
        TextView titulo;
        TextView contenido;
        TextView fecha;
        Button botonResponder;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View item = view;
        ViewHolder holder;

        // A new row is inflated and its views looked up only once; after that the holder rides on
        // the view's tag and is read back on reuse.
        if (item == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            item = inflater.inflate(R.layout.comment_item, null);
            holder = new ViewHolder();
            holder.titulo = (TextView) item.findViewById(R.id.txtCommentTitle);
            holder.contenido = (TextView) item.findViewById(R.id.txtCommentContent);
            holder.fecha = (TextView) item.findViewById(R.id.txtCommentDate);
            holder.botonResponder = (Button) item.findViewById(R.id.btnCommentReply);
            item.setTag(holder);
        }else{
            holder = (ViewHolder) item.getTag();
        }

        final Comment comment = data.get(position);

        holder.titulo.setText(comment.autorName);
        // Content is stored as HTML and rendered as styled text rather than shown raw.
        holder.contenido.setText(Html.fromHtml(comment.content));
        holder.fecha.setText(mSmallDateFormat.format(comment.date));

        // Only top-level comments get a reply action. Both branches set the button's state because
        // a recycled row may have shown the other kind of comment.
        if (!comment.isChildComment){
            holder.botonResponder.setEnabled(true);
            holder.botonResponder.setVisibility(View.VISIBLE);
            holder.botonResponder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the dialog without passing this comment, unlike the recycler adapter,
                    // which passes the comment being answered.
                    mCommentsService.showDialogCreateComment();
                }
            });
        }else{
            holder.botonResponder.setEnabled(false);
            holder.botonResponder.setVisibility(View.GONE);
        }

        return item;
    }

    /**
     * Redraws every row from the shared list; the new comments must already be in that list.
     */
    public void addItems(int numeroItems){
        this.notifyDataSetChanged();
    }

}
