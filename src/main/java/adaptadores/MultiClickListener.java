/*
 * Serves as one click listener for many screens: the int type chosen at construction selects a
 * branch, and target is cast to the object that branch expects. A type paired with a different
 * kind of target fails with ClassCastException at click time. Most branches forward to a method of
 * the target, while others change adapter or dialog state directly, build and show dialogs, or
 * increment a quantity field. Types 0 to 12 have their own branches, and every other value falls
 * to the catalog-fragment branch.
 */
package adaptadores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.CatalogPageFragment;
import ui.CatalogCallback;

import com.gartevik.glisergo.ClienteEreciboMediopagoDescuento;
import com.gartevik.glisergo.ClienteEreciboMediopagoMPQr;
import com.gartevik.glisergo.ClienteEreciboMediopagoRetenciones;
import com.gartevik.glisergo.DialogShowListener;
import com.gartevik.glisergo.Login;
import com.gartevik.glisergo.PickingPreparaciones;
import com.gartevik.glisergo.PickingProductos;
import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.NoOpDialogListenerA;
import com.gartevik.glisergo.ReportOptionsDialogListener;


import dialogs.ClientSearchDialog;
import dialogs.FilterListDialogFragment;

import helper.HelperApp;
import helper.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.Media;

public final class MultiClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public MultiClickListener(int t, Object o) {
        this.type = t;
        this.target = o;
    }

    @Override
    public final void onClick(View v) {
        // The type selects which screen or adapter this click belongs to
        switch (this.type) {
            case 0: {
                ClienteListAdapter adapter = (ClienteListAdapter) this.target;
                // The clicked view's tag must be an Integer list position set when the row was
                // bound.
                int position = (Integer) v.getTag();
                adapter.clienteListener.onClienteSelected(adapter.items.get(position));
                break;
            }
            case 1: {
                // This branch targets a view holder rather than an adapter; only its cantidad
                // field is read and written.
                CurvaAdapter.CurvaViewHolder holder = (CurvaAdapter.CurvaViewHolder) this.target;
                String text = holder.cantidad.getText().toString();
                boolean empty = text.isEmpty();
                TextView quantityText = holder.cantidad;
                // Adds one to the quantity; empty text, or text starting with '.', resets the
                // field to "0". The result goes through String.valueOf(double), so "2" becomes
                // "3.0". Text that is not a number makes parseDouble throw.
                if (!empty && text.charAt(0) != '.') {
                    quantityText.setText(String.valueOf(Double.parseDouble(text) + 1.0));
                } else {
                    quantityText.setText("0");
                }
                break;
            }
            case 2: {
                ProductAdapter adapter = (ProductAdapter) this.target;
                // Launches the intent stored on the adapter from the adapter's activity.
                adapter.activity.startActivity(adapter.whatsappIntent);
                break;
            }
            case 3: {
                Context context = (ClienteEreciboMediopagoDescuento) this.target;
                AlertDialog dialog = HelperApp.createMessageDialog(context, context.getString(R.string.info_descuentos),
                        "Entendido", "");
                // The show listener is attached before show() so it runs when the dialog appears.
                dialog.setOnShowListener(new DialogShowListener(dialog));
                dialog.show();
                break;
            }
            case 4:
                ((ClienteEreciboMediopagoMPQr) this.target).goToReceipt();
                break;
            case 5:
                ((ClienteEreciboMediopagoRetenciones) this.target).startReceiptActivity();
                break;
            case 6: {
                Login login = (Login) this.target;
                // An empty server URL blocks login and shows a dialog explaining how to set one;
                // otherwise both the mail and password fields must be non-empty to continue.
                if (login.helperApp.getServerUrl().isEmpty()) {
                    dialogs.AppDialogs setupHelper = new dialogs.AppDialogs(login);
                    String message = "Para utilizar " + login.getString(R.string.app_name2)
                            + " deber\u00e1 configurar un Servidor, ingresando al siguiente enlace Configuraci\u00f3n.";
                    TextView linkView = new TextView(login);
                    SpannableString spannable = new SpannableString(message);
                    UnderlineSpan span = new UnderlineSpan();
                    TextPaint paint = new TextPaint();
                    paint.setColor(androidx.core.content.ContextCompat.getColor(login, R.color.cyan));
                    span.updateDrawState(paint);
                    // The underline runs from the start of "Configuración." to the end of the
                    // message, covering that word and its final period.
                    spannable.setSpan(span, message.indexOf("Configuraci\u00f3n."), message.length(), 0);
                    linkView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkView.setTextColor(login.getResources().getColor(R.color.black));
                    linkView.setText(spannable);
                    linkView.setTextSize(16.0F);
                    ViewGroup container = new FrameLayout(login);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The same dialog_margin dimension, in pixels, is applied on all four sides of
                    // the message view.
                    int margin = login.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
                    params.topMargin = margin;
                    params.bottomMargin = margin;
                    params.rightMargin = margin;
                    params.leftMargin = margin;
                    linkView.setLayoutParams(params);
                    container.addView(linkView);
                    AlertDialog.Builder builder = new AlertDialog.Builder(login);
                    builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                    builder.setCustomTitle(HelperApp.createDialogTitle(login, "Atenci\u00f3n", false, false)).setView(container)
                            .setPositiveButton("De acuerdo", new dialogs.NoOpClickListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                    Typeface.createFromAsset(login.getAssets(), "fonts/coolvetica_rg.ttf");
                    messageView.setTypeface(Typeface.DEFAULT);
                    // The link click is wired after show(), passing the shown dialog to
                    // ConfigMenuClickListener together with setupHelper.
                    linkView.setOnClickListener(new dialogs.ConfigMenuClickListener(setupHelper, dialog));
                } else if (login.mailInput.getText().toString().length() != 0 && login.passwordInput.getText().length() != 0) {
                    // Lengths are checked without trimming, so whitespace alone counts as input
                    // here.
                    login.routeAfterStart(true, false);
                } else {
                    Toast.makeText(login, "Debe ingresar un usuario y una contrase\u00f1a", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 7:
                ((PickingPreparaciones) this.target).removeLastFilter();
                break;
            case 8:
                ((PickingProductos) this.target).clearFilters(true);
                break;
            case 9: {
                Productos productos = (Productos) this.target;
                productos.actionMenu.close(true);
                // The full product list is shown again before the report options are offered,
                // unless it is already shown (showSelectedOnly true).
                if (!productos.showSelectedOnly) {
                    productos.toggleSelectionMode();
                }
                // mode picks the title and icon: 0 gives "Listado de Productos", 1 prices, 2
                // "Productos Estrella" and 3 "Productos mas Pedidos". Any other value gives the
                // bare "Listado de " and, like mode 0, keeps the stock icon.
                int listMode = productos.mode;
                int iconId = R.mipmap.stock;
                String title;
                if (listMode != 0) {
                    if (listMode != 1) {
                        if (listMode != 2) {
                            if (listMode != 3) {
                                title = "Listado de ";
                            } else {
                                title = "Productos mas Pedidos";
                                iconId = R.mipmap.stock_mas_pedidos;
                            }
                        } else {
                            title = "Productos Estrella";
                            iconId = R.mipmap.stock_estrella;
                        }
                    } else {
                        title = "Listado de Precios";
                        iconId = R.mipmap.listaprecio;
                    }
                } else {
                    title = "Listado de Productos";
                }
                // Two report options with the same icon: the plain title, and the title followed
                // by " por ", the rubro label, " y " and the subrubro label.
                SpinnerItem[] options = new SpinnerItem[2];
                Integer icon = iconId;
                options[0] = new SpinnerItem(title, icon);
                // Example: in mode 1 with rubroLabel R and subrubroLabel S this gives "Listado de
                // Precios por R y S".
                String sortedTitle = StringViewUtils.newBuilderPair(title, " por ").append(productos.rubroLabel)
                        .append(" y ").append(productos.subrubroLabel).toString();
                Integer icon2 = iconId;
                options[1] = new SpinnerItem(sortedTitle, icon2);
                ContextThemeWrapper wrapper = new ContextThemeWrapper(productos, R.style.AppTheme);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(wrapper);
                View titleView = HelperApp.createDialogTitle(productos, null, false, false);
                builder.setCustomTitle(titleView);
                // The chosen option is handled by ReportOptionsDialogListener, which receives the
                // Productos activity.
                builder.setAdapter(HelperApp.createAdapter(productos, options, 32), new ReportOptionsDialogListener(productos));
                // The back key and outside touches cannot close the dialog; it closes through the
                // CANCELAR button, which AlertDialog dismisses after its listener runs, or by
                // picking an option from the list.
                builder.setCancelable(false);
                builder.setPositiveButton("CANCELAR", new NoOpDialogListenerA());
                builder.create().show();
                break;
            }
            case 10: {
                Dialog dialog = (androidx.appcompat.app.AlertDialog) this.target;
                // cancel() rather than dismiss(), so any cancel listener set on the dialog also
                // runs.
                dialog.cancel();
                break;
            }
            case 11: {
                ClientSearchDialog searchDialog = (ClientSearchDialog) this.target;
                // The assignment stores the checkbox state in selectAllChecked, and the if
                // branches on that same value.
                if (searchDialog.selectAllChecked = searchDialog.selectAllCheck.isChecked()) {
                    List allClientes = searchDialog.clients;
                    // A new list copy, so later changes to selectedClients leave clients
                    // unchanged.
                    searchDialog.selectedClients = new ArrayList<>(allClientes);
                } else {
                    searchDialog.selectedClients = new ArrayList<>();
                }
                List<ClienteModel> clientes = searchDialog.clients;
                ArrayList selected = searchDialog.selectedClients;
                // The list is rebuilt with a fresh adapter and layout manager, then scrolled back
                // to the top.
                searchDialog.adapter = new ClienteBindingAdapter(searchDialog, clientes, selected);
                searchDialog.clientList.removeAllViews();
                searchDialog.clientList.setAdapter(searchDialog.adapter);
                searchDialog.getActivity();
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(searchDialog.clientList.getContext());
                searchDialog.clientList.setLayoutManager(layoutManager);
                searchDialog.adapter.notifyDataSetChanged();
                searchDialog.clientList.scrollToPosition(0);
                break;
            }
            case 12: {
                FilterListDialogFragment filterDialog = (FilterListDialogFragment) this.target;
                // Same pattern as the client search: allChecked receives the checkbox state and
                // drives the branch.
                if (filterDialog.allChecked = filterDialog.check_all.isChecked()) {
                    ArrayList items = filterDialog.adapter.items;
                    filterDialog.allItems = new ArrayList<>(items);
                } else {
                    filterDialog.allItems = new ArrayList<>();
                }
                CheckableListAdapter3 adapter = filterDialog.adapter;
                // adapter.selected and filterDialog.allItems now refer to the same list, so an
                // edit made through either one is seen by both.
                adapter.selected = filterDialog.allItems;
                adapter.notifyDataSetChanged();
                break;
            }
            default: {
                // Reports the selected thumbnail's position together with the fragment's shown
                // media list to its host.
                CatalogPageFragment fragment = (CatalogPageFragment) this.target;
                CatalogCallback listener = fragment.callback;
                ArrayList<Media> media = fragment.displayedMedia;
                listener.showImages(fragment.mediaAdapter.selectedIndex, media);
                break;
            }
        }

    }
}
