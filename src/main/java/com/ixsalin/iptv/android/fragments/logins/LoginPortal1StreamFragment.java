/*
 * Lets a user sign in to a streaming portal with a playlist name, username, password and server
 * URL, and stores the result as a local playlist connection. A login click runs validateInputs,
 * then checkDuplicateName reads the stored connections off the main thread, then authenticate
 * resolves the URL in the background and posts the credentials through CloudSyncTask, whose
 * results arrive in authCallback. authCallback checks the returned token and expiry, saves the
 * connection and a user-info row, and then either posts the playlist to the online account through
 * onlineAddCallback or switches the host activity to its playlists tab. The fields playlistName,
 * username, password, serverUrl and oneStreamToken are filled along this chain and read by later
 * steps, so the steps must run in this order. A separate refresh button re-fetches the remote
 * config and rebuilds its DNS list.
 */
package com.ixsalin.iptv.android.fragments.logins;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.LiveClassicFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.DnsModel;
import com.ixsalin.iptv.android.models.OnlineUserModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.skull.island.player.R;

import io.nn.lpop.Analytics;
import io.nn.lpop.ApiCallback;
import io.nn.lpop.ApiEndpoints;
import io.nn.lpop.ApiRequest;
import io.nn.lpop.BackgroundTask;
import io.nn.lpop.CloudSyncTask;
import io.nn.lpop.DnsFetcher;
import androidx.annotation.Nullable;
import io.nn.lpop.SettingsHelper;
import org.apache.commons.lang3.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the login and show-playlist buttons; the remember
 * text and the form layout use method references instead.
 */
public class LoginPortal1StreamFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String TAG = "LoginPortalFragment";
    public static boolean sShouldRefresh;

    public EditText nameInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText urlInput;

    public TextView headerTitle;

    public TextView loginButton;
    public TextView showPlaylistButton;
    public PlaylistLoginActivity activity;
    public ProgressBar progressBar;

    /**
     * formLayout's selected state doubles as the default-profile toggle; saveConnection and
     * authCallback both read it.
     */
    public LinearLayout defaultProfileLayout, formLayout, topScrollLayout;
    public TextView rememberText;

    /**
     * Stays empty until authCallback accepts a token; saveConnection copies it into the stored
     * connection.
     */
    public String oneStreamToken = "";
    public String argumentOne;
    public String argumentTwo;
    public SettingsHelper settingsHelper;
    public String playlistName;
    public String username;
    public String serverUrl;
    public String password;
    /**
     * These three defaults are written into every new connection, and authenticate resets them to
     * the same values before each attempt.
     */
    public String epgMode = "Normal";
    public String epgOffset = "0";
    public String groupChannelNumbering = "Yes";
    /**
     * Expiry in seconds since the epoch, or -1 when the server sends none; authCallback sets it
     * and saveConnection stores it.
     */
    public long expireDate = -1;
    public String xstreamTimeZone = "";
    public OnlineUserModel onlineUser;
    /**
     * Read once at construction, then reread in bindViews and after a successful DNS refresh.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    public boolean dnsBusy = false;

    /**
     * The button is dimmed and made unclickable while the fetch runs, and onSuccess and onError
     * restore it.
     */
    private void refreshDns(View v, View clickedView) {
        v.setClickable(false);
        v.setFocusable(false);
        v.setAlpha(0.5f);

        // onResponse fills remoteConfig with the new DNS list before onSuccess persists that same
        // object.
        new DnsFetcher().fetch(
                requireContext(),
                remoteConfig.getMain_config_url(),
                new ApiCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                        // requireContext throws once the fragment is detached, so a late reply
                        // must stop here.
                        if (!isAdded()) return;

                        Toast.makeText(requireContext(), "DNS Refreshed Successfully", Toast.LENGTH_SHORT).show();
                        v.setClickable(true);
                        v.setFocusable(true);
                        v.setAlpha(1f);

                        // The in-memory remoteConfig, which onResponse has just given its new DNS
                        // list, is saved as JSON. The field is then replaced with
                        // MyApplication.getRemoteConfig() and the online user is reloaded.
                        MyApplication.getInstance()
                                .getPrefManager()
                                .saveRemoteConfig(new Gson().toJson(remoteConfig));

                        remoteConfig = MyApplication.getRemoteConfig();
                        loadCurrentUser();
                    }

                    @Override
                    public void onError(@Nullable String error, int code) {
                        // The button is restored before the isAdded check, so it is re-enabled
                        // even when the fragment is gone; only the toast is skipped.
                        v.setClickable(true);
                        v.setFocusable(true);
                        v.setAlpha(1f);
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(@Nullable String str) {
                        if (remoteConfig == null)
                            return;
                        // enc_level is the number of Base64 layers to strip before parsing. With
                        // level 2, the response is decoded and the result decoded again; with
                        // level 0 the text is parsed as is. A value of -1 skips saving and parsing
                        // altogether.
                        long encodeLevel = remoteConfig.getEnc_level();

                        if (str != null && !str.equalsIgnoreCase("") && encodeLevel != -1) {
                            // The raw, still encoded response is saved before decoding, so a
                            // decode failure below does not lose it.
                            // The view's context: the reply can arrive after the fragment has left.
                            SplashActivity.saveConfigResponse(str, v.getContext());

                            try {
                                for (int i = 0; i < encodeLevel; i++) {
                                    byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
                                    str = new String(decodedBytes, StandardCharsets.UTF_8);
                                }
                                UtilMethods.logDebug("config123_ssss", str);
                                JSONObject jsonObject = new JSONObject(str);
                                // Only a JSON array under app_dns replaces the list; when the key
                                // is missing or holds another type, the existing DNS list is kept.
                                if (jsonObject.has("app_dns") && jsonObject.get("app_dns") instanceof JSONArray) {
                                    JSONArray dnsArray = jsonObject.getJSONArray("app_dns");
                                    ArrayList<DnsModel> dnsList = new ArrayList<>();
                                    if (dnsArray != null) {
                                        for (int i = 0; i < dnsArray.length(); i++) {
                                            JSONObject dnsObj = dnsArray.getJSONObject(i);
                                            // Entries without a url are dropped, and a missing
                                            // dns_title or dns_id becomes an empty string. Three
                                            // entries with one lacking url give a list of two.
                                            if (dnsObj.has("url")) {
                                                dnsList.add(new DnsModel.Builder().withDnsTitle(dnsObj.has("dns_title") ? dnsObj.getString("dns_title")
                                                        : "").withUrl(dnsObj.getString("url")).withDnsID(dnsObj.has("dns_id") ? dnsObj.getString("dns_id") : "").build());
                                            }
                                        }
                                    }
                                    // The whole list is replaced, so an empty app_dns array clears
                                    // it.
                                    remoteConfig.setDnsArray(dnsList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // reported through onError, not as a successful refresh
                                throw new IllegalStateException(e);
                            }

                        }
                    }

                    @Override
                    public void onStream(@Nullable InputStream in) {
                    }

                    @Nullable
                    @Override
                    public ApiRequest buildRequest() {
                        return null;
                    }

                    @Nullable
                    @Override
                    public HashMap<String, String> getHeaders() {
                        return null;
                    }
                }, null
        );
    }

    /**
     * True only when the config exists and multi_profile_auto_login equals "true" in any letter
     * case. A null config or value gives false, so callers need no null check of their own.
     */
    public static boolean isMultiProfileAutoLogin(RemoteConfigModel remoteConfig) {
        return remoteConfig != null && remoteConfig.getMulti_profile_auto_login() != null && remoteConfig.getMulti_profile_auto_login().equalsIgnoreCase("true");

    }

    /*@ Param1 Represents Parameter Name Whereas ARG_PARAM1 Name Represents The Key Name Of Bundle Variable While Putting Data To Bundle And  It Must Be Same While Getting Data From Bundle*/


    public static LoginPortal1StreamFragment newInstance(String param1, String param2) {
        // The two values go into the arguments bundle so they survive re-creation of the fragment;
        // onCreate reads them back under the same keys.
        LoginPortal1StreamFragment fragment = new LoginPortal1StreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // Only the two buttons that bindViews registers reach this switch; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.btn_xstream_login:
                if (validateInputs()) {

                    Analytics.getInstance().setCurrentScreen(this, "login");
                    Analytics.sendEvent("Login With OneStream Portal", requireActivity());
                    // Authentication starts only from here, after the inputs pass validation and
                    // the name is checked against stored playlists.
                    checkDuplicateName();
                }
                break;
            case R.id.btn_xstream_show_playlist:
                showPlaylists();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingsHelper = SettingsHelper.Companion.getInstance();

        // The host must be a PlaylistLoginActivity, or this cast throws. Later steps use activity
        // for strings, the database and tab switching.
        activity = (PlaylistLoginActivity) getActivity();
        if (getArguments() != null) {
            argumentOne = getArguments().getString(ARG_PARAM1);
            argumentTwo = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_portal_fragment, container, false);
        // bindViews wires the inputs and rereads remoteConfig. loadCurrentUser caches the online
        // user that authCallback uses to decide whether to sync the playlist online.
        bindViews(view);
        loadCurrentUser();
        setupDnsButton(view);
        Analytics.getInstance().logEvent("LOGIN ", "Login With One stream Portal");


        return view;
    }

    public final void setupDnsButton(View view) {
        if (view != null) {
            // The layout must contain this view, or setOnClickListener below throws on null.
            View btnRefresh = view.findViewById(R.id.btnRefreshDns);
            btnRefresh.setOnClickListener(v -> {
                // The lambda's v is the same button, so the refresh gets it as both the view to
                // dim and the clicked view.
                refreshDns(btnRefresh, v);
            });

        }
    }

    public final void loadCurrentUser() {

        // Null when no online account is stored; in that case authCallback skips the online sync.
        onlineUser = MyApplication.getInstance().getPrefManager().getOnlineUser();
    }

    public final void saveConnection() {

        ConnectionInfoModel connectionInfoModel = new ConnectionInfoModel();
        connectionInfoModel.setFriendly_name(playlistName);
        // By the time this runs, authenticate has removed the auth path from serverUrl, so the
        // stored domain is the base server address.
        connectionInfoModel.setDomain_url(UtilMethods.normalizeUrl(serverUrl));
        connectionInfoModel.setUsername(username);
        connectionInfoModel.setPassword(password);
        connectionInfoModel.setType("onestream");
        connectionInfoModel.setEpg_mode(epgMode);
        connectionInfoModel.setEpg_offset(epgOffset);
        connectionInfoModel.setGroup_channel_numbering(groupChannelNumbering);
        connectionInfoModel.setOnline(false);
        connectionInfoModel.setExpire_date(expireDate);
        connectionInfoModel.setOneStream(true);
        connectionInfoModel.setXstreamTimeZone(xstreamTimeZone);
        connectionInfoModel.setOneStreamToken(oneStreamToken);
        // The default-login flag is set only when multi-profile auto login is on and the toggle is
        // selected. This matches the check in authCallback that first marks the other connections
        // offline.
        connectionInfoModel.setIs_default_login_profile(isMultiProfileAutoLogin(remoteConfig) && this.formLayout.isSelected());
        // This insert must come before findConnectionId in authCallback, which looks up the new
        // row by name and URL.
        AppDatabase.getInstance(activity).addConnection(connectionInfoModel); // save connection to Database
    }

    /**
     * The checks run in order and stop at the first failure, which gets the error text and the
     * focus. With a name filled in and username "a b", the username space error shows and the
     * password is never checked. The URL must have no spaces, must not be empty, and must contain
     * both "http" and ":". An entry like host:80 therefore fails the http check.
     */
    public final boolean validateInputs() {
        if (nameInput.getText().toString().length() <= 0) {
            nameInput.setError(activity.getString(R.string.login_enter_friendly_name));
            nameInput.requestFocus();
            return false;
        } else if (usernameInput.getText().toString().length() <= 0) {
            usernameInput.setError(activity.getString(R.string.login_enter_user_name));
            usernameInput.requestFocus();
            return false;
        } else if (usernameInput.getText().toString().contains(" ")) {
            usernameInput.setError(activity.getString(R.string.login_enter_user_namevalid));
            usernameInput.requestFocus();
            return false;
        } else if (passwordInput.getText().toString().contains(" ")) {
            passwordInput.setError(activity.getString(R.string.login_enter_pass_valid));
            passwordInput.requestFocus();
            return false;
        } else if (passwordInput.getText().toString().length() <= 0) {
            passwordInput.setError(activity.getString(R.string.login_enter_password));
            passwordInput.requestFocus();
            return false;
        } else if (urlInput.getText().toString().contains(" ")) {
            urlInput.setError(activity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        } else if (urlInput.getText().toString().length() <= 0) {
            urlInput.setError(activity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        } else if(!urlInput.getText().toString().contains("http")) {
            urlInput.setError(activity.getString(R.string.str_error_url_contain_http));
            urlInput.requestFocus();
            return false;
        } else if(!urlInput.getText().toString().contains(":")) {
            urlInput.setError(activity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The flag is set on the activity before it switches to tab index 2.
     */
    public final void showPlaylists() {
        activity.showPlaylistsTab = true;
        activity.setCurrentTab(2);
    }

    @SuppressLint("StaticFieldLeak")
    public final void authenticate() {
        serverUrl = UtilMethods.normalizeUrl(urlInput.getText().toString());
        if (!serverUrl.contains("http")) {
            serverUrl = "http://" + serverUrl;
        }
        serverUrl = serverUrl + "/play/b2c/v1/auth";

        // Resolve URL change on background Thread
        new BackgroundTask<Void, Void>() {
            // A snapshot taken when the task is created, restored if URL resolution fails.
            String defaultServerUrl = serverUrl;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The login button stays hidden until authCallback's onError, or its onSuccess
                // with an error, shows it again.
                loginButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.requestFocus();
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The inputs are read on the main thread after the background step; buildRequest
                // and saveConnection use these fields later.
                playlistName = nameInput.getText().toString();
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();

                epgMode = "Normal";
                epgOffset = "0";
                groupChannelNumbering = "Yes";
                // If the resolved URL still carries the auth path, the full URL is posted and
                // serverUrl keeps only the base. Otherwise serverUrl already is the base and the
                // path is appended to form the auth URL.
                if (serverUrl.contains("/play/b2c/v1/auth")) {

                    String authUrl = serverUrl;
                    serverUrl = serverUrl.replace("/play/b2c/v1/auth", "");
                    UtilMethods.logDebug("auth1234_", authUrl);
                    LoginPortal1StreamFragment.this.authUrl = authUrl;
                    // Both branches post to the same request code, and the results go to
                    // authCallback.
                    new CloudSyncTask(activity, 11111, authUrl, null, authCallback).execute();

                } else {
                    String authUrl = serverUrl + "/play/b2c/v1/auth";
                    UtilMethods.logDebug("auth1234_", authUrl);
                    LoginPortal1StreamFragment.this.authUrl = authUrl;
                    new CloudSyncTask(activity, 11111, authUrl, null, authCallback).execute();
                }


            }

            @Override
            public Void doInBackground(Void... strings) {
                try {
                    // resolveUrl is given the full auth URL. Any failure, including a malformed
                    // URL, falls back to the snapshot taken above.
                    serverUrl = LiveClassicFragment.resolveUrl(new URL(serverUrl)).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    serverUrl = defaultServerUrl;
                }

                return null;
            }
        }.execute();
    }

    /**
     * Holds the last URL that authenticate posted to; onPostExecute sets it in both branches.
     */
    public String authUrl = "";
    /**
     * errorMessage is shared between onResponse, which sets it, and onSuccess, which reads it.
     * This callback is one field reused across attempts, so onSuccess resets errorMessage after
     * showing it to keep a failed attempt from failing the next one.
     */
    public ApiCallback authCallback = new ApiCallback() {
        String errorMessage = null;
        String statusText = null;
        boolean userCreated = false;

        @Override
        public void onStart() {
            loginButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

        @Override
        public void onResponse(String response) {
            // With a null response nothing is parsed or saved, and errorMessage keeps its current
            // value.
            if (response != null) {

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("auth_token")) {

                        String token = object.getString("auth_token");
                        // getString throws when exp is missing, and that is caught below as an
                        // unknown error. A JSON null is read as the text "null", which the next
                        // check treats as having no expiry.
                        String exp = object.getString("exp");
                        if (exp != null && !exp.contains("null")) {
                            // The timestamp is parsed to milliseconds, then turned into seconds;
                            // 1,700,000,000,123 ms becomes 1,700,000,000 s.
                            long date = UtilMethods.parseDateToMillis(exp, "yyyy-MM-dd'T'HH:mm:ss.000000'Z'");
                            expireDate = date / 1000;
                        } else {
                            expireDate = -1;

                        }
                        // An account counts as expired when the expiry is known and at or before
                        // now in seconds. An expiry of 1,700,000,000 checked at 1,700,000,500
                        // gives an error, and the token is never stored.
                        if (expireDate != -1 && expireDate <= (System.currentTimeMillis() / 1000)) {
                            errorMessage = activity.getString(R.string.str_error_account_no_longer_active);
                        } else if (!StringUtils.isEmpty(token)) {
                            oneStreamToken = token;
                            // Only the username, the URL and the expiry come from this login; the
                            // other user-info fields get fixed placeholder values.
                            XstreamUserInfoModel model = new XstreamUserInfoModel();
                            model.setUser_name(username);
                            model.setAccount_status("N/A");
                            model.setIs_trial("No");
                            model.setActive_connection("1");
                            model.setCreated_at("N/A");
                            model.setTimezone("N/A");
                            model.setUrl(serverUrl);

                            model.setPort("N/A");
                            model.setHttps_port("N/A");
                            model.setServer_protocol("N/A");
                            model.setRtmp_port("N/A");
                            model.setTimestamp_now("N/A");
                            model.setTime_now("N/A");
                            model.setExpiry_date(String.valueOf(expireDate));
                            userCreated = true;
                            // When this login becomes the default profile, every stored connection
                            // is marked offline before the new one is saved.
                            if (isMultiProfileAutoLogin(remoteConfig) && formLayout.isSelected()) {
                                List<ConnectionInfoModel> connectionInfoModels = AppDatabase.getInstance(activity).getAllConnections();
                                if (connectionInfoModels != null && !connectionInfoModels.isEmpty()) {
                                    for (ConnectionInfoModel connectionInfoModel : connectionInfoModels) {
                                        AppDatabase.getInstance(activity).updateOnlineStatus(connectionInfoModel, false);
                                    }
                                }
                            }
                            saveConnection();

                            // The lookup uses the base serverUrl that saveConnection stored, so it
                            // finds the row that was just inserted and links the user info to it.
                            model.setConnection_id(AppDatabase.getInstance(activity).findConnectionId(playlistName, serverUrl));


                            AppDatabase.getInstance(activity).saveUserInfo(model);
                        } else {
                            errorMessage = activity.getString(R.string.str_error_account_no_longer_active);
                        }

                    } else {
                        errorMessage = activity.getString(R.string.str_error_unknown);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = activity.getString(R.string.str_error_unknown);
                }
            }

        }

        @Override
        public void onStream(@Nullable InputStream in) {

        }

        @Override
        public void onSuccess() {
            UtilMethods.logDebug("test123_", errorMessage + "");
            if (errorMessage == null) {

                // The login type is recorded only when the attempt had no error.
                settingsHelper.setLoginType("OneStream");
                // The online sync needs a signed-in user with an id and online-add data on the
                // activity; otherwise the flow ends locally on the playlists tab.
                if (onlineUser != null && onlineUser.getUserId() != null && activity.onlineAddData != null) {
                    UtilMethods.logDebug("online123_add_xstream", activity.onlineAddData.getOnlineAddXstreamList() + "");
                    new CloudSyncTask(activity, 11111, activity.onlineAddData.getOnlineAddXstreamList(), null, onlineAddCallback).execute();
                } else {
                    Toast.makeText(activity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
                    showPlaylists();
                }
            } else {
                // Restores the form, shows the message, and clears errorMessage so the next
                // attempt starts without an error.
                loginButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loginButton.requestFocus();
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                errorMessage = null;
            }
        }

        @Override
        public ApiRequest buildRequest() {
            // Posts the username and password that onPostExecute read from the inputs before the
            // task started.
            return new ApiEndpoints.Builder().setMethod(ApiEndpoints.POST).addParam("username", username).addParam("password", password).build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        // Restores the login button and shows the raw error text the task passed in.
        @Override
        public void onError(String error, int errorcode) {
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.requestFocus();
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Sends the new playlist to the online account. Both outcomes end on the playlists tab, and an
     * error adds a toast saying the playlist could not be added online.
     */
    public ApiCallback onlineAddCallback = new ApiCallback() {

        String status = "";
        boolean hasError;

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {
            Toast.makeText(activity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
            showPlaylists();
        }

        @Override
        public void onStream(@Nullable InputStream in) {

        }

        @Override
        public void onError(String error, int errorcode) {
            showPlaylists();
            Toast.makeText(activity, activity.getString(R.string.str_can_not_add_to_online_server), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onResponse(String response) {
            // A response that is not valid JSON is only logged; onSuccess or onError still decides
            // what the user sees.
            try {
                JSONObject object = new JSONObject(response);
                if (object.has("error")) {
                    hasError = object.getBoolean("error");
                }
                if (object.has("status")) {
                    status = object.getString("status");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public ApiRequest buildRequest() {

            // onlineUser and its user id were checked for null in authCallback before this task
            // was started.
            return new ApiEndpoints.Builder().setMethod(ApiEndpoints.POST).addParam("userid", onlineUser.getUserId()).addParam("url", serverUrl).addParam("name", playlistName).addParam("pwd", password).addParam("username", username).build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }
    };

    /**
     * The stored connections are loaded on a background thread; the name comparison runs on the
     * main thread in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkDuplicateName() {

        new BackgroundTask<Void, Void>() {
            List<ConnectionInfoModel> connections;
            ArrayList<String> friendlyNames;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (connections != null && !connections.isEmpty()) {
                    friendlyNames = new ArrayList<>();
                    for (ConnectionInfoModel connection : connections) {
                        friendlyNames.add(connection.getFriendly_name());
                    }
                    // The list test is case-sensitive, and the loop runs only after it matches.
                    // With a stored name MyList, the input MyList gets the duplicate error, while
                    // mylist fails the list test and goes on to authenticate.
                    if (friendlyNames != null && !friendlyNames.isEmpty() && friendlyNames.contains(nameInput.getText().toString())) {
                        boolean is_duplicate = false;
                        for (String name : friendlyNames) {
                            if (name.equalsIgnoreCase(nameInput.getText().toString())) {
                                is_duplicate = true;
                                break;
                            }
                        }
                        if (is_duplicate) {
                            nameInput.setError(activity.getString(R.string.already_playlist_exist_error));
                            nameInput.requestFocus();
                            Toast.makeText(activity, "" + activity.getString(R.string.already_playlist_exist_error), Toast.LENGTH_LONG).show();
                        } else {
                            authenticate();
                        }
                    } else {
                        authenticate();
                    }
                } else {
                    // With no stored connections there is nothing to clash with, so authentication
                    // starts at once.
                    authenticate();
                }
            }

            @Override
            public Void doInBackground(Void... strings) {
                connections = AppDatabase.getInstance(activity).getAllConnections();
                return null;
            }
        }.execute();
    }

    public final void bindViews(View view) {
        // remoteConfig is reread so the default-profile controls follow the current config.
        remoteConfig = MyApplication.getRemoteConfig();
        nameInput = view.findViewById(R.id.et_xstream_name);
        usernameInput = view.findViewById(R.id.et_xstream_username);
        passwordInput = view.findViewById(R.id.et_xstream_password);
        urlInput = view.findViewById(R.id.et_xstream_url);
        loginButton = view.findViewById(R.id.btn_xstream_login);
        showPlaylistButton = view.findViewById(R.id.btn_xstream_show_playlist);
        progressBar = view.findViewById(R.id.progress_xstream);

        defaultProfileLayout = view.findViewById(R.id.ll_default_profile_selection);
        formLayout = view.findViewById(R.id.sf_linear);
        topScrollLayout = view.findViewById(R.id.ll_top_scroll);
        rememberText = view.findViewById(R.id.txt_remember);
        headerTitle = view.findViewById(R.id.txt_header_title);
        headerTitle.setText("One Stream API");
        loginButton.setOnClickListener(this);
        showPlaylistButton.setOnClickListener(this);
        // The toggle is shown and wired only in multi-profile mode. Otherwise no listener here
        // selects formLayout, so the default-login flag stays false.
        if (isMultiProfileAutoLogin(remoteConfig)) {
            defaultProfileLayout.setVisibility(View.VISIBLE);
            rememberText.setOnClickListener(this::onRememberClicked);
            formLayout.setOnClickListener(this::onFormLayoutClicked);
        } else {
            defaultProfileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the remember text flips the same selected state as tapping the form layout.
     */
    private void onRememberClicked(View v) {
        formLayout.setSelected(!formLayout.isSelected());
    }

    private void onFormLayoutClicked(View v) {
        formLayout.setSelected(!formLayout.isSelected());
    }
}
