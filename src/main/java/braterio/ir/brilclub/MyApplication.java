/*
 * Holds app-wide state: the current DBHelper, login fields, and the list of saved accounts, kept
 * as a JSON array in default SharedPreferences under cur-appusers. onCreate sets the font, loads
 * those accounts and reports connectivity with a toast. ChangeCurrentAppUser picks an account and
 * opens its own database, and the DB_SUFFIX it sets also separates that account's preference keys,
 * so per-user config read before a user is chosen uses an empty suffix. AppUpdateLoader fetches
 * the newest version number in the background and stores it for GetLatestVersion.
 */
package braterio.ir.brilclub;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import braterio.ir.brilclub.modules.FontsOverride;
import braterio.ir.brilclub.modules.WebService;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Assigned by ChangeCurrentAppUser, which opens a new helper each time it matches an account.
     */
    public DBHelper db;
    public int accountNumber; public int userNumber;
    public String titr; public String siteurl=""; public String password="";public int numindex =1;
    /**
     * Empty until an account is selected, then "-" plus that account's dbSuffix, e.g. "-2"; used
     * in the database name and in per-user preference keys.
     */
    public String DB_SUFFIX ="";

    public ArrayList<AppUser> appUsers=new ArrayList<>();
    /**
     * Index into appUsers of the active account, set when an existing account is matched.
     */
    public int currentAppUserIndex=0;
    public boolean downloading=false;

    public static int MAX_SMS_MESSAGE_LENGTH=70;

    public static float appVersion;

    @Override
    public void onCreate() {
        super.onCreate();

        appVersion=1.14f;

        FontsOverride.overrideFont(getApplicationContext(), "SERIF", "byekan.ttf");

        LoadAppUsers();

        if(!isOnline()) {
            Toast.makeText(this, "ارتباط اینترنتی برقرار نیست", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, ":)", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline; a
     * connecting network counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    public void SetLatestVersion(float v){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("appLatestVersion", v);
        editor.commit();
    }

    /**
     * Falls back to the running appVersion when nothing has been stored yet.
     */
    public float GetLatestVersion() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getFloat("appLatestVersion", appVersion);
    }


    /**
     * Skipped when offline, so the stored latest version stays as it was.
     */
    public void CheckLatestVersion(){
        if(isOnline()) {
            AppUpdateLoader loader = new AppUpdateLoader();
            loader.execute("");
        }
    }

    /**
     * Writes the whole list each time; the cur- prefix keeps the key shared across accounts. Any
     * failure is only logged and leaves the previous stored value.
     */
    public void SaveAppUsers(){
        try{
            JSONArray array=new JSONArray();
            for(int i=0;i<appUsers.size();i++){
                JSONObject j=new JSONObject();
                j.put("siteurl",appUsers.get(i).siteurl);
                j.put("accountNumber",appUsers.get(i).accountNumber);
                j.put("karbarNumber",appUsers.get(i).karbarNumber);
                j.put("password",appUsers.get(i).password);
                j.put("dbSuffix",appUsers.get(i).dbSuffix);
                array.put(j);
            }

            saveappconfig("cur-appusers",array.toString(),-1);
            Log.e("AppUser-SaveAppUsers","Saved:"+String.valueOf(array.length()));

        }catch (Exception e){
            Log.e("AppUser-SaveAppUsers","Failed:"+e.getMessage());
        }
    }

    /**
     * Rebuilds appUsers from scratch: no stored text leaves it empty, and a JSON error stops
     * parsing with the accounts read so far kept.
     */
    public void LoadAppUsers(){
        String usersJson=loadappconfigstr("cur-appusers",false);
        appUsers=new ArrayList<>();

        JSONArray array=null;
        if(usersJson.length()>0)
        try {
            array=new JSONArray(usersJson);
            for (int i=0;i<array.length();i++){
                JSONObject obj=array.getJSONObject(i);
                AppUser user=new AppUser(
                        obj.getString("siteurl"),
                        obj.getInt("accountNumber"),
                        obj.getInt("karbarNumber"),
                        obj.getString("password"),
                        obj.getInt("dbSuffix")
                );

                appUsers.add(user);
            }

            Log.e("AppUser","LoadAppUsers : Successfull-"+String.valueOf(appUsers.size()));
        } catch (JSONException e) {
            Log.e("AppUser-LoadAppUsers",e.getMessage());
        }
    }

    /**
     * Accounts match by case-insensitive siteurl plus account and karbar numbers. A match gets the
     * new password and becomes current; otherwise a new account is appended with a dbSuffix one
     * above the largest existing one, e.g. suffixes 1 and 3 give 4, and an empty list gives 1. A
     * new account does not become current here.
     */
    public void UpdateAppUser(String siteurl,int accountNumber,int karbarNumber,String password){
        int dbsufmax=0;
        for(int i = 0; i< appUsers.size(); i++)
        {
            if(appUsers.get(i).siteurl.equalsIgnoreCase(siteurl) &&
                    appUsers.get(i).accountNumber==accountNumber &&
                    appUsers.get(i).karbarNumber==karbarNumber){
                currentAppUserIndex=i;
                appUsers.get(i).password=password;
                SaveAppUsers();
                return;
            }

            if(appUsers.get(i).dbSuffix>dbsufmax)
                dbsufmax=appUsers.get(i).dbSuffix;
        }

        Log.e("AppUser","New App User Added");
        AppUser user=new AppUser(siteurl,accountNumber,karbarNumber,password,dbsufmax+1);
        appUsers.add(user);
        SaveAppUsers();
    }

    /**
     * Uses the same matching as UpdateAppUser; when nothing matches, the database and suffix stay
     * unchanged and false is returned.
     */
    public boolean ChangeCurrentAppUser(String siteurl,int accountNumber,int karbarNumber){
        for(int i = 0; i< appUsers.size(); i++) {
            if (appUsers.get(i).siteurl.equalsIgnoreCase(siteurl) &&
                    appUsers.get(i).accountNumber == accountNumber &&
                    appUsers.get(i).karbarNumber == karbarNumber) {
                currentAppUserIndex = i;
                DB_SUFFIX = "-" + String.valueOf(appUsers.get(i).dbSuffix);

                // open the database belonging to this user
                db = new DBHelper(this, "brilclubmes" + DB_SUFFIX, null, DBHelper.DATABASE_VERSION);
                return true;
            }
        }

        return false;
    }

    /**
     * Keys without cur- are suffixed per account: with DB_SUFFIX "-2", "font" becomes "font--2",
     * and before any selection it becomes "font-". A non-negative intkeyvalue is stored as an int,
     * otherwise strkeyvalue as a string, so -1 selects string.
     */
    public void saveappconfig(String keyname,String strkeyvalue,int intkeyvalue)
    {
        if(!keyname.contains("cur-"))
            keyname = keyname + "-"+ DB_SUFFIX;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        if (intkeyvalue>-1){ editor.putInt(keyname, intkeyvalue); }
        else{ editor.putString(keyname, strkeyvalue); }
        editor.commit();
    }



    /**
     * Applies the same key suffixing as saveappconfig; type true reads an int and returns it as
     * text with default "0", false reads a string with default "".
     */
    public String loadappconfigstr(String keyname,boolean type)
    {

        if(!keyname.contains("cur-"))
            keyname = keyname + "-"+ DB_SUFFIX;


        String ret="";
        if (type){
            ret=String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getInt(keyname, 0));
        }else{
            ret=PreferenceManager.getDefaultSharedPreferences(this).getString(keyname, "");
        }

        return ret;
    }

    /**
     * Unlike the string loader, the key is used exactly as given, without the account suffix.
     */
    public int loadappconfigint(String keyname)
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(keyname, 0);
    }

    /**
     * All four keys carry cur-, so they are stored once for the whole app rather than per account.
     */
    public void RememberCurrentValues(){
        saveappconfig("cur-siteurl",siteurl,-1);
        saveappconfig("cur-accountNumber","",accountNumber);
        saveappconfig("cur-userNumber","",userNumber);
        saveappconfig("cur-password",password,-1);
    }

    /**
     * Repeats ch ted times; ted 0 gives "", and a negative ted makes the StringBuilder constructor
     * throw.
     */
    public static String stringof(String ch,int ted){

            final StringBuilder sb = new StringBuilder(ted);
            for(int j=0; j<ted; j++)
            {
                sb.append(ch);
            }
            return sb.toString();
    }

    /**
     * digit counts significant digits, not decimal places: 123.456 with 4 gives 123.5, rounding
     * half up; 0 means unlimited precision and leaves num as is.
     */
    public static BigDecimal round(BigDecimal num,int digit)
    {
        num=num.round(new MathContext(digit, RoundingMode.HALF_UP));
        return num ;
    }

    /**
     * Rounds through text with exactly digit decimals; the US locale and disabled grouping keep a
     * plain dotted number that Float.valueOf can parse, e.g. 1.236f with 2 gives 1.24.
     */
    public static float roundfloat(float num,int digit)
    {
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(digit);
        formatter.setMaximumFractionDigits(digit);
        String output = formatter.format(num);
        return Float.valueOf(output);
    }

    public class AppUpdateLoader extends AsyncTask<String, Void, String> {

        /**
         * Starts from the stored value, so when the request fails onPostExecute saves that same
         * value back.
         */
        public float latestVersion=GetLatestVersion();

        @Override
        protected String doInBackground (String...params){
            try {
                String postData = "str=" + URLEncoder.encode("brilcluband", "UTF-8");
                String result = WebService.GetStringResultFromWebService("getversion", "andgetver", postData);
                // Keeps the text after the tempuri.org marker with the closing string tag removed,
                // leaving the version number; a reply that is not a number makes parseFloat throw,
                // which is only logged.
                result = result.substring(result.indexOf("tempuri.org") + 14).replace("</string>", "").trim();
                Log.e("AppUpdate-Loader", "Result:" + result);
                latestVersion = Float.parseFloat(result);
            } catch (Exception e) {
                Log.e("AppUpdate-Loader", "Failed:" + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute (String result){
            super.onPostExecute(result);

            // Runs on the main thread after the request, persisting the result for
            // GetLatestVersion.
            SetLatestVersion(latestVersion);
        }
    }

    public class AppUser{

        public String siteurl;
        public int accountNumber;
        public int karbarNumber;
        public String password;
        public int dbSuffix;

        public AppUser(String siteurl,int accountNumber,int karbarNumber,String password,int dbSuffix ){
            this.siteurl=siteurl;
            this.accountNumber=accountNumber;
            this.karbarNumber=karbarNumber;
            this.password=password;
            this.dbSuffix=dbSuffix;
        }
    }


}
