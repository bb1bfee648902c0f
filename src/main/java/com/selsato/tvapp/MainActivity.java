/*
 * Drives the TV app's login screen. On launch it restores the saved language and credentials and
 * styles every focusable control for remote-control navigation. When a username is stored, it also
 * hides the form behind a spinner and starts checkForUpdates. checkForUpdates reads the server's
 * version record in the background and then does one of three things: offers a download through
 * Update, which saves an APK and hands it to the package installer; continues to checkLogin; or
 * shows the form, depending on noautologin. checkLogin sends the form to the server and copies the
 * parsed user record into static fields of HomeActivity; on success it saves the credentials and
 * switches to HomeActivity. A language change is stored in the same preferences file and applied
 * by restarting this activity, and the Back key offers to log out and leave to the home screen.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity {


    //my vars
    EditText editText2, editText3;
    /**
     * Shared hint line under the footer icons. Each icon's focus listener fills it and shows it on
     * focus, then empties and hides it on blur, so only the focused icon's hint is visible.
     */
    TextView txtMsg;
    String macBox = "";
    String macHash = "";
    Button button11, button12, btnReg;
    /**
     * A TextView rather than a Button, so its focus listener recolours the text instead of the
     * background.
     */
    TextView btnForgetPass;
    /**
     * Written by checkLogin's background task and read in its onPostExecute. A value of "na" or an
     * empty string is treated as a failed login.
     */
    String user_loggedsession = "";
    /**
     * Language code the screen works in, taken from the "languagesaved" preference or else the
     * device locale. The icon and toggle code only test it against "th", so every other code is
     * handled as English.
     */
    public static String lang;
    /**
     * Digit-only build version. checkForUpdates parses it with Long.parseLong and compares it with
     * the server's last_version, so it must stay all digits or that parse throws.
     */
    public static String appversion = "20181123" ;
    /**
     * Path segment placed into the download URL that checkForUpdates builds for Update.
     */
    public static String appsubversion = "app_public/tv" ;
    LinearLayout loginlayout;
    ProgressBar progressBar2;
    /**
     * Filled from the <user> record by checkLogin; "alreadylogged" here marks a login refused
     * because another session is open, and on success the value is passed to
     * HomeActivity.userAvatar.
     */
    String user_avatar = "";
    String user_status = "";
    /**
     * When true, a finished update check ends at the visible login form instead of calling
     * checkLogin. btnLoginClick clears it before starting a check.
     */
    Boolean noautologin = false;

    /**
     * Footer icons plus the language switch; each gets a focus listener in onCreate that swaps its
     * drawable and the hint in txtMsg.
     */
    ImageView ico1, ico2, ico3, ico4, icoLang;


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the default font set through CalligraphyConfig in onCreate is
        // applied when the layout's views are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }


    /**
     * loads needed stuff on app launch. we will call url from here.
     *
     * @param savedInstanceState received from system class
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // default font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );


        // allow everything on the main thread, including network calls
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // just for full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setContentView has to come after requestWindowFeature, because requesting a window
        // feature once content has been added throws.
        setContentView(R.layout.activity_main);

        // get default language
        String defLang = Locale.getDefault().getLanguage();

        // All persisted login state, including the language, lives in this one private preferences
        // file. "NOPE" is a sentinel meaning no language has been chosen yet.
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        lang = settings.getString("languagesaved", "NOPE").toString();

        // no saved language, fall back to the device language
        if (lang.equals("NOPE")) {
            // Example: a device set to German yields "de", which is not "th". The English icon is
            // shown, and toggleLangOk will switch to "th".
            lang = defLang;
        }


        Log.e("lang", lang);


        editText2 = (EditText) findViewById(R.id.editText2);
        editText3 = (EditText) findViewById(R.id.editText3);

        button11 = (Button) findViewById(R.id.button11);
        button12 = (Button) findViewById(R.id.button12);
        btnReg = (Button) findViewById(R.id.btnReg);
        btnForgetPass = (TextView) findViewById(R.id.btnForgetPass);

        loginlayout = (LinearLayout) findViewById(R.id.loginlayout);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

        ico1 = (ImageView) findViewById(R.id.ico1);
        ico2 = (ImageView) findViewById(R.id.ico2);
        ico3 = (ImageView) findViewById(R.id.ico3);
        ico4 = (ImageView) findViewById(R.id.ico4);
        icoLang = (ImageView) findViewById(R.id.icoLang);

        // The icon shows the active language from the first frame; the focus listener below keeps
        // using the same test.
        if (lang.equals("th")) {
            icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_th));
        } else {
            icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_en));
        }


        txtMsg = (TextView) findViewById(R.id.txtMsg);

        // section for focus listeners

        button11.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A focused button turns red and fully opaque, and an unfocused one goes dark
                    // at 60% opacity, which gives D-pad users a visible cursor. button12 and
                    // btnReg repeat the same pattern.
                    button11.setBackgroundColor(Color.parseColor("#d11602"));
                    button11.setAlpha(1f);
                } else {
                    button11.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button11.setAlpha(0.6f);
                }
            }
        });
        button12.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button12.setBackgroundColor(Color.parseColor("#d11602"));
                    button12.setAlpha(1f);
                } else {
                    button12.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button12.setAlpha(0.6f);
                }
            }
        });
        btnReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnReg.setBackgroundColor(Color.parseColor("#d11602"));
                    btnReg.setAlpha(1f);
                } else {
                    btnReg.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnReg.setAlpha(0.6f);
                }
            }
        });


        btnForgetPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnForgetPass.setTextColor(Color.parseColor("#d11602"));
                } else {
                    btnForgetPass.setTextColor(getResources().getColor(android.R.color.white));

                }
            }
        });

        ico1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While focused, each footer icon swaps to its highlighted drawable and puts
                    // its own hint into txtMsg. On blur it restores the plain drawable and hides
                    // the shared hint again.
                    ico1.setImageDrawable(getResources().getDrawable(R.drawable.register_hilight));
                    txtMsg.setText("Click to Register");
                    txtMsg.setVisibility(View.VISIBLE);
                } else {
                    ico1.setImageDrawable(getResources().getDrawable(R.drawable.register));
                    txtMsg.setText("");
                    txtMsg.setVisibility(View.INVISIBLE);
                }
            }
        });
        ico2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ico2.setImageDrawable(getResources().getDrawable(R.drawable.line_hilight));
                    txtMsg.setText("line: exampletv");
                    txtMsg.setVisibility(View.VISIBLE);
                } else {
                    ico2.setImageDrawable(getResources().getDrawable(R.drawable.line));
                    txtMsg.setText("");
                    txtMsg.setVisibility(View.INVISIBLE);
                }
            }
        });
        ico3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ico3.setImageDrawable(getResources().getDrawable(R.drawable.facebook_hilight));
                    txtMsg.setText("facebook: exampletv");
                    txtMsg.setVisibility(View.VISIBLE);
                } else {
                    ico3.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                    txtMsg.setText("");
                    txtMsg.setVisibility(View.INVISIBLE);
                }
            }
        });
        ico4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ico4.setImageDrawable(getResources().getDrawable(R.drawable.email_hilight));
                    txtMsg.setText("email: contact@tv.example");
                    txtMsg.setVisibility(View.VISIBLE);
                } else {
                    ico4.setImageDrawable(getResources().getDrawable(R.drawable.email));
                    txtMsg.setText("");
                    txtMsg.setVisibility(View.INVISIBLE);
                }
            }
        });
        icoLang.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The highlighted drawable follows lang, so the icon keeps showing the active
                    // language while it has focus.
                    if (lang.equals("th")) {
                        icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_th_hilight));
                    } else {
                        icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_en_hilight));
                    }
                    // No hint text for the language icon, only the shared line made visible and
                    // empty.
                    txtMsg.setText("");
                    txtMsg.setVisibility(View.VISIBLE);
                } else {
                    if (lang.equals("th")) {
                        icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_th));
                    } else {
                        icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_en));
                    }
                    txtMsg.setText("");
                    txtMsg.setVisibility(View.INVISIBLE);
                }
            }
        });





        // Gives the D-pad a starting point as soon as the screen appears.
        button11.requestFocus();

        // Runs only after every view is bound, because it fills the text fields and may hide the
        // form and start the update check.
        loadloginuserinfo();

        // Removes an APK left at the path Update writes to. When no file is there, File.delete
        // just returns false and nothing else happens.
        deleteOldApk();


    }

    /**
     * passes key events on to the default handling
     *
     * @param keyCode key code from the TV remote
     * @param event   the key event
     * @return result of the default handling
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset every time the login screen comes to the front, including when returning from
        // another activity.
        HomeActivity.private_enabled = "no";

    }


    // asks for confirmation, then logs out and goes to the home screen

    @Override
    public void onBackPressed() {

        String title = getResources().getString(R.string.app_close_title);
        String html = "<b>" + title + "</b>" + "<br><br>" + getResources().getString(R.string.app_close_text);
        // fromHtml(...).toString() keeps only the plain text. The <br> tags survive as line
        // breaks, while the bold and colour markup are dropped from the message.
        String message = Html.fromHtml("<font color='#ffffff'>" + html + "</font>").toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        // The negative button has no listener, so choosing it only dismisses the dialog and the
        // screen stays as it was.
        builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_no) + "</font>"), null);

        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_ok) + "</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The logout request runs in the background and is not awaited; the home intent
                // and finish() follow at once.
                callLogout();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // getButton is called after show() because the dialog's buttons exist only once it is
        // shown. Both buttons then get the gray/red focus styling that every dialog on this screen
        // uses.
        Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button b2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        // Buttom 1

        b1.setBackgroundColor(Color.parseColor("#333333"));
        b1.setFocusable(true);

        // Buttom 2

        b2.setBackgroundColor(Color.parseColor("#333333"));
        b2.setFocusable(true);

        // section for focus listeners

        b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b1.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b1.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });
        b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b2.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b2.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });


    }


    /**
     * Copies the stored username and password into the form. If a username is present, it switches
     * the screen to its loading state and starts the update check; otherwise the form stays
     * visible for manual entry.
     */
    private void loadloginuserinfo() {

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        String username = settings.getString("Username", "").toString();
        editText2.setText(username);

        String password = settings.getString("Password", "").toString();
        editText3.setText(password);

        String noautologin2 = settings.getString("noautologin", "nope").toString();
        if (noautologin2.equals("yes")) {
            noautologin = true;
        } else {
            noautologin = false;
        }

        noautologin = true;

        // Requires more than one character: an empty or one-letter username such as "a" leaves the
        // form shown, while "ab" starts checkForUpdates.
        if (editText2.getText().toString().length() > 1) {

            // check for updates first

            button11.requestFocus();
            loginlayout.setVisibility(View.INVISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
            checkForUpdates();

        }


    }

    /**
     * Called only after checkLogin got a session back, so the preferences hold the last
     * credentials the server accepted. commit() writes synchronously before the activity switches
     * to HomeActivity.
     */
    private void savelogininfo() {

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("Username", editText2.getText().toString());
        editor.putString("Password", editText3.getText().toString());
        // Stores a value other than "yes" for the noautologin preference on every successful
        // login.
        editor.putString("noautologin", "nope");

        // Commit the edits!
        editor.commit();
    }


    private void deleteOldApk() {

        // Must match the path Update writes to and later hands to the installer.
        String apkPath = Environment.getExternalStorageDirectory() + "/download/app.apk";
        File file = new File(apkPath);
        file.delete();

    }


    /**
     * checks if there is a new update file. if there is, shows a yes/no message/
     */
    private void checkForUpdates() {


        // One-element arrays let the anonymous task store results from doInBackground that
        // onPostExecute reads afterwards. They stay null when the server sends no usable <app>
        // record.
        final String[] last_version = new String[1];
        final String[] changelog = new String[1];


        new AsyncTask() {
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();
                // Fetched on the AsyncTask's worker thread, so the network call stays off the UI
                // thread.
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "versionpub");
                Log.e("XML", xml);
                Document doc1 = null;
                try {
                    doc1 = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException e) {
                }

                // A DOMException from the parse leaves doc1 null, which is handled the same as an
                // empty answer.
                if (doc1 != null) {
                    NodeList nl1 = doc1.getElementsByTagName("app");
                    // looping through all app nodes <app>
                    for (int i = 0; i < nl1.getLength(); i++) {
                        // With several <app> nodes, each one overwrites the previous values, so
                        // the last node wins.
                        Element e = (Element) nl1.item(i);


                        last_version[0] = parser.getValue(e, "last_version");
                        changelog[0] = parser.getValue(e, "changelog");

                    }
                }

                return null;
            }

            protected void onPostExecute(Object aVoid) {
                super.onPostExecute(aVoid);


                // update is ok, let's do checks

                // let's see if we have a new version or not

                long currentVersion = Long.parseLong(appversion);
                // no version number from the server (no answer or no <app>) counts as no newer version
                long serverVersion = last_version[0] == null || !last_version[0].matches("\\d+") ? 0 : Long.parseLong(last_version[0]);


                // Example: appversion "20181123" against a server value "20190105" gives 20181123
                // < 20190105, so the update dialog opens. A server value such as "2019-01" fails
                // the digit test and counts as 0, so the app is treated as current.
                if (currentVersion < serverVersion) {

                    // hey, alert dialog that we have a new version

                    HomeActivity.app_is_updated = false;

                    // The spinner is replaced by the form before the dialog opens, so the screen
                    // behind the dialog is usable whichever button is chosen.
                    loginlayout.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.INVISIBLE);

                    // The server separates changelog lines with "|". Each one becomes <br>, so
                    // "fix A|fix B" turns into "fix A<br>fix B" and shows on two lines.
                    String changelog_converted = changelog[0].replace("|", "<br>");

                    String title = getResources().getString(R.string.new_version_title);
                    String html = "<b>" + title + "</b>" + "<br><br>" + getResources().getString(R.string.new_version_text) + changelog_converted;
                    String message = Html.fromHtml("<font color='#ffffff'>" + html + "</font>").toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(message);

                    builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_no) + "</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            // Declining the update still logs in when the check was started by the
                            // login button. After a launch with saved credentials, the form simply
                            // stays up.
                            if (!noautologin) {
                                checkLogin();
                            }

                        }
                    });

                    builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_ok) + "</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            // Downloads the release build named by appsubversion; Update shows its
                            // own progress dialog and takes over from here.
                            String UpdateUrl = "http://api.tv.example/" + appsubversion + "/app-release.apk";

                            Update(UpdateUrl);


                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button b2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);

                    // Buttom 1

                    b1.setBackgroundColor(Color.parseColor("#333333"));
                    b1.setFocusable(true);

                    // Buttom 2

                    b2.setBackgroundColor(Color.parseColor("#333333"));
                    b2.setFocusable(true);

                    // section for focus listeners

                    b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                b1.setBackgroundColor(Color.parseColor("#d11602"));
                            } else {
                                b1.setBackgroundColor(Color.parseColor("#333333"));
                            }
                        }
                    });
                    b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                b2.setBackgroundColor(Color.parseColor("#d11602"));
                            } else {
                                b2.setBackgroundColor(Color.parseColor("#333333"));
                            }
                        }
                    });


                } else {

                    // everything is up to date, do the login procedure?

                    HomeActivity.app_is_updated = true;


                    // With noautologin set, the check ends by showing the form with focus on
                    // button11, ready for the login button.
                    if (!noautologin) {
                        checkLogin();
                    } else {
                        loginlayout.setVisibility(View.VISIBLE);
                        progressBar2.setVisibility(View.INVISIBLE);
                        button11.requestFocus();
                    }


                }


            }
        }.execute();

    }

    /**
     * sends the login form to the server and reads the XML auth response.
     */
    private void checkLogin() {

        // An array, so the background task can store the IP of the session already holding the
        // account for openAlreadyLoggedDialog.
        final String[] user_loggedsession_ip = {""};

        // Read on the UI thread and captured by the task; sent as device_id with the login
        // request.
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The form stays hidden until onPostExecute, which keeps the user from submitting twice
        // while the request runs.
        loginlayout.setVisibility(View.INVISIBLE);
        progressBar2.setVisibility(View.VISIBLE);


        // get info from login form & encode them
        final String mail = URLEncoder.encode(editText2.getText().toString());
        // Both values are URL-encoded before going into the query string, so for example "a b@c"
        // becomes "a+b%40c".
        final String pass = URLEncoder.encode(editText3.getText().toString());


        new AsyncTask() {
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();

                // forcelogin=0 is sent on every attempt. The server's answer decides between
                // success, wrong credentials and an already open session.
                String loginUrl = HomeActivity.apiEntryPointUplay + "user/loginnew/?user_email=" + mail + "&user_password=" + pass + "&forcelogin=0&device_id=" + android_id;

                String xml = parser.getXmlFromUrl(loginUrl);
                // the password is masked in the log
                Log.e("txmls", HomeActivity.apiEntryPointUplay + "user/loginnew/?user_email=" + mail + "&user_password=***&forcelogin=0&device_id=" + android_id);
                Log.e("XML", xml);
                Document doc1 = null;
                try {
                    doc1 = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException e) {
                }


                if (doc1 != null) {
                    NodeList nl1 = doc1.getElementsByTagName("user");
                    // looping through all user nodes <user>
                    for (int i = 0; i < nl1.getLength(); i++) {
                        Element e = (Element) nl1.item(i);


                        // Fields and HomeActivity statics are written from the worker thread and
                        // only read in onPostExecute, which runs after doInBackground returns.
                        // With several <user> nodes, the last one wins.
                        user_loggedsession = parser.getValue(e, "user_loggedsession");
                        user_avatar = parser.getValue(e, "user_avatar");
                        user_status = parser.getValue(e, "user_status");
                        HomeActivity.user_ip = parser.getValue(e, "user_ip");
                        HomeActivity.user_name = parser.getValue(e, "user_name");
                        HomeActivity.contact_info = parser.getValue(e, "contact_info");

                        user_loggedsession_ip[0] = parser.getValue(e, "user_loggedsession_ip");


                    }
                }

                return null;
            }

            protected void onPostExecute(Object aVoid) {
                super.onPostExecute(aVoid);


                // The form comes back first, so both error dialogs and a retry start from a
                // visible form.
                loginlayout.setVisibility(View.VISIBLE);
                progressBar2.setVisibility(View.INVISIBLE);


                // no session in the answer (no answer, or no <user>) is a failed login too
                if (user_loggedsession.equals("na") || user_loggedsession.isEmpty()) {

                    // A failed login whose avatar value is "alreadylogged" means another session
                    // holds the account. Its IP is shown instead of the generic error.
                    if (user_avatar.equals("alreadylogged")) {

                        openAlreadyLoggedDialog(user_loggedsession_ip[0]);
                    } else {
                        openErrDialog();


                    }


                } else {

                    // This is the only place credentials are persisted, after the server returned
                    // a session.
                    savelogininfo();


                    // authentication is ok, load main page
                    HomeActivity.userSession = user_loggedsession;

                    HomeActivity.userAvatar = user_avatar;

                    // finish() removes the login screen, so Back in HomeActivity does not return
                    // here.
                    Intent WindowLogin = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(WindowLogin);
                    finish();
                }


            }
        }.execute();


    }

    /**
     * Shows which IP holds the existing session, between the title and the second message text. OK
     * only dismisses the dialog, leaving the form for another try.
     */
    private void openAlreadyLoggedDialog(String user_loggedsession_ip) {


        String title = getResources().getString(R.string.alreadylogged);
        String html = "<b>" + title + "</b>" + "<br><br>" + user_loggedsession_ip + "<br><br>" + getResources().getString(R.string.alreadylogged2);
        String message = Html.fromHtml("<font color='#ffffff'>" + html + "</font>").toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(message);

        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_ok) + "</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button b2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        // Buttom 1

        b1.setBackgroundColor(Color.parseColor("#333333"));
        b1.setFocusable(true);

        // Buttom 2

        b2.setBackgroundColor(Color.parseColor("#333333"));
        b2.setFocusable(true);

        // section for focus listeners

        b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b1.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b1.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });
        b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b2.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b2.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });


    }

    /**
     * Generic wrong-credentials message. OK only dismisses the dialog, so the user is back at the
     * restored form.
     */
    private void openErrDialog() {
        String title = getResources().getString(R.string.err_auth_box_title);
        String html = "<b>" + title + "</b>" + "<br><br>" + getResources().getString(R.string.err_auth_user);
        String message = Html.fromHtml("<font color='#ffffff'>" + html + "</font>").toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(message);

        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_ok) + "</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button b2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        // Buttom 1

        b1.setBackgroundColor(Color.parseColor("#333333"));
        b1.setFocusable(true);

        // Buttom 2

        b2.setBackgroundColor(Color.parseColor("#333333"));
        b2.setFocusable(true);

        // section for focus listeners

        b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b1.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b1.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });
        b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b2.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b2.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });

    }

    /**
     * Reads the whole file into one String in 1024-char chunks. String.valueOf(buf, 0, numRead)
     * copies only the chars filled by each read, so a short final chunk adds no stale data.
     */
    public static String loadFileAsString(String filePath) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Returns the eth0 hardware address in upper case, cut to 17 chars, which is six hex pairs
     * plus five colons. For example, "00:1a:2b:3c:4d:5e\n" becomes "00:1A:2B:3C:4D:5E".
     */
    public String getMacAddress() {

        try {
            return loadFileAsString("/sys/class/net/eth0/address")
                    .toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file gives null. Content shorter than 17 chars makes substring throw
            // StringIndexOutOfBoundsException, which this catch does not cover.
            return null;
        }

    }


    public void btnAuthTryAgainClick(View view) {
        authBox();
    }


    /**
     * Downloads apkurl to download/app.apk on external storage in the background. If no
     * IOException occurs, it opens the file with the package installer and closes this screen; on
     * failure it shows a toast and stays.
     */
    public void Update(String apkurl) {


        // progressdialog
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(false);
        dialog.setMessage(getResources().getString(R.string.downloadupdate));
        // Not cancelable, so the dialog stays until onPostExecute dismisses it, whatever the
        // download's outcome.
        dialog.setCancelable(false);
        // The maximum is in megabytes, matching the progress computed in the loop. A file past 55
        // MB just shows a full bar, since the progress value is clamped to the maximum.
        dialog.setMax(55);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
        dialog.show();


        new AsyncTask() {
            protected Object doInBackground(Object[] objects) {
                try {
                    URL url = new URL(apkurl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();

                    String PATH = Environment.getExternalStorageDirectory() + "/download/";
                    File file = new File(PATH);
                    // Creates the download folder if needed; when it already exists, mkdirs does
                    // nothing.
                    file.mkdirs();
                    File outputFile = new File(file, "app.apk");
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = c.getInputStream();

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        // progress in megabytes written so far
                        long len3 = outputFile.length();
                        // Progress is the size already on disk, taken before this buffer is
                        // written, in whole megabytes. For example, 5,767,168 bytes / 1024 / 1024
                        // = 5.5, which integer division makes 5.
                        len3 = len3 / 1024;
                        len3 = len3 / 1024;
                        dialog.setProgress((int) len3);
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception is returned as the task's result, so onPostExecute can tell
                    // failure (non-null) from success (null).
                    return e;
                }

                return null;
            }

            protected void onPostExecute(Object aVoid) {
                super.onPostExecute(aVoid);
                // Dismissed first, so the progress dialog closes on both outcomes.
                dialog.dismiss();
                // a failed download shows an error and is not handed to the installer
                if (aVoid != null) {
                    Toast.makeText(getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent t = new Intent(Intent.ACTION_VIEW);
                // Same path the loop wrote to; the package-archive MIME type routes the intent to
                // the installer.
                t.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/app.apk")), "application/vnd.android.package-archive");
                t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(t);
                // Closing this screen leaves the installer in front.
                finish();


            }
        }.execute();


    }

    public void btnUpdateClick(View view) {

        // A fixed build location of its own, separate from the URL that checkForUpdates builds
        // from appsubversion.
        String kndupdate = "http://dev.builds.example/streambox/app-release.apk";

        Update(kndupdate);

    }


    /**
     * Hex MD5 of the UTF-8 bytes of s, always 32 lowercase chars. Each byte is masked to 0..255
     * and single-digit values get a leading zero, so byte 0x0A gives "0a" and byte -1 gives "ff".
     * A null s throws NullPointerException at getBytes.
     */
    public static String md5(String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                int h = aMessageDigest & 0xFF;
                if (h < 16) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, since every Java platform has to
            // provide MD5 and UTF-8.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }


    public void btnLoginClick(View view) {

        // Clearing the flag makes the update check go on to checkLogin, both when no update is
        // found and when the user declines one.
        noautologin = false;
        checkForUpdates();
    }

    public void btnFeedbackClick(View view) {


        Intent MyIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
        startActivity(MyIntent);


    }

    public void btnRegClick(View view) {
        Intent MyIntent = new Intent(getApplicationContext(), RegisterActivity.class);
        startActivity(MyIntent);

    }

    public void btnForgetPassClick(View view) {
        Intent MyIntent = new Intent(getApplicationContext(), ForgetPassActivity.class);
        startActivity(MyIntent);
    }

    /**
     * Lets the two text fields take focus by D-pad and by touch.
     */
    public void makeLoginFieldsFocusable(View view) {
        editText2.setFocusable(true);
        editText2.setFocusableInTouchMode(true);
        editText3.setFocusable(true);
        editText3.setFocusableInTouchMode(true);
    }

    /**
     * Asks for confirmation before switching language; only the OK button calls toggleLangOk, and
     * No just dismisses.
     */
    public void toggleLang(View view) {

        String title = getResources().getString(R.string.changelangconfirm);
        String html = "<b>" + title + "</b>";
        String message = Html.fromHtml("<font color='#ffffff'>" + html + "</font>").toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(message);

        builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_no) + "</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_ok) + "</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                toggleLangOk();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button b2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);

        // Buttom 1

        b1.setBackgroundColor(Color.parseColor("#333333"));
        b1.setFocusable(true);

        // Buttom 2

        b2.setBackgroundColor(Color.parseColor("#333333"));
        b2.setFocusable(true);

        // section for focus listeners

        b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b1.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b1.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });
        b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    b2.setBackgroundColor(Color.parseColor("#d11602"));
                } else {
                    b2.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });


    }

    /**
     * Flips between "th" and "en": "th" becomes "en", and any other code, such as "de" from the
     * device locale, becomes "th".
     */
    private void toggleLangOk() {

        String toggledLang = "";

        if (lang.equals("th")) {
            toggledLang = "en";
        } else {
            toggledLang = "th";
        }

        lang = toggledLang;
        if (toggledLang.equals("th")) {
            // The highlighted drawable is used because the language icon still has focus after the
            // dialog closes.
            icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_th_hilight));
        } else {
            icoLang.setImageDrawable(getResources().getDrawable(R.drawable.lang_en_hilight));
        }

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Committed before setLocale restarts the activity, so the new onCreate reads the choice
        // back from "languagesaved".
        editor.putString("languagesaved", toggledLang);

        // Commit the edits!
        editor.commit();

        setLocale(lang);

    }

    /**
     * Updates the app Resources configuration to the given locale. It then starts a fresh
     * MainActivity and finishes this one, so every layout string is reloaded in that language.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * Sends the logout request for HomeActivity.userSession and ignores the answer. It uses the
     * thread pool executor, so it does not queue behind other AsyncTasks, and no caller waits for
     * it.
     */
    private void callLogout() {

        new AsyncTask() {
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();

                // Whatever session value HomeActivity holds at this moment is appended to the URL.
                String url2 = HomeActivity.apiEntryPoint + "user/logout/?user_loggedsession=" + HomeActivity.userSession;
                parser.getXmlFromUrl(url2);
                Log.e("callLogout", HomeActivity.apiEntryPoint + "user/logout/?user_loggedsession=" + HomeActivity.userSession);
                return null;
            }

            protected void onPostExecute(Object aVoid) {
                super.onPostExecute(aVoid);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


    }

    private void authBox() {
    }

    public void btnManualAuthClick(View view) {
    }

    public void dummyClick(View view) {
    }

}
