/*
 * Callback for code that loads a leaderboard and signals completion.
 */
package rfh.sa.yoviajo.utilities.services;

public interface LeaderboardsListener {
    void leaderboardLoaded();
}
