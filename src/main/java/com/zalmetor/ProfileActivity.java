/*
 * Shows the signed-in user's profile inside the dashboard's content frame, switching between a
 * profile panel and a please-login panel depending on whether an "auth_token" key is in the shared
 * preferences. ProgressTask fetches the profile JSON off the UI thread, copies every user field
 * into the preferences, and then fills the views by reading those preferences back. Broadcasts
 * named "Action_Login" and "Action_Logout" flip the panels and the action-bar label, and that
 * label's text decides whether a tap opens login or asks to log out. A cropped photo from
 * onActivityResult is saved privately, Base64-encoded and uploaded by UploadBase64Image, whose
 * returned URL replaces the stored photo. Friend invites go through the Facebook SDK app-invite
 * dialog, and a web-dialog callback posts invited ids and the request id to the server.
 */
package com.zalmetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.WebDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.helper.APIHelper;
import com.zalmetor.helper.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on DashBoardActivity, whose layout supplies the content_frame this screen inflates into
 * and whose navigation setup is called at the end of onCreate.
 */
public class ProfileActivity extends DashBoardActivity    {
    String TAG="ProfileActivity";
    Button btnviewleaderboard,btnresetpassword,btneditprofileimage;
    ImageButton btninvitefriends;
    TextView txtusername,txtrank,txtusercoins,txttotal,txtbetswon,txtactionbar;
    String profile_url;
    /**
     * Written by ProgressTask on its background thread and read back in its onPostExecute; message
     * also keeps its previous value when a later response carries no "false" success.
     */
    String success,message;
    CircleImageView userProfileImageView;
    /**
     * Stays null until ProgressTask gets a parsed response, and the leaderboard and reset-password
     * buttons do nothing while it is null.
     */
    JSONObject originalResponse;
    AppInviteDialog appInviteDialog;
    CallbackManager callbackManager;
    private WebDialog dialog = null;
    byte[] imageByteArray;
    LinearLayout lin_profile_view,lin_profile_please_login_screen;
    String actionbar_title;
    Context context;
    /**
     * Kept so the custom action view's click listener can hand the same menu item to
     * onOptionsItemSelected.
     */
    MenuItem item;

    /**
     * Reacts to the "Action_Logout" broadcast, including the one this activity sends from its own
     * logout dialog, by showing the login panel and relabelling the action bar.
     */
    BroadcastReceiver unauthentication = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "Logout successfully done!!");
            txtactionbar.setText("Login  ");
            lin_profile_view.setVisibility(View.GONE);
            lin_profile_please_login_screen.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Acts only if a token was stored by the time the "Action_Login" broadcast arrives, and then
     * fetches the profile again so the panel shows fresh data.
     */
    BroadcastReceiver authentication = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ZalmeTorApplication.mPrefs.contains("auth_token")){
                Log.e(TAG, "Login successfully done!!");
                txtactionbar.setText("Logout  ");
                lin_profile_please_login_screen.setVisibility(View.GONE);
                lin_profile_view.setVisibility(View.VISIBLE);
                profile_url = "https://betting-app.example/api/v1/users/profile.json?auth_token="+ZalmeTorApplication.mPrefs.getString("auth_token","");
                new ProgressTask(ProfileActivity.this).execute(profile_url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The SDK is initialised before any AccessToken or dialog call made later in this
        // activity.
        FacebookSdk.sdkInitialize(getApplicationContext());

        //Getting Title from the launching intent
        if (getIntent() != null) {
            try {
                Bundle params = getIntent().getExtras();
                if (params != null) {
                    // onBackPressed passes this same "selected_title" extra to the dashboard, so
                    // the key is shared by the screens that launch each other.
                    actionbar_title = getIntent().getExtras().getString("selected_title");
                    setTitle(actionbar_title);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        context = this;

        FrameLayout content = (FrameLayout) this.findViewById(R.id.content_frame);
        // The frame is emptied first so the profile layout replaces whatever screen the dashboard
        // had shown there; once the inflated view is added, the findViewById calls below can find
        // its children.
        content.removeAllViewsInLayout();
        final View v = getLayoutInflater().inflate(R.layout.user_profile_main_layout, content, false);
        content.addView(v);
        lin_profile_view = (LinearLayout)findViewById(R.id.lin_profile_main_layout);
        lin_profile_please_login_screen = (LinearLayout)findViewById(R.id.lin_profile_please_login_screen);
        txtusername  = (TextView)findViewById(R.id.txt_profile_username);
        txtrank = (TextView)findViewById(R.id.txt_profile_user_rank);
        txtusercoins = (TextView)findViewById(R.id.txt_profile_user_coins);
        txttotal = (TextView)findViewById(R.id.txt_profile_user_totalbets);
        txtbetswon = (TextView)findViewById(R.id.txt_profile_user_betswon);
        userProfileImageView = (CircleImageView)findViewById(R.id.img_profileimage);
        btnviewleaderboard = (Button)findViewById(R.id.btnview_leaderboard);
        btnresetpassword = (Button)findViewById(R.id.btnreset_password);
        btninvitefriends=(ImageButton)findViewById(R.id.btninvite_friend);
        btneditprofileimage = (Button)findViewById(R.id.btnprofile_edit);

        try {
            // Both panels are hidden first, and the branches below then make exactly one of them
            // visible.
            lin_profile_view.setVisibility(View.GONE);
            lin_profile_please_login_screen.setVisibility(View.GONE);
            if(ZalmeTorApplication.mPrefs.contains("auth_token")) {
                lin_profile_view.setVisibility(View.VISIBLE);
                lin_profile_please_login_screen.setVisibility(View.GONE);
                profile_url = "https://betting-app.example/api/v1/users/profile.json?auth_token="+ZalmeTorApplication.mPrefs.getString("auth_token","");
                // log the URL without the auth token query
                Log.e(TAG, "" + profile_url.split("\\?")[0]);
                new ProgressTask(ProfileActivity.this).execute(profile_url);
            }
            else {
                lin_profile_view.setVisibility(View.GONE);
                lin_profile_please_login_screen.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            lin_profile_view.setVisibility(View.GONE);
            lin_profile_please_login_screen.setVisibility(View.VISIBLE);
        }

        btnviewleaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Navigation is allowed only after a profile response exists, so a tap made before
                // the fetch finishes is silently ignored.
                if(originalResponse !=null) {
                    Intent leaderboardintent = new Intent(ProfileActivity.this, LeaderBoardActivity.class);
                    startActivity(leaderboardintent);
                }
            }
        });

        btnresetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(originalResponse !=null){
                    Intent resetpasswordintent = new Intent(ProfileActivity.this,ResetPasswordActivity.class);
                    startActivity(resetpasswordintent);
                }
            }
        });

        btneditprofileimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The edit button and a tap on the photo both call the same Helper routine.
                Helper.setUserProfilePhoto(context);
            }
        });

        userProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Helper.setUserProfilePhoto(context);
            }
        });

        btninvitefriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Invites need a connection; without one the Helper shows its no-connection
                // message instead.
                if(Helper.isNetworkConnected(context))
                    facebookInviteFriend();
                else
                    Helper.noConnection(context);
            }
        });
        // Both receivers are registered here and unregistered in onDestroy, so they stay active
        // for the whole life of the activity, even while it is in the background.
        IntentFilter authentication_filter = new IntentFilter("Action_Login");
        registerReceiver(authentication, authentication_filter);

        IntentFilter unauthentication_filter = new IntentFilter("Action_Logout");
        registerReceiver(unauthentication, unauthentication_filter);

       setNavigationManagerDetails(activityName, null,null,null,null,null,null);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /* Action BAR */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_main, menu);
        // The menu item uses a custom action view, so the label inside it is the visible
        // login/logout control.
        item = menu.findItem(R.id.action_login);
        // The label texts carry two trailing spaces, and onOptionsItemSelected compares against
        // "Login  " exactly, so any new text set here must match that string.
        txtactionbar =(TextView)item.getActionView().findViewById(R.id.txt_login_actionbar);
        if (ZalmeTorApplication.mPrefs!=null) {
            if(ZalmeTorApplication.mPrefs.contains("auth_token")){
                txtactionbar.setText("Logout  ");
            }else
                txtactionbar.setText("Login  ");
        }else
            txtactionbar.setText("Login  ");

        // The custom view takes the tap itself, so it forwards the stored item to
        // onOptionsItemSelected to reach the same handling as a normal menu selection.
        txtactionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item != null)
                    onOptionsItemSelected(item);
            }
        });

        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the label follows a login or logout that
        // happened while another screen was showing.
        if (ZalmeTorApplication.mPrefs!=null) {
            if(ZalmeTorApplication.mPrefs.contains("auth_token")){
                txtactionbar.setText("Logout  ");
            }else
                txtactionbar.setText("Login  ");
        }else
            txtactionbar.setText("Login  ");

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_login:
                if(Helper.isNetworkConnected(context)) {
                    // The decision is based on the label text rather than on the preferences, so
                    // the label must be kept in step by the receivers and by the menu callbacks.
                    if (txtactionbar.getText().toString().equals("Login  ")) {
                        Intent loginintent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(loginintent);
                    } else {
                        //Logout Dialog
                        AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(this);
                        logoutDialogBuilder.setTitle("Logout");
                        logoutDialogBuilder.setMessage("Are you sure you want to logout?");
                        logoutDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Only the positive button logs out; Cancel just closes the dialog.
                        logoutDialogBuilder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent refreshIntent = new Intent();
                                // The broadcast goes out before Helper.OnLogout runs, so the
                                // receivers (this activity's own included) switch their UI as part
                                // of the logout.
                                refreshIntent.setAction("Action_Logout");
                                Log.e(TAG, "Send Broadcast is called");
                                sendBroadcast(refreshIntent);
                                Helper.OnLogout();
                            }
                        });
                        logoutDialogBuilder.show();
                    }
                }else
                    Helper.noConnection(context);
                return true;
            default:
                // Items other than the login item are left to the dashboard's own handling.
                return super.onOptionsItemSelected(item);
        }


    }


    /**
     * A Uri with an authority, such as a content Uri from a gallery picker, is decoded to a bitmap
     * and rewritten as a temporary JPEG file Uri; a Uri without an authority is returned
     * unchanged. If reading or writing fails, the exception is printed and the incoming Uri is
     * returned.
     */
    public Uri getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                uri =   writeToTempImageAndGetPathUri(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so it is released whether decoding succeeds or
                // throws.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes those bytes to a file in
     * the external storage root. The millisecond timestamp in the name keeps successive calls from
     * reusing a name, and try-with-resources closes the stream. An IOException is passed on to the
     * caller.
     */
    public Uri writeToTempImageAndGetPathUri(Bitmap inImage) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // a temporary file as the camera's (which the crop's cancel deletes), not a copy in the gallery
        File file = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        String path = file.getPath();
        Log.e("uri",path);
      return  Uri.fromFile(file);

    }


    /**
     * Only RESULT_OK results are handled; 1, 2 and 3 are the camera, file and crop request codes,
     * and the crop step, Helper.doCrop, starts again from cases 1 and 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                AccessToken.getCurrentAccessToken();
                CallbackManager.Factory.create();
            }catch (Exception e){
                e.printStackTrace();
            }
            switch (requestCode) {
                case 1: // picked from camera
                    Helper.doCrop(context);
                    Log.v("Profile", "PICK_FROM_CAMERA :");
                    break;

                case 2: // picked from file
                    // The picked Uri is turned into a file Uri through getImageUrlWithAuthority
                    // before Helper.doCrop reads Helper.mImageCaptureUri.
                    Helper.mImageCaptureUri = data.getData();
                    Helper.mImageCaptureUri = getImageUrlWithAuthority(context,Helper.mImageCaptureUri);
                    Log.v("Profile", "PICK_FROM_FILE :");
                    Helper.doCrop(context);
                    break;
                case 3: // cropped image returned
                    Log.v("Profile", "CROP_FROM_CAMERA :");
                    // get the returned data
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // get the cropped bitmap
                        Bitmap photo = extras.getParcelable("data");
                        //  set the profile image
                        userProfileImageView.setImageBitmap(photo);
                        FileOutputStream fo = null;
                        // The file name comes from the stored username, with "UserImage" as the
                        // fallback: a username of "sam" gives "sam.jpg" in app-private storage,
                        // and MODE_PRIVATE overwrites any earlier file of that name.
                        String imgName = ZalmeTorApplication.mPrefs.getString("username", "UserImage")+".jpg";
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG,100,bytes);
                        try {
                            fo = openFileOutput(imgName, Context.MODE_PRIVATE);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        String base64Img="";
                        try {
                            // The same JPEG bytes are kept in imageByteArray, written to the
                            // private file and Base64-encoded; Base64.DEFAULT breaks the output
                            // into lines, and the upload sends that text unchanged.
                            imageByteArray = bytes.toByteArray();
                            fo.write(bytes.toByteArray());
                            base64Img = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
                        System.out.println("......Image File is created.....");
                            new  File(getFilesDir(), imgName);
                        System.out.println("......got File pointer.....of file name : "+imgName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fo != null) {
                                try {
                                    fo.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        JSONObject object = new JSONObject();
                        try {
                            object.put("image_base64", base64Img);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The token goes in the query string, which is why the log line keeps only
                        // the part before "?".
                        String urlimg = "https://betting-app.example/api/v1/users/update_photo.json?auth_token="+ZalmeTorApplication.mPrefs.getString("auth_token","");
                        // log the URL without the auth token query
                        Log.i(" -- BaseActivity--", "-- URL --" + urlimg.split("\\?")[0]);
                        // base64Img stays "" if encoding threw, and the task still runs with that
                        // value.
                        new UploadBase64Image(base64Img,context).execute(urlimg);

                    }
                    break;
            }
        }
    }
    /**
     * Builds a request bundle and hands it to showInviteFacebookFriends, which builds its invite
     * content from its own link values.
     */
    void inviteFacebookfriends() {

        Bundle params = new Bundle();
        params.putString("message", "Hey just nailed a bet on KKR! Can you beat it?");
        params.putString("data", "secret data");
        showInviteFacebookFriends("apprequests", params);

    }

    void showInviteFacebookFriends(String action, Bundle values) {
            /* make the API call */
        String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
        String previewImageUrl = "";

        // When the SDK reports that the app-invite dialog cannot be shown on this device, the
        // method returns without showing anything.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }
    private void facebookInviteFriend() {
    // Invites start only with a current, unexpired access token; otherwise the tap does nothing.
    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
        inviteFacebookfriends();
    }
    //not logged in so do nothing
    }

    /**
     * Builds an SDK web dialog for the given action and parameters, makes its window full screen,
     * and handles the result in the completion listener.
     */
    private void showDialogWithoutNotificationBar(final String action, final Bundle params) {

        dialog = new WebDialog.Builder(this, action, params).setOnCompleteListener(
                new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        try {
                            // A cancellation is not treated as an error, so it goes on to the
                            // branch that reads the result bundle.
                            if (error != null && !(error instanceof FacebookOperationCanceledException))
                            {
                                // There was an error
                                Log.e(TAG,"--- **Network_Error**---");
                            }else
                            {
                                // The result bundle holds the request id under "request" and the
                                // friend ids under "to[0]", "to[1]" and so on; fetchInvitedFriends
                                // reads the latter.
                                final Object object = values.get("request");
                                Log.e(TAG,"--- **InviteFriends bundle **---"+values.toString());
                                if(object == null)
                                {
                                    Log.e(TAG,"--- **Network_Error**---"+error);
                                }else
                                {
                                    Log.e(TAG,"--- **Network_Error**---"+object.toString());
                                    String requestId =  object.toString();
                                    List<String> invitedFriends = fetchInvitedFriends(values);
                                    Log.e(TAG,"--- **InviteFriends Size**---"+invitedFriends.size());
                                    // send invited friends list and request id to server
                                    new SendInviteUsersWithRequestIdToServer(invitedFriends,requestId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://betting-app.example/api/v1"+ APIHelper.INVITE_FRIENDS);

                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build();

        // The fullscreen flag is set before show() so the dialog opens without the status bar.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
    }
         @SuppressLint("DefaultLocale")
        private static List<String> fetchInvitedFriends(final Bundle values) {
            List<String> friends = new ArrayList<String>();
            int size = values.size();

            // one bundle entry is the request id, the rest are "to[i]" friend ids
            int numOfFriends = size-1;

            if (numOfFriends > 0)
            {
                for (int i = 0; i < numOfFriends; i++) {
                    // The default locale is used, so the index digits in the key come out in that
                    // locale's format, as the suppressed lint warning notes.
                    String key = String.format("to[%d]", i);
                    String friendId = values.getString(key);
                    if (friendId != null) {
                        Log.i("Profile Activity","--friendId:" + friendId + "-------");
                        friends.add(friendId); //collect facebook ids
                    }

                }
            }
            return friends;
        }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics start here is paired with the stop in onStop, so a visit is timed only
        // while the screen is visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registerReceiver calls in onCreate; a receiver left registered would
        // outlive the activity.
        unregisterReceiver(authentication);
        unregisterReceiver(unauthentication);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the back stack the title is always "Profile", whatever title came in the
        // launch extra.
        setTitle("Profile");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and the dashboard is then started with
        // CLEAR_TOP so an existing instance is brought back, titled "Home".
        super.onBackPressed();
        Intent intent = new Intent(this, DashBoardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selected_title", "Home");
        startActivity(intent);
    }

    /**
     * Posts the invited friend ids and the request id as JSON to the invite endpoint passed to
     * execute, and shows the server's message in a toast.
     */
    public class SendInviteUsersWithRequestIdToServer extends AsyncTask<String, Void, String> {
        List<String> invitedUsersIds;
        String requestId;
        public SendInviteUsersWithRequestIdToServer(List<String> invitedUsersIds, String requestId) {
            this.invitedUsersIds=invitedUsersIds;
            this.requestId=requestId;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG,"--doInBackground()--: "+params[0]);
            String message = "";
            JSONObject jsonObjectget = null;
            try {
                jsonObjectget = new JSONObject();
                // The id list becomes a JSON array, so {"invited_fbuids":[...], "request_id":...,
                // "auth_token":...} is the body sent.
                JSONArray jsonArray = new JSONArray(invitedUsersIds);
                jsonObjectget.put("invited_fbuids",jsonArray);
                jsonObjectget.put("request_id",requestId);
                jsonObjectget.put("auth_token",ZalmeTorApplication.mPrefs.getString("auth_token",""));
                // log the request without the auth token
                Log.e(TAG,"invited_fbuids: "+jsonArray+", request_id: "+requestId);
                JSONparser jsoNparser = new JSONparser();
                String result = jsoNparser.setJSONtourl(jsonObjectget, params[0]);
                final JSONObject jsonresponse = new JSONObject(result);
                Helper.getSafeStringObjectFromJson(jsonresponse,"success");
                message =  Helper.getSafeStringObjectFromJson(jsonresponse,"message");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Returns "" if building, sending or parsing fails, so the toast is then blank.
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            Log.e(TAG,"--OnPostExecute()--: "+message);
            // Uses the activity's context field, since this is an inner class of the activity.
            Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
        }
    }
    class MyDialog extends AlertDialog {
        /**
         * Adds nothing but a constructor passing the context to AlertDialog.
         */
        public MyDialog(Context ctx) {
            super(ctx);
        }
    }
    /**
     * Sends the Base64 photo to the URL passed to execute, reads the new photo URL from the reply,
     * and on success shows and stores it; a progress dialog stays up for the whole upload.
     */
    private class UploadBase64Image extends AsyncTask<String, Void,String> {
        String userImage ;
        Context context;
        String newProfilePhotoUrl = "";
        private ProgressDialog dialog ;
        public UploadBase64Image(String userImage, Context context) {
            this.userImage = userImage;
            this.context = context;
            // The dialog is created in the constructor, which runs on the UI thread that calls
            // execute.
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            // log the URL without the auth token query
            Log.e("BaseACtivity-" , "-- UploadImage Params Url --" + params[0].split("\\?")[0]);
            JSONObject json = new JSONObject();
            try {
                json.put("image_base64",userImage);
                JSONparser jparser=new JSONparser(context);
                response = jparser.setJSONtourl(json, params[0]);
                JSONObject object = new JSONObject(response);
                // Expects a reply shaped like {"user":{"photo":"..."}}; any other shape throws, so
                // newProfilePhotoUrl stays "".
                newProfilePhotoUrl = object.getJSONObject("user").getString("photo");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("BaseACtivity-" , "-- UploadImage --" + result);
            try {
                Log.i(TAG, "ProfileLink " + newProfilePhotoUrl);
                // The image and the stored "photo" preference change only when a URL came back, so
                // a failed upload keeps the old picture.
                if (!newProfilePhotoUrl.equals("")) {
                    Glide.with(context).load(newProfilePhotoUrl).into(userProfileImageView);
                    ZalmeTorApplication.appEditor.putString("photo", newProfilePhotoUrl).commit();
                }
                // Dismissal is inside the try, so the dialog closes only if the steps above it did
                // not throw.
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception de) {
                de.printStackTrace();
            }

        }


    }

    //fetch the User profile
    public class ProgressTask extends AsyncTask<String, Void, Void> {
        /**
         * Built in the constructor and shown in onPreExecute, so execute must be called on the UI
         * thread.
         */
        private ProgressDialog dialog;
        private Context context;
        public ProgressTask(Activity activity) {
            context = activity;
            dialog = new ProgressDialog(context);

        }
        @Override
        protected void onPreExecute() {

            Log.e("msg", "Inside on PreExcecute()");
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... args) {

            Log.e("msg", "Inside doin background()");

            JSONparser jsoNparser=new JSONparser(context);

            try {

                // Writes the activity's originalResponse field from the background thread; the
                // buttons and onPostExecute read it on the UI thread.
                originalResponse = jsoNparser.getJSONFromUrl(args[0]);
                if(originalResponse != null) {
                    success = Helper.getSafeStringObjectFromJson(originalResponse, "success");

                    // An empty "success" value is taken to mean the reply holds a user object; any
                    // other value is treated as an error reply. For example,
                    // {"success":"false","message":"..."} fills message instead.
                    if(success.equals("")){

                        JSONObject jsonsubObject = Helper.getSafeObjectFromJson(originalResponse,"user");
                        String u_id = Helper.getSafeStringObjectFromJson(jsonsubObject, "id");
                        String username = Helper.getSafeStringObjectFromJson(jsonsubObject, "username");
                        String auth_token = Helper.getSafeStringObjectFromJson(jsonsubObject, "auth_token");
                        String email = Helper.getSafeStringObjectFromJson(jsonsubObject, "email");
                        String coins = Helper.getSafeStringObjectFromJson(jsonsubObject, "coins");
                        String photo = Helper.getSafeStringObjectFromJson(jsonsubObject, "photo");
                        String rank = Helper.getSafeStringObjectFromJson(jsonsubObject, "rank");
                        String total_bets_count = Helper.getSafeStringObjectFromJson(jsonsubObject, "total_bets_count");
                        String won_bets_count = Helper.getSafeStringObjectFromJson(jsonsubObject, "won_bets_count");
                        String lk_money = Helper.getSafeStringObjectFromJson(jsonsubObject, "lk_money");
                        // The stored auth_token is replaced by the one the server returns, so
                        // later requests use the server's value.
                        ZalmeTorApplication.appEditor.putString("id",u_id);
                        ZalmeTorApplication.appEditor.putString("username",username);
                        ZalmeTorApplication.appEditor.putString("auth_token",auth_token);
                        ZalmeTorApplication.appEditor.putString("email",email);
                        ZalmeTorApplication.appEditor.putString("coins",coins);
                        ZalmeTorApplication.appEditor.putString("photo",photo);
                        ZalmeTorApplication.appEditor.putString("rank",rank);
                        ZalmeTorApplication.appEditor.putString("total_bets_count",total_bets_count);
                        ZalmeTorApplication.appEditor.putString("won_bets_count",won_bets_count);
                        ZalmeTorApplication.appEditor.putString("lk_money",lk_money);
                        // A single commit after all the puts writes every field to the preferences
                        // synchronously, before onPostExecute reads them back.
                        ZalmeTorApplication.appEditor.commit();
                       }else {
                            if(success.equalsIgnoreCase("false")) {
                                message = Helper.getSafeStringObjectFromJson(originalResponse, "message");
                                Log.e(TAG,""+message);
                            }

                        }

                    }

            } catch (Exception e) {
                e.printStackTrace();


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Log.e("msg", "Inside on PostExcecute()");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Nothing is updated if the fetch gave no response; otherwise either an error toast or
            // the profile fields are shown.
            if(originalResponse !=null) {
                if (!success.equals("")) {
                    Toast.makeText(ProfileActivity.this, "" + message, Toast.LENGTH_LONG).show();
                } else {
                    if(ZalmeTorApplication.mPrefs.contains("auth_token")){}

                    // The views are filled from the preferences just written in doInBackground,
                    // not from the JSON itself.
                    txtusername.setText(ZalmeTorApplication.mPrefs.getString("username",""));
                    String coin = ZalmeTorApplication.mPrefs.getString("coins", "");
                    txtusercoins.setText(Helper.coinAmountFormator(coin));
                    txtrank.setText("  "+ZalmeTorApplication.mPrefs.getString("rank",""));
                    txttotal.setText(ZalmeTorApplication.mPrefs.getString("total_bets_count",""));
                    txtbetswon.setText(ZalmeTorApplication.mPrefs.getString("won_bets_count","")+"       ");
                    // The placeholder shows while Glide loads the stored photo URL.
                    Glide.with(context).load(ZalmeTorApplication.mPrefs.getString("photo","")).placeholder(R.drawable.user_default_image).into(userProfileImageView);
                }
            }

        }
    }




}
