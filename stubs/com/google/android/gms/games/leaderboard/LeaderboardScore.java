// Stand-in: Play Games: the player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

    private final long rawScore;

    LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }
}
