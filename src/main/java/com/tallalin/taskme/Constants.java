/*
 * Holds app-wide constants that are all static and final, so they are shared process-wide and only
 * read. They cover relative API paths, some with format placeholders the caller fills, and numeric
 * status codes for job steps and orders with their display labels. They also cover date-time
 * pattern strings, request codes for activity results, HTTP status codes, and prebuilt WebService
 * and WebServiceWMS descriptors that pair a path with an integer. Server base strings close the
 * class.
 */
package com.tallalin.taskme;

import classes.WebService;
import classes.WebServiceWMS;

public class Constants {

    /**
     * Name of a preferences file; MyService reads its access token from the default shared
     * preferences, not from a file with this name.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String API_DRIVER_LOGIN = "/api/login";
    public static final String API_APP_COMPANY_SETTINGS = "/api/application_company_settings";
    public static final String API_DRIVER_LOGOUT = "/api/logout";
    public static final String API_DRIVER_PROFILE = "/worker/api/profile/workers";
    public static final String API_DRIVER_UPDATE_LOCATION_MINUTE = "/api/locations";
    public static final String API_DRIVER_UPDATE_LOCATION = "/worker/api/location/update";
    /**
     * Single %s placeholder; WEB_SERVICE_EDIT_ORDER below is built on the same path pattern.
     */
    public static final String API_GET_JOB_ORDER_DETAILS = "/api/orders/%s";
    public static final String API_GET_JOB_STEP_DETAILS = "/api/job_steps/%s";
    public static final String API_UPLOADIMAGEBASE64FORURL = "/api/upload_base64";
    /**
     * The four %s placeholders fill, in order, start_date, end_date, order_status and search;
     * page=0 with take=9999 asks for all matches in a single page.
     */
    public static final String API_FETCH_JOBLIST = "/api/workers/me/orders?sort=date&start_date=%s&end_date=%s&page=0&take=9999&pagination_by_date=true&order_status=%s&is_admin=false&search=%s";
    /**
     * Job step codes skip 4, so code must compare against these names rather than assume a
     * contiguous range; each has a matching *_TEXT label below.
     */
    public static final int JOB_STEP_PENDING = 1;
    public static final int JOB_STEP_INPROGRESS = 2;
    public static final int JOB_STEP_COMPLETED = 3;
    public static final int JOB_STEP_FAILED = 5;
    public static final int JOB_STEP_CANCELLED = 6;

    public static final String JOB_STEP_PENDING_TEXT = "Pending";
    public static final String JOB_STEP_INPROGRESS_TEXT = "In Progress";
    public static final String JOB_STEP_COMPLETED_TEXT = "Completed";
    public static final String JOB_STEP_FAILED_TEXT = "Failed";
    public static final String JOB_STEP_CANCELLED_TEXT = "Cancelled";

    /**
     * Order-level value, separate from the job step code JOB_STEP_INPROGRESS, which is 2.
     */
    public static final int IN_PROGRESS = 4;

    /**
     * Order status codes; some names share a value, for example REJECTED and DROP_OFF_FAILED are
     * both 11, so a switch on the number alone cannot tell them apart.
     */
    public static final int PENDING_WORKER = 1;
    public static final int AWAITING_LOADING = 13;
    public static final int ASSIGNED = 2;
    public static final int DISPATCHED = 3;
    public static final int AWAITING_DROP_OFF = 6;
    public static final int LAUNDRY_DROPPED_OFF = 7;
    public static final int COMPLETE = 5;
    public static final int REJECTED = 11;
    public static final int CANCELLED = 9;
    public static final int INCOMPLETED = 17;
    public static final int FAILED = 10;
    public static final int DROP_OFF_FAILED = 11;
    public static final int WORKER_FOUND = 20;

    public static final String ASSIGNED_TEXT = "Assigned";
    /**
     * WORKER_COMFIRM, ACKNOWLEDGED and AWAITING_DROP_OFF all hold 6, so they match each other in
     * any comparison.
     */
    public static final int WORKER_COMFIRM = 6;
    public static final int AWAITING_PICK_UP = 22;
    public static final int PICKED_UP = 12;
    public static final int ACKNOWLEDGED = 6;
    public static final String ACKNOWLEDGED_TEXT = "Acknowledged";

    //Self Collect -> Pick Up
    public static final int SELF_COLLECT = 14;
    public static final String SELFCOLLECT_TEXT = "Self Collect";

    public static final String COMPLETED_TEXT = "Completed";
    public static final String FAILED_TEXT = "Failed";
    public static final String CANCELLED_TEXT = "Cancelled";
    public static final String INPROGRESS_TEXT = "In Progress";

    /**
     * Date-time pattern strings; TIME_FORMAT_TIME uses a 12-hour clock with an AM/PM marker (hh
     * and a), while the patterns with hours elsewhere use 24-hour HH.
     */
    public static final String TIME_FORMAT_TIME_PICK_UP = "dd/MM/yyyy HH:mm";
    public static final String TIME_FORMAT_TIME_DROP_OFF = "dd/MM";
    public static final String TIME_FORMAT_FROM_WEB_SERVICE = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_DATE = "dd MMM yyyy";
    public static final String TIME_FORMAT_TIME = "hh:mm a";

    /**
     * Distinct codes, one per started activity, so a returned result can be matched to the request
     * that started it; they must stay unique.
     */
    public static final int INTENT_ACTIVITY_SCAN = 100;
    public static final int INTENT_ACTIVITY_ONE_JOB_STEPS = 333;
    public static final int INTENT_ACTIVITY_JOB_STEP_SIGN_CONFIRMATION = 222;
    public static final int INTENT_ACTIVITY_LIST_ORDER_ATTEMPT = 444;

    public static final int OPEN_INTERNET_CONNECTION = 123;

    /**
     * App-defined codes kept beside the standard HTTP status codes below, so all of them share one
     * integer space and must not collide.
     */
    public static final int INVALID_DATE = 99;
    public static final int CANNOT_RESOLVE_HOST = 876;
    public static final int STATUS_RESPONSE_SERVER_DOWN = 503;
    public static final int STATUS_RESPONSE_SUCCESS = 200;
    public static final int STATUS_RESPONSE_BAD_REQUEST = 400;
    public static final int STATUS_RESPONSE_UNAUTHORIZED = 401;
    public static final int STATUS_RESPONSE_SERVER_GATEWAY_TIMEOUT = 504;
    public static final int STATUS_RESPONSE_INTERNAL_SERVER_ERROR = 500;
    public static final int STATUS_RESPONSE_NOT_FOUND = 404;
    public static final int STATUS_RESPONSE_FORBIDDEN = 403;

    /**
     * Each descriptor pairs a path with an integer given to the WebService constructor; MyService
     * calls getHttpConnection on WEB_SERVICE_BATCH_UPDATE with headers, a JSON body and a result
     * callback.
     */
    public static final WebService WEB_SERVICE_GET_NOTES = new WebService("/api/notes", 1);
    public static final WebService WEB_SERVICE_GET_CANCEL_REASONS = new WebService("/api/reject_reasons", 1);
    public static final WebService WEB_SERVICE_GET_RECIPIENTS = new WebService("/api/recipient_types", 1);
    public static final WebService WEB_SERVICE_EDIT_ORDER = new WebService("/api/orders/%s", 3);
    public static final WebService WEB_SERVICE_CONFIRM_ORDER_PAYMENT = new WebService("/api/orders/%s/confirms_cash", 2);
    public static final WebService WEB_SERVICE_BATCH_UPDATE = new WebService("/api/orders/assign/order", 2);

    /**
     * Built with WebServiceWMS rather than WebService, unlike the other descriptors.
     */
    public static final WebServiceWMS WEB_SERVICE_GET_COMPANY_NAME = new WebServiceWMS("/worker/api/customers", 1);

    //app servers
    public static final String SAAS_SERVER_AUTH = "https://auth-api.example";
    /**
     * Unlike the other server bases, this one includes an explicit port.
     */
    public static final String SAAS_SERVER_UPDATE_LOCATION = "https://203.0.113.10:3000";
    public static final String SAAS_SERVER_LDS = "https://lds-api.example";
    public static final String SAAS_SERVER_WMS = "https://wms-api.example";

}
