/*
 * Runs as a bound Android service that keeps the local player's ZombieLink account in step with
 * the ZombieLink server: it registers, logs in and out, synchronises the player's base, codex
 * unlocks and run records, and reports problems. Callers bind through LocalBinder, add listeners,
 * and then call the public methods. Each network step is an anonymous response handler whose
 * callbacks move mState through ZombieLinkState and notify every registered listener. A sync
 * fetches the remote player, pulls missing run records, then compares server and client timestamps
 * to send local state, store remote state, or hand a conflict to listeners, who can answer through
 * onSendBaseState or onStoreBaseState.
 */
package com.dalralix.zombiesrun2.zombielink;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.CodexUnlock;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.data.models.GridSize;
import com.dalralix.zombiesrun2.zombielink.clients.ZombieLinkAuthenticationClient;
import com.dalralix.zombiesrun2.zombielink.clients.ZombieLinkV3Client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZombieLinkService extends Service {

    private static final String TAG = "ZombieLinkService";
    private static final boolean debugLog = false;

    /**
     * Returned from onBind, so clients in the same process can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Datetime formatter for the ZombieLink date format (ISO 8601 without milliseconds).
     */
    public static final DateTimeFormatter DATE_FORMATTER = ISODateTimeFormat.dateTimeNoMillis();

    private DatabaseHelper mDatabaseHelper;
    private String mDeviceId;
    /**
     * Stays NOT_INITIALISED only until onCreate runs refreshState, which always replaces it with
     * LOGGED_IN or NOT_LOGGED_IN.
     */
    private ZombieLinkState mState = ZombieLinkState.NOT_INITIALISED;
    /**
     * Defaults to false, so pushRunRecords sends nothing until setSafeForUpdates(true) has been
     * called.
     */
    private boolean mIsSafeForUpdates;
    /**
     * Cached current player; refreshState decides login state from its email, and login, logout
     * and login failure replace it with the freshly updated database copy.
     */
    private Player mPlayer;
    /**
     * Notified in insertion order by setState and broadcastError; addListener keeps each listener
     * in it at most once.
     */
    private List<ZombieLinkListener> mListeners = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();

        // The helper obtained here is released in onDestroy; OpenHelperManager counts these calls,
        // so the two must stay paired.
        mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        // This device id is sent with the credentials in startLogIn and is exposed through
        // getDeviceId_2.
        mDeviceId = IdentityManager.id(this);

        // The player must be loaded before refreshState, which dereferences mPlayer; no listeners
        // exist yet, so the resulting state change notifies nobody.
        mPlayer = mDatabaseHelper.getCurrentPlayer(this);
        refreshState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents arrive.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        super.onDestroy();
    }

    /**
     * Refreshes the [ZombieLink]service state. Checks whether the player has
     * successfully logged in.
     */
    public void refreshState(){
        // Login is judged only by a non-null email; any transient state such as SYNCHRONISING is
        // overwritten by this call.
        if(mPlayer.getEmail() != null){
            setState(ZombieLinkState.LOGGED_IN);
        } else {
            setState(ZombieLinkState.NOT_LOGGED_IN);
        }
    }

    /**
     * Attempts to register against the ZombieLink service. If successful, the service
     * will be in a NOT_LOGGED_IN state. The operation may still have succeeded if
     * a ZL_REGISTRATION_INVALID error is encountered – see the
     * error message for details. If the operation fails for any other reason, the
     * state will remain NOT_LOGGED_IN.
     *
     * @param email the email address the player would like to register
     */

    public void startRegistration(String username, String email, String password){

        // The password is masked in the log, while username and email are written as given.
        Log.d(TAG, "startRegistration(" + username + "," + email + ", ***)");
        JSONObject regObject = new JSONObject();
        try {
            regObject.put("username", username);
            regObject.put("email", email);
            regObject.put("password", password);
        } catch (JSONException e){
            // this shouldn't be possible
            throw new RuntimeException(e);
        }

        // The request is asynchronous: this method returns at once and the outcome arrives through
        // the handler callbacks below.
        ZombieLinkAuthenticationClient.post(

                ZombieLinkService.this,
                "registration/register/",
                regObject,
                new ZombieLinkJsonResponseHandler(){

                    private static final boolean debugLog = false;

                    // Returns the non-null strings of the array in order, logging each as a
                    // warning.
                    private ArrayList<String> getErrorMessagesFromJsonArray(JSONArray jsonArray) throws JSONException{

                        ArrayList<String> errorMessages = new ArrayList<String>();

                        for(int i = 0; i < jsonArray.length(); i++){
                            String s = jsonArray.getString(i);
                            if(s != null){
                                Log.w(TAG, i + ") " + s);
                                errorMessages.add(s);
                            }
                        }
                        return errorMessages;

                    }

                    @Override
                    public void onStart(){
                        // Listeners see REGISTERING while the request is in flight.
                        setState(ZombieLinkState.REGISTERING);
                    }

                    @Override
                    public void onJSON(JSONObject jsonResponse){

                        // Success still leaves NOT_LOGGED_IN, because the new account must be
                        // confirmed by email before startLogIn can succeed.
                        setState(ZombieLinkState.NOT_LOGGED_IN);

                        Log.w(TAG, "Check your emails!");

                        for (ZombieLinkListener listener : mListeners){
                            listener.onZombieLinkRegistrationSuccess();
                        }
                    }

                    @Override
                    public void onFailure(ZombieLinkError error, int errorNum, String responseContent){

                        // The state is reset before the body is parsed, so listeners see
                        // NOT_LOGGED_IN even if the parsing below fails.
                        setState(ZombieLinkState.NOT_LOGGED_IN);

                        // the error response may not be a JSON object, which we handle here

                        JSONObject jsonResponse = null;

                        if(responseContent != null){
                            try {

                                // Anything other than a JSONObject is only logged, which leaves
                                // jsonResponse null and leads to the generic error branch.
                                Object obj = parseResponse(responseContent);

                                Log.d(TAG, "\t obj null? " + (obj == null));

                                if(obj instanceof JSONObject){

                                    jsonResponse = (JSONObject) obj;

                                } else if(obj instanceof JSONArray){

                                    Log.e(TAG, "response is a JSONArray ");

                                } else {

                                    Log.e(TAG, "response not a JSONObject/JSONArray...");

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Field-specific text is built only when the server returned an object
                        // keyed by username, email or password; any other failure body falls back
                        // to the generic message for the error kind.
                        if(jsonResponse != null && (jsonResponse.has("username") || jsonResponse.has("email") || jsonResponse.has("password"))){

                            JSONArray jsonArray;
                            ArrayList<String> errorMessages = new ArrayList<String>();

                            try{
                                // Each field is read only when present and not JSON null, and
                                // messages are gathered in username, email, password order.
                                if(jsonResponse.has("username") && !jsonResponse.isNull("username")){
                                    jsonArray = jsonResponse.optJSONArray("username");
                                    for(String usernameErrorMessage: getErrorMessagesFromJsonArray(jsonArray)){
                                        errorMessages.add(usernameErrorMessage);
                                    }
                                }
                                if(jsonResponse.has("email") && !jsonResponse.isNull("email")){
                                    jsonArray = jsonResponse.optJSONArray("email");
                                    for(String emailErrorMessage : getErrorMessagesFromJsonArray(jsonArray)){
                                        errorMessages.add(emailErrorMessage);
                                    }
                                }
                                if(jsonResponse.has("password") && !jsonResponse.isNull("password")){
                                    jsonArray = jsonResponse.optJSONArray("password");
                                    for(String passwordErrorMessage : getErrorMessagesFromJsonArray(jsonArray)){
                                        errorMessages.add(passwordErrorMessage);
                                    }
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }


                            StringBuilder sb = new StringBuilder();
                            // If the keys existed but held no usable strings, the
                            // unknown-registration-error resource text is used instead.
                            if(errorMessages.isEmpty()){
                                sb.append(getString(R.string.reg_error_unknown));
                            } else {

                                sb.append(getString(R.string.reg_error_please_address));

                                for(int i = 0; i < errorMessages.size(); i++){
                                    // Example: an email error "Enter a valid email" appends the
                                    // line " - Enter a valid email." after the please-address
                                    // header.
                                    sb.append("\n - " + errorMessages.get(i) + ".");

                                }

                            }

                            // broadcastError uses this override text only when error is
                            // ZL_REGISTRATION_INVALID; for any other error kind it is ignored.
                            broadcastError(
                                ZombieLinkAction.RG__REGISTERING, error, errorNum, sb.toString()
                            );

                        } else {

                            broadcastError(
                                ZombieLinkAction.RG__REGISTERING, error, errorNum
                            );

                        }
                    }
                }
        );
    }

    /**
     * Attempts to log in to ZombieLink. If successful, {@code ZombieLinkListener}s
     * will be notified of a state change to LOGGED_IN, and the player's
     * email and token fields will be set correctly. If unsuccessful,
     * the state will be set to NOT_LOGGED_IN and the player's email and token will be cleared.
     *
     * @param email the player's email address (used for identification)
     * @param password the player's password
     */
    public void startLogIn(String email, String password){

        Log.d(TAG, "startLogIn(" + email + ",***)");

        JSONObject logInObject = new JSONObject();
        try {
            // The email is sent under the "identity" key, together with the device id read in
            // onCreate.
            logInObject.put("identity", email);
            logInObject.put("password", password);
            logInObject.put("deviceid", mDeviceId);
        } catch (JSONException e){
            // this shouldn't be possible
            throw new RuntimeException(e);
        }

        ZombieLinkAuthenticationClient.post(

                ZombieLinkService.this,
                "app/login/",
                logInObject,
                new ZombieLinkJsonResponseHandler(){
                    @Override
                    public void onStart(){
                        setState(ZombieLinkState.LOGGING_IN);
                    }
                    @Override
                    public void onJSON(JSONObject response) throws JSONException{
                        // The player is reloaded from the database instead of reusing mPlayer; if
                        // "email" or "token" is missing, getString throws before anything is saved
                        // or the state changes.
                        Player player = mDatabaseHelper.getCurrentPlayer(ZombieLinkService.this);
                        player.setEmail(response.getString("email"));
                        player.setToken(response.getString("token"));
                        mDatabaseHelper.getPlayerDao().update(player);
                        mPlayer = player;
                        setState(ZombieLinkState.LOGGED_IN);
                    }
                    @Override
                    public void onFailure(ZombieLinkError error, int errorNum, String responseContent){
                        // The error is broadcast while the state is still LOGGING_IN; afterwards
                        // email and token are cleared, so any failed login, including a connection
                        // failure, leaves the player logged out.
                        Player player = mDatabaseHelper.getCurrentPlayer(ZombieLinkService.this);
                        broadcastError(
                            ZombieLinkAction.LG__LOG_IN, error, errorNum
                        );
                        player.setEmail(null);
                        player.setToken(null);
                        mDatabaseHelper.getPlayerDao().update(player);
                        mPlayer = player;
                        setState(ZombieLinkState.NOT_LOGGED_IN);
                    }
                }
        );

    }

    /**
     * Logs the player out of ZombieLink.
     */
    public void logOut() {

        // Logging out is local only: no request is sent, the stored credentials are cleared and
        // listeners get NOT_LOGGED_IN.
        Player player = mDatabaseHelper.getCurrentPlayer(this);
        player.setEmail(null);
        player.setToken(null);
        mDatabaseHelper.getPlayerDao().update(player);
        mPlayer = player;
        setState(ZombieLinkState.NOT_LOGGED_IN);

    }

    /**
     * Synchronises the current player with ZombieLink.
     */
    public void trySynchronise(){

        // The login state is checked before connectivity; either failure is only logged, and
        // listeners are not told.
        ZombieLinkState state = getState();
        if(state != ZombieLinkState.LOGGED_IN) {
            Log.i(TAG, "trySynchronise failed because ZombieLinkState is " + state);
        } else if(!hasInternetConnection()){
            Log.i(TAG, "trySynchronise failed because device is not connected to the internet.");
        } else {
            synchronisePlayer(mPlayer);
        }

    }

    /**
     * Unlike trySynchronise there is no connectivity check here, and pushRunRecords still sends
     * nothing unless the safe-for-updates flag is set.
     */
    public void tryRunRecordSend(Player player){

        ZombieLinkState state = getState();
        if(state != ZombieLinkState.LOGGED_IN){
            Log.i(TAG, "tryRunRecordSend failed because ZombieLinkState is " + state);
        } else {

            pushRunRecords(player);

        }
    }

    /**
     * Synchronises the given player with ZombieLink.
     */
    public void synchronisePlayer(final Player player){

        // Reloading from the database makes the timestamps compared in onJSON the stored values,
        // not stale in-memory ones.
        mDatabaseHelper.getPlayerDao().refresh(player);

        // The query asks the server to include base and codex data, which storePlayerState later
        // reads from the same response.
        ZombieLinkV3Client.get(

                ZombieLinkService.this,
                player,
                "user/me/?base=True&codex=True",
                new ZombieLinkJsonResponseHandler(){

                    @Override
                    public void onStart(){

                        setState(ZombieLinkState.SYNCHRONISING);

                    }

                    @Override
                    public void onJSON(JSONObject response) throws JSONException{
                        Log.i(TAG, "Response received");
                        // refreshState restores LOGGED_IN or NOT_LOGGED_IN, and pullRunRecords
                        // then moves the state to FETCHING straight away.
                        refreshState();
                        // The "runrecords" array holds URIs; only those with no local RunRecord
                        // are fetched.
                        JSONArray runrecords = response.getJSONArray("runrecords");
                        pullRunRecords(player, runrecords);
                        JSONObject playerjson = response.getJSONObject("player");

                        // The server's lastupdated string must match the no-millis ISO format, or
                        // parsing throws.
                        Date serverLastUpdated = DATE_FORMATTER.parseDateTime(playerjson.getString("lastupdated")).toDate();
                        Date clientLastUpdated = player.getLastUpdated();
                        Date clientLastSynchronised = player.getLastSynchronised();


                        // A server timestamp equal to the fixed sentinel means the server holds no
                        // player state, so local state is uploaded whatever the client timestamps
                        // say.
                        if(serverLastUpdated.equals(getServerZeroDate())){
                            Log.d(TAG, "SYNC: Server has no player state.");

                            sendPlayerState(player);
                        } else if(serverLastUpdated.after(clientLastSynchronised)) {

                            // Example: last sync at T1, server updated at T2 after T1; if the
                            // client's lastUpdated still equals T1 the server copy is stored,
                            // otherwise listeners must resolve the conflict.
                            Log.d(TAG, "SYNC: Server state is new.");

                            // zombielink player state is newer. If the player hasn't changed since last sync, accept changes. Otherwise, reconcile
                            // choosing between zombielinkplayer/nonzombielinkplayer interface.
                            if(clientLastUpdated.equals(clientLastSynchronised)){

                                Log.d(TAG, "SYNC: Player hasn't changed, so accepting new server state.");

                                storePlayerState(player, response);
                            } else {

                                Log.d(TAG, "SYNC: Player has changed, conflict resolution required.");
                                choosePlayerState(player, response);

                            }
                        } else if(serverLastUpdated.equals(clientLastSynchronised)){

                            // Server unchanged since the last sync, so only local edits decide
                            // whether to upload.
                            Log.d(TAG, "SYNC: Server hasn't changed.");

                            if(clientLastUpdated.equals(clientLastSynchronised)){
                                // player hasn't changed! No action needed
                                // unless of course this is a new player...
                                Log.d(TAG, "SYNC: Player hasn't changed, no action required.");

                                // Only true when both timestamps are the epoch start, so a player
                                // whose stored sync time is epoch zero is still uploaded even
                                // though nothing seems to have changed.
                                if(serverLastUpdated.getTime() == 0){

                                    sendPlayerState(player);

                                }

                            } else {
                                Log.d(TAG, "SYNC: Player changed, sending state.");
                                sendPlayerState(player);
                            }
                        } else {
                            // Reached when the server timestamp is older than the client's last
                            // sync, in which case the local state wins.
                            Log.d(TAG, "SYNC: Local device thinks it synchronised more recently than the server. Sending state.");
                            sendPlayerState(player);
                        }
                    }
                    @Override
                    public void onFailure(ZombieLinkError error, int errorNum, String responseContent){
                        // The failure is reported first, then refreshState replaces SYNCHRONISING
                        // with a login-based state.
                        broadcastError(
                            ZombieLinkAction.GP__GET_PLAYER, error, errorNum
                        );
                        refreshState();
                    }
                }
        );

    }


    private Date getServerZeroDate() {
        // The sentinel is parsed on every call; Date.equals compares exact milliseconds, so the
        // server value must match this instant exactly.
        return DATE_FORMATTER.parseDateTime("2000-01-01T00:00:00+0000").toDate();
    }

    /**
     * Constructs the player state object and sends it.
     *
     * @param player   the player to send the base state of
     * @throws JSONException
     */
    private void sendPlayerState(final Player player) throws JSONException {

        // One instant serves both as the payload's lastupdated and, after success, as the stored
        // lastSynchronised and lastUpdated.
        final MutableDateTime updatedDateTime = MutableDateTime.now();
        final Date updatedTime = updatedDateTime.toDate();

        final JSONObject playerjson = new JSONObject();
        // Base size is split into its b and d dimensions, under the same keys that
        // storePlayerState reads back.
        playerjson.put("basesize_b", player.getBaseSize().getSizeB());
        playerjson.put("basesize_d", player.getBaseSize().getSizeD());
        playerjson.put("materials", player.getMaterials());
        playerjson.put("supplies", player.getSupplies());

        playerjson.put("lastupdated", DATE_FORMATTER.print(updatedDateTime));

        final JSONArray structuresjson = new JSONArray();
        // Every structure record of the player is serialised, with its added date printed in the
        // same format as the other timestamps.
        for(StructureRecord sr : StructureRecord.all(player, mDatabaseHelper)){
            JSONObject structurejson = new JSONObject();
            structurejson.put("code", sr.getCode());
            structurejson.put("location_b", sr.getLocation_b());
            structurejson.put("location_d", sr.getLocation_d());
            structurejson.put("added", DATE_FORMATTER.print(new DateTime(sr.getAdded())));
            structurejson.put("addon", sr.getAddon());
            structurejson.put("level", sr.getLevel());
            structurejson.put("damage", sr.getDamage());
            structuresjson.put(structurejson);
        }

        final JSONArray unlocksjson = new JSONArray();
        for(CodexUnlock cu : player.getCodexUnlocks()){
            JSONObject cujson = new JSONObject();
            cujson.put("unlocked", DATE_FORMATTER.print(new DateTime(cu.getUnlocked())));
            cujson.put("code", cu.getCode());
            unlocksjson.put(cujson);
        }

        // The top-level keys player, base and codex mirror what storePlayerState expects in a
        // server response.
        JSONObject json = new JSONObject();
        json.put("player", playerjson);
        json.put("base", structuresjson);
        json.put("codex", unlocksjson);

        ZombieLinkV3Client.put(

                ZombieLinkService.this,
                player,
                "user/me/",
                json,
                new ZombieLinkJsonResponseHandler(){
                    @Override
                    public void onJSON(JSONObject response) throws JSONException {
                        Log.i(TAG, "Successful put.");
                        // Timestamps change only after the server accepts the put; on failure they
                        // stay, so the next sync still sees the local change.
                        player.setLastSynchronised(updatedTime);
                        player.setLastUpdated(updatedTime);
                        mDatabaseHelper.getPlayerDao().update(player);
                    }
                    @Override
                    public void onFailure(ZombieLinkError error, int errorNum, String responseContent){
                        // A failed put is reported but leaves the service state untouched.
                        broadcastError(
                            ZombieLinkAction.UP__SEND_PLAYER, error, errorNum
                        );
                    }
                }
        );

    }



    /**
     * Used to store ZombieLink's base state over the local base state.
     * @param player
     * @param json
     * @throws JSONException
     */
    private void storePlayerState(Player player, JSONObject json) throws JSONException {

        // The player's base size, materials and supplies are overwritten from the server object; a
        // missing key throws before the structures are touched.
        JSONObject playerjson = json.getJSONObject("player");
        player.setBaseSize(new GridSize(playerjson.getInt("basesize_b"), playerjson.getInt("basesize_d")));
        player.setMaterials(playerjson.getInt("materials"));
        player.setSupplies(playerjson.getInt("supplies"));

        // Existing structures are deleted before being recreated from the server list, so the
        // local base is replaced, not merged.
        List<StructureRecord> srs = StructureRecord.all(player, mDatabaseHelper);
        mDatabaseHelper.getStructureRecordDao().delete(srs);
        JSONArray srsjson = json.getJSONArray("base");
        for(int i = 0; i < srsjson.length(); i++){
            JSONObject srjson = srsjson.getJSONObject(i);
            StructureRecord sr = new StructureRecord(player, srjson.getString("code"), srjson.getInt("location_b"), srjson.getInt("location_d"));
            sr.setAdded(DATE_FORMATTER.parseDateTime(srjson.getString("added")).toDate());
            sr.setAddon(srjson.getString("addon"));
            sr.setLevel(srjson.getInt("level"));
            // The server's damage value is read as a double and narrowed to float.
            sr.setDamage((float)srjson.getDouble("damage"));
            sr.addToDatabase(mDatabaseHelper);
        }

        JSONArray cusjson = json.getJSONArray("codex");
        for(int i = 0; i < cusjson.length(); i++){
            JSONObject cujson = cusjson.getJSONObject(i);
            // Unlocks are applied through player.unlock; unlike structures, no local unlocks are
            // removed first.
            player.unlock(cujson.getString("code"), DATE_FORMATTER.parseDateTime(cujson.getString("unlocked")).toDate(), mDatabaseHelper);
        }

        // Setting both timestamps to the server value means a following sync finds the server
        // equal to the last sync and the player unchanged, so no action.
        player.setLastUpdated(DATE_FORMATTER.parseDateTime(playerjson.getString("lastupdated")).toDate());
        player.setLastSynchronised(player.getLastUpdated());
        mDatabaseHelper.getPlayerDao().update(player);

    }

    /**
     * The whole response is passed on; onStoreBaseState expects this same object, since
     * storePlayerState reads "player", "base" and "codex" from it.
     */
    private void choosePlayerState(Player player, JSONObject playerjson) {
        for(ZombieLinkListener listener : mListeners){
            listener.onZombieLinkStateConflict(player, playerjson);
        }
    }

    public static enum BaseSynchChoice {
        ZOMBIELINK,
        DEVICE,
        PROCRASTINATE
    }

    /**
     * A JSON building failure is reported as JSON_FAILURE with number 301, which yields the
     * support code "AUP-301-4".
     */
    public void onSendBaseState(Player player) {
        try{
            sendPlayerState(player);
        } catch(JSONException e){
            broadcastError(ZombieLinkAction.UP__SEND_PLAYER, ZombieLinkError.JSON_FAILURE, 301);
        }
    }

    /**
     * A malformed server object is reported as JSON_FAILURE with number 300, giving the support
     * code "AST-300-4".
     */
    public void onStoreBaseState(Player player, JSONObject playerjson) {
        try{
            storePlayerState(player, playerjson);
        } catch(JSONException e){
            broadcastError(ZombieLinkAction.ST__STORE_PLAYER, ZombieLinkError.JSON_FAILURE, 300);
        }
    }

    /**
     * Fetches run records from ZombieLink.
     *
     * @param player
     * @param runRecordUris the uris of the run records available on ZombieLink.
     */
    private void pullRunRecords(final Player player, JSONArray runRecordUris) {

        List<String> runRecordsToFetch = new ArrayList<>();
        // FETCHING is set before the URIs are checked, even when nothing needs fetching.
        setState(ZombieLinkState.FETCHING);
        // Runs either after the fetcher or at once; listeners see PULLED then LOGGED_IN, and then
        // the push of local run records begins.
        final Runnable afterPull = new Runnable() {
            @Override
            public void run() {
                setState(ZombieLinkState.PULLED);
                setState(ZombieLinkState.LOGGED_IN);
                pushRunRecords(player);
            }
        };

        for(int i = 0; i < runRecordUris.length(); i++){
            String uri;
            try{
                uri = runRecordUris.getString(i);
            } catch(JSONException e){
                // A non-string entry aborts the whole sync with an unchecked exception.
                throw new RuntimeException(e);
            }
            // Only URIs without a local RunRecord are queued, so repeated syncs do not download
            // the same records again.
            if(RunRecord.find(uri, mDatabaseHelper) == null){
                Log.i(TAG, "Need " + uri);
                runRecordsToFetch.add(uri);
            }
        }
        if(runRecordsToFetch.size() > 0){
            // afterPull is handed to the fetcher, so the push step does not run here when fetching
            // is needed.
            RunRecordFetcher rrf = new RunRecordFetcher(player, runRecordsToFetch, this, mDatabaseHelper, afterPull);
            rrf.start();
        } else {
            afterPull.run();
        }

    }

    private void pushRunRecords(final Player player) {

        // Both paths end in refreshState, which returns the state to LOGGED_IN or NOT_LOGGED_IN
        // after SENDING.
        final Runnable afterPush = new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        };

        // While updates are not marked safe, nothing is sent and the state is refreshed straight
        // away.
        if(!mIsSafeForUpdates){

            afterPush.run();

        } else {

            setState(ZombieLinkState.SENDING);
            Collection<RunRecord> runRecords = player.getRunRecords();
            List<RunRecord> runRecordsToPush = new ArrayList<>();
            for(RunRecord rr : runRecords){
                // Only records not yet flagged as synchronised are sent; an empty result skips the
                // sender.
                if(!rr.getSynchronised()){
                    runRecordsToPush.add(rr);
                }
            }
            if(runRecordsToPush.size() > 0){
                RunRecordSender rrs = new RunRecordSender(player, runRecordsToPush, this, mDatabaseHelper, afterPush);
                rrs.start();
            } else {
                afterPush.run();
            }


        }

    }

    /**
     * Gets the device's ID, used for identification with ZombieLink.
     * @return the device's ID
     */
    public String getDeviceId_2(){
        return mDeviceId;
    }

    private void setState(ZombieLinkState newState){
        setState(newState, null);
    }

    /**
     * Every call notifies all listeners, even when the new state equals the old one.
     */
    private void setState(ZombieLinkState newState, String message){
        mState = newState;

        for(ZombieLinkListener listener : mListeners){
            listener.onZombieLinkStateChange(mState);
        }

    }

    public ZombieLinkState getState(){
        return mState;
    }

    /**
     * Checks whether the app has an active internet connection, for purposes of determining
     * whether synchronisation can be attempted.
     * @return true if the app has an active internet connection
     */
    private boolean hasInternetConnection() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network; connecting counts as connected
        // here.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    public void addListener(ZombieLinkListener listener){
        // contains uses equals, so a listener equal to one already registered is not added again.
        if(!mListeners.contains(listener)){
            mListeners.add(listener);
        }
    }

    public void removeListener(ZombieLinkListener listener){
        // Removing a listener that was never added leaves the list unchanged.
        mListeners.remove(listener);
    }

    public static enum ZombieLinkState {
        NOT_INITIALISED,
        NOT_LOGGED_IN,
        LOGGING_IN,
        LOGGED_IN,
        REGISTERING,
        FETCHING,
        SENDING,
        SYNCHRONISING,
        PULLED
    }

    /**
     * The ordinal is part of the support error code, so reordering these constants changes the
     * codes shown to users.
     */
    public static enum ZombieLinkError {
        UNKNOWN,
        NOT_FOUND,
        CONNECTION_FAILURE,
        BAD_CREDENTIALS,
        JSON_FAILURE,
        TIMEOUT,
        ZL_REGISTRATION_INVALID
    }

    /**
     * The first two characters of each name become the prefix of the support error code.
     */
    public static enum ZombieLinkAction {
        LG__LOG_IN,
        GP__GET_PLAYER,
        FR__FETCH_RUN_RECORDS,
        ST__STORE_PLAYER,
        UP__SEND_PLAYER,
        PR__PUSH_RUN_RECORDS,
        RG__REGISTERING
    }

    public void broadcastError(ZombieLinkAction action, ZombieLinkError error, int errorNum){
        broadcastError(action, error, errorNum, null);
    }

    public void broadcastError(ZombieLinkAction action, ZombieLinkError error, int errorNum, String overrideMessage){

        // UNKNOWN, and any kind without its own case, keeps this generic text together with the
        // support suffix.
        String message = "An unknown error occurred while communicating with ZombieLink.";
        boolean contactSupport = true;

        switch(error){
            case UNKNOWN:
                break;
            case NOT_FOUND:
                message = "ZombieLink could not be found. There may be a temporary problem with the ZombieLink servers.";
                break;
            case TIMEOUT:
                message = "ZombieLink took too long to reply to our request. ZombieLink may be overloaded, or there may be a problem with your internet connection.";
                contactSupport = true;
                break;
            case CONNECTION_FAILURE:
                message = "Could not connect to ZombieLink. Please check your internet connection!";
                contactSupport = false;
                break;
            case BAD_CREDENTIALS:
                message = "You couldn't be logged in because your credentials were not recognised. Please try again!";
                contactSupport = false;
                break;
            case JSON_FAILURE:
                message = "There was a format problem communicating with ZombieLink.";
                contactSupport = true;
                break;
            case ZL_REGISTRATION_INVALID:
                // This is the only place overrideMessage is consulted; without it the registration
                // error falls back to the generic text.
                if(overrideMessage != null){
                    message = overrideMessage;
                    contactSupport = false;
                } else {
                    contactSupport = true;
                }
                break;
        }

        if(contactSupport){
            // Example: action UP__SEND_PLAYER, errorNum 301, JSON_FAILURE (ordinal 4) gives
            // "AUP-301-4".
            String errorCode = String.format("A%s-%s-%s", action.toString().substring(0, 2), errorNum, error.ordinal());
            String supportMessage = String.format("If the problem persists, please make sure your game is updated and then contact support@help-desk.example. The error code is %s.", errorCode);
            message += "\n\n" + supportMessage;
        }

        for(ZombieLinkListener listener : mListeners){
            listener.onZombieLinkError(error, message);
        }
    }

    /**
     * Non-static inner class, so getService returns the service instance that created this binder.
     */
    public class LocalBinder extends Binder {
        public ZombieLinkService getService(){
            return ZombieLinkService.this;
        }
    }

    /**
     * Returns the cached player, which reflects database changes only after login, logout or
     * refresh paths reassign it.
     */
    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * Sets whether the ZombieLinkService may push unsynchronised run records to ZombieLink.
     *
     * @param b pass true if it is safe for updates
     */
    public void setSafeForUpdates(boolean b) {
        // Read only by pushRunRecords and isSafeForUpdates; pulling records and syncing player
        // state do not depend on it.
        mIsSafeForUpdates = b;
    }

    public boolean isSafeForUpdates(){
        return mIsSafeForUpdates;
    }



}
