/*
 * Turns a failed server call into a title and message pair for an error dialog. It starts from the
 * generic title and content strings. When the failure is not a network error, it parses the body
 * as JSON and picks strings by response code, and for some codes by boolean flags in the body. For
 * a network error only the server-down code changes the pair. Any JSONException thrown while
 * reading fields is printed, and whatever pair was set before the throw is returned.
 */
package com.tallalin.taskme.Activity.ErrorHandling;

import android.content.res.Resources;

import com.tallalin.taskme.Constants;
import com.tallalin.taskme.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandlingResponseCode {

    /**
     * Returns a two-element array with the title at index 0 and the message at index 1. For
     * example, a bad-request code with body {"error":{"error":"Name taken"}} gives the sorry title
     * and "Name taken".
     */
    public String[] errorHandlingFromResponseCode(String response, boolean isNetworkError, int responseCode, Resources resources) {
        String title = resources.getString(R.string.globalErrorMessageTitle);
        String message = resources.getString(R.string.globalErrorMessageContent);

        if (!isNetworkError) {
            try {
                // A null or empty body keeps the generic pair whatever the response code is.
                if (response == null || response.equalsIgnoreCase("")) {
                    title = resources.getString(R.string.globalErrorMessageTitle);
                    message = resources.getString(R.string.globalErrorMessageContent);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (Exception e) {
                        title = resources.getString(R.string.globalErrorMessageTitle);
                        message = resources.getString(R.string.globalErrorMessageContent);
                        // A body that is not JSON is read as one with no fields.
                        jsonObject = new JSONObject();
                    }

                    // Codes that match none of the branches below keep the generic pair.
                    if (responseCode == Constants.STATUS_RESPONSE_BAD_REQUEST) { //bad request

                        // The nested object lookup runs first, since getString would turn an object
                        // into its JSON text; the value is read as a string if that lookup throws.
                        if (jsonObject.has("error") && !jsonObject.isNull("error")) {
                            try {
                                JSONObject obj = jsonObject.getJSONObject("error");
                                message = obj.getString("error");
                            } catch (Exception e) {
                                // A plain string value such as {"error":"Invalid date"} makes that
                                // text the message.
                                message = jsonObject.getString("error");
                            }
                        }

                        // An empty error text falls back to the generic content, so the dialog
                        // never shows a blank message.
                        if (message.equalsIgnoreCase("")) {
                            message = resources.getString(R.string.globalErrorMessageContent);
                        }
                        title = resources.getString(R.string.globalErrorMessageTitleSorry);

                    } else if (responseCode == Constants.STATUS_RESPONSE_UNAUTHORIZED) { //unauthorized

                        // Only the first flag present is checked. A flag that is present but false
                        // leaves the generic pair and does not fall through to the password
                        // message. For example, {"device_not_found":false,"device_is_banned":true}
                        // gives the generic pair, because the banned check sits in an else branch.
                        if (jsonObject.has("device_not_found") && !jsonObject.isNull("device_not_found")) {
                            // getBoolean accepts a boolean or the strings "true"/"false". Any
                            // other value throws JSONException, which the outer catch handles,
                            // keeping the generic pair.
                            if (jsonObject.getBoolean("device_not_found")) {
                                title = resources.getString(R.string.deviceNotFoundTitle);
                                message = resources.getString(R.string.pleaseContactAdmin);
                            }
                        } else if (jsonObject.has("device_is_banned") && !jsonObject.isNull("device_is_banned")) {
                            if (jsonObject.getBoolean("device_is_banned")) {
                                title = resources.getString(R.string.deviceBannedTitle);
                                message = resources.getString(R.string.pleaseContactAdmin);
                            }
                        } else {
                            // No known flag means a rejected login, so the user is pointed at the
                            // password.
                            title = resources.getString(R.string.errorLogin);
                            message = resources.getString(R.string.pleaseCheckPassword);
                        }
                    } else if (responseCode == Constants.STATUS_RESPONSE_FORBIDDEN) {

                        // The flags are tried in this order: unpaid_subscription, quota_reached,
                        // blacklist. As in the unauthorized branch, a present but false flag
                        // leaves the generic pair.
                        if (jsonObject.has("unpaid_subscription") && !jsonObject.isNull("unpaid_subscription")) {
                            if (jsonObject.getBoolean("unpaid_subscription")) {
                                title = resources.getString(R.string.unpaidSubscriptionTitle);
                                message = resources.getString(R.string.pleaseContactAdmin);
                            }
                        } else if (jsonObject.has("quota_reached") && !jsonObject.isNull("quota_reached")) {
                            if (jsonObject.getBoolean("quota_reached")) {
                                title = resources.getString(R.string.quotaReachedTitle);
                                message = resources.getString(R.string.pleaseContactAdmin);
                            }
                        } else if (jsonObject.has("blacklist") && !jsonObject.isNull("blacklist")) {
                            if (jsonObject.getBoolean("blacklist")) {
                                title = resources.getString(R.string.blacklistTitle);
                                message = resources.getString(R.string.pleaseContactAdmin);
                            }
                        } else {
                            title = resources.getString(R.string.errorLogin);
                            message = resources.getString(R.string.pleaseCheckPassword);
                        }
                    } else if (responseCode == Constants.STATUS_RESPONSE_NOT_FOUND) { //not found

                        title = resources.getString(R.string.globalErrorMessageTitleSorry);
                        message = resources.getString(R.string.globalErrorMessageContent);
                    } else if (responseCode == Constants.STATUS_RESPONSE_INTERNAL_SERVER_ERROR) { //server error

                        title = resources.getString(R.string.globalErrorMessageTitleSorry);
                        message = resources.getString(R.string.globalErrorMessageContent);
                    } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {
                        title = resources.getString(R.string.globalErrorMessageTitleSorry);
                        message = resources.getString(R.string.globalErrorMessageContent);
                    } else if (responseCode == Constants.STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT) {
                        // Timeouts are the only case here with their own content string.
                        title = resources.getString(R.string.globalErrorMessageTitleSorry);
                        message = resources.getString(R.string.globalErrorTimeoutMessageContent);
                    }

                }
            } catch (JSONException e) {
                // For example, if a bad-request body holds an "error" value that can't be read,
                // the throw comes before the sorry title is set, so the generic title stays.
                e.printStackTrace();
            }

        } else {

            // The server-down code changes only the title to the sorry variant. Every other
            // network error returns the generic pair.
            if (responseCode == Constants.STATUS_RESPONSE_SERVER_DOWN) {
                title = resources.getString(R.string.globalErrorMessageTitleSorry);
                message = resources.getString(R.string.globalErrorMessageContent);
            }
        }

        return new String[]{title, message};
    }
}
