/*
 * Holds one leaderboard row with a position, a nickname and a score.
 */
package rfh.sa.yoviajo.model;

import java.util.Comparator;

public class Leaderboard implements Comparable<Leaderboard>{
    public int position;
    public String nickname;
    public int score;

    public Leaderboard() {
    }


    public Leaderboard(int position, String nickname, int score) {
        this.position = position;
        this.nickname = nickname;
        this.score = score;
    }

    @Override
    public int compareTo(Leaderboard another) {
        return 0;
    }

    /**
     * Sorts by score, highest first: scores 10 and 30 come out as 30, 10, and equal scores compare
     * as 0.
     */
    public static Comparator<Leaderboard> LeaderboardComparator = new Comparator<Leaderboard>() {
        public int compare(Leaderboard o1, Leaderboard o2) {
            //Ordenamos de mayor a menor
            return o2.score < o1.score ? -1 : (o2.score == o1.score ? 0 : 1);
        }
    };

}
