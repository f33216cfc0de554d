/*
 * Activity that lists every stored message, newest first, in a RecyclerView; showmes inflates the
 * layout and loads all mes rows through app.db into MesAdapter, which binds subject, date and body
 * text to each card.
 */
package braterio.ir.brilclub;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import braterio.ir.brilclub.Records.Record_Mes;

import java.util.List;

public class Mes extends Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showmes must run first because it calls setContentView, and the toolbar looked up next
        // exists only in that layout.
        showmes(null);

        Toolbar mActionBar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(mActionBar);

    }

    public void showmes(View v)
    {
        setContentView(R.layout.mes);
        Log.e("mes", "start...");


        RecyclerView mes_container = (RecyclerView) findViewById(R.id.mes_container);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mes_container.setLayoutManager(llm);
        // Item changes never resize the RecyclerView itself, letting it skip relayout of the
        // container.
        mes_container.setHasFixedSize(true);


        MesAdapter messhow = new MesAdapter(this,app.db.Getallmesdetails(""));
        mes_container.setAdapter(messhow);



    }

    public class MesAdapter extends RecyclerView.Adapter<MesAdapter.MesHolder> {

        List<Record_Mes> mess;

        /**
         * Keeps the given list itself; the Mes argument is not stored.
         */
        public MesAdapter(Mes mes, List<Record_Mes> messag) {
            this.mess = messag;
        }


        @Override
        public int getItemCount() {
            return mess.size();
        }

        @Override
        public MesHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mes_list, viewGroup, false);
            return new MesHolder(v);
        }

        @Override
        public void onBindViewHolder(final MesHolder holder, int position) {
            holder.subject.setText(mess.get(position).Subject);
            holder.tarikh.setText(mess.get(position).Tarikh);
            // The body shows that character as a line break using the platform separator, and
            // Unicode replacement characters left by undecodable text as "?".
            String ssh=mess.get(position).Sh.replace("ے",  System.getProperty("line.separator"));
            ssh=ssh.replace("\uFFFD" , "?");

            holder.sh.setText(ssh);

        }

        /**
         * Caches the three text views and the card layout of one mes_list row so binding avoids
         * repeated lookups.
         */
        public class MesHolder extends RecyclerView.ViewHolder {
            public TextView subject;
            public TextView sh;
            public TextView tarikh;
            public LinearLayout ll_mes;

            public MesHolder(View itemView) {
                super(itemView);
                Log.e("Khoroj_Adapter", "Holder");
                subject = (TextView) itemView.findViewById(R.id.mes_subject);
                tarikh = (TextView) itemView.findViewById(R.id.mes_tarikh);
                sh = (TextView) itemView.findViewById(R.id.mes_sh);
                ll_mes=(LinearLayout) itemView.findViewById(R.id.mescard);

            }
        }
    }

}
