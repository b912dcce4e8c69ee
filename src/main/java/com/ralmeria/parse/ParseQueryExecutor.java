/*
 * Runs Parse requests (find queries, get-by-id, saves and Cloud function calls) with a
 * connectivity check first and automatic retries on failure, then hands the result to the caller's
 * callback. Each execute method checks isConnected, starts the background call, and in its
 * completion either forwards the result, calls itself again while retries remain, or forwards the
 * final error. A static slot keeps the most recently created executor, and each instance clears
 * that slot after it finishes if it is still the newest. The retry counter lives on the instance,
 * so calls made on one executor share it.
 */
package com.ralmeria.parse;

import android.app.Activity;

import com.ralmeria.NBaseActivity;
import com.ralmeria.R;
import com.ralmeria.model.Dog;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.OkAlertDialog;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;
import java.util.Map;

/**
 * Executor class for executing parse query, <br/> There are 3 functionality it offers <br/>1. Checks for
 * network connectivity before executing the query <br/> 2. Retries the query if it fails.
 * <br/> 3. Invoke the callback
 */
public class ParseQueryExecutor {
    /**
     * Counts retries after the first failure, so each operation is attempted at most four times:
     * failures raise retryAttempt from 0 to 1, 2 and 3, and the fourth failure reaches the give-up
     * branch.
     */
    private static final int MAX_RETRY_ATTEMPTS = 3;
    /**
     * Belongs to the instance and is never reset, so every call on one executor draws from a
     * single budget; if a first query used two retries, a later query on the same executor gets
     * only one.
     */
    private int retryAttempt = 0;
    private Activity activity;
    private NetworkListener networkListener;
    /**
     * Holds the most recently created executor: getExecutor overwrites it, getLastExecutor reads
     * it and deleteLastExecutor clears it.
     */
    private static ParseQueryExecutor parseQueryExecutor;

    private ParseQueryExecutor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new executor on every call rather than reusing one, so the retry counter starts at
     * zero, and records it as the last executor.
     */
    public static ParseQueryExecutor getExecutor(Activity activity) {
        parseQueryExecutor = new ParseQueryExecutor(activity);
        return parseQueryExecutor;
    }

    public static ParseQueryExecutor getLastExecutor() {
        return parseQueryExecutor;
    }

    /**
     * Detaches the activity before dropping the reference, so a caller still holding the instance
     * no longer reaches the activity through it.
     */
    public static void deleteLastExecutor() {
        if (parseQueryExecutor != null) {
            parseQueryExecutor.setActivity(null);
            parseQueryExecutor = null;
        }
    }

    /**
     * Clears the static slot only while it still points to this instance; if getExecutor has since
     * made a newer executor, that one is left in place.
     */
    private void deleteIfLast() {
        if (parseQueryExecutor == this) {
            deleteLastExecutor();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ParseQueryExecutor setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
        return this;
    }

    /**
     * On success the caller gets the list; on failure the method retries by calling itself with
     * the same arguments; once the budget is spent the caller gets a null list and the last
     * exception. Each retry passes through isConnected again, and when the device is offline the
     * method returns without ever invoking findCallback.
     */
    public ParseQueryExecutor execute(final String debugMessage, final ParseQuery<ParseObject> parseQuery, final FindCallback<ParseObject> findCallback) {
        if (!isConnected()) return this;
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    findCallback.done(list, e);
                    // Runs after the callback, so the callback can still reach this instance
                    // through getLastExecutor.
                    deleteIfLast();
                } else if (retryAttempt < MAX_RETRY_ATTEMPTS) {
                    retryAttempt++;
                    execute(debugMessage, parseQuery, findCallback);
                } else {
                    findCallback.done(null, e == null ? new ParseException(ParseException.OTHER_CAUSE, "Failed to execute") : e);
                    deleteIfLast();
                }
            }
        });
        return this;
    }

    /**
     * Same success, retry and give-up flow as the find overload above, typed for Dog queries.
     */
    public ParseQueryExecutor executeDog(final String debugMessage, final ParseQuery<Dog> parseQuery, final FindCallback<Dog> findCallback) {
        if (!isConnected()) return this;
        parseQuery.findInBackground(new FindCallback<Dog>() {
            @Override
            public void done(List<Dog> list, ParseException e) {
                if (e == null) {
                    findCallback.done(list, e);
                    deleteIfLast();
                } else if (retryAttempt < MAX_RETRY_ATTEMPTS) {
                    retryAttempt++;
                    executeDog(debugMessage, parseQuery, findCallback);
                } else {
                    findCallback.done(null, e == null ? new ParseException(ParseException.OTHER_CAUSE, "Failed to execute") : e);
                    deleteIfLast();
                }
            }
        });
        return this;
    }

    /**
     * Fetches one object by id from the named table. A null id is sent as an empty string and
     * other ids are trimmed, and each retry builds a fresh ParseQuery from the table name.
     */
    public ParseQueryExecutor execute(final String debugMessage, final String parseQueryTable, final String objectId, final GetCallback<ParseObject> getCallback) {
        if (!isConnected()) return this;
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>(parseQueryTable);
        parseQuery.getInBackground(objectId == null ? "" : objectId.trim(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    getCallback.done(parseObject, e);
                    deleteIfLast();
                } else if (retryAttempt < MAX_RETRY_ATTEMPTS) {
                    retryAttempt++;
                    execute(debugMessage, parseQueryTable, objectId, getCallback);
                } else {
                    getCallback.done(null, e == null ? new ParseException(ParseException.OTHER_CAUSE, "Failed to execute") : e);
                    deleteIfLast();
                }
            }
        });
        return this;
    }

    /**
     * Same by-id fetch, but on a query supplied by the caller, which is reused unchanged on each
     * retry.
     */
    public ParseQueryExecutor execute(final String debugMessage, final ParseQuery<ParseObject> parseQuery, final String objectId, final GetCallback<ParseObject> getCallback) {
        if (!isConnected()) return this;
        parseQuery.getInBackground(objectId == null ? "" : objectId.trim(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    getCallback.done(parseObject, e);
                    deleteIfLast();
                } else if (retryAttempt < MAX_RETRY_ATTEMPTS) {
                    retryAttempt++;
                    execute(debugMessage, parseQuery, objectId, getCallback);
                } else {
                    getCallback.done(null, e == null ? new ParseException(ParseException.OTHER_CAUSE, "Failed to execute") : e);
                    deleteIfLast();
                }
            }
        });
        return this;
    }

    /**
     * Retries save the same object instance again, and the callback receives only the exception,
     * or null on success.
     */
    public ParseQueryExecutor execute(final String debugMessage, final ParseObject object, final SaveCallback saveCallback) {
        if (!isConnected()) return this;
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    saveCallback.done(e);
                    deleteIfLast();
                } else if (retryAttempt < MAX_RETRY_ATTEMPTS) {
                    retryAttempt++;
                    execute(debugMessage, object, saveCallback);
                } else {
                    saveCallback.done(e == null ? new ParseException(ParseException.OTHER_CAUSE, "Failed to execute") : e);
                    deleteIfLast();
                }
            }
        });
        return this;
    }

    /**
     * On success functionCallback receives the Cloud function's result object; after the retries
     * are exhausted it receives null together with the error.
     */
    public ParseQueryExecutor execute(final String debugMessage, final String functionName, final Map<String, Object> params, final FunctionCallback functionCallback) {
        if (!isConnected()) return this;
        ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    functionCallback.done(o, e);
                    deleteIfLast();
                } else if (retryAttempt < MAX_RETRY_ATTEMPTS) {
                    retryAttempt++;
                    execute(debugMessage, functionName, params, functionCallback);
                } else {
                    functionCallback.done(null, e == null ? new ParseException(ParseException.OTHER_CAUSE, "Failed to execute") : e);
                    deleteIfLast();
                }
            }
        });
        return this;
    }

    /**
     * When offline, reports through networkListener if one is set. Only without a listener does it
     * fall back to an alert dialog, and only when the activity is non-null and
     * NBaseActivity.isTopActivity accepts it. Both offline paths return false, so the caller skips
     * the request.
     */
    private boolean isConnected() {
        if (!NetworkUtils.isConnectedToInternet(activity)) {
            if (networkListener != null) {
                networkListener.onNotConnected();
            } else {
                if (activity != null && NBaseActivity.isTopActivity(activity)) {
                    OkAlertDialog.show(activity, R.string.no_internet_title,
                            R.string.No_Internet_connection_detected, null);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Lets a caller replace the default no-internet dialog with its own handling.
     */
    public interface NetworkListener {
        void onNotConnected();
    }

}
