/*
 * Holds one message record as seven public mutable fields, each set once by the constructor in
 * argument order with no checks, so nulls pass through.
 */
package braterio.ir.brilclub.Records;

public class Record_Mes {
    public int Code;
    public int Sqlind;
    public String Subject;
    public String Sh;
    public String Attr;
    public int Cuscode;
    public String Tarikh;

    public Record_Mes(int code, int sqlind, String subject, String sh, String attr, int cuscode, String tarikh) {
        Code = code;
        Sqlind = sqlind;
        Subject = subject;
        Sh = sh;
        Attr = attr;
        Cuscode = cuscode;
        Tarikh = tarikh;
    }
}
