/*
 * Lets the user pick a batch year, then a session year, and optionally a month, before opening
 * DepartmentScheduleActivity with those picks as intent extras. Batch and session choices come
 * from a server. onCreate requests batches. Picking a batch requests its sessions, and picking a
 * session requests semesters. Every request goes through getLoad, which sends a Volley GET and
 * whose listener rebuilds batchesArray or sessionArray from whichever arrays the JSON reply holds.
 * Each list and its spinner share indexes, and position 0 is the placeholder that stands for no
 * choice.
 */
package com.bridenor.teach_m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentScheduleOptionActivity extends AppCompatActivity {

  /**
   * Log tag for the request URI and the raw server response.
   */
  private static final String TAG = "DepartmentScheduleOptionActivity";
  /**
   * The batch and session spinners are backed by batchesArray and sessionArray. The month spinner
   * is backed by a string array resource.
   */
  Spinner spinnerBatches, spinnerSessions, spinnerMonths;
  MaterialButton btnProceed;
  /**
   * Shared by getLoad, its listeners and both message helpers. Each getLoad call replaces it with
   * a new dialog, so later dismiss calls reach only the newest one.
   */
  ProgressDialog progress;
  AppCompatActivity activity;
  /**
   * batchesArray and sessionArray always hold the placeholder at index 0, so spinner position n
   * reads list index n.
   */
  List<String> batchesArray, sessionArray, courseArray;
  /**
   * Extra keys under which goForward puts the chosen values into the intent.
   */
  public static final String INTENT_PARAM_BATCH_YEAR = "batchYear";
  public static final String INTENT_PARAM_SESSION_YEAR = "sessionYear";
  public static final String INTENT_PARAM_MONTH = "month";
  public static final String INTENT_PARAM_SEMESTER_NO = "semesterNo";

  String semesterStart = "", semesterEnd = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_department_schedule_option);

    spinnerBatches = findViewById(R.id.spinnerBatches);
    spinnerSessions = findViewById(R.id.spinnerSessions);
    spinnerMonths = findViewById(R.id.spinnerMonths);

    btnProceed = findViewById(R.id.btnProceed);
    activity = DepartmentScheduleOptionActivity.this;

    // Each list starts with only the placeholder, so the spinners show it until the server
    // answers.
    batchesArray = new ArrayList<>();
    sessionArray = new ArrayList<>();
    courseArray = new ArrayList<>();
    batchesArray.add(getString(R.string.default_spinner_value));
    sessionArray.add(getString(R.string.default_spinner_value));
    courseArray.add(getString(R.string.default_spinner_value));
    spinnerBatches.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, batchesArray));
    spinnerSessions.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, sessionArray));
    // Months are not loaded from the server. goForward treats month position 0 as no month chosen.
    spinnerMonths.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_months)));

    spinnerBatches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A real batch triggers a sessions request. Returning to the placeholder drops the old
        // sessions, so a session from another batch cannot stay selected.
        if (spinnerBatches.getSelectedItemPosition() != 0) {
          getLoad("request_type_sessions");  //batch chosen, load its sessions
        } else {
          // A new list replaces the old reference, so goForward and getLoad, which read
          // sessionArray, see only the placeholder.
          sessionArray = new ArrayList<>();
          sessionArray.add(getString(R.string.default_spinner_value));
          spinnerSessions.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, sessionArray));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    spinnerSessions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 does nothing here. The response handler rebuilds spinners only from
        // batch_years and session_years.
        if (spinnerSessions.getSelectedItemPosition() != 0) {
          getLoad("request_type_semesters");  //session chosen, load semesters

        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // Starts the chain: the batches reply fills the first spinner, and later selections drive the
    // other requests.
    getLoad("request_type_batches");  //give me batches

    btnProceed.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goForward();
      }
    });

  }

  private void goForward() {
    // Checks run in order, batch before session, so the user is told about the first missing
    // choice. A month is optional.
    if (spinnerBatches.getSelectedItemPosition() == 0) {
      giveMessage("Select Batch");
    } else if (spinnerSessions.getSelectedItemPosition() == 0) {
      giveMessage("Select Session");
    } else {
      // The spinner position indexes the list directly. For example, position 2 in
      // ["placeholder","2019","2020"] gives "2020".
      String batchYear = batchesArray.get(spinnerBatches.getSelectedItemPosition());
      String sessionYear = sessionArray.get(spinnerSessions.getSelectedItemPosition());
      // "NA" is sent when the month spinner sits on position 0.
      String month = "NA";
      if (spinnerMonths.getSelectedItemPosition() != 0) {
        month = String.valueOf(spinnerMonths.getSelectedItem());
      }
      Intent intent = new Intent(activity, DepartmentScheduleActivity.class);
      intent.putExtra(INTENT_PARAM_BATCH_YEAR, batchYear);
      intent.putExtra(INTENT_PARAM_MONTH, month);
      intent.putExtra(INTENT_PARAM_SESSION_YEAR, sessionYear);
      startActivity(intent);
    }
  }

  /**
   * The type string chooses request_type and the extra parameters. Sessions requests also carry
   * the chosen batch, and semester requests carry the batch and the session. A type matching none
   * of the three sends no request_type.
   */
  private void getLoad(final String type) {
    try {
      // When offline, ConnectionManager shows its dialog and no request is sent.
      if (ConnectionManager.isOnline(activity)) {
        progress = new ProgressDialog(activity);
        progress.setMessage(activity.getResources().getString(R.string.progress_please_wait));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Cannot be cancelled, so it stays up until a listener or helper dismisses it.
        progress.setCancelable(false);
        progress.show();
        //Creating a RequestParameter object
        RequestParameter requestParameter = new RequestParameter();

        //Pass the Server URL here
        requestParameter.setUri(ApiUrls.api);

        //Set the parameters
        requestParameter.setParam("request_code", "loadDepartmentScheduleFindOptionPage");
        requestParameter.setParam("department_id", SessionPref.getString("department_id", activity));
        requestParameter.setParam("site_id", SessionPref.getString("site_id", activity));
        requestParameter.setParam("authorization", SessionPref.getString("authorization", activity));

        if (type.equalsIgnoreCase("request_type_batches")) {
          requestParameter.setParam("request_type", "request_type_batches");
        } else if (type.equalsIgnoreCase("request_type_sessions")) {
          requestParameter.setParam("request_type", "request_type_sessions");
          // Reads the selection when the request is built, which is right after the listener saw a
          // non-zero position.
          requestParameter.setParam("batchYear", batchesArray.get(spinnerBatches.getSelectedItemPosition()));
        } else if (type.equalsIgnoreCase("request_type_semesters")) {
          requestParameter.setParam("request_type", "request_type_semesters");
          requestParameter.setParam("batchYear", batchesArray.get(spinnerBatches.getSelectedItemPosition()));
          requestParameter.setParam("session_year", sessionArray.get(spinnerSessions.getSelectedItemPosition()));
        }

        try {

          Log.d(TAG, requestParameter.getUri());
          requestParameter.getParams();
          //Creating a string request
          StringRequest stringRequest = new StringRequest(Request.Method.GET,
                  requestParameter.getUri() + "?" + requestParameter.getEncodedParams(),
                  new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                      JSONObject jsonObject;
                      try {
                        if (progress != null || progress.isShowing()) {
                          progress.dismiss();
                        }
                        Log.d(TAG, "server response => " + response);
                        if (response != null) {
                          jsonObject = new JSONObject(response);

                          // The "success" field holds a status code compared with ApiParams
                          // constants. A missing field throws and falls to the outer catch.
                          if (jsonObject.getInt("success") == ApiParams.RESPONSE_SUCCESS) {
                            JSONObject objData = null;
                            try {
                              // A success reply without data shows the server message both as a
                              // toast and as a snackbar.
                              if (!jsonObject.isNull("data")) {
                                objData = jsonObject.getJSONObject("data");
                              }
                              if (objData != null) {
                                JSONArray jArrBatches = null;
                                JSONArray jArrSessions = null;
                                // Each array is optional. Only those present replace a spinner, so
                                // a sessions reply holding just session_years leaves the batches
                                // untouched.
                                if (!objData.isNull("batch_years")) {
                                  jArrBatches = objData.getJSONArray("batch_years");
                                }
                                if (!objData.isNull("session_years")) {
                                  jArrSessions = objData.getJSONArray("session_years");
                                }
                                if (!objData.isNull("semester_nos")) {
                                  objData.getJSONArray("semester_nos");
                                }
                                if (!objData.isNull("courses")) {
                                  objData.getJSONArray("courses");
                                }

                                if (jArrBatches != null) {
                                  // The placeholder goes first so indexes stay aligned: server
                                  // ["2019","2020"] becomes ["placeholder","2019","2020"], and
                                  // position 1 is "2019".
                                  batchesArray = new ArrayList<>();
                                  batchesArray.add(getString(R.string.default_spinner_value));
                                  for (int i = 0; i < jArrBatches.length(); i++) {
                                    batchesArray.add(jArrBatches.getString(i));
                                  }
                                  spinnerBatches.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, batchesArray));
                                }

                                if (jArrSessions != null) {
                                  sessionArray = new ArrayList<>();
                                  sessionArray.add(getString(R.string.default_spinner_value));
                                  for (int i = 0; i < jArrSessions.length(); i++) {
                                    sessionArray.add(jArrSessions.getString(i));
                                  }
                                  spinnerSessions.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, sessionArray));
                                }

                              } else {

                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                giveMessage(jsonObject.getString("message"));
                              }
                            } catch (Exception e) {
                              try {
                                Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                              } catch (Exception e1) {
                                giveError();
                                Toast.makeText(activity, e1.toString(), Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                              }
                            }
                          } else {
                            // NOT_FOUND and BAD_REQUEST show the server message. Any other code
                            // only dismisses the dialog.
                            if (jsonObject.getInt("success") == ApiParams.NOT_FOUND) {
                              Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                              giveMessage(jsonObject.getString("message"));
                            } else if (jsonObject.getInt("success") == ApiParams.BAD_REQUEST) {
                              Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                              giveMessage(jsonObject.getString("message"));
                            }
                          }
                        } else {
                          // A null body counts as a generic failure.
                          giveError();
                        }
                      } catch (Exception e) {
                        // Catches body text that is not JSON or lacks success/message fields, and
                        // shows both the generic snackbar and the exception text.
                        giveError();
                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                      }
                    }
                  }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // Network or HTTP errors dismiss the dialog and show Volley's error text. The
              // spinners keep their current contents.
              if (progress != null) {
                progress.dismiss();
              }
              Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
              error.printStackTrace();
            }
          });
          // Arguments are timeout in milliseconds, retry count and backoff multiplier. That means
          // a single attempt waiting up to 150 seconds.
          stringRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1)
          );

          // Clears the whole shared Volley cache before each request, so a repeated GET with the
          // same URL is not answered from cache.
          AppController.getInstance().getRequestQueue().getCache().clear();
          AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
          // Catches failures while building or queuing the request, so the dialog does not stay on
          // screen.
          if (progress != null) {
            progress.dismiss();
          }
          Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }
      } else {
        ConnectionManager.createDialog(activity);
        // Logs the connectivity state re-checked after the offline dialog is shown.
        Log.d("Network state", "" + ConnectionManager.isOnline(activity));
      }
    } catch (Exception e) {
      // Catches failures in dialog setup or parameter building before any request exists.
      if (progress != null) {
        progress.dismiss();
      }
      Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
      e.printStackTrace();
    }

  }

  /***
   * show message in a snackbar
   ***/
  public void giveMessage(String message) {
    // Many error paths call this helper, so it dismisses any open dialog before showing the
    // message. It needs a view with id baseLayout in the current layout. Any failure is only
    // printed.
    try {
      if (progress != null) {
        progress.dismiss();
      }
      Snackbar.make(findViewById(R.id.baseLayout), message, Snackbar.LENGTH_SHORT).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /***
   * show generic error in a snackbar
   ***/
  public void giveError() {
    try {
      // Same steps as giveMessage, but with a fixed text for failures that have no server message.
      if (progress != null) {
        progress.dismiss();
      }
      Snackbar.make(findViewById(R.id.baseLayout), "Something went wrong", Snackbar.LENGTH_SHORT).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
