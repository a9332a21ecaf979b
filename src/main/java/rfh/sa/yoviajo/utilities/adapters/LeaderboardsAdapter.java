/*
 * Binds each Leaderboard entry into a list row that shows its position, nickname and score, plus a
 * level icon chosen from the score. getView reuses a recycled row when the list passes one and
 * reads the cached view references from its tag. Otherwise it inflates item_leaderboards and
 * stores the child lookups in a ViewHolder, so findViewById runs once per inflated row rather than
 * once per bind.
 */
package rfh.sa.yoviajo.utilities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Leaderboard;

/**
 * ArrayAdapter over the same list it keeps in data, so positions passed to getView index straight
 * into that list.
 */
public class LeaderboardsAdapter extends ArrayAdapter<Leaderboard> {

    private int contador=1;
    private Context context;
    private List<Leaderboard> data;
    private DatabaseReference firebase;
    private ViewHolder holder;

    public LeaderboardsAdapter(Context context, List<Leaderboard> data) {
        super(context, R.layout.item_leaderboards, data);
        this.context = context;
        this.data = data;
        firebase = FirebaseDatabase.getInstance().getReference();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item = convertView;

        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its children are looked up here.
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.item_leaderboards, null);

            holder=new ViewHolder();

            holder.position = (TextView) item.findViewById(R.id.numberPosition);
            holder.levelUserImage = (ImageView) item.findViewById(R.id.levelUserImage);
            holder.nickname = (TextView) item.findViewById(R.id.nicknameView);
            holder.score = (TextView) item.findViewById(R.id.scoreView);

            // Storing the holder in the row's tag lets later binds of this recycled row skip the
            // lookups in the else branch.
            item.setTag(holder);

        } else {
            holder = (ViewHolder) item.getTag();
        }

        // Appending "" turns the number into text, because a bare int passed to setText would be
        // read as a string resource id.
        holder.position.setText(data.get(position).position +"");
        holder.nickname.setText(data.get(position).nickname);
        holder.score.setText(data.get(position).score +"");

        // Score bands are below 1000, 1000 to 2999, 3000 to 6999, and 7000 or more. For example,
        // 2500 gets the aventurero icon. The bands touch without gaps, so every score maps to one
        // branch. In the top band the highest score on the board gets the interestelar icon and
        // the others the espacial one.
        if (data.get(position).score < 1000){
            holder.levelUserImage.setImageResource(R.drawable.ic_level_novato);
        }else if (data.get(position).score >=1000 && data.get(position).score < 3000){
            holder.levelUserImage.setImageResource(R.drawable.ic_level_aventurero);
        }else if (data.get(position).score >=3000 && data.get(position).score < 7000){
            holder.levelUserImage.setImageResource(R.drawable.ic_level_extremo);
        }else if (data.get(position).score >=7000){
            holder.levelUserImage.setImageResource(R.drawable.ic_level_interestelar);
            // Ties keep the interestelar icon because only a strictly greater score swaps it: with
            // scores 9000, 9000 and 8000, both 9000 rows get interestelar and the 8000 row gets
            // espacial.
            for (Leaderboard leaderBoard: data ){
                if (leaderBoard.score > data.get(position).score){
                    holder.levelUserImage.setImageResource(R.drawable.ic_level_espacial);
                }
            }
        }

        return (item);
    }

    /**
     * Holds the four child views of one row so a recycled row can be rebound without searching its
     * layout again.
     */
    static class ViewHolder {
        TextView position, nickname, score;
        ImageView levelUserImage;
    }

}
