/*
 * Stores received messages in a per-user SQLite database and offers raw-SQL helpers that the rest
 * of the app calls through the application's current DBHelper. onCreate and onUpgrade both build
 * the single mes table, Updatemes adds message rows, and Getallmesdetails reads them back newest
 * first as Record_Mes objects. The static app reference is set by each constructor and shared by
 * all instances, so Updatemes and getboolvar query whichever helper app.db holds at that moment,
 * not necessarily this one.
 */
package braterio.ir.brilclub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import braterio.ir.brilclub.Records.Record_Mes;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed by MyApplication when opening a helper; raising it makes SQLiteOpenHelper call
     * onUpgrade on existing databases.
     */
    public static final int DATABASE_VERSION = 1;
    public static MyApplication app;
    /**
     * The context must be the MyApplication instance itself, since it is cast directly and any
     * other context throws ClassCastException; the most recently constructed helper sets the
     * static app field.
     */
    public DBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) { super(context, name, factory, version); app=(MyApplication) context;}

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("DB:","OnCreate Called! " + db.toString());

        createtablemes(db,false);

    }

    /**
     * Takes name/type pairs and builds a select list that turns NULLs into '', 0 or false.
     * Example: ("a","string","b","number") builds " ,ifnull(a,'') as a ,ifnull(b,0) as b", and
     * trim plus substring(1) drop the leading comma. An odd argument count throws
     * ArrayIndexOutOfBoundsException, and no arguments leave an empty string whose substring(1)
     * throws.
     */
    public  String makeselectsh(String... ptypefields)
    {
        String ret="";
        for (int i = 0; i < ptypefields.length; i=i+2) {
            if (ptypefields[i+1]=="string") { ret=ret + " ,ifnull(" + ptypefields[i] + ",'') as " + ptypefields[i]; }
            if (ptypefields[i+1]=="number") { ret=ret + " ,ifnull(" + ptypefields[i] + ",0) as " + ptypefields[i]; }
            if (ptypefields[i+1]=="bool") { ret=ret + " ,ifnull(" + ptypefields[i] + ",false) as " + ptypefields[i]; }
        }

        return ret.trim().substring(1);
    }




    /**
     * Runs any query only to count its rows; the cursor and database are closed before returning.
     */
    public int getrecordCount(String qry) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(qry , null);
        int cnt = cursor.getCount();
        cursor.close();
        db.close();
        return cnt;
    }

    /**
     * With vacdo true the table and all its rows are dropped and VACUUM shrinks the file before an
     * empty table is recreated; with false, "if not exists" leaves an existing table and its data
     * untouched, so repeated calls are harmless.
     */
    public void createtablemes(SQLiteDatabase db,boolean vacdo) {

        if(vacdo)
        {
            db.execSQL("drop table if exists mes");
            db.execSQL("VACUUM");
        }

        db.execSQL("create table if not exists mes("
                + "Code INT PRIMARY KEY NOT NULL"
                +",Sqlind INT"
                + ",Subject Text"
                + ",Sh Text "
                + ",Attr Text"
                + ",Cuscode int "
                + ",Tarikh Text "
                + ")");

    }

    /**
     * Adds one message whose Code and Sqlind are both Sqlind; if a row with that code already
     * exists nothing is written, so the stored row keeps its old values.
     */
    public void Updatemes(int Sqlind,String Subject,String Sh,String Attr,
                             int Cuscode,String Tarikh
                                 ) {
        ContentValues insertValues = new ContentValues();

        String shnew=Sh;
        // Non-breaking spaces mark line breaks in the message body
        if (Sh.indexOf(160)>-1) shnew=Sh.replace((char) 160, (char) 10);

        insertValues.put("Code", Sqlind);
        insertValues.put("Sqlind", Sqlind);
        insertValues.put("Subject", Subject);
        insertValues.put("Sh", shnew);
        insertValues.put("Attr", Attr);
        insertValues.put("Cuscode", Cuscode);
        insertValues.put("Tarikh", Tarikh);


// Inserting Row into Database
        if(!RecordExists("select sqlind from mes where code="+String.valueOf(Sqlind))) {
            Log.e("DBHelper","mes Inserted" + String.valueOf(Sqlind));

            SQLiteDatabase db = getWritableDatabase();
            db.insert("mes", null, insertValues);
            db.close();
        }

        app.db.getrecordCount("select sqlind from mes");

	}

    /**
     * qry is a WHERE condition without the keyword: "" reads every row, and "Cuscode=5" builds
     * "select * from mes where Cuscode=5 order by sqlind desc". An empty table gives an empty
     * list.
     */
    public ArrayList<  Record_Mes> Getallmesdetails(String qry) {
        ArrayList<  Record_Mes> results = new ArrayList< Record_Mes>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from mes" + (qry.length()>0 ? " where " + qry :qry) + " order by sqlind desc" , null);


        if (cursor.moveToFirst()) {
            do {
                Record_Mes mesrec = new Record_Mes(
                         cursor.getInt(cursor.getColumnIndex("Code"))
                        ,cursor.getInt(cursor.getColumnIndex("Sqlind"))
                        ,cursor.getString(cursor.getColumnIndex("Subject"))
                        ,cursor.getString(cursor.getColumnIndex("Sh"))
                        ,cursor.getString(cursor.getColumnIndex("Attr"))
                        ,cursor.getInt(cursor.getColumnIndex("Cuscode"))
                        ,cursor.getString(cursor.getColumnIndex("Tarikh"))


                );

                results.add(mesrec);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Measures the bounding-box width in pixels of t drawn at text size 40 in the byekan.ttf asset
     * font; the typeface is loaded from assets on every call.
     */
    public static float gettextwidth(Context ctx,String t)
    {
        Paint mTextPaint;
        mTextPaint = new Paint();
        float textSize = 40;
        mTextPaint.setTextSize(textSize);
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "byekan.ttf");
        mTextPaint.setTypeface(tf);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(t, 0, t.length(), bounds);
        return bounds.width();
    }



    /**
     * Reads only the column names of a one-row select, so an empty table still reports its
     * columns. fieldName is used as a regular expression that must match a whole column name,
     * case-sensitively.
     */
    public boolean fieldExists(SQLiteDatabase db,String tblName, String fieldName) {
        boolean isExist = false;
        Cursor res = db.rawQuery("SELECT * FROM  " + tblName + " LIMIT 1", null);
        String[] columnNames = res.getColumnNames();
        for (int i = 0; i < columnNames.length; i++) {
            String tmpName = columnNames[i];
            if (tmpName.matches(fieldName)) {
                isExist = true;
                break;
            }

        }
        res.close();
        return isExist;
    }



    /**
     * Reuses onCreate; because the table is created only if missing, an upgrade adds it when
     * absent but never changes an existing one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public int GetVersion() {
        SQLiteDatabase db = getReadableDatabase();
        return db.getVersion();
    }

    /**
     * The query must return a column named max; the first row's value plus one is returned as
     * text. Example: max 7 gives "8" for integer and "8.0" for bigdecimal; no rows or any other
     * rectype give "0".
     */
    public String Getmax(String rectype,String qry) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(qry , null);
        String ret="0";int retint=0;
        if (cursor.moveToFirst()) {
            if (rectype=="integer")
            {
                retint=cursor.getInt(cursor.getColumnIndex("max"));
                retint=retint+1;
                ret=String.valueOf(retint);
            }else if (rectype=="bigdecimal")
            {
                double retdbl=cursor.getDouble(cursor.getColumnIndex("max"));
                retdbl=retdbl+1;
                ret=String.valueOf(retdbl);
            }

        }
        cursor.close();
        db.close();
        return ret;
    }





    /**
     * True when the query yields at least one row.
     */
    public boolean RecordExists(String qry)
    {
        SQLiteDatabase db=getReadableDatabase(); Cursor cursor=db.rawQuery(qry, null);
        if (cursor.getCount()!=0) { cursor.close(); return true;} else { cursor.close();return false; }
    }

    /**
     * Returns true whenever execSQL does not throw; SQL errors propagate to the caller.
     */
    public boolean  execqry(String qry)
    {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(qry);
        db.close();

        return true;
    }

    /**
     * Reads flname from the first row only, choosing the getter by type; bigint is read as text so
     * long values keep every digit. For any type other than string, no row or an unknown type
     * yields "0"; for string, no row yields "".
     */
    public String getvalue(String qry, String flname, String type)
    {
        SQLiteDatabase db = getReadableDatabase();
        String res="";
        int resint=0;

        Cursor cursor = db.rawQuery(qry, null);
        if (cursor.moveToFirst())
        {
            if (type=="int") {
                resint=cursor.getInt(cursor.getColumnIndex(flname));
                res=String.valueOf(resint);
            }else if (type=="bigint") {
                res=cursor.getString(cursor.getColumnIndex(flname));
            }else if (type=="short") {
                resint=cursor.getShort(cursor.getColumnIndex(flname));
                res=String.valueOf(resint);
            }else if (type=="string") {
                res=cursor.getString(cursor.getColumnIndex(flname));
            }
        }
        if (res=="" && type!="string"){res="0";}

        cursor.close();
        return res;
    }



    /**
     * Flags are a string of '1' and '0' characters in conf: positions up to 255 index Boolvar
     * directly, higher ones index Boolvar1 at num-255. Example: num 300 checks Boolvar1 at index
     * 45. An index past the string's end throws StringIndexOutOfBoundsException.
     */
    public boolean getboolvar(Integer num)
    {
        boolean res=false;
        String st="";
        if (num<=255) {
            st=app.db.getvalue("select Boolvar from conf where length('Gfontname')>0", "Boolvar", "string");
            if ("1".equals(st.substring(num,num+1))){res=true;}
        }else{
            Integer num1=num-255;
            st=app.db.getvalue("select Boolvar1 from conf where length('Gfontname')>0", "Boolvar1", "string");
            if ("1".equals(st.substring(num1,num1+1))){res=true;}
        }
        return res;
    }

}
