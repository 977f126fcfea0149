/*
 * Checks a remote JSON feed for a newer build of the running app and, if one is listed, shows a
 * dialog that cannot be dismissed, offering a store listing or an in-app download and install.
 * onCreate relaxes StrictMode and calls update, which reads the feed with stringaturl and compares
 * its versioncode with the installed versionCode. It then picks at most one button from the store
 * flags and priorities. The direct-download button runs downloadtofile on a worker thread, waits
 * for it, and passes the file to installapk. The static fields carry the current activity,
 * progress dialog and downloaded file between these steps, so onCreate must run before a dialog
 * button uses activity.
 */
package com.test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that hosts the update check; callthis starts it, and update's dialog runs on top of it.
 */
public class basicupdater extends Activity {


    /**
     * Set in onCreate and used by the click handlers for the permission request and the finish
     * calls; being static, it holds the most recent instance.
     */
    static Activity activity;
    /**
     * Created when the download button is pressed; installapk writes its last message to it, so
     * installapk relies on that button having run first.
     */
    static ProgressDialog pd;
    /**
     * Result of downloadtofile, or null when the download threw.
     */
    static File apkFile;
    static Uri fileUri;
    static boolean permissiongranted = false;

    public static final int STORAGE_PERMISSION_CODE = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Stored first so that update's click handlers can reach this activity later.
        activity=this;

        super.onCreate(savedInstanceState);

        // permitAll lets the feed request inside update run on the main thread, where onCreate
        // calls it, instead of raising a network-on-main-thread error.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        StrictMode.setThreadPolicy(policy);

        try {
            // The whole check, feed download included, runs synchronously here.
            update(this,"https://updates.example/latest.json");

        } catch (Exception e) {
            // Any failure, such as no network, a body that is not a JSON array or a missing key,
            // is logged and passed to basicutils.toast, and the activity stays open.
            Log.e("activitycreateerr",e.toString());
            basicutils.toast(e.toString());
            basicutils.toast(e.toString());
        }
    }

    /**
     * The annotation silences lint for the API 23 permission calls made in the click handler.
     */
    @SuppressLint("NewApi")
    public static void update(final Context c, String jsonurl) throws Exception {

        // A null or empty argument falls back to the same feed address that onCreate passes.
        if(jsonurl==null || jsonurl.isEmpty())
        {
            jsonurl="https://updates.example/latest.json";

        }

        // stringaturl returns an empty string for any non-200 status, and the JSONArray
        // constructor throws on that, so update exits through its exception.
        String s=stringaturl(jsonurl);
        JSONArray jsonArray=new JSONArray(s);
        // One object per package; only entries whose packagename equals this app's act, and each
        // matching entry would show its own dialog.
        for(int i=0;i<jsonArray.length();i++)
        {
            JSONObject itemObj=jsonArray.getJSONObject(i);

            String pkgname=itemObj.getString("packagename");
            // getString coerces the value to text, so versioncode must parse as an int or
            // Integer.valueOf throws below.
            String code=itemObj.getString("versioncode");
            String playpriority=itemObj.getString("updateplaypriority");
            // The "null" defaults make the second-store branch compare false when the feed lacks
            // those keys.
            String huaweipriority="null";
            final String url=itemObj.getString("url");

            String isinstore=itemObj.getString("isinstore");
            String isinhuaweistore="null";
            String priority=itemObj.getString("updatepriority");

            // older feeds may lack the Huawei fields
            try
            {
                // Both keys are read in one try, so if only isinhuaweistore is present,
                // huaweipriority keeps "null" and that branch still fails.
                isinhuaweistore=itemObj.getString("isinhuaweistore");
                huaweipriority=itemObj.getString("updatehuaweipriority");
            }
            catch (Exception e)
            {
                Log.e("wrongimpl","wrongimpl");
            }

            if(pkgname.equals(c.getPackageName()))
            {
                // For example, installed 12 and feed "13" gives got 13 and the dialog; installed
                // 13 or more finishes the activity instead.
                int present=c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
                int got=Integer.valueOf(code);

                Log.e("update","pkg found: "+c.getPackageName()+" present: "+present+" got:"+got);

                if(present<got)
                {

                    AlertDialog.Builder builder=new AlertDialog.Builder(c);
                    builder.setTitle("Alert!");
                    // There is no negative button, so if none of the three conditions below holds,
                    // the dialog shows only its message.
                    builder.setCancelable(false);
                    builder.setMessage("Please Download and install latest version of app to continue");

                    // Checked in order (Play listing, then the second store, then direct
                    // download), and only the first match adds a button; the values must equal
                    // "true", "false" and "must" exactly.
                    if(isinstore.equals("true") && playpriority.equals("must"))
                    {
                        builder.setPositiveButton("Update from playstore", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.e("update","in store,play priority "+"must");
                                Intent intent=new Intent(Intent.ACTION_VIEW);
                                // Pinning the package sends the market URI, which carries this
                                // app's own id, to the Play Store app.
                                intent.setPackage("com.android.vending");
                                intent.setData(Uri.parse("market://details?id="+c.getPackageName()));
                                c.startActivity(intent);

                            }
                        });

                    }

                    else if(isinhuaweistore.equals("true") && huaweipriority.equals("must"))
                    {

                        Log.e("update","in huawei,huawei priority "+"must");
                        builder.setPositiveButton("Update from Huawei App Gallery", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent=new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.huawei.appmarket");
                                intent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
                                c.startActivity(intent);

                            }
                        });
                    }
                    else if(isinstore.equals("false") && priority.equals("must"))
                    {
                        Log.e("update","not in store, priority "+"must");

                        builder.setPositiveButton("Download and install from app itself", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Indeterminate spinner that is never dismissed in this flow;
                                // later steps only change its message.
                                pd=new ProgressDialog(c);
                                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                pd.setMessage("Downloading....");
                                pd.setCancelable(false);
                                pd.setIndeterminate(true);
                                pd.show();
                                // requestPermissions only shows the system prompt; the user's
                                // answer arrives later through the activity, not in this handler.
                                if (c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                    Toast.makeText(activity, "Storage permission must be given to proceed", Toast.LENGTH_LONG).show();

                                    activity.requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0

                                               );


                                }

                                // Read right away, so it reflects the grant state from before any
                                // prompt just shown is answered.
                                permissiongranted=c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;



                                // priv false saves into the public download folder; the result
                                // lands in the shared apkFile field.
                                Thread t=new Thread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                            apkFile=downloadtofile(c,url,"latestupdate.apk",false);


                                    }
                                });
                                    // Without the grant, nothing is downloaded and the activity
                                    // and its affinity tasks are closed.
                                    if(permissiongranted)
                                    {
                                        t.start();
                                    }
                                    else
                                    {
                                        activity.finish();
                                        activity.finishAffinity();
                                        return;
                                    }


                                // block until the download thread finishes
                                while(t.isAlive());

                                // A null file means downloadtofile caught an exception; the
                                // spinner stays up, showing this message.
                                if (apkFile == null) {
                                    pd.setMessage("Download failed");
                                    return;
                                }
                                pd.setMessage("Installing...");

                                installapk(c,apkFile);
                            }});

                    }
                    AlertDialog alert=builder.create();
                    alert.show();

                } else{
                    // The installed build is current or newer, so the updater closes itself.
                    activity.finish();
                }
            }




        }


    }

    /**
     * Streams url into a file named namewithext, either under external storage's download folder
     * or, when priv is true, in the app-private directory from getDir("filesdir"). Returns that
     * file, or null if any step throws.
     */
    public static File downloadtofile(final Context c, String url, String namewithext, boolean priv)  {
        File file=null;

        try
        {
            URL durl=new URL(url);
            URLConnection ucon = durl.openConnection();
            // 5 s allowed between reads and 10 s to connect; exceeding either throws, and the
            // method returns null.
            ucon.setReadTimeout(5000);
            ucon.setConnectTimeout(10000);


            InputStream is = ucon.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
            if(!priv){
                file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/"+namewithext);
            }
            else
            {
                file=new File(c.getDir("filesdir",Context.MODE_PRIVATE)+"/"+namewithext);



            }



                // Replaces any earlier download with the same name.
                if (file.exists()) {
                    file.delete();

                }
                file.createNewFile();

                FileOutputStream outStream = new FileOutputStream(file);
                byte[] buff = new byte[5 * 1024];

                //Read bytes (and store them) until there is nothing more to read(-1)
                int len;
                // read fills up to 5 KB at a time, and only the first len bytes of the buffer are
                // written.
                while ((len = inStream.read(buff)) != -1) {
                    outStream.write(buff, 0, len);


                }

                //clean up
                outStream.flush();
                outStream.close();
                inStream.close();
                Log.e("download", "success:" + file.getAbsolutePath());
                // Size in whole kilobytes, e.g. 5,300,000 bytes logs 5175.
                Log.e("sizedownkbs", String.valueOf(file.length()/1024));
                // The false argument makes the file readable by every user, not just the owner.
                file.setReadable(true,false);

        }
        catch (Exception e)
        {
            Log.e("downloaderr",e.toString());
            file = null;
        }

        return file;

    }

    /**
     * Replaces the activity's whole content with one 30sp text view placed by the RelativeLayout
     * rules; c must be an Activity or the cast throws ClassCastException.
     */
    public static void showtext(Context c,String s) {

        Activity a = (Activity) c;

        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextSize(30);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        a.setContentView(tv, params);

    }
    /**
     * On API 23+, asks for storage permission if it is missing, posting the toast to the UI thread
     * so the call works from any thread; co must be an Activity. Older versions grant it at
     * install, so nothing happens there.
     */
    public static void check(final Context co)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            final Activity c = (Activity) co;

                if (c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(c, "Storage permission must be given to proceed", Toast.LENGTH_LONG).show();
                        }

                    });
                    c.requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0
                                        );
                }
            }
    }
    /**
     * Back presses are ignored, so that key cannot leave the updater.
     */
    @Override
    public void onBackPressed() {
        return;
    }
    /**
     * Decides connectivity by a DNS lookup of a public host name, first relaxing StrictMode so the
     * lookup can run on the main thread.
     */
    public static boolean isInternetAvailable() {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        StrictMode.setThreadPolicy(policy);
        try {
            // A resolved address returns true; only UnknownHostException gives false.
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            return !ipAddr.equals("");
        } catch (UnknownHostException e) {
            return false;
        }

    }


    /**
     * Starts the updater only when the DNS check passes; the check blocks the caller until the
     * lookup ends.
     */
    public static void callthis(Context c)
    {
        if(isInternetAvailable())
        {
            Intent i=new Intent(c,basicupdater.class);
            c.startActivity(i);

        }
    }

    /**
     * Returns the body as text read with the default charset, joining lines without separators, so
     * "a\nb" becomes "ab". Any status other than 200 yields an empty string, while connection
     * failures throw IOException.
     */
    public static String stringaturl(String url) throws IOException
    {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        StrictMode.setThreadPolicy(policy);
        StringBuilder response  = new StringBuilder();


        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        if(conn.getResponseCode() == 200) {
            BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
            String strLine = null;
            while((strLine = input.readLine()) != null) {
                response.append(strLine);
            }
            input.close();
        }

        return response.toString();




    }

    /**
     * Asks for install permission on Android 8+ if needed, opening that settings page without
     * waiting for the answer. On Android 10+ it opens the Downloads view and tells the user
     * through pd to install by hand; below that it hands the file to the package installer.
     */
    public static void installapk(Context c,File f)
    {
        fileUri = Uri.fromFile(f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if(!c.getPackageManager().canRequestPackageInstalls())
            {
                // c must be an Activity here, as startActivityForResult needs one.
                Activity a=(Activity)c;
                Toast.makeText(a.getApplicationContext(), "Give Installation permission to proceed", Toast.LENGTH_LONG).show();
                a.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(Uri.parse(String.format("package:%s", c.getPackageName()))),
                        1234);
            }
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            Activity a=(Activity)c;
            a.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
            pd.setMessage("Downloaded latest app\n\nPlease goto Downloads Folder and install \"latestupdate.apk\" file");
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            // The raw file URI is sent with the APK MIME type so the system installer handles it.
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            c.startActivity(intent);

        }

    }

}
