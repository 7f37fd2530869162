/*
 * Loads the signed-in user's notifications and shows them in a RecyclerView, or shows a "no data
 * found" text when there are none. getNotifications builds a GET request from SessionPref values
 * and picks the user_id by user type. It queues the request tagged with this activity so that
 * onDestroy can cancel it. The response listener fills notificationList, the shared state:
 * setDataForActivity picks the visible view from it, and the inner adapter reads it by position
 * for every row. The progress field is shown before the request and dismissed by the listeners,
 * the helpers and onDestroy.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    private static final String TAG = "NotificationActivity";
    /**
     * Holds this activity for the anonymous listeners and inner classes, and also serves as the
     * request tag that onDestroy cancels by.
     */
    AppCompatActivity activity;
    ProgressDialog progress;
    RecyclerView recyclerNotification;
    TextView tvNoDataFound;
    /**
     * Replaced, not cleared, before each request and on each successful response; the adapter
     * reads this field directly, so it must hold the list on screen while the adapter is attached.
     */
    List<PojoNotification> notificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Shows the up arrow; a tap on it arrives in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity= this;
        recyclerNotification= findViewById(R.id.recyclerNotification);
        tvNoDataFound= findViewById(R.id.tvNoDataFound);
        // Loaded once per creation; nothing in this class reloads the list later.
        getNotifications();
    }

    @Override
    protected void onDestroy() {
        // a screen left while loading drops its dialog and the answers it would have shown
        if (progress != null) progress.dismiss();
        AppController.getInstance().getRequestQueue().cancelAll(activity);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item closes the screen, because the item is not checked before
        // onBackPressed.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Follows the same sequence as the login screen (connectivity check, spinner, queued request)
     * but uses GET and fills the list instead of moving to another screen. Each call rebuilds the
     * parameters, the list and the request from scratch.
     */
    public void getNotifications() {
        try {
            //if user has no internet connection
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            // Hides both result views so neither old rows nor the empty message show during
            // loading; setDataForActivity makes one of them visible again.
            tvNoDataFound.setVisibility(View.GONE);
            recyclerNotification.setVisibility(View.GONE);

            //show progress dialog
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            // initialize request parameter object
            RequestParameter rp = new RequestParameter();
            rp.setUri(ApiUrls.api);
            rp.setParam("request_code", "getNotifications");
            rp.setParam("site_id", SessionPref.getString("site_id", activity));
            rp.setParam("authorization", SessionPref.getString("authorization", activity));

            // user_type picks which stored id is sent as user_id: "2" and "3" both send
            // faculty_id, "4" sends staffID and "5" sends studentID. Any other value, such as "1",
            // sends no user_id, although user_type is still sent.
            if (SessionPref.getString("user_type", activity).equalsIgnoreCase("2")) {
                rp.setParam("user_id", SessionPref.getString("faculty_id", activity));
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("3")) {
                rp.setParam("user_id", SessionPref.getString("faculty_id", activity));
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("4")) {
                rp.setParam("user_id", SessionPref.getString("staffID", activity));
            } else if (SessionPref.getString("user_type", activity).equalsIgnoreCase("5")) {
                rp.setParam("user_id", SessionPref.getString("studentID", activity));
            }
            rp.setParam("user_type", SessionPref.getString("user_type", activity));

            // create notification list object
            notificationList= new ArrayList<>();

            try {
                // the parameters carry the authorization token, so only the URI is logged
                Log.d("NotificationActivity", rp.getUri());
                rp.getParams();

                StringRequest jsonReq = new StringRequest(Request.Method.GET, rp.getUri() + "?" + rp.getEncodedParams(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String serverResponse) {
                                try {
                                    if (progress != null || progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Log.d("NotificationActivity", "server response => " + serverResponse);

                                    if (serverResponse == null) {
                                        giveError();
                                        return ;
                                    }
                                    JSONObject data = new JSONObject(serverResponse);

                                    // Codes other than NOT_FOUND and BAD_REQUEST show nothing
                                    // here. In every non-success case the list stays empty and
                                    // control falls through to setDataForActivity.
                                    if (!(data.getInt("success") == ApiParams.RESPONSE_SUCCESS)) {
                                        if (data.getInt("success") == ApiParams.NOT_FOUND) {
                                            Toast.makeText(activity, data.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(data.getString("message"));
                                        } else if (data.getInt("success") == ApiParams.BAD_REQUEST) {
                                            Toast.makeText(activity, data.getString("message"), Toast.LENGTH_SHORT).show();
                                            giveMessage(data.getString("message"));
                                        }
                                    } else {
                                        try {
                                            JSONArray dataArray= null;
                                            if (!data.isNull("data")) {
                                                dataArray= data.getJSONArray("data");
                                            }
                                            // A null or empty array shows the server message, and
                                            // the list stays the empty one created before the
                                            // request.
                                            if (( dataArray != null) && (dataArray.length() > 0)) {
                                                // A fresh list is built, so rows from an earlier
                                                // load never mix with these.
                                                notificationList= new ArrayList<>();
                                                for (int i= 0; i < dataArray.length(); i++) {
                                                    JSONObject obj= dataArray.getJSONObject(i);
                                                    // Missing or null fields become empty strings, so
                                                    // the adapter sets "" rather than null on the text
                                                    // views.
                                                    String notificationID= "" ; if (!obj.isNull("notificationID")) notificationID= obj.getString("notificationID");
                                                    String notificationTitle= "" ; if (!obj.isNull("notificationTitle")) notificationTitle= obj.getString("notificationTitle");
                                                    String notificationBody= "" ; if (!obj.isNull("notificationBody")) notificationBody= obj.getString("notificationBody");
                                                    String notificationDate= "" ; if (!obj.isNull("notificationDate")) notificationDate= obj.getString("notificationDate");

                                                    PojoNotification pojoNotification= new PojoNotification();
                                                    pojoNotification.setNotificationID(notificationID);
                                                    pojoNotification.setNotificationTitle(notificationTitle);
                                                    pojoNotification.setNotificationBody(notificationBody);
                                                    pojoNotification.setNotificationDate(notificationDate);
                                                    notificationList.add(pojoNotification);
                                                }
                                            } else {
                                                Toast.makeText(activity, data.getString("message"), Toast.LENGTH_SHORT).show();
                                                giveMessage(data.getString("message"));
                                            }
                                        } catch (Exception e) {
                                            // An error partway through the array keeps the items
                                            // already added: if item 3 of 5 fails, items 1 and 2
                                            // are still shown after this toast.
                                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                    // an empty list shows the "no data found" view
                                    try {
                                        // Runs after both success and non-success codes, so a
                                        // parsed response always leaves exactly one of the two
                                        // views visible.
                                        setDataForActivity();
                                    } catch (Exception e) {
                                        giveError();
                                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                        return ;
                                    }
                                } catch (Exception e) {
                                    // A body that is not JSON or lacks the success key ends here
                                    // and skips setDataForActivity, so both views stay hidden
                                    // behind the snackbar.
                                    giveError();
                                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                    return ;
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only dismisses the spinner and shows a toast; setDataForActivity is not
                        // called, so after a network error both views remain hidden.
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                        return ;
                    }
                });

                // This tag lets cancelAll(activity) in onDestroy match this request.
                jsonReq.setTag(activity);
                // One attempt with no retries, waiting up to 150 seconds before a timeout reaches
                // onErrorResponse.
                jsonReq.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1));
                // Clears the cache of the shared queue for all of its requests, so this GET has no
                // stored entry to be answered from.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(jsonReq);

            } catch (Exception e) {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return ;
            }
        } catch (Exception e) {
            if (progress!=null) progress.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Picks the visible view from notificationList. Each call sets a new LinearLayoutManager and
     * NotificationAdapter, so a repeated call rebinds every row from the current list.
     */
    private void setDataForActivity() {
        tvNoDataFound.setVisibility(View.GONE);
        if (notificationList != null && (notificationList.size() > 0)) {
            recyclerNotification.setLayoutManager(new LinearLayoutManager(this));
            recyclerNotification.setAdapter(new NotificationAdapter());
            recyclerNotification.setVisibility(View.VISIBLE);
        } else {
            recyclerNotification.setVisibility(View.GONE);
            // Removes any adapter set by an earlier call, so no rows stay attached to the hidden
            // list.
            recyclerNotification.setAdapter(null);
            tvNoDataFound.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dismisses any spinner and shows a fixed generic snackbar on baseLayout; exceptions are only
     * printed.
     */
    public void giveError() {
        try {
            if (progress!=null) progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any spinner and shows the server text in a short snackbar on baseLayout;
     * exceptions are only printed.
     */
    public void giveMessage(String message) {
        try {
            if (progress!=null) progress.dismiss();
            Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps no list of its own: the count and rows follow whatever list the activity's
     * notificationList field refers to when RecyclerView asks.
     */
    class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params and leaves attaching it to RecyclerView.
            return new ViewHolder(
                    LayoutInflater.from(activity)
                            .inflate(R.layout.layout_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row shows title, body and date; the stored notificationID is not displayed.
            holder.tvNotificationTitle.setText(notificationList.get(position).getNotificationTitle());
            holder.tvNotificationBody.setText(notificationList.get(position).getNotificationBody());
            holder.tvNotificationDate.setText(notificationList.get(position).getNotificationDate());
        }

        @Override
        public int getItemCount() {
            return notificationList.size();
        }

        /**
         * Looks up the three text views once per inflated row, so rebinding a recycled row needs
         * no further lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNotificationTitle, tvNotificationBody, tvNotificationDate;

            public ViewHolder(View itemView) {
                super(itemView);
                tvNotificationTitle= itemView.findViewById(R.id.tvNotificationTitle);
                tvNotificationBody= itemView.findViewById(R.id.tvNotificationBody);
                tvNotificationDate= itemView.findViewById(R.id.tvNotificationDate);
            }
        }
    }

    /**
     * Holds one parsed notification; the response loop sets its values and the adapter reads them.
     */
    class PojoNotification {
        String notificationID, notificationTitle, notificationBody, notificationDate;

        public String getNotificationID() {
            return notificationID;
        }

        public void setNotificationID(String notificationID) {
            this.notificationID = notificationID;
        }

        public String getNotificationTitle() {
            return notificationTitle;
        }

        public void setNotificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
        }

        public String getNotificationBody() {
            return notificationBody;
        }

        public void setNotificationBody(String notificationBody) {
            this.notificationBody = notificationBody;
        }

        public String getNotificationDate() {
            return notificationDate;
        }

        public void setNotificationDate(String notificationDate) {
            this.notificationDate = notificationDate;
        }
    }
}
