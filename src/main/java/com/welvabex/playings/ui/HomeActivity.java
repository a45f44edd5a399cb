/*
 * Runs a startup screen that applies the saved theme, resets two ad counters, shows the installed
 * version name and fetches a remote JSON configuration. fetchConfig runs the request in a
 * UiThreadTask and copies each recognised JSON field into AppPreferences. When the task ends,
 * notifyStatus(1) posts a message; the handler then hides the spinner, shows the start button and
 * sets configReady. From then on, the button or any touch on the main view opens MainActivity with
 * the fetched versionApp and closes this screen. Fetch and parse errors are only printed, so the
 * start button appears whether or not the configuration arrived.
 */
package com.welvabex.playings.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.MainActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ColorThemes;
import unnamed.ThemeColors;
import unnamed.UiThreadTask;

/**
 * The class implements OnTouchListener so that a tap anywhere on the main view can move on once
 * the configuration step has finished.
 */
public class HomeActivity extends AppCompatActivity implements View.OnTouchListener {

    private Button startButton;
    private ProgressBar progressBar;
    /**
     * Becomes true only when the handler receives code 1, and onTouch checks it before navigating.
     */
    private boolean configReady = false;
    private View mainView;

    /**
     * Passed to MainActivity as strVersionApp. It stays "" when the fetch fails, the body is
     * rejected or the key is missing.
     */
    private String versionApp = "";

    private AppPreferences settings;

    /**
     * Only code 1 acts, and the code is read from the "message" key that notifyStatus writes.
     * Returning false lets Handler.handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.getData().getInt("message")) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                    configReady = true;
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        settings = new AppPreferences(this);
        // A primary colour of 0 is treated as no saved theme, so eighthTheme is stored before the
        // colour store is read back below.
        if (settings.getColorStore().getPrimaryColor() == 0) {
            settings.setColorStore(ColorThemes.eighthTheme());
        }
        // Both back-navigation ad counters go back to 0 each time this screen is created.
        settings.setAdsCountBackSearch(0);
        settings.setAdsCountBackPlayer(0);

        ThemeColors color = settings.getColorStore();

        mainView = findViewById(R.id.view_main);
        mainView.setOnTouchListener(this);
        mainView.setBackgroundColor(settings.getColorStore().getPrimaryColor());

        progressBar = findViewById(R.id.progressBar);
        // The spinner is tinted white so that it shows against the primary-colour background set
        // above.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        startButton = findViewById(R.id.btn_start_app);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });

        TextView txtVersionApp = findViewById(R.id.txt_version_app);

        PackageInfo pInfo = null;
        // If the package lookup fails, the version label keeps its layout text.
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            txtVersionApp.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        applyStatusBar(color);
        fetchConfig();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBar(ThemeColors store) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(store.getStatusBarColor());
        }
    }

    UiThreadTask configTask;

    // Loads the remote app configuration and stores its values in the preferences.
    private void fetchConfig() {
        // Cancels and drops any earlier task, so only one fetch is active.
        if (configTask != null) {
            configTask.cancel();
            configTask = null;
        }
        // The start button stays hidden until onFinished posts code 1.
        startButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        configTask = new UiThreadTask(this) {
            @Override
            public void doWork() {
                try {
                    // The request URL is the decoded constant followed directly by this app's
                    // package name.
                    String url = AppUtils.decodeBase64("aHR0cHM6Ly9tZGF0YS5tb2JpL3MwL2FwaS9TZXJ2aWNlcy9BcHBpb3MvanNvbi9hZG1vZD9wYWNrYWdlPQ==")
                            + HomeActivity.this.getPackageName();
                    OkHttpClient client = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .url(url)
                            .build();
                    // execute() blocks until the response arrives, so this call sits inside
                    // doWork.
                    final Response response = client.newCall(request).execute();
                    String s = response.body().string();
                    if (!TextUtils.isEmpty(s)) {
                        // The body is parsed only if it is non-empty and contains the text
                        // packageName. Otherwise nothing is stored and versionApp keeps its old
                        // value.
                        if (s.contains("packageName")) {
                            JSONObject b = new JSONObject(s);
                            // Each key has its own try, so a missing or wrongly typed field skips
                            // only its own setting. For example, if "isHD" is absent, getInt
                            // throws, setHd is skipped and the later keys are still applied.
                            try {
                                versionApp = b.getString("versionApp");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setShowHomeInters(b.getInt("large"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setYoutubeApiKey(b.getString("youtube_api_key"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setHd(b.getInt("isHD"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setFloatEn(b.getInt("isParserOnlineGD"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setShowBanner(b.getInt("small"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setFbInt(b.getString("tag2"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setFbBan(b.getString("tag1"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setShowIntersBackSearch(b.getInt("tag3"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setShowIntersBackPlayer(b.getInt("tag4"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                settings.setDevStore(b.getString("developer"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Code 1 is sent whether or not the fetch succeeded; the handler is what changes
                // the views.
                notifyStatus(1);
            }
        };
        configTask.start();
    }

    private void openMainActivity() {
        // finish() follows startActivity so that back from MainActivity does not return to this
        // screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("strVersionApp", versionApp);
        startActivity(intent);
        finish();
    }

    public void notifyStatus(int code) {
        // Wraps the code in a Bundle under "message", the key the handler switch reads.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("message", code);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before configReady is set, touches are ignored. false is returned in every case, so the
        // touch is never consumed.
        if (configReady) {
            openMainActivity();
        }
        return false;
    }
}
