package com.gallador.cocoskit.services.googleplaygames;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Static methods are called from native code and use the static mHelper, so init must run first.
 */
public class GooglePlayGamesService extends Service {

    // Constants
    private static final int INTENT_REQUEST_CODE = 2045;
    private static final String LOG_TAG = "GooglePlayServices_java";

    // Client Types
    public static final int CLIENT_GAMES = 0x1;

    protected int m_RequestedClients = CLIENT_GAMES;

    // GameHelper Related
    protected static GameHelper mHelper;
    protected GameListener mGameListener;
    private String[] m_AdditionalScopes;

    // Stores the leaderboard buffers, accessible by buffer ID
    private static Map<String, LeaderboardScoreBuffer> mLBScoreBufferMap = new HashMap<String, LeaderboardScoreBuffer>();

    // ***
    // *** Methods
    // ***

    // Returns a API client for the App
    private static GoogleApiClient getAPIClient() { return mHelper.getApiClient(); }

    // Loads a particular leaderboard centered on the player
    public static void getCenteredLeaderboardScores(String leaderBoardID, String bufferID, int span, boolean social, int maxResults) {
        if (isConnected()) {
            // The result is delivered asynchronously through LeaderboardListener under bufferID.
            // When not connected, the call is dropped and no callback follows.
            Games.Leaderboards.loadPlayerCenteredScores(getAPIClient(), leaderBoardID, span, social ? 1 : 0, maxResults).setResultCallback(new LeaderboardListener(bufferID));
        }
    }

    // Loads more scores for a leaderboard previously loaded into bufferID, the results are
    // delivered for the same bufferID
    public static void getMoreScoresForBufferId(String bufferID, int maxResults, int pageDirection) {
        if (isConnected()) {
            // bufferID must have been filled by an earlier load result. Otherwise only a log line
            // is written and native code gets no callback.
            if (mLBScoreBufferMap.containsKey(bufferID)) {
                LeaderboardScoreBuffer buffer = mLBScoreBufferMap.get(bufferID);
                Games.Leaderboards.loadMoreScores(getAPIClient(), buffer, maxResults, pageDirection).setResultCallback(new LeaderboardListener(bufferID));
            }
            else {
                Log.d(LOG_TAG, "Attempting to load more scores for a leaderboard which has not been loaded previously.");
            }
        }
    }

    // Loads the top leaderboard
    public static void getTopLeaderboardScores(String leaderBoardID, String bufferID, int span, boolean social, int maxResults) {
        if (isConnected()) {
            Games.Leaderboards.loadTopScores(getAPIClient(), leaderBoardID, span, social ? 1 : 0, maxResults).setResultCallback(new LeaderboardListener(bufferID));
        }
    }

    // Increments the achievement specified by achievementGameID by numSteps
    public static void incrementAchievement(String achievementGameID, int numSteps) {
        // A zero step count is ignored silently. Calls made while not connected are logged and
        // dropped.
        if (numSteps != 0) {
            if (isConnected()) {
                Games.Achievements.incrementImmediate(getAPIClient(), achievementGameID, numSteps);
            }
            else {
                Log.d(LOG_TAG, "Call to incrementAchievement while player is NOT connected.");
            }
        }
    }

    // Returns whether the player is connected
    public static boolean isConnected() {
        // Throws if init has not created mHelper.
        return getAPIClient().isConnected();
    }

    // Notifies native code that sign in succeeded
    private native void onConnected();

    // Called each time scores are loaded, either due to centered, top, or more scores load requests
    native static void onLeaderboardResult(String bufferId, String localPlayerId, String[] names, String[] ids, long[] rawScores, String[] displayScores, long[] ranks);

    // The implementation for the signInError Cocos call, returns that sign in had an error and a string detailing it
    private native void onSignInError(int code, String description);

    // Sets the steps of the achievement specified by achievementGameID
    public static void setAchievementIncrement(String achievementGameID, int numSteps) {
        // A zero step count is ignored silently.
        if (numSteps != 0) {
            if (isConnected()) {
                Games.Achievements.setStepsImmediate(getAPIClient(), achievementGameID, numSteps);
            }
            else {
                Log.d(LOG_TAG, "Call to setAchievementIncrement while player is NOT connected.");
            }
        }
    }

    // Shows the achievements activity
    public static void showAchievements(){
        if (isConnected()) {
            Intent intent = Games.Achievements.getAchievementsIntent(getAPIClient());
            // INTENT_REQUEST_CODE lets onActivityResult recognise a reconnect-required result from
            // these screens.
            ActivityLocator.getActivity().startActivityForResult(intent, INTENT_REQUEST_CODE);
        }
        else{
            // When not connected, this starts sign-in instead. This method does not open the
            // screen after sign-in succeeds.
            signIn();
        }
    }

    // Shows the leaderboard activity
    public static void showLeaderboards(){
        if (isConnected()) {
            Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(getAPIClient());
            ActivityLocator.getActivity().startActivityForResult(intent, INTENT_REQUEST_CODE);
        }
        else{
            signIn();
        }
    }

    // Signs in if no connection attempt is in progress
    public static void signIn(){
        // While an attempt is in progress the request is dropped, not queued.
        if (!mHelper.isConnecting()) {
            mHelper.beginUserInitiatedSignIn();
        }
        else {
            Log.d(LOG_TAG, "signIn called while a connection attempt was in progress.");
        }
    }

    // Signs out if no connection attempt is in progress
    public static void signOut(){
        if (!mHelper.isConnecting()) {
            mHelper.signOut();
        }
        else {
            Log.d(LOG_TAG, "signOut called while a connection attempt was in progress.");
        }
    }

    // Unlocks the achievement specified by achievementGameID
    public static void unlockAchievement(String achievementGameID) {
        if (isConnected()) {
            Games.Achievements.unlockImmediate(getAPIClient(), achievementGameID);
        }
        else {
            Log.d(LOG_TAG, "Call to unlockAchievement while player is NOT connected.");
        }
    }

    // Updates a particular game leaderboard specified by leaderboardGameID
    public static void updateLeaderboardScore(String leaderboardGameID, long score) {
        Log.d(LOG_TAG, "updateLeaderboard called: ID: " + leaderboardGameID + " score: " + score);
        if (isConnected()) {
            // The submission is not awaited and its result is not checked.
            Games.Leaderboards.submitScore(getAPIClient(), leaderboardGameID, score);
        }
        else {
            Log.d(LOG_TAG, "Call to updateLeaderboardScore while player is NOT connected.");
        }
    }

    // Inititalisation method, creates this instance of GameHelper, for GamesAPI.
    public void init() {
        Log.d(LOG_TAG, "init called");
        // The helper is tied to the activity available at init and asks for the Games API only.
        mHelper = new GameHelper(ActivityLocator.getActivity(), CLIENT_GAMES);
        mGameListener = new GameListener();
        mHelper.setup(mGameListener);
    }

    // Relays onActivityResult to mHelper, required to disconnect from GoogleAPI upon
    // finishing the particular activity.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to GameHelper first so it can handle its own sign-in resolution. Only
        // after that are results from this service's own screens checked.
        mHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_CODE && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            // Kills our current connection and forces a reconnect
            mHelper.disconnect();
        }
    }

    // Clears the leaderboard information we have stored presently
    @Override
    public void onDestroy() {
        // The map is static, so it is cleared here rather than with the instance.
        for (LeaderboardScoreBuffer buffer : mLBScoreBufferMap.values()) {
            buffer.close();
        }
        mLBScoreBufferMap.clear();
    }

    // Called by the framework itself. GameHelper depends on this being called per life cycle.
    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart called");
        // GameHelper needs onStart and onStop each life cycle to connect and disconnect the API
        // client.
        mHelper.onStart(ActivityLocator.getActivity());
    }

    // Called by the framework itself. GameHelper depends on this being called per life cycle.
    @Override
    public void onStop() {
        mHelper.onStop();
    }

    // ***
    // *** Inner classes
    // ***

    // Implementation of the GameHelperListener which is how we get callbacks
    // for google play games sign on
    private class GameListener implements GameHelper.GameHelperListener {
        // Called when signing in fails
        @Override
        public void onSignInFailed() {
            // If GameHelper recorded an error, its service error code is passed on. Otherwise the
            // failure is reported as -1, "User Cancelled".
            if (mHelper.hasSignInError()) {
                Log.d(LOG_TAG, "Sign in did NOT succeed with error!");
                final GameHelper.SignInFailureReason reason = mHelper.getSignInError();
                // The dialog must be shown on the UI thread. Native code is notified at once,
                // without waiting for the dialog to close.
                ThreadHelper.callOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        GameHelper.showFailureDialog(
                                ActivityLocator.getActivity(),
                                reason.getActivityResultCode(),
                                reason.getServiceErrorCode());
                    }
                });
                onSignInError(reason.getServiceErrorCode(), reason.toString());
            }
            else {
                Log.d(LOG_TAG, "Sign in did NOT succeed!");
                onSignInError(-1, "User Cancelled");
            }
        }

        // Called when we are connected to the GoogleApiClient and finishes signing in
        @Override
        public void onSignInSucceeded() {
            onConnected();
            Log.d(LOG_TAG, "Sign in did succeed!");
        }
    }

    /**
     * One listener per request, holding its bufferId, so results from overlapping loads go to the
     * right buffer.
     */
    static class LeaderboardListener implements ResultCallback<Leaderboards.LoadScoresResult> {

        final String bufferId;

        public LeaderboardListener(String bufferId) {
            this.bufferId = bufferId;
        }

        @Override
        public void onResult(Leaderboards.LoadScoresResult result) {
            int statusCode = result.getStatus().getStatusCode();

            // A non-OK status is only logged. The buffer is still read and reported, which may
            // give empty arrays.
            if (statusCode != GamesStatusCodes.STATUS_OK) {
                Log.d(LOG_TAG, "ERROR: LeaderboardListener.onResult with error status code " + statusCode) ;
            }

            LeaderboardScoreBuffer buffer = result.getScores();

            int count = buffer.getCount();

            // Parallel arrays: index i in each describes the same entry, in the order the buffer
            // returns them.
            final String[] names = new String[count];
            final String[] playerIds = new String[count];
            final long[] ranks = new long[count];
            final String[] formattedScores = new String[count];
            final long[] scores = new long[count];

            for (int i = 0; i < count; i++) {
                LeaderboardScore s = buffer.get(i);
                Player p = s.getScoreHolder();
                names[i] = p.getDisplayName();
                playerIds[i] = p.getPlayerId();

                scores[i] = s.getRawScore();
                formattedScores[i] = s.getDisplayScore();
                ranks[i] = s.getRank();
            }
            // Store the buffer by ID, it is used later to load additional scores
            // A later getMoreScoresForBufferId with this bufferID uses this entry, so it stays open.
            // Each new result for the ID replaces the previous one, which is closed then.
            LeaderboardScoreBuffer replaced = mLBScoreBufferMap.put(bufferId, buffer);
            if (replaced != null) {
                replaced.close();
            }

            // The player ID is read here on the callback thread, before the hand-off.
            final String currentPlayerId = Games.Players.getCurrentPlayerId(getAPIClient());

            // Native code receives results on the GL thread. The arrays are filled before the
            // hand-off and not touched afterwards.
            ThreadHelper.callOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Return from our method the information
                    onLeaderboardResult(bufferId, currentPlayerId, names, playerIds, scores, formattedScores, ranks);
                }
            });
        }
    }
}
