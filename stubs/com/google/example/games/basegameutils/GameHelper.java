/*
 * Stand-in for the Play Games sample's GameHelper (sign-in to a sign-in service). No sign-in
 * screen is shown: a user-initiated sign-in connects the API client at once, with the device's
 * Play Games player (GoogleApiClient.setDeviceAccount), and tells the listener how it went.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /** Why the last sign-in failed. */
    public static class SignInFailureReason {
    }

    private static final String TAG = "GameHelper";

    private final Activity activity;
    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private SignInFailureReason signInError;

    public GameHelper(Activity activity, int requestedClients) {
        this.activity = activity;
        Log.i(TAG, "clients " + requestedClients);
    }

    public void enableDebugLog(boolean enabled) {
        Log.i(TAG, "debug log " + enabled);
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs, unlike the sample's GameHelper, which connects the client here; in this stub,
     * sign-in happens only through beginUserInitiatedSignIn.
     */
    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + responseCode);
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    /**
     * Connects at once and calls the listener before returning, unlike the sample's asynchronous
     * sign-in; setup must come first.
     */
    public void beginUserInitiatedSignIn() {
        if (client.connect()) {
            signInError = null;
            listener.onSignInSucceeded();
        } else {
            signInError = new SignInFailureReason();
            listener.onSignInFailed();
        }
    }

    public void reconnectClient() {
        client.disconnect();
        beginUserInitiatedSignIn();
    }

    public void signOut() {
        client.disconnect();
    }

    public boolean hasSignInError() {
        return signInError != null;
    }

    public SignInFailureReason getSignInError() {
        return signInError;
    }

    public Dialog makeSimpleDialog(String text) {
        return makeSimpleDialog(null, text);
    }

    public Dialog makeSimpleDialog(String title, String text) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }
}
