/*
 * Keeps string values in small JSON files, each holding one JSON object keyed by id, and adds
 * helpers for whole-file reads and writes, toasts and a confirm-to-finish dialog. Each save or
 * delete reads the whole file, changes one key and writes the whole object back. Overloads without
 * a Context get the Application by reflection on ActivityThread and pass it to the Context
 * versions. save(String, String) and retrieve(String) instead build a path under the data
 * directory from the package name. The file names "tempfs" and "myprefs" are used by send,
 * receive, clean and the default overloads.
 */
package com.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class basicutils {

    /**
     * Adds the id to the keys already in the file; a missing or unreadable file starts empty.
     * Failures are logged, not thrown.
     */
    public static void save(Context c, String id, String data, String name) {
        JSONObject json = new JSONObject();
        try {
            File file = method1file(c, name);
            // If the content fails to parse, the empty object is kept and the file is rewritten
            // below, so any keys it held are lost.
            try { json = new JSONObject(readfile(file)); } catch (Exception e) { }
            json.put(id, data);
            // Creates the parent directory and the file on the first save, so the writer below has
            // a file to open.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            writetofile(file, json.toString());
            Log.d("savedsuccessto", file.getAbsolutePath());

        } catch (Exception j) {
            Log.e("savefailed", j.toString());
        }
    }

    /**
     * Returns null on any failure: a missing file, content that is not JSON, or an id that is not
     * in the object, because getString throws for an absent key.
     */
    public static String retrieve(Context c, String id, String name) {
        try {
            File file = method1file(c, name);
            String read=readfile(file);
            Log.e("read file:",read);
            JSONObject json = new JSONObject(read);
            return json.getString(id);

        } catch (Exception j) {
            Log.e("errorretrieve", j.toString());
            return null;
        }
    }

    /**
     * Removing an absent id still rewrites the file unchanged. A missing or unparsable file makes
     * it return quietly and leaves everything as it was.
     */
    public static void delete(Context c, String id, String name) {
        try {
            File file = method1file(c, name);
            String s = readfile(file);
            JSONObject json = new JSONObject(s);
            json.remove(id);
            writetofile(file, json.toString());
        } catch (Exception j) {
        }
    }

    /**
     * Clears every key at once by removing the file. The boolean result is ignored, so a missing
     * file is not an error.
     */
    public static void deleteall(Context c, String name) {
        File file = method1file(c, name);
        file.delete();
    }

    /**
     * FileWriter truncates on open, so the file ends up holding exactly s and nothing from before.
     */
    public static void writetofile(File file, String s) throws IOException {
        FileWriter fw = new FileWriter(file);
        final BufferedWriter bufferedWriter = new BufferedWriter(fw);
        bufferedWriter.write(s);
        bufferedWriter.close();
    }

    /**
     * Reads the whole file in 10-char chunks. A missing file throws FileNotFoundException, and the
     * callers above catch that as the no-data case.
     */
    public static String readfile(File f) throws IOException {
        FileReader fr = new FileReader(f);
        final BufferedReader reader = new BufferedReader(fr);
        final StringBuilder stringBuilder = new StringBuilder();

        char[] buffer = new char[10];
        int count;
        // append only the characters actually read in each pass
        while ((count = reader.read(buffer)) != -1) {
            stringBuilder.append(buffer, 0, count);
            buffer = new char[10];
        }
        reader.close();

        return stringBuilder.toString();
    }

    /**
     * num is zero-based: 0 returns the first line. A num at or past the line count returns null,
     * because readLine gives null at end of file.
     */
    public static String readfileline(File f, int num) throws IOException {
        FileReader fr = new FileReader(f);
        BufferedReader br = new BufferedReader(fr);
        for (int i = 0; i < num; i++) {
            br.readLine();
        }
        String line = br.readLine();
        br.close();
        return line;
    }

    /**
     * send and receive use the application-level overloads with the file "tempfs", which clean
     * deletes.
     */
    public static void send(String id, String data) {
        save(id, data, "tempfs");
    }

    public static String receive(String id) {
        return retrieve(id, "tempfs");
    }

    /**
     * getDir creates the directory if it is absent and names it with an app_ prefix, so the path
     * ends in app_filesdir/name.
     */
    public static File method1file(Context c, String name) {
        return new File(c.getDir("filesdir", Context.MODE_PRIVATE) + "/" + name);
    }

    /**
     * Builds the same app_filesdir path by hand, so it points at the folder method1file uses when
     * the app's data lives under the data directory's user/0.
     */
    public static File method2file(String pkgname, String name) {
        File dir = Environment.getDataDirectory();
        Log.d("pathdir", dir.getAbsolutePath());
        File file = new File(dir, "user/0/" + pkgname + "/app_filesdir/" + name);
        Log.d("filedir", file.getAbsolutePath());
        return file;
    }

    public static String getpkg() {
        // Throws NullPointerException if the reflective lookup returned null.
        return getApplicationUsingReflection().getOpPackageName();
    }

    /**
     * Calls the static ActivityThread.currentApplication through reflection, so no Context is
     * needed. Any reflection failure is logged and null is returned to the caller.
     */
    public static Application getApplicationUsingReflection() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null, (Object[]) null);
        }  catch (Exception e) {
            Log.e("failedcontext",e.toString());
            return null;
        }
    }
    public static void toast(String s)
    {
        // Toast needs a thread with a Looper, as for any Toast.
        Toast.makeText(getApplicationUsingReflection(),s, Toast.LENGTH_LONG).show();
    }
    public static void toast(Context c, String s)
    {
        Toast.makeText(c,s, Toast.LENGTH_LONG).show();
    }
    /**
     * Yes finishes a; No only dismisses the dialog and leaves the activity open.
     */
    public static void  exitdialog(Activity a,String msg)
    {
        new AlertDialog.Builder(a)
                .setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        a.finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        }).show();
    }
    // store under the package's data directory, resolved without a context
    public static void save(String id, String data) {
        JSONObject json = new JSONObject();
        try {
            // If getpkg throws, the outer catch turns it into a logged, failed save.
            File file = method2file(getpkg(), "myprefs");
            try { json = new JSONObject(readfile(file)); } catch (Exception e) { }
            json.put(id, data);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            writetofile(file, json.toString());
            Log.d("savedsuccessto", file.getAbsolutePath());
        } catch (Exception j) {
            Log.e("savefailed", j.toString());
        }
    }

    /**
     * Reads the myprefs file that save(String, String) writes. Like the Context version, it
     * returns null on any failure.
     */
    public static String retrieve(String id) {
        try {
            File file = method2file(getpkg(), "myprefs");
            String read = readfile(file);
            Log.e("read file:", read);
            JSONObject json = new JSONObject(read);
            return json.getString(id);
        } catch (Exception j) {
            Log.e("errorretrieve", j.toString());
            return null;
        }
    }

    /**
     * From here on, the overloads only fill in the reflected Application or the default name
     * "myprefs". They resolve files through method1file, not method2file.
     */
    public static void save(String id, String data, String name) {
        save(getApplicationUsingReflection(), id, data, name);
    }

    public static void save(Context c, String id, String data) {
        save(c, id, data, "myprefs");
    }

    public static String retrieve(String id, String name) {
        return retrieve(getApplicationUsingReflection(), id, name);
    }

    public static String retrieve(Context c, String id) {
        return retrieve(c, id, "myprefs");
    }

    public static void delete(String id, String name) {
        delete(getApplicationUsingReflection(), id, name);
    }
    public static void deleteall(String name) {
        deleteall(getApplicationUsingReflection(), name);
    }

    /**
     * Empties the send/receive store only. deleteall() below removes myprefs instead.
     */
    public static void clean() {
        deleteall(getApplicationUsingReflection(), "tempfs");
    }

    public static void deleteall() {
        deleteall(getApplicationUsingReflection(), "myprefs");
    }

    static HashMap<String,String> h;
}
