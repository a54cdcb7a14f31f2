/*
 * Builds a scrollable, collapsible menu tree in which each enabled and visible menu entry gets a
 * leaf, and tapping a leaf toggles that entry as a favorite for the current user. onCreateView
 * reads the user from the "usuario" argument, then loadChildren walks the menu definitions from
 * AppDatabase recursively; parent entries recurse and leaf entries go through createFavoriteNode.
 * A fixed "Mis Actividades" header with one leaf is added after the database entries.
 * TreeViewManager then expands the root into a vertical LinearLayout inside a ScrollView placed in
 * ll_parent. iconForMenu maps an entry's action string to the icon used for both headers and
 * leaves.
 */
package ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.ChildNodeViewHolder;
import helper.LinearLayoutViewHolder;
import helper.TreeViewManager;

import java.util.ArrayList;

import modelos.BotonMenuPrincipalModel;
import modelos.TreeNode;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesTreeFragment extends Fragment {


    public TreeViewManager treeView = null;
    /**
     * Indent added per tree level and passed to ChildNodeViewHolder; starting from 25, first-level
     * entries get 50 and their children 75.
     */
    public final int indentStep = 25;
    public TreeNode rootNode;
    public UsuarioModel user;
    public AppDatabase dbHelper;
    /**
     * Holds every header node loadChildren creates, including ones that are never attached, such
     * as "mis favoritos" entries or hidden or disabled leaves.
     */
    public ArrayList nodes ;
    public View rootView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_treeview_favoritos, container, false);

        setHasOptionsMenu(true);

        // Arguments must carry a Parcelable under "usuario" before the view is created; user
        // supplies the company code and identity to every query in loadChildren and on every leaf
        // tap.
        user = getArguments().getParcelable("usuario");
        dbHelper = AppDatabase.getInstance(getActivity());

        //Cargar menú principal
        rootNode = TreeNode.root();
        // Must exist before loadChildren runs, since each created header is appended to it.
        nodes = new ArrayList<TreeNode>();
        // Starting at one indentStep gives first-level entries 25 + 25 = 50, the same indent as
        // the fixed "Mis Actividades" header below.
        loadChildren(rootNode, "menu principal", indentStep);

        TreeNode node2 = new TreeNode(new ChildNodeViewHolder.NodeValue(iconForMenu("mis actividades"), "Mis Actividades"));
        node2.setViewHolder(new ChildNodeViewHolder(50, getActivity(), "f89e20", true));

        // Its leaf sits one level deeper than its header: 50 + 25 = 75. Key and current action are
        // both "mis actividades".
        node2.addChild(createFavoriteNode("mis actividades", "mis actividades", iconForMenu("mis actividades"), "Mis Actividades", "f89e20", 50 + indentStep));

        // Added only after loadChildren has attached all database-built entries to the root.
        rootNode.addChild(node2);

        treeView = new TreeViewManager(getActivity(), rootNode);

        // tree and scroll
        Context context = treeView.context;
        ScrollView scrollView = new ScrollView(context);

        // holder of tree
        LinearLayout llLayout = new LinearLayout(context, null, 0);
        llLayout.setId(R.id.tree_items);
        llLayout.setOrientation(LinearLayout.VERTICAL);

        // add holder to scroll
        scrollView.addView(llLayout);

        // show root node
        LinearLayoutViewHolder holder = new LinearLayoutViewHolder(context, llLayout);
        TreeNode root = treeView.rootNode;
        root.setViewHolder(holder);
        treeView.expandNode(root);

        //show scroll
        LinearLayout ll_parent = (LinearLayout)rootView.findViewById(R.id.ll_parent);
        // The ScrollView is attached to ll_parent, which the frag_treeview_favoritos layout must
        // contain.
        ll_parent.addView(scrollView);

        return rootView;
    }


    /**
     * Reads the menu definition for menu under the user's company and uses only the first cursor
     * row. For each JSON entry it builds a header one indent deeper. A parent (mosf "1") is
     * attached and recursed into, using its action as the next menu name. A non-parent is added
     * only when hab and mos are both "1". Example: a first-level leaf entry called with
     * indentacion 25 becomes a header at 50 with its leaf at 75. One called from a parent at 50
     * becomes a leaf at 75, placed directly under that parent.
     */
    public final void loadChildren(final TreeNode node, String menu, int indentacion)
    {

        Cursor c = dbHelper.getPantallas(menu, user.getPermisos().codigoempresa);
        if(c != null && c.moveToFirst())
        {

            // The fifth column (index 4) holds the menu's entries as a JSON array string.
            String jMenu = c.getString(4);

            JSONArray menuJArray = null;
            try {
                menuJArray = new JSONArray(jMenu);

                // los hijos se dibujan un nivel más adentro
                int childIndent = indentacion + indentStep;

                for(int i=0; i<menuJArray.length(); i++)
                {

                    BotonMenuPrincipalModel menuPrincipal = new com.google.gson.Gson()
                            .fromJson(menuJArray.get(i).toString(), BotonMenuPrincipalModel.class);





                    TreeNode child = new TreeNode(new ChildNodeViewHolder.NodeValue(iconForMenu(menuPrincipal.getAcc()), menuPrincipal.getTit()));
                    child.setViewHolder(new ChildNodeViewHolder(childIndent, getActivity(), menuPrincipal.getCol(),true));
                    nodes.add(child);


                    // Entries whose action is "mis favoritos" are skipped whatever their flags,
                    // leaving their header unattached.
                    if(!menuPrincipal.getAcc().equals("mis favoritos"))
                        if(menuPrincipal.getMosf().equals("1"))
                        {
                            node.addChild(child);
                            loadChildren(child, menuPrincipal.getAcc(), childIndent);
                        }
                        else //si No es padre
                        {
                            //Si esta habilitado
                            if((menuPrincipal.getHab().equals("1")))
                                //Si esta Visible
                                if((menuPrincipal.getMos().equals("1"))) {

                                    String color = menuPrincipal.getCol();
                                    // The leaf color has its '#' stripped, while the header above
                                    // keeps getCol() unchanged.
                                    color = color.replace("#", "");

                                    boolean esPpala = false;

                                    // Only entries at the first level take the header-plus-leaf
                                    // path; deeper leaves hang straight from their parent.
                                    if (node.equals(rootNode))
                                        esPpala = true;

                                    if(!esPpala) //si es sub ppal
                                        node.addChild(createFavoriteNode(menuPrincipal.getAcc(), menuPrincipal.getAcc(),
                                                iconForMenu(menuPrincipal.getAcc()), menuPrincipal.getTit(), color, childIndent));
                                    else   //es principal
                                    {
                                        // Header and leaf share the same icon and title; the leaf
                                        // sits one indentStep deeper than the header.
                                        child.addChild(createFavoriteNode(menuPrincipal.getAcc(), menuPrincipal.getAcc(),
                                                iconForMenu(menuPrincipal.getAcc()), menuPrincipal.getTit(), color, childIndent + indentStep));
                                        node.addChild(child);
                                    }



                            }

                        }


                }


            } catch (JSONException e) {
                // A bad entry stops the loop, but entries attached before it stay in the tree.
                e.printStackTrace();
            }
        }
        // The cursor is closed even when it had no rows or JSON parsing failed.
        if(c != null)
            c.close();


    }


    //No es padre
    public final TreeNode createFavoriteNode(final String key, final String actual, int icon, String menuTitulo, final String color, int indentation) {

        // Builds a leaf (last holder flag false, where headers pass true). key identifies the
        // favorite in every lookup, while actual, color and the title are passed on only when a
        // favorite is created.
        ChildNodeViewHolder.NodeValue val = new ChildNodeViewHolder.NodeValue(icon, menuTitulo);
        final TreeNode node = new TreeNode(val);
        node.setViewHolder(new ChildNodeViewHolder(indentation, getActivity(), color, false));

        Cursor fav = AppDatabase.getInstance(getActivity()).getFavoritos(key, user.getPermisos().codigoempresa, user);
        // The star is made visible only when a favorite row exists for key; otherwise it keeps its
        // layout default.
        if(fav != null && fav.moveToFirst())
            ((ImageView)node.getViewHolder().getView().findViewById(R.id.imageEstrella)).setVisibility(View.VISIBLE);
        if(fav != null)
            fav.close();


        // Each tap queries the database again rather than reading the star, so the toggle follows
        // the stored state even if the view is out of date.
        node.setClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public final void onClick() {


                // The displayed title, not the action, is what syncFavorito receives as its last
                // argument.
                String acc = menuTitulo;
                Cursor fav = AppDatabase.getInstance(getActivity()).getFavoritos(key, user.getPermisos().codigoempresa, user);
                boolean existe = false;
                if (fav != null && fav.moveToFirst())
                    existe = true;
                if (fav != null)
                    fav.close();

                if (!existe) {

                    // The star ImageView is handed over so dbHelper can update it together with
                    // the stored favorite.
                    dbHelper.syncFavorito(key, actual, user, ((ImageView) node.getViewHolder().getView().findViewById(R.id.imageEstrella)), false, color, acc);


                } else {

                    dbHelper.deleteFavoritos(key, user, ((ImageView) node.getViewHolder().getView().findViewById(R.id.imageEstrella)), false);
                }
            }

        });


        return node;
    }






    /**
     * Matches the action string exactly and case-sensitively, so "Gastos" falls through to the
     * default. Several actions share an icon; for example "producto estrella" and "producto mas
     * vendido" both give lista_productos_24. A null s throws NullPointerException from the String
     * switch.
     */
    public static int iconForMenu(String s) {
        switch (s) {
            case "altacliwan":
            case "alta de clientes":
                return R.mipmap.clientes_alta_24;
            case "trazabilidad":
                return R.mipmap.trazabilidad_24;
            case "encuesta":
                return R.mipmap.encuesta_24;
            case "realizar encuesta":
                return R.mipmap.encuesta_realizar_24;
            case "consultar encuesta":
                return R.mipmap.encuesta_consultar_24;
            case "encuesta metricas":
                return R.mipmap.encuesta_metricas_24;

            case "gastos":
                return R.mipmap.gastos_24;
            case "consultar gasto":
                return R.mipmap.gastos_buscar_24;
            case "cargar gasto":
                return R.mipmap.gastos_emitir_24;

            case "lista de precios":
                return R.mipmap.lista_precios_24;
            case "lista de stock":
                return R.mipmap.lista_productos_24;
            case "catalago de productos":
                return R.mipmap.catalogo_productos_24;
            case "producto estrella":
                return R.mipmap.lista_productos_24;
            case "producto mas vendido":
                return R.mipmap.lista_productos_24;
            case "productos":
                return R.mipmap.productos_24;

            case "pedidos":
                return R.mipmap.pedidos_24;
            case "emitir pedido":
                return R.mipmap.pedidos_emitir_24;
            case "consultar pedido":
                return R.mipmap.pedidos_buscar_24;
            case "pedidos acopio":
                return R.mipmap.pedidos_24;
            case "consultar pedido acopio":
                return R.mipmap.pedidos_buscar_24;
            case "emitir pedido acopio":
                return R.mipmap.pedidos_emitir_24;

            case "remitos":
                return R.mipmap.remitos_24;
            case "consultar remitos":
            case "listar remitos":
                return R.mipmap.remitos_buscar_24;
            case "act consultar remitos":
                return R.mipmap.ic_remision_24;
            case "generar remitos":
                return R.mipmap.remitos_emitir_24;

            case "presupuestos":
                return R.mipmap.presupuestos_24;
            case "consultar presupuesto":
                return R.mipmap.presupuestos_buscar_24;
            case "emitir presupuesto":
                return R.mipmap.presupuestos_emitir_24;

            case "tareas":
                return R.mipmap.tareas_24;
            case "ventas":
                return R.mipmap.ventas_24;
            case "reclamos":
                return R.mipmap.reclamos_24;

            case "cuenta corriente":
                return R.mipmap.ctacte_24;

            case "recibos":
                return R.mipmap.recibos_24;
            case "consultar recibo":
                return R.mipmap.recibos_buscar_24;
            case "emitir recibo":
                return R.mipmap.recibos_emitir_24;

            case "picking":
                return R.mipmap.picking2_24;
            case "autorizacion":
                return R.mipmap.autorizaciones_24;

            case "clientes":
                return R.mipmap.clientes_24;
            case "consulta cliente":
                return R.mipmap.clientes_24;
            case "modificar cliente":
                return R.mipmap.clientes_editar_24;

            case "mis favoritos":
                return R.mipmap.favoritos_24;

            case "business intelligence":
                return R.mipmap.business_24;







        }
        // Fallback icon for any action not listed above, including "mis actividades".
        return R.mipmap.glisergo_24;
    }




}
