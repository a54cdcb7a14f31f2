/*
 * Shows a host activity's tasks in a bottom sheet. The host is the fragment's context cast to
 * TareasSheetHost, and it supplies the tasks, headings, type labels, states and user. In
 * onCreateView the task list is sorted by day and bound through TareasAdapter, reaching the bottom
 * of the list asks the host for more, and an options row can start TareasActivity to add a task.
 * The dialog gets a TareasShowListener, which registers a SheetStateListener that resizes the list
 * and options row whenever the sheet expands or collapses. Tapping a card reports that task to the
 * host, and every dismissal is reported too.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.TareasActivity;

import adaptadores.UiHelpers;
import config.CommonUtils;
import drawables.AvatarDrawable;
import helper.AppDatabase;
import helper.HelperApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.TareasEstadosModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

public class TareasBottomSheetDialog extends BottomSheetDialogFragment {

    public Context context;
    /**
     * Orders tasks by the day part of getFecha() only. Each value is cut to yyyy-MM-dd and parsed,
     * so two tasks on the same day but at different hours compare equal. If either value fails to
     * parse, the result stays 0 and the pair counts as equal.
     */
    public static final Comparator<TareasModel> dateComparator = new Comparator<TareasModel>() {
        @Override
        public int compare(TareasModel o1, TareasModel o2)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            int resultado = 0;
            try {
                resultado = sdf.parse(HelperApp.convertDate(o1.getFecha(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")).compareTo(sdf.parse(HelperApp.convertDate(o2.getFecha(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return resultado;
        }
    };
    /**
     * Maps a task's type code to the label shown on its card. If the map is empty, the add-task
     * option is hidden.
     */
    public HashMap<String,String> typeLabels;
    /**
     * Priority labels from R.array.tareas_prioridad, indexed by a task's priority minus one.
     */
    public List<String> priorities;
    public ArrayList<TareasEstadosModel> states;
    public RecyclerView recyclerView;
    /**
     * Row height for the collapsed sheet (150dp) and the options bottom padding (200dp), both
     * converted to pixels in onCreate. SheetStateListener uses these values to restore the
     * collapsed layout.
     */
    public int collapsedHeight, optionsBottomPadding;
    public LinearLayout optionsLayout;
    /**
     * Contract the hosting context must fulfil: it supplies the data shown in the sheet and
     * receives selection, paging and dismissal events.
     */
    public interface TareasSheetHost {

        void loadMore(int currentItemCount);

        HashMap<String,String> getTypeLabels();

        String getHeading();

        ArrayList<TareasModel> getTareas();

        UsuarioModel getUsuario();

        ArrayList<TareasEstadosModel> getStates();

        void onTareaSelected(TareasModel tarea, boolean isNew, String s, String s1);

        void onSheetDismissed();

        String getSubHeading();
    }

    public TareasSheetHost host;
    public TareasAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // TareasShowListener can only reach the sheet's behavior once the dialog is shown, so it
        // is installed here, before the dialog appears.
        dialog.setOnShowListener(new TareasShowListener(this));

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The context must implement TareasSheetHost, or the cast throws a ClassCastException. The
        // host data is cached here because onCreateView and the adapter read these fields.
        host = ((TareasSheetHost) context);
        typeLabels = host.getTypeLabels();
        states = host.getStates();

        priorities = Arrays.asList(getResources().getStringArray(R.array.tareas_prioridad));
        collapsedHeight = HelperApp.dpToPx(getContext(),150f);
        optionsBottomPadding = HelperApp.dpToPx(getContext(),200f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_sheet_dialog_tareas, container, false);

        ((TextView)v.findViewById(R.id.tv_bottom_sheet_heading)).setText(host.getHeading());
        ((TextView)v.findViewById(R.id.tv_bootom_sheet_sub_heading)).setText(host.getSubHeading());

        recyclerView = v.findViewById(R.id.simplelist);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ArrayList<TareasModel> tareas = host.getTareas();

        // Sorts the list the host returned in place. The adapter keeps that same list object, not
        // a copy.
        Collections.sort(tareas,dateComparator);
        adapter = new TareasAdapter(tareas);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) being false means the list can no longer scroll down. The
                // current item count is sent so the host knows how many tasks are already shown.
                if (!recyclerView.canScrollVertically(1)) {
                    host.loadMore(adapter.getItemCount());
                }
            }
        });

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // Starts at the collapsed height. SheetStateListener then switches between this and
        // MATCH_PARENT as the sheet collapses and expands.
        layoutParams.height = HelperApp.dpToPx(getContext(),150f);

        recyclerView.setLayoutParams(layoutParams);



        optionsLayout = (LinearLayout) v.findViewById(R.id.li_opciones);
        // The padding matches the collapsed state that SheetStateListener restores.
        optionsLayout.setPadding(0,0,0, optionsBottomPadding);
        TextView opcion1 = (TextView) v.findViewById(R.id.opcion1);
        // The add-task option is offered only when type labels exist. Otherwise the whole options
        // row is hidden.
        if (typeLabels.size()>0) {
            opcion1.setText("Agregar una nueva tarea");

            optionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The client is taken from the first task, so with no tasks the tap does
                    // nothing.
                    if (host.getTareas().isEmpty())
                        return;
                    ClienteModel cliente = host.getTareas().get(0).clientemodel;
                    if (cliente == null)
                    {
                        // If the first task carries no client model, the client is loaded from the
                        // database using the task's client id and the user's company code.
                        AppDatabase db = AppDatabase.getInstance(context);
                        cliente = ClienteModel.fromCursor(db.queryClient(host.getTareas().get(0).getIdCliente(),host.getUsuario().getPermisos().codigoempresa));
                    }
                    Intent intent = new Intent(context, TareasActivity.class);
                    // CommonUtils.sharedValue is set to null right before TareasActivity starts.
                    CommonUtils.sharedValue = null;
                    intent.putExtra("cliente",cliente);
                    intent.putExtra("usuario",host.getUsuario());
                    intent.putExtra("tipos",typeLabels);
                    // The extras pass the client, user, type labels and states, and mark the task
                    // as new.
                    intent.putExtra("isnew", true);
                    intent.putParcelableArrayListExtra("estados",states);
                    startActivity(intent);
                }
            });
        }
        else
        {
            optionsLayout.setVisibility(View.GONE);
        }

        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after the superclass handles the dismissal, so the host hears about every way the
        // sheet closes, including the close button and a card tap.
        host.onSheetDismissed();
    }


    /**
     * Binds the sheet's shared task list to item_tareas cards. Because it holds the list the host
     * returned, changes to that list show up here.
     */
    public final class TareasAdapter extends RecyclerView.Adapter<TareasAdapter.TareaViewHolder> {
        public ArrayList<TareasModel> tareas;

        public TareasAdapter(ArrayList<TareasModel> tareas) {
            this.tareas = tareas;
        }

        /**
         * Gives TareaCardClickListener access to the enclosing sheet, for its host and for
         * dismiss().
         */
        TareasBottomSheetDialog getSheet() {
            return TareasBottomSheetDialog.this;
        }

        @Override
        public TareaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TareaViewHolder(
                    UiHelpers.inflateLayoutAttach(parent,R.layout.item_tareas,parent,false)
            );
        }

        @Override
        public void onBindViewHolder( @NonNull TareaViewHolder holder, int position) {
            // Turns a "yyyy-MM-dd HH:mm:ss" value into "dd/MM/yyyy HH:mm". If the text is missing
            // the space or any date or time part, the lookup throws and the raw value is shown
            // instead.
            String dateString = "";
            try {
                String[] aux = tareas.get(position).getFecha().split(" ");
                String[] auxfecha = aux[0].split("-");
                String[] auxhora = aux[1].split(":");
                dateString = auxfecha[2]+"/"+auxfecha[1]+"/"+auxfecha[0]+" "+auxhora[0]+":"+auxhora[1];
                holder.dateView.setText(dateString);
            }
            catch (Exception e)
            {
                holder.dateView.setText(tareas.get(position).getFecha());
            }

            // Converts the 1-based priority text to an index into priorities. "3" gives 2, an
            // empty value gives 0, and "0" gives -1, which the next check raises to 0.
            int prioridad = tareas.get(position).getPrioridad().equals("") ? 0:Integer.parseInt(tareas.get(position).getPrioridad())-1;
            if (prioridad<0)
                prioridad = 0;

            holder.idView.setText(tareas.get(position).getId());
            String statusName = HelperApp.getEstadoNombre(tareas.get(position).getEstado(),
                    states);
            holder.statusView.setText(statusName);
            String priority = priorities.get(prioridad);
            holder.priorityView.setText(priority);
            String tareaType = typeLabels.get(tareas.get(position).getTipo());
            holder.typeView.setText(tareaType);
            Spanned aux = Html.fromHtml(tareas.get(position).getTitulo());
            holder.titleView.setText(aux);

            // The status badge is grey unless the task has its own color, which must be a string
            // Color.parseColor accepts.
            String hexColor = "#C1C1C1";
            String prioColor = tareas.get(position).getPrioridad();

            if (!tareas.get(position).getColor().equals(""))
                hexColor = tareas.get(position).getColor();

            if (!hexColor.equals(""))
                holder.statusView.setBackgroundColor(Color.parseColor(hexColor));

            // Priority text color: "2" is orange, "3" is blue, and any other value, including "1"
            // or an empty one, stays red.
            int placeholderColor= android.R.color.holo_red_dark;
            switch (prioColor) {
                case "2":
                    placeholderColor = android.R.color.holo_orange_dark;
                    break;
                case "3" :
                    placeholderColor = android.R.color.holo_blue_dark;
                    break;
            }
            holder.priorityView.setTextColor(context.getResources().getColor(placeholderColor));

            // get a @ColorInt
            int gris = context.getResources().getColor(R.color.gris);

            // The avatar uses the same color rule as the status badge, but the fallback comes from
            // R.color.gris rather than the hex constant.
            int base_color = gris;

            if (!tareas.get(position).getColor().equals(""))
                base_color = Color.parseColor(tareas.get(position).getColor());
            try {
                AvatarDrawable.AvatarDrawableBuilder builder = new AvatarDrawable.AvatarDrawableBuilder();
                builder.textColor = Color.WHITE;
                builder.typeface = Typeface.DEFAULT;
                builder.bold = true;
                // The avatar shows the 1-based row number, so the first card reads "1". A failure
                // while building it only leaves the image as it was.
                AvatarDrawable avatar = builder.build(base_color, String.valueOf(position+1));
                holder.imageView.setImageDrawable(avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new listener is attached on every bind. It finds the task by the card's id text,
            // not by position.
            holder.itemView.setOnClickListener(new TareaCardClickListener(this));
        }

        @Override
        public int getItemCount() {
            return tareas.size();
        }

        /**
         * Looks up the card's views once, so rebinding only sets their contents.
         */
        public final class TareaViewHolder extends RecyclerView.ViewHolder {
            public final TextView dateView, statusView, priorityView, titleView, typeView, idView;
            public final ImageView imageView;

            public TareaViewHolder(View view) {
                super(view);
                dateView = (TextView) view.findViewById(R.id.card_fecha);
                statusView = (TextView) view.findViewById(R.id.card_estado);
                priorityView =  (TextView) view.findViewById(R.id.card_prioridad);
                titleView =  (TextView) view.findViewById(R.id.card_title);
                typeView = (TextView) view.findViewById(R.id.card_tipo);
                imageView = (ImageView) view.findViewById(R.id.card_image);
                idView = (TextView) view.findViewById(R.id.card_id);
            }
        }

    }
}
