/*
 * Runs a Google OAuth sign-in through the AppAuth library and stores the result. onCreate loads a
 * saved AuthState from private preferences. When none is authorized and no sign-in is flagged as
 * running, it sends an authorization request whose redirect returns to this same activity through
 * a PendingIntent. onStart and onNewIntent pass that intent to checkAuthIntent, which exchanges
 * the code for tokens, saves the new state as JSON, and fetches the user's profile off the UI
 * thread. On a good profile reply, the fields and tokens go into AppPreferences and a sign-in
 * success broadcast is sent. Managed restrictions, read again on each resume, may supply a login
 * hint or close the activity.
 */
package com.welvabex.playings.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvabex.musciplaying.floating.miniplayer.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.GoogleOAuthConfig;
import unnamed.UiThreadTask;

/**
 * The activity finishes itself in onStop, so anything that must outlive one instance is kept in
 * SharedPreferences or AppPreferences rather than in fields.
 */
public class AuthActivity extends AppCompatActivity {

    /**
     * Holds the state read by checkAuthState; handleAuthResponse builds its own local AuthState
     * instead of updating this field.
     */
    AuthState authState;

    /**
     * appSettings must be assigned before setupStatusBar and checkAuthState, because both read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        appSettings = new AppPreferences(this);
        setupStatusBar();
        checkAuthState();
    }

    /**
     * Colors the status bar with the stored primary color; below Lollipop the window is left
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(appSettings.getColorStore().getPrimaryColor());
        }
    }

    /**
     * Restrictions are read again and a new receiver is registered on every resume, so changes
     * made while the activity is visible are applied; onPause unregisters that receiver, keeping
     * the two calls paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyRestrictions();
        registerRestrictionsReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(restrictionsReceiver);
    }

    /**
     * Because of this finish, covering the activity with the authorization page ends this
     * instance. The redirect PendingIntent then starts a new one. Its onCreate finds the running
     * flag set and skips a second request, while its onStart handles the response.
     */
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    /**
     * The new intent is not passed to setIntent, so getIntent in a later onStart still returns the
     * older launch intent.
     */
    @Override
    public void onNewIntent (Intent intent) {
        checkAuthIntent(intent);
    }

    /**
     * A null intent, an intent without an action, and any action other than the authorization
     * response are ignored.
     */
    private void checkAuthIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case "action.welvabex.playings.HANDLE_AUTHORIZATION_RESPONSE": {
                Log.e("AuthActivity", "checkIntent()---> : " + "HANDLE_AUTHORIZATION_RESPONSE");
                // The USED_INTENT extra marks the intent as handled, so a later onStart that sees
                // the same getIntent() object skips it and the code is not exchanged twice.
                if (!intent.hasExtra("USED_INTENT")) {
                    handleAuthResponse(intent);
                    intent.putExtra("USED_INTENT", true);
                }
                break;
            }
        }
    }

    /**
     * Runs after onCreate, so the launch intent is examined only once checkAuthState has decided
     * whether to start a new request.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkAuthIntent(getIntent());
    }

    private void checkAuthState() {
        authState = loadAuthState();
        // A missing or unreadable saved state is treated the same as one that is not authorized.
        if (authState == null || !authState.isAuthorized()) {
            // The sign-in running flag prevents a second authorization flow from starting while
            // one is already in progress. It is set in startAuthorization and cleared when the
            // token request completes or the authorization comes back without a response.
            if (!appSettings.isSignInRunning()) {
                startAuthorization();
            }
        }
    }


    /**
     * Both objects are read from the redirect intent, and fromIntent gives null when the matching
     * data is absent. A response leads to the token exchange; without one, only the running flag
     * is cleared.
     */
    private void handleAuthResponse(Intent intent) {
        AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(intent);
        AuthorizationException authException = AuthorizationException.fromIntent(intent);

        // Starts from the authorization result and is updated with the token response before it is
        // saved.
        final AuthState authState = new AuthState(authResponse, authException);

        if (authResponse != null) {
            // authorization completed
            AuthorizationService authorizationService = new AuthorizationService(this);

            // The token exchange runs asynchronously, and its callback clears the sign-in running
            // flag. On either result the flag is reset before the error or success branch runs.
            authorizationService.performTokenRequest(
                    authResponse.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(TokenResponse tokenResponse,
                                                            AuthorizationException authException) {
                            appSettings.setSignInRunning(false);
                            // A failed exchange is only logged: nothing is saved and fetchUserInfo
                            // is not called.
                            if (authException != null) {
                                Log.w("AuthActivity", "Token Exchange failed", authException);
                            } else {
                                // A null token response without an error also ends here, with
                                // nothing saved.
                                if (tokenResponse != null) {
                                    authState.update(tokenResponse, authException);

                                    // save the authorization state
                                    saveAuthState(authState);
                                    // The token state is saved first, so it persists even if the
                                    // profile request fails; fetchUserInfo finishes the activity
                                    // either way.
                                    fetchUserInfo(authState);
                                }
                            }
                        }
                    });

            authorizationService.dispose();
        } else {
            // authorization refused or failed: no token request follows, so a later launch may
            // start it again
            appSettings.setSignInRunning(false);
        }

    }

    /**
     * Stores the whole AuthState as one JSON string under AUTH_STATE; commit writes synchronously,
     * so loadAuthState in a later instance sees it.
     */
    private void saveAuthState(AuthState authState) {
        SharedPreferences store = getSharedPreferences("AuthStatePreference", MODE_PRIVATE);
        store.edit().putString("AUTH_STATE", authState.jsonSerializeString()).commit();
    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when it is not
     * valid AuthState JSON.
     */
    private AuthState loadAuthState() {
        SharedPreferences store = getSharedPreferences("AuthStatePreference", MODE_PRIVATE);
        String jsonString = store.getString("AUTH_STATE", null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return AuthState.jsonDeserialize(jsonString);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    /**
     * Sets the running flag before anything else. It then asks the authorization endpoint for an
     * authorization code (response type "code") with profile, email and three YouTube scopes,
     * redirecting to the configured redirect URI.
     */
    public void startAuthorization() {

        appSettings.setSignInRunning(true);

        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(GoogleOAuthConfig.authEndpoint),
                Uri.parse(GoogleOAuthConfig.tokenEndpoint));

        AuthorizationService authorizationService = new AuthorizationService(this);
        Uri redirectUri = Uri.parse(GoogleOAuthConfig.redirectUri);
        AuthorizationRequest.Builder authBuilder = new AuthorizationRequest.Builder(
                config,
                GoogleOAuthConfig.googleClientId,
                "code",
                redirectUri);

        authBuilder.setScopes(Arrays.asList("profile", "email", "https://www.googleapis.com/auth/youtube",
                "https://www.googleapis.com/auth/youtube.force-ssl", "https://www.googleapis.com/auth/youtube.readonly"));

        // A hint taken from managed restrictions is sent as the login_hint parameter; when there
        // is no hint, no additional parameters are set.
        if (getLoginHint() != null) {
            Map<String, String> additionalParameters = new HashMap<>();
            additionalParameters.put("login_hint", getLoginHint());
            authBuilder.setAdditionalParameters(additionalParameters);
            Log.e("AuthActivity", String.format("login_hint: %s", getLoginHint()));
        }

        AuthorizationRequest authRequest = authBuilder.build();

        String action = "action.welvabex.playings.HANDLE_AUTHORIZATION_RESPONSE";
        // The action string must match the case in checkAuthIntent, and the intent names this
        // activity, so the redirect result comes back into it (and no other app) through onStart
        // or onNewIntent.
        Intent postAuthorizationIntent = new Intent(action).setClass(this, AuthActivity.class);
        // The request hash code serves as the PendingIntent request code, so separate
        // authorization requests get distinct PendingIntents instead of overwriting one another.
        // Mutable, since AppAuth adds the response to it (Android 12 and later want the flag).
        PendingIntent pendingIntent = PendingIntent.getActivity(this, authRequest.hashCode(), postAuthorizationIntent, PendingIntent.FLAG_MUTABLE);
        authorizationService.performAuthorizationRequest(authRequest, pendingIntent);

        authorizationService.dispose();
    }

    /**
     * An empty restrictions bundle changes nothing. getBoolean returns false when
     * restrictions_pending is absent, so in that case login_hint is read, possibly as null. When
     * the flag is true, the user is told and the activity closes.
     */
    @SuppressLint("NewApi")
    private void applyRestrictions() {
        RestrictionsManager manager = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = manager.getApplicationRestrictions();
        if (!restrictions.isEmpty()) {
            if (!restrictions.getBoolean("restrictions_pending")) {
                loginHint = restrictions.getString("login_hint");
            } else {
                Toast.makeText(this, R.string.restrictions_pending_block_user, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Replaced on every resume by registerRestrictionsReceiver and unregistered in onPause.
     */
    BroadcastReceiver restrictionsReceiver;
    AppPreferences appSettings;

    @SuppressLint("InlinedApi")
    private void registerRestrictionsReceiver() {
        IntentFilter restrictionsFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        restrictionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyRestrictions();
            }
        };
        registerReceiver(restrictionsReceiver, restrictionsFilter);
    }

    /**
     * Returns the hint last read by applyRestrictions; it is null until restrictions carrying one
     * have been read.
     */
    public String getLoginHint() {
        return loginHint;
    }

    protected String loginHint;


    /**
     * Sends a GET to the user info endpoint with the access token as a Bearer header. If the reply
     * is a JSON object, it stores the profile and both tokens, marks the user connected and
     * broadcasts sign-in success. It uses its own AppPreferences instance, which shadows the
     * field.
     */
    public void fetchUserInfo(final AuthState state) {
        final AppPreferences appSettings = new AppPreferences(this);
        new UiThreadTask(this) {
            // Handed from doWork to onFinished, which is the only reader.
            JSONObject jsonObject;

            @Override
            public void doWork() {
                OkHttpClient httpClient = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(GoogleOAuthConfig.userInfoEndpoint)
                        .addHeader("Authorization", String.format("Bearer %s", state.getAccessToken()))
                        .build();

                try {
                    // This runs in doWork, off the UI thread. Any network or JSON failure, or an
                    // error status, leaves jsonObject null, and the task then only finishes the
                    // activity.
                    Response response = httpClient.newCall(request).execute();
                    String jsonBody = response.body().string();
                    if (response.isSuccessful()) jsonObject = new JSONObject(jsonBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (jsonObject != null) {
                    Log.e("AuthActivity", "onPostExecute()---> : " + jsonObject.toString());
                    // optString with a null fallback leaves a field null when the reply lacks it,
                    // and that null is passed on to its setter.
                    String name = jsonObject.optString("name", null);
                    String email = jsonObject.optString("email", null);
                    String picture = jsonObject.optString("picture", null);

                    appSettings.setName(name);
                    appSettings.setEmail(email);
                    appSettings.setPicture(picture);
                    appSettings.setAccessToken(state.getAccessToken());
                    appSettings.setRefreshAccessToken(state.getRefreshToken());
                    appSettings.setConnected(true);

                    AuthActivity.this.sendBroadcast(new Intent("action.welvabex.playings.INTENT_SIGNIN_SUCCESS"));
                }

                AuthActivity.this.finish();
            }
        }.start();
    }
}
