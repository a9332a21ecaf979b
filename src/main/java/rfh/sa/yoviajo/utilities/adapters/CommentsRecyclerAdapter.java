/*
 * Binds comments to comment_item rows in a RecyclerView, showing the author with avatar,
 * plain-text content, date, and approve and disapprove counts. Child comments are indented and
 * labelled as replies with no reply button; top-level comments get a reply button that hands the
 * comment to the CommentsService dialog. Vote taps pass two gates, a signed-in flag in the login
 * preferences and not being the comment's author, and then go to the service, which answers
 * through a ValidateCommentsListener. On a false answer only the on-screen count is raised.
 * addItem, addAll, removeItem and removeAll change the backing list and notify the RecyclerView.
 */
package rfh.sa.yoviajo.utilities.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.services.CommentsService;
import rfh.sa.yoviajo.utilities.services.ValidateCommentsListener;
import rfh.sa.yoviajo.views.CircleTransform;

public class CommentsRecyclerAdapter extends RecyclerView.Adapter<CommentsRecyclerAdapter.CommentHolder> {
    private static final String TAG = "grid_adapter";
    /**
     * Replaced by the constructor and by addAll; it is the caller's list, not a copy.
     */
    private List<Comment> data = new ArrayList<>();
    /**
     * Formats dates as two-digit day, abbreviated month and four-digit year, with the month name
     * in the default locale.
     */
    private SimpleDateFormat mSmallDateFormat = new SimpleDateFormat("dd MMM yyyy");
    private CommentsService mCommentsService;
    private Context context;
    /**
     * One circle-cropping transform shared by every instance and used for all avatar loads.
     */
    private static final CircleTransform mCircleTransf = new CircleTransform();
    /**
     * Static, so each new adapter's constructor overwrites the indent for every adapter; 5 pixels
     * applies only before the first construction.
     */
    private static int mPaddingForChilds = 5;
    public CommentsRecyclerAdapter(Context context, List<Comment> comments, CommentsService commentsService) {
        this.context = context;
        data = comments;
        mCommentsService = commentsService;
        // Converts the horizontal margin dimension to whole pixels for the left indent of child
        // comments.
        mPaddingForChilds = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
    }

    /**
     * Caches the row's views once per inflated layout so binding does no lookups.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        TextView titulo;
        TextView contenido;
        TextView fecha;
        Button botonResponder;
        Button approveComment;
        Button disapproveComment;
        ImageView imageView;

        public CommentHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.imageViewAvatar);
            titulo = (TextView) convertView.findViewById(R.id.txtCommentTitle);
            contenido = (TextView) convertView.findViewById(R.id.txtCommentContent);
            fecha = (TextView) convertView.findViewById(R.id.txtCommentDate);
            botonResponder = (Button) convertView.findViewById(R.id.btnCommentReply);
            approveComment = (Button) convertView.findViewById(R.id.approveComment);
            disapproveComment = (Button) convertView.findViewById(R.id.disapproveComment);
        }
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);

        return new CommentHolder(v);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, final int position) {
        final Comment comment = data.get(position);

        holder.titulo.setText(comment.autorName);
        // Parses the stored HTML, keeps only its text, and trims surrounding whitespace, so no
        // styling reaches the row.
        holder.contenido.setText(Html.fromHtml(comment.content).toString().trim());
        holder.fecha.setText(mSmallDateFormat.format(comment.date));
        // A count is written only when it is nonzero; a zero count leaves the label empty, even on
        // a recycled row that showed another comment's votes.
        if (comment.approves != 0) {
            holder.approveComment.setText(String.valueOf(comment.approves));
        } else {
            holder.approveComment.setText("");
        }
        if (comment.disapproves != 0) {
            holder.disapproveComment.setText(String.valueOf(comment.disapproves));
        } else {
            holder.disapproveComment.setText("");
        }
        // The avatar is loaded only when a URL is set. The placeholder shows while it loads, and
        // without a URL the row's pending load is cancelled and the placeholder shown.
        if (comment.authorProfileImageUrl != null && !comment.authorProfileImageUrl.isEmpty()) {
            Picasso.with(context).load(comment.authorProfileImageUrl)
                    .placeholder(R.drawable.ic_avatar)
                    .transform(mCircleTransf)
                    .fit().into(holder.imageView);
        } else {
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_avatar);
        }
        if (!comment.isChildComment) {

            // Padding is reset to zero because a recycled holder may still carry a child comment's
            // indent.
            holder.itemView.setPadding(0, 0, 0, 0);
            holder.botonResponder.setEnabled(true);
            holder.botonResponder.setVisibility(View.VISIBLE);
            holder.botonResponder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this comment so the dialog knows which comment the reply belongs to.
                    mCommentsService.showDialogCreateComment(comment);
                }
            });
        } else {
            // Overrides the title set above, appending a "replied" suffix to the author name.
            holder.titulo.setText(comment.autorName + " respondi\u00f3");
            // Indents replies by the margin held in mPaddingForChilds.
            holder.itemView.setPadding(mPaddingForChilds, 0, 0, 0);
            holder.botonResponder.setEnabled(false);
            holder.botonResponder.setVisibility(View.GONE);
        }
        // The preference file is read inside each click, so the signed-in flag is checked at tap
        // time.
        final SharedPreferences prefs =
                context.getSharedPreferences(
                        this.context.getString(R.string.login_prefs), Context.MODE_PRIVATE);
        holder.approveComment.setOnClickListener(new View.OnClickListener() {
            // Set when the listener is created during binding, so the user id compared on a tap is
            // the one current at bind time.
            AuthenticationData authData = ApplicationController.getInstance().getAuthenticationData();
            @Override
            public void onClick(View v) {
                // Two gates: the user must be marked authenticated and must not be the comment's
                // author; failing either shows a toast and sends nothing.
                if (prefs.getBoolean("authenticated", false)) {
                    if (!authData.getUserId().equals(comment.authorId)){
                        // The service reports back through the listener; a false answer is taken
                        // as an accepted vote and raises the shown count by one.
                        mCommentsService.approveCommentSelected(comment, new ValidateCommentsListener() {
                            @Override
                            public void commentIsQualified(boolean isQualified) {
                                if (!isQualified){
                                    // Counts from the label text, not comment.approves: an empty
                                    // label means zero and becomes "1", and "4" becomes "5". The
                                    // model keeps its old count, so a later rebind shows
                                    // comment.approves again.
                                    String totalString = holder.approveComment.getText().toString();
                                    if (totalString.equals("")){
                                        holder.approveComment.setText("1");
                                    }else{
                                        int total =  Integer.parseInt(totalString);
                                        total++;
                                        holder.approveComment.setText(""+total);
                                    }
                                }
                            }
                        });
                    }else{
                        Toast.makeText(CommentsRecyclerAdapter.this.context, "NO se puede calificar un comentario propio", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(CommentsRecyclerAdapter.this.context, "Debe iniciar sesi\u00f3n para calificar este comentario", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Same gates and flow as the approve listener, applied to the disapprove count.
        holder.disapproveComment.setOnClickListener(new View.OnClickListener() {
            AuthenticationData authData = ApplicationController.getInstance().getAuthenticationData();
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("authenticated", false)) {
                    if (!authData.getUserId().equals(comment.authorId)){
                        // A false answer raises the disapprove label by one, reading an empty
                        // label as zero.
                        mCommentsService.disapproveCommentSelected(comment, new ValidateCommentsListener() {
                            @Override
                            public void commentIsQualified(boolean isQualified) {
                                if (!isQualified) {
                                    String totalString = holder.disapproveComment.getText().toString();
                                    if (totalString.equals("")) {
                                        holder.disapproveComment.setText("1");
                                    } else {
                                        int total = Integer.parseInt(totalString);
                                        total++;
                                        holder.disapproveComment.setText("" + total);
                                    }
                                }
                            }
                        });
                    }else{
                        Toast.makeText(CommentsRecyclerAdapter.this.context, "NO se puede calificar un comentario propio", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(CommentsRecyclerAdapter.this.context, "Debe iniciar sesi\u00f3n para calificar este comentario", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * Inserts at location, which must be between 0 and the list size, shifting later rows down by
     * one.
     */
    public void addItem(int location, Comment comment) {
        data.add(location, comment);
        notifyItemInserted(location);
    }

    /**
     * Swaps in the given list as the backing list and redraws all rows; later add and remove calls
     * change that list.
     */
    public void addAll(List<Comment> comments) {
        this.data = comments;
        notifyDataSetChanged();
    }

    /**
     * Removes the row at position and shifts later rows up; position must be an existing index.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Clears the backing list in place, so the list the caller passed in is emptied too.
     */
    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }

}
