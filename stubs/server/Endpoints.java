// Stands in for the app's backend: the /apph/... endpoints, each answering in the shape that the
// app's caller (named above each one) parses, from the data held by Store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static server.Store.arr;
import static server.Store.str;

final class Endpoints {

    private final StubServer server;
    private final Store store;

    Endpoints(StubServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void register() {
        // Login.attemptLogin / storeUserData / handleLoginResponse
        server.on("/apph/login/app", this::login);
        // servicios/ServiceSyncData*, ServiceSyncDataJob, Productos, ClienteLista, Promociones,
        // EclientesCuentaCorriente*, the order/quote/comodato wizards: {tabla: [rows]}
        server.on("/apph/get/sinc", r -> sync(r, false));
        server.on("/apph/get/sinchib", r -> sync(r, true));
        // servicios/ServiceSyncEst: campana, estprodped, promventas
        server.on("/apph/get/sincest", r -> sync(r, false));
        // ServiceSyncData.notifySyncResult, ServiceSyncData2, ServiceSyncDataJob: the sync report
        server.on("/apph/post/sinc", this::postSinc);
        // EclientesCuentaCorriente, EclientesCuentaCorrienteResumen, ClienteGeneracionReciboActivity
        server.on("/apph/get/sinc/comprobantes", this::syncComprobantes);

        // Clients: ClienteLista (buscar), FichaActivity + ClienteInfoActivity (info),
        // FichaGeolocalizacionClickListener, GeolocationConfirmListener, DomiciliosdeEntregaPreview
        // (geolocalizar), ServiceSendClienteWander, ServiceSendClienteForm, ServiceSendContactos
        server.on("/apph/buscar/clientes", this::buscarClientes);
        server.on("/apph/get/info/cliente", this::infoCliente);
        server.on("/apph/cliente/geolocalizar", this::geolocalizar);
        server.on("/apph/clientes/altawander", this::altaCliente);
        server.on("/apph/clientes/altaform", this::altaCliente);
        server.on("/apph/cliente/actualizar", this::actualizarCliente);
        server.on("/apph/clientes/contacto/agregar", r -> contacto(r, "agregar"));
        server.on("/apph/clientes/contacto/editar", r -> contacto(r, "editar"));
        server.on("/apph/clientes/contacto/eliminar", r -> contacto(r, "eliminar"));
        // CampanaActivity
        server.on("/apph/get/info/camp", this::infoCampana);

        // Products: GalleryActivity, CatalogPageFragment, ImageDownloadActivity, ProductosPreview
        server.on("/apph/get/info/producto", this::infoProducto);
        server.on("/apph/get/info/prod_variaciones", this::variaciones);
        server.on("/apph/get/products/imgs", this::productImages);
        // HelperApp.loadTopPurchases (the catalogue's "más comprados" filter)
        server.on("/apph/get/info/mascomprados", this::masComprados);
        server.on("/apph/listapre/pdf/compartir", this::listaPdf);
        // helper/SavePositionClickListener, adaptadores/FavoritosAdapter
        server.on("/apph/orden/favoritos", this::ordenFavoritos);
        server.on("/apph/replace/favoritos", this::replaceFavoritos);
        // helper/AppDatabase.syncFavorito / deleteFavoritos; FavoritesLoadListener's list
        server.on("/apph/add/favoritos", this::addFavorito);
        server.on("/apph/delete/favoritos", this::deleteFavorito);
        server.on("/apph/get/favoritos", this::getFavoritos);

        // Sending documents: /apph/put/<kind>[/editar|/eliminar|/finalizar], data= the model's
        // JSON (TareasActivity: tarea, MotivoNoCompraRegistro: nocompra; the send services through
        // HelperApp: pedido, presupuesto, recibo, gasto, devolucion, encuesta, remision,
        // remitoentrega, cliente).
        server.onPrefix("/apph/put/", this::put);
        // helper/HelperApp.sendDocument: /apph/<kinds>/insert|editar|eliminar, data= the model
        String[][] plural = {{"pedidos", "pedido"}, {"presupuestos", "presupuesto"}, {"recibos", "recibo"},
                {"encuestas", "encuesta"}, {"gastos", "gasto"}, {"devoluciones", "devolucion"}, {"remisiones", "remision"},
                {"remitosentrega", "remitoentrega"}, {"motivonocompra", "nocompra"}, {"tareas", "tarea"}};
        for (String[] k : plural) server.onPrefix("/apph/" + k[0] + "/", r -> document(r, k[1]));
        server.on("/apph/clientes/insert", this::altaCliente);
        server.on("/apph/clientes/editar", this::actualizarCliente);
        // ServiceSendComodato, ComodatoConsultar
        server.onPrefix("/apph/comodatos/", this::comodatos);
        // ServiceSendPicking, PickingPreparaciones, PickingProductos
        server.on("/apph/picking/insertar", r -> save("picking", r, "data", "json"));
        server.on("/apph/picking/editar", r -> save("picking", r, "data", "json"));
        server.on("/apph/picking/borrar", r -> remove("picking", r));
        server.on("/apph/picking/pickproducto", this::pickProducto);
        // the orders to prepare, with their picking fields (cli_cod, ven_nom, titulo, operacion...)
        server.on("/apph/picking/consultar/comprobantes", r -> consult(r, "pedido", "comprobantes",
                "clientes:obj", "empresas:obj", "estados:obj", "vendedores:obj", "operaciones:obj"));
        server.on("/apph/picking/buscar/comprobantedetalle", this::pickingDetalle);
        // ServiceSendMedioCobroE: kept, and listed back by sync as table mpelectronico (MedioCobroE)
        server.on("/apph/mpelectronico/insert", this::medioCobroE);

        // Queries: ClienteLista (pedidos, acopios, presupuestos), ClienteConsultarRecibosActivity,
        // ServiceDispatcher.fetchEncuestas, UsuarioGastosConsultar, DevolucionesConsulta,
        // MotivoNoCompraConsulta, Trazabilidad, PedidosAutorizacion, ComprobantesPreviews,
        // RemitosConsulta
        server.on("/apph/consultar/pedidos", r -> list(r, "pedido", "pedidos"));
        server.on("/apph/consultar/acopios", r -> list(r, "acopio", "pedidos"));
        server.on("/apph/consultar/presupuestos", r -> list(r, "presupuesto", "presupuestos"));
        server.on("/apph/consultar/recibos", r -> list(r, "recibo", "recibos"));
        server.on("/apph/consultar/encuesta", r -> list(r, "encuesta", "encuestas"));
        // EncuestaListActivity: the ids of the surveys offered to the client
        server.on("/apph/consultar/encuestasclientes", this::encuestasCliente);
        server.on("/apph/consultar/gasto", r -> list(r, "gasto", "gastos"));
        server.on("/apph/consultar/devoluciones", r -> consult(r, "devolucion", "devoluciones",
                "comprobantes:none", "estados:str", "vendedores:obj"));
        server.on("/apph/consultar/nocompra", r -> consult(r, "nocompra", "nocompra",
                "motivos:motivos", "vendedores:obj"));
        server.on("/apph/consultar/trazabilidad", r -> consult(r, "pedido", "pedidos",
                "cliente:obj", "estados:str", "vendedores:obj"));
        server.on("/apph/consultar/autorizaciones", r -> consult(r, "pedido", "pedidos",
                "cliente:obj", "empresa:empresa", "estados:str", "vendedores:obj"));
        server.on("/apph/consultar/autorizaciones/json", r -> actividad(r, "pedido"));
        server.on("/apph/autorizar/pedido", this::autorizar);
        // ComprobantesPreviews reads the estados' codes from "id"
        server.on("/apph/consultar/comprobantes", r -> consult(r, "comprobante", "comprobantes",
                "clientes:obj", "comprobantestipos:none", "empresas:obj", "estados:id", "vendedores:obj"));
        server.on("/apph/remitos/consultar/remisioncomp", r -> consult(r, "remision", "comprobantes",
                "clientes:obj", "comprobantestipos:none", "empresas:obj", "estados:id", "vendedores:obj"));
        // the remisiones to deliver (estado "2": delivered by a remito de entrega), read as
        // Comprobante2Model: operacion as a number (9, the remisiones' operation); that
        // comprobante nested under "comprobante2Model" keeps the client's code (clienteid), and
        // beside it clienteid is the client's number, as RemitosConsulta reads it
        server.on("/apph/remitos/consultar/comprobantes", r -> {
            JsonObject o = (JsonObject) consult(r, "remision", "remitos",
                    "clientes:obj", "domionline:none", "empresas:obj", "estados:obj", "tipos:none", "vendedores:obj");
            for (JsonElement e : o.getAsJsonArray("remitos")) {
                JsonObject remito = e.getAsJsonObject();
                remito.addProperty("operacion", 9);
                remito.addProperty("comprobante2Model", remito.toString());
                remito.addProperty("clienteid", num(str(remito, "clienteid", "").replaceAll("\\D", ""), 0));
            }
            return o;
        });
        server.on("/apph/remitos/remision/comprobantedetalle", this::detalle);
        server.on("/apph/remitos/motivosentrega", r -> motivos(r, "motivosentrega", "motEntrega", "descripcion"));
        server.on("/apph/get/motivosdevolucion", r -> motivos(r, "motivosdevolucion", "motdevolucion", "nombre"));
        server.on("/apph/get/opcionesmotnocom", r -> motivos(r, "motivosnocompra", "motnocom", "nombre"));
        // Wizard_order_3_det, Wizard_order_3_det_comodato, ItemClickHandler
        server.on("/apph/consultar/estadisticas", this::estadisticas);
        // ComprobanteAdapter2 and the previews: the PDF of a document, as links under /uploads/
        server.on("/apph/comprobantes/pdf/compartir", this::comprobantePdf);

        // Field work: MisActividades, ActivityListAdapter, ComprobantesPreviews (activities);
        // CalendarActivity, TareasListActivity, TareasActivity (tasks)
        server.on("/apph/get/misactividades", this::misActividades);
        server.on("/apph/get/misactividades/json", r -> actividad(r, null));
        server.on("/apph/get/misactividades/eliminar", this::eliminarActividad);
        server.on("/apph/get/tareas", this::tareas);
        server.on("/apph/get/tareas/crm", this::tareasCrm);
        server.on("/apph/get/tareas/json", this::tareaJson);
        server.on("/apph/get/tareas/info", this::tareasInfo);

        // MercadoPago: CuentasMercadoPago, LocalesMercadoPago, CrearLocalMercadoPago,
        // CrearQrMercadoPago, the receipt's QR and card payments (these answer unpaid)
        server.onPrefix("/apph/mercadopago/", this::mercadoPago);

        // HtmlDetalle: "/apph/" + its endpoint extra (ComprobanteMenuListener, MenuInfoClickListener,
        // PedidosAutorizacion, ComodatoConsultar, Trazabilidad, DevolucionesConsulta, TareasActivity)
        for (String e : new String[]{"get/comprobante/detalle", "get/info/modulo", "estadisticas/pedidos",
                "comodato/consultarhistorial", "consultar/trazabilidad/resumen", "consultar/trazabilidad/detalle",
                "consultar/devoluciones/resumen", "get/tarea/detalle"})
            server.on("/apph/" + e, this::html);
        // Images and the PDFs made above
        server.onPrefix("/uploads/", this::uploads);
    }

    // ---- helpers ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("res", "1");
        return o;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static Map<String, String> filter(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    // ---- login ----

    /**
     * Checks email and password against the users held. res: "1" signed in, "0" wrong user or
     * password (msj), "2" pending confirmation, "3" not authorised (the user's "estado"). On "1"
     * the user: idUsuario, e_mail, nombre, empresas [{codigo, alias, nombre, defecto, ...}],
     * appgroups [{id, empresa}], superuser [{empresa, valor}], permisos [PermisoModel fields per
     * empresa] and pantallas [{nombre, anterior, empresa, botones: JSON text of the
     * BotonMenuPrincipalModel buttons}]: the seeded screens, and the grid home's screen "menu
     * grilla" (MenuGrilla) with the buttons of all of them.
     */
    private Object login(StubServer.Req r) {
        JsonObject u = store.userByMail(r.get("email"));
        if (u == null || !str(u, "password", "").equals(r.get("password"))) {
            JsonObject o = new JsonObject();
            o.addProperty("res", "0");
            o.addProperty("msj", "Usuario o contraseña incorrecta");
            return o;
        }
        String estado = str(u, "estado", "1");
        if (!estado.equals("1")) {
            JsonObject o = new JsonObject();
            o.addProperty("res", estado);
            return o;
        }
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("estado");
        o.addProperty("res", "1");
        JsonArray pantallas = new JsonArray();
        JsonArray screens = arr(store.seed, "pantallas").deepCopy();
        JsonObject grilla = new JsonObject();
        grilla.addProperty("nombre", "menu grilla");
        grilla.add("botones", new JsonArray());
        for (JsonElement e : arr(store.seed, "pantallas")) grilla.getAsJsonArray("botones").addAll(arr(e.getAsJsonObject(), "botones"));
        screens.add(grilla);
        for (JsonElement e : screens) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement emp : arr(u, "empresas")) {
                JsonObject q = new JsonObject();
                q.addProperty("nombre", str(p, "nombre", ""));
                q.addProperty("anterior", str(p, "anterior", ""));
                q.addProperty("empresa", str(emp.getAsJsonObject(), "codigo", ""));
                q.addProperty("botones", p.get("botones").toString());
                pantallas.add(q);
            }
        }
        o.add("pantallas", pantallas);
        return o;
    }

    // ---- sync ----

    /**
     * tabla, tipo (1 full, 0 changes since fecha), fecha "yyyy-MM-dd HH:mm:ss", id (the user),
     * empresa (sinchib: that company's rows only). Answers {tabla: [rows]}; appregbor lists the
     * rows deleted: {tabla, sentencia: the key, empresa}.
     */
    private Object sync(StubServer.Req r, boolean byEmpresa) {
        String tabla = r.get("tabla");
        boolean full = r.get("tipo").equals("1");
        long since = Store.parseDate(r.get("fecha"));
        JsonObject o = new JsonObject();
        o.add(tabla, store.changedRows(tabla, since, full || since == 0, byEmpresa ? r.get("empresa") : null));
        return o;
    }

    /** fecha, tipo (1 automatic, 0 manual), mac, build: kept as the device's last sync. */
    private Object postSinc(StubServer.Req r) {
        JsonObject rep = new JsonObject();
        for (Map.Entry<String, String> e : r.p.entrySet()) rep.addProperty(e.getKey(), e.getValue());
        synchronized (store) {
            store.syncReports.add(rep);
        }
        return ok();
    }

    // ---- sync: current account ----

    /** empresa, cliente: {res: "1", comprobantes: [the client's rows of table comprobantes]}. */
    private Object syncComprobantes(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : store.rows("comprobantes"))
            if (str(c, "cliente", "").equals(r.get("cliente")) && matchesEmpresa(c, r.get("empresa"))) out.add(c);
        return ok("comprobantes", out);
    }

    static boolean matchesEmpresa(JsonObject row, String empresa) {
        return empresa.isEmpty() || !row.has("empresa") || str(row, "empresa", "").equals(empresa);
    }

    /** 'a','b' (the app's quoted lists) or a single value, as a set of values. */
    static Set<String> values(String v) {
        Set<String> out = new LinkedHashSet<>();
        for (String x : v.split(",")) {
            x = x.trim();
            if (x.length() >= 2 && (x.startsWith("'") || x.startsWith("\""))) x = x.substring(1, x.length() - 1);
            if (!x.isEmpty()) out.add(x);
        }
        return out;
    }

    static boolean in(String param, String value) {
        return param.isEmpty() || values(param).contains(value);
    }

    /** The search text, without the quotes the app puts around it. */
    static String search(StubServer.Req r) {
        String b = r.get("buscar").trim();
        if (b.length() >= 2 && (b.startsWith("'") || b.startsWith("\""))) b = b.substring(1, b.length() - 1);
        return b.toLowerCase();
    }

    static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---- clients ----

    /**
     * id (user), empresa, desde/hasta (page), orden, buscar (+exacta, codigo), provincia,
     * localidad, listapre, version, vendedor, representantes, tipos ('a','b' lists), destacado,
     * condeuda. Answers the page of clients and the filter values of all of them.
     */
    private Object buscarClientes(StubServer.Req r) {
        String empresa = r.get("empresa");
        String q = search(r);
        boolean exacta = r.get("exacta").equals("1");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : store.rows("client")) {
            if (!matchesEmpresa(c, empresa)) continue;
            if (!q.isEmpty()) {
                String cod = str(c, "codigo", "").toLowerCase(), nom = str(c, "nombre", "").toLowerCase();
                boolean hit = exacta ? cod.equals(q) || nom.equals(q)
                        : cod.contains(q) || nom.contains(q) || str(c, "nombrefantasia", "").toLowerCase().contains(q)
                        || str(c, "cuit", "").contains(q);
                if (!hit) continue;
            }
            if (!in(r.get("provincia"), str(c, "provincia", "")) || !in(r.get("localidad"), str(c, "localidad", ""))
                    || !in(r.get("listapre"), str(c, "listapre", "")) || !in(r.get("version"), str(c, "version", ""))
                    || !in(r.get("vendedor"), str(c, "vendedor", "")) || !in(r.get("representantes"), str(c, "representantes", ""))
                    || !in(r.get("tipos"), str(c, "categoria", ""))) continue;
            if (r.get("destacado").equals("1") && !str(c, "destacado", "0").equals("1")) continue;
            if (r.get("condeuda").equals("1") && Double.parseDouble(str(c, "deuda", "0").isEmpty() ? "0" : str(c, "deuda", "0")) <= 0) continue;
            all.add(c);
        }
        String orden = r.get("orden");
        Comparator<JsonObject> cmp = orden.startsWith("codigo")
                ? Comparator.comparing(c -> str(c, "codigo", ""))
                : Comparator.comparing(c -> str(c, "nombre", "").toLowerCase());
        if (orden.endsWith("desc")) cmp = cmp.reversed();
        all.sort(cmp);
        JsonObject o = new JsonObject();
        o.add("provincias", distinct(all, "provincia", "provincia"));
        o.add("localidades", distinct(all, "localidad", "localidad"));
        o.add("listas", distinct(all, "listapre", "lista"));
        o.add("visitas", new JsonArray());
        JsonArray tipos = new JsonArray();
        for (JsonElement e : distinct(all, "categoria", "categoria")) tipos.add(str(e.getAsJsonObject(), "categoria", ""));
        o.add("tipos", tipos);
        o.add("representantes", distinct(all, "representantes", "representantes"));
        o.add("clientes", toArray(page(all, r)));
        o.addProperty("cantidad", all.size());
        return o;
    }

    static JsonArray distinct(List<JsonObject> rows, String field, String as) {
        Set<String> seen = new TreeSet<>();
        for (JsonObject c : rows) {
            String v = str(c, field, "");
            if (!v.isEmpty()) seen.add(v);
        }
        JsonArray a = new JsonArray();
        for (String v : seen) {
            JsonObject o = new JsonObject();
            o.addProperty(as, v);
            a.add(o);
        }
        return a;
    }

    /** The page asked for: desdereg/desde (offset) and hastareg/hasta (size) when numeric. */
    static <T> List<T> page(List<T> all, StubServer.Req r) {
        int from = num(r.get("desdereg", r.get("desde")), 0);
        int size = num(r.get("hastareg", r.get("hasta")), all.size());
        if (from < 0 || from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + Math.max(size, 0)));
    }

    /** FichaActivity, ClienteInfoActivity: {res, mje: HTML of the client's file}. */
    private Object infoCliente(StubServer.Req r) {
        JsonObject c = store.getRow("client", r.get("cliente"));
        if (c == null) {
            JsonObject o = new JsonObject();
            o.addProperty("res", "0");
            o.addProperty("mje", "Cliente inexistente");
            return o;
        }
        StringBuilder h = new StringBuilder("<html><body><h3>").append(esc(str(c, "nombre", ""))).append("</h3><table>");
        for (String[] f : new String[][]{{"codigo", "Código"}, {"cuit", "CUIT"}, {"domicilio", "Domicilio"},
                {"localidad", "Localidad"}, {"provincia", "Provincia"}, {"telefono", "Teléfono"}, {"e_mail", "E-mail"},
                {"listapre", "Lista de precios"}, {"credito", "Crédito"}, {"deuda", "Deuda"}})
            h.append("<tr><td><b>").append(f[1]).append("</b></td><td>").append(esc(str(c, f[0], ""))).append("</td></tr>");
        h.append("</table><h4>Comprobantes</h4><table>");
        for (JsonObject comp : store.rows("comprobantes"))
            if (str(comp, "cliente", "").equals(str(c, "codigo", "")))
                h.append("<tr><td>").append(esc(str(comp, "tipo", ""))).append(" ").append(esc(str(comp, "nro", "")))
                        .append("</td><td>").append(esc(str(comp, "fecha", ""))).append("</td><td>$ ")
                        .append(esc(str(comp, "importe", ""))).append("</td></tr>");
        h.append("</table></body></html>");
        JsonObject o = ok();
        o.addProperty("mje", h.toString());
        return o;
    }

    /** This server's address as the app called it (its Host header). */
    static String base(StubServer.Req r) {
        return "http://" + r.headers.getOrDefault("host", "127.0.0.1");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** cliente, lat, lng, domicilio (a delivery address code, else the client itself). */
    private Object geolocalizar(StubServer.Req r) {
        String cli = r.get("cliente"), dom = r.get("domicilio");
        JsonObject row = !dom.isEmpty() ? store.getRow("address", cli + "|" + dom) : null;
        String table = row != null ? "address" : "client";
        if (row == null) row = store.getRow("client", cli);
        if (row == null) return StubServer.error("Cliente inexistente");
        JsonObject upd = row.deepCopy();
        upd.addProperty("rws_lat", r.get("lat"));
        upd.addProperty("rws_lng", r.get("lng"));
        store.putRow(table, upd);
        JsonObject o = ok();
        o.addProperty("mje", "Geolocalización guardada");
        return o;
    }

    /**
     * altawander / altaform: data = the client (ClienteWanderModel / ClienteJsonFormModel). The
     * client gets a new code and joins table client: {res, id, nro, codigo, mje}.
     */
    private Object altaCliente(StubServer.Req r) {
        JsonObject d = r.obj("data");
        // AMClientesActivity sends {"cliente": the client as ClienteModel's JSON, "usuario": ...}.
        if (d.has("cliente") && d.get("cliente").isJsonObject()) {
            JsonObject m = d.getAsJsonObject("cliente");
            d = m.deepCopy();
            for (String[] f : new String[][]{{"nombre", "name"}, {"domicilio", "address"}, {"localidad", "location"},
                    {"provincia", "province"}, {"pais", "country"}, {"telefono", "telephone"}, {"codigo_postal", "codigoPostal"},
                    {"latitud", "rws_lat"}, {"longitud", "rws_lng"}})
                if (!d.has(f[0]) && m.has(f[1])) d.add(f[0], m.get(f[1]));
        }
        // AMClientesFromJsonActivity sends the form filled in ("json", FORMNUEVOCLI): each field's key and value.
        if (str(d, "json", "").contains("step1"))
            for (JsonElement f : com.google.gson.JsonParser.parseString(str(d, "json", "")).getAsJsonObject().getAsJsonObject("step1").getAsJsonArray("fields"))
                if (!str(f.getAsJsonObject(), "key", "").isEmpty()) d.addProperty(str(f.getAsJsonObject(), "key", ""), str(f.getAsJsonObject(), "value", ""));
        String codigo = String.format("C%04d", store.seq.incrementAndGet() % 10000);
        JsonObject c = new JsonObject();
        c.addProperty("codigo", codigo);
        String nombre = str(d, "nombre", "");
        if (d.has("apellido")) nombre = (str(d, "apellido", "") + " " + nombre).trim();
        c.addProperty("nombre", nombre.isEmpty() ? str(d, "razon_social", codigo) : nombre);
        c.addProperty("e_mail", str(d, "mail", str(d, "e_mail", "")));
        for (String[] f : new String[][]{{"domicilio", "domicilio"}, {"localidad", "localidad"}, {"provincia", "provincia"},
                {"pais", "pais"}, {"telefono", "telefono"}, {"cuit", "cuit"}, {"zona", "zona"}, {"c_postal", "codigo_postal"},
                {"rws_lat", "latitud"}, {"rws_lng", "longitud"}, {"comentariointerno", "comentariointerno"}})
            c.addProperty(f[0], str(d, f[1], str(d, f[0], "")));
        c.addProperty("idusuario", r.get("idusuario"));
        c.addProperty("vendedor", r.get("idusuario"));
        c.addProperty("empresa", str(d, "empresa", "1"));
        c.addProperty("listapre", "1");
        c.addProperty("version", "1");
        c.addProperty("enable", "1");
        c.addProperty("deuda", "0");
        // AMClientesActivity's delivery addresses: each one typed is the client's, as "domicilios entrega" lists them.
        int n = 0;
        for (JsonElement a : d.has("domicilioEntregaModel") ? d.getAsJsonArray("domicilioEntregaModel") : new JsonArray())
            if (!str(a.getAsJsonObject(), "domicilio", "").isEmpty()) {
                JsonObject dom = a.getAsJsonObject().deepCopy();
                dom.addProperty("codigo", String.valueOf(++n));
                dom.addProperty("cliente", codigo);
                dom.addProperty("empresa", str(c, "empresa", "1"));
                store.putRow("address", dom);
                c.addProperty("cantdomicilios", "1");
            }
        store.putRow("client", c);
        JsonObject rec = new JsonObject();
        rec.addProperty("codigo", codigo);
        rec.add("data", d);
        String id = store.putDoc("clienteform", rec);
        JsonObject o = ok();
        o.addProperty("id", id);
        o.addProperty("nro", id);
        o.addProperty("codigo", codigo);
        o.addProperty("mje", "Cliente " + codigo + " dado de alta");
        return o;
    }

    /** data = the client edited: its fields replace those of the client held (by codigo). */
    private Object actualizarCliente(StubServer.Req r) {
        JsonObject d = r.obj("data");
        // AMClientesActivity sends {"cliente": the client as ClienteModel's JSON, "usuario": ...}.
        if (d.has("cliente") && d.get("cliente").isJsonObject()) d = d.getAsJsonObject("cliente");
        String codigo = str(d, "codigo", str(d, "identificador", ""));
        JsonObject c = store.getRow("client", codigo);
        if (c == null) return StubServer.error("Cliente inexistente");
        JsonObject upd = c.deepCopy();
        for (Map.Entry<String, JsonElement> e : d.entrySet())
            if (e.getValue().isJsonPrimitive() && upd.has(e.getKey())) upd.add(e.getKey(), e.getValue());
        // The client model names its fields otherwise than the held row (as altaCliente maps them).
        for (String[] f : new String[][]{{"nombre", "name"}, {"e_mail", "mail"}, {"domicilio", "address"}, {"localidad", "location"},
                {"provincia", "province"}, {"pais", "country"}, {"telefono", "telephone"}, {"c_postal", "codigoPostal"}})
            if (d.has(f[1]) && d.get(f[1]).isJsonPrimitive()) upd.add(f[0], d.get(f[1]));
        store.putRow("client", upd);
        JsonObject o = ok();
        o.addProperty("codigo", codigo);
        return o;
    }

    /** data = ContactoModel: table contacto, by id. {res, id, mje}. */
    private Object contacto(StubServer.Req r, String op) {
        JsonObject d = r.obj("data");
        String id = str(d, "id", "");
        if (op.equals("eliminar")) {
            store.deleteRow("contacto", id, str(d, "empresa", ""));
        } else {
            if (op.equals("agregar") || id.isEmpty()) {
                id = String.valueOf(store.seq.incrementAndGet());
                d.addProperty("id", id);
            }
            if (!d.has("usuario")) d.addProperty("usuario", r.get("idusuario"));
            store.putRow("contacto", d);
        }
        JsonObject o = ok();
        o.addProperty("id", id);
        o.addProperty("mje", "Contacto " + (op.equals("eliminar") ? "eliminado" : "guardado"));
        return o;
    }

    /** cliente: {campana: [{id, campanasid, cli, empresa, ...}]} from table campana. */
    private Object infoCampana(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : store.rows("campana"))
            if (str(c, "cliente", "").equals(r.get("cliente"))) {
                JsonObject o = c.deepCopy();
                o.addProperty("cli", str(c, "cliente", ""));
                out.add(o);
            }
        JsonObject o = ok();
        o.add("campana", out);
        return o;
    }

    // ---- products ----

    /** codigo: {res, fotos: [image URLs], video, idvideo} of the product held. */
    private Object infoProducto(StubServer.Req r) {
        JsonObject p = store.getRow("product", r.get("codigo", r.get("producto")));
        if (p == null) return StubServer.error("Producto inexistente");
        JsonObject o = ok();
        JsonArray fotos = new JsonArray();
        String img = str(p, "imagen", "");
        if (!img.isEmpty()) fotos.add(base(r) + "/uploads/" + str(p, "empresa", "1") + "/productos/" + img);
        o.add("fotos", fotos);
        o.addProperty("video", str(p, "video", ""));
        o.addProperty("idvideo", str(p, "idvideo", ""));
        o.addProperty("mje", "");
        return o;
    }

    /**
     * producto: {res, variaciones: [rows of table variaciones for it], mjes: [its message],
     * fotos: [{url, codigo}] (its image, as the product lists address it), videos: [{url, codigo}]}.
     */
    private Object variaciones(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject v : store.rows("variaciones"))
            if (str(v, "producto", "").equals(r.get("producto"))) out.add(v);
        JsonObject o = ok("variaciones", out);
        JsonObject p = store.getRow("product", r.get("producto"));
        JsonArray mjes = new JsonArray(), fotos = new JsonArray(), videos = new JsonArray();
        if (p == null) p = new JsonObject();
        if (!str(p, "mje", "").isEmpty()) mjes.add(str(p, "mje", ""));
        if (!str(p, "imagen", "").isEmpty()) fotos.add(media(base(r) + "/uploads/" + str(p, "empresa", "1") + "/productos/s/" + str(p, "imagen", "")));
        if (!str(p, "video", "").isEmpty()) videos.add(media(str(p, "video", "")));
        o.add("mjes", mjes);
        o.add("fotos", fotos);
        o.add("videos", videos);
        return o;
    }

    /** A photo or video of the product itself (no variant code). */
    static JsonObject media(String url) {
        JsonObject m = new JsonObject();
        m.addProperty("url", url);
        m.addProperty("codigo", "");
        return m;
    }

    /** empresa: {res, productos: [{codigo, empresa, imagen}]} of the products with an image. */
    private Object productImages(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : store.rows("product")) {
            if (!matchesEmpresa(p, r.get("empresa")) || str(p, "imagen", "").isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("codigo", str(p, "codigo", ""));
            o.addProperty("empresa", str(p, "empresa", ""));
            o.addProperty("imagen", str(p, "imagen", ""));
            out.add(o);
        }
        return ok("productos", out);
    }

    /** precio (list), cliente, productos: a PDF of the price list: {res, archivo: [URL]}. */
    private Object listaPdf(StubServer.Req r) {
        String lista = r.get("precio", "1");
        JsonObject cli = store.getRow("client", r.get("cliente"));
        if (cli != null && !str(cli, "listapre", "").isEmpty()) lista = str(cli, "listapre", lista);
        List<String> lines = new ArrayList<>();
        for (JsonObject p : store.rows("product")) {
            if (!matchesEmpresa(p, r.get("empresa"))) continue;
            String precio = "";
            for (JsonObject d : store.rows("dlistapr"))
                if (str(d, "codigo", "").equals(str(p, "codigo", "")) && str(d, "lista", "").equals(lista)) precio = str(d, "precio", "");
            lines.add(str(p, "codigo", "") + "  " + str(p, "detalle", "") + "  $ " + precio);
        }
        return pdfAnswer(r, r.get("empresa", "1"), "lista_" + lista, "Lista de precios " + lista, lines);
    }

    /** The user's favourite for an action in a company, made when missing. */
    JsonObject favorito(StubServer.Req r, String accion) {
        String key = r.get("id", r.get("usuario")) + "|" + r.get("empresa") + "|" + accion;
        JsonObject f = store.getDoc("favoritos", key);
        if (f == null) {
            f = new JsonObject();
            f.addProperty("id", key);
            f.addProperty("usuario", r.get("id", r.get("usuario")));
            f.addProperty("empresa", r.get("empresa"));
            f.addProperty("accion", accion);
            f.addProperty("posicion", String.valueOf(userFavoritos(r).stream().mapToInt(o -> num(str(o, "posicion", "0"), 0) + 1).max().orElse(0)));
            store.putDoc("favoritos", f);
        }
        return f;
    }

    List<JsonObject> userFavoritos(StubServer.Req r) {
        List<JsonObject> out = store.find("favoritos", filter("usuario", r.get("id", r.get("usuario")), "empresa", r.get("empresa")));
        out.sort(Comparator.comparingInt(f -> num(str(f, "posicion", "0"), 0)));
        return out;
    }

    /** accion, padre, color, titulo: a new favourite at the end. {res, posicion}. */
    private Object addFavorito(StubServer.Req r) {
        JsonObject f = favorito(r, r.get("accion"));
        for (String k : new String[]{"padre", "color", "titulo"}) f.addProperty(k, r.get(k));
        JsonObject o = ok();
        o.addProperty("posicion", num(str(f, "posicion", "0"), 0));
        return o;
    }

    /** accion: the favourite removed. {res}. */
    private Object deleteFavorito(StubServer.Req r) {
        store.removeDoc("favoritos", r.get("id", r.get("usuario")) + "|" + r.get("empresa") + "|" + r.get("accion"));
        return ok();
    }

    /** {res, favoritos: [{accion, padre, posicion, color, titulo}]} of the user in the company. */
    private Object getFavoritos(StubServer.Req r) {
        return ok("favoritos", toArray(userFavoritos(r)));
    }

    /** id (user), empresa, accion, posicion: the favourite's place. {res}. */
    private Object ordenFavoritos(StubServer.Req r) {
        favorito(r, r.get("accion")).addProperty("posicion", r.get("posicion"));
        return ok();
    }

    /** accion1/posicion1 and accion2/posicion2: two favourites swap places. {res}. */
    private Object replaceFavoritos(StubServer.Req r) {
        favorito(r, r.get("accion1")).addProperty("posicion", r.get("posicion1"));
        favorito(r, r.get("accion2")).addProperty("posicion", r.get("posicion2"));
        return ok();
    }

    // ---- documents ----

    /** The model key under which a list item carries the document itself, by kind. */
    static String modelKey(String kind) {
        switch (kind) {
            case "comodato": return "comodatoModel";
            case "remision": return "remisionesModel";
            default: return "";
        }
    }

    static JsonObject objOf(JsonObject d, String... keys) {
        for (String k : keys)
            if (d.has(k) && d.get(k).isJsonObject()) return d.getAsJsonObject(k);
        return new JsonObject();
    }

    static String first(JsonObject d, String def, String... keys) {
        for (String k : keys) {
            String v = str(d, k, "");
            if (!v.isEmpty() && d.get(k).isJsonPrimitive()) return v;
        }
        return def;
    }

    /**
     * The record held for a posted document: its fields in the names the app's lists read (id,
     * numero, fecha, estado, cliente, vendedor, empresa, importe...) and the document itself
     * under "data".
     */
    JsonObject record(String kind, JsonObject d, StubServer.Req r, String id) {
        JsonObject cli = objOf(d, "cliente", "clientemodel", "clienteModel", "clienteModelo");
        JsonObject usr = objOf(d, "usuario", "usuariomodel", "usuarioModel");
        String cliCod = first(cli, first(d, "", "cliente", "cli_cod", "clicod", "clienteid"), "codigo", "identificador", "id");
        String cliNom = first(cli, first(d, "", "clientenombre", "cli_nom", "clinom"), "nombre", "name");
        // a picking is of the order it prepares (its idweb): that order's client
        if (kind.equals("picking")) cliCod = str(store.getDoc("pedido", str(d, "idweb", "")), "cliente", cliCod);
        String venCod = first(usr, first(d, r.get("idusuario", r.get("usuario")), "vendcod", "ven_cod"), "idUsuario", "identificador");
        JsonObject u = store.userById(venCod);
        String venNom = first(usr, u != null ? str(u, "nombre", "") : "", "nombre");
        String empresa = first(d, r.get("empresa", "1"), "empresa", "idEmpresa");
        String numero = String.format("0001-%08d", Long.parseLong(id));
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id);
        rec.addProperty("idweb", id);
        rec.addProperty("identificador", id);
        rec.addProperty("idinterno", str(d, "idinterno", ""));
        rec.addProperty("numero", numero);
        rec.addProperty("nro", numero);
        // an expense is dated by its fechaGasto (yyyy/MM/dd HH:mm), its "date" being when it was saved
        String fecha = first(d, Store.now(), kind.equals("gasto") ? "fechaGasto" : "date", "date", "fecha", "fechaRecibo");
        if (kind.equals("gasto")) fecha = fecha.replace('/', '-') + (fecha.length() == 16 ? ":00" : "");
        // a receipt's fechaRecibo comes day first (dd-MM-yyyy HH:mm:ss); the lists read yyyy-MM-dd
        if (kind.equals("recibo") && fecha.matches("\\d\\d-\\d\\d-\\d{4}.*"))
            fecha = fecha.substring(6, 10) + "-" + fecha.substring(3, 5) + "-" + fecha.substring(0, 2) + fecha.substring(10);
        rec.addProperty("fecha", fecha);
        // a new receipt keeps the number given to it (ReciboPreview shows its nroRecibo)
        if (kind.equals("recibo") && str(d, "nroRecibo", "").isEmpty()) d.addProperty("nroRecibo", numero);
        // and a new expense its nroGasto (GastoCardAdapter shows it)
        if (kind.equals("gasto") && str(d, "nroGasto", "").isEmpty()) d.addProperty("nroGasto", numero);
        // a new order its nroPedido (OrderListAdapter, Trazabilidad show it)
        if (kind.matches("pedido|acopio") && str(d, "nroPedido", "").isEmpty()) d.addProperty("nroPedido", numero);
        // a new comodato its numero (ComodatoPreview shows it)
        if (kind.equals("comodato") && str(d, "numero", "").isEmpty()) d.addProperty("numero", numero);
        // and a no-purchase reason its identificador (MotivoNoCompraPreview's title shows it)
        if (kind.equals("nocompra") && str(d, "identificador", "").isEmpty()) d.addProperty("identificador", numero);
        // a no-purchase reason queued on the device comes with its pending state ("3"): it is held as received;
        // a document's own "state" (an expense's "finalizado") is not the server's numeric estado
        rec.addProperty("estado", kind.equals("nocompra") ? "1" : first(d, "1", "estado"));
        rec.addProperty("estadonom", "Recibido");
        rec.addProperty("estadonombre", "Recibido");
        rec.addProperty("estadoautoriza", first(d, "0", "estadoautoriza"));
        rec.addProperty("estadodetalle", first(d, "", "estadodetalle"));
        rec.addProperty("estadodev", str(rec, "estadonom", ""));
        rec.addProperty("color", first(d, "", "color"));
        // an order or comodato received is at the first step of its traceability (Trazabilidad, ComodatoConsultar list it)
        rec.addProperty("trazabilidad", first(d, kind.matches("pedido|comodato") ? "Recibido" : "", "trazabilidad"));
        rec.addProperty("erditar", "1");
        rec.addProperty("editar", "1");
        rec.addProperty("operacion", kind);
        rec.addProperty("titulo", kind + " " + numero);
        for (String k : new String[]{"cliente", "clicod", "cli_cod", "cli", "clienteid"}) rec.addProperty(k, cliCod);
        for (String k : new String[]{"clientenombre", "clinom", "cli_nom"}) rec.addProperty(k, cliNom);
        rec.addProperty("nombre", first(d, cliNom, "nombre"));
        for (String k : new String[]{"vendcod", "ven_cod", "user", "usuario"}) rec.addProperty(k, venCod);
        for (String k : new String[]{"vendnom", "ven_nom"}) rec.addProperty(k, venNom);
        rec.addProperty("empresa", empresa);
        rec.addProperty("empresainterna", first(d, "", "empresainterna"));
        rec.addProperty("empresanombre", empresaNombre(empresa));
        rec.addProperty("importe", first(d, "0", "totalCost", "imorteTotal", "monto", "importe"));
        // an expense's monto comes as the form shows it (1.250,00): the lists read the amount as a number
        if (kind.equals("gasto")) rec.addProperty("importe", str(rec, "importe", "0").replace(".", "").replace(',', '.'));
        // a return's amount is what its lines return (comprobante2Model's json): quantity times price
        if (kind.equals("devolucion")) {
            double importe = 0;
            for (JsonElement e : com.google.gson.JsonParser.parseString(first(objOf(d, "comprobante2Model"), "[]", "json")).getAsJsonArray())
                importe += Double.parseDouble(first(e.getAsJsonObject(), "0", "number")) * Double.parseDouble(first(e.getAsJsonObject(), "0", "preciolista"));
            rec.addProperty("importe", String.valueOf(importe));
            // DevolucionesConsulta's card reads it from the return's comprobante2Model
            objOf(d, "comprobante2Model").addProperty("importe", importe);
        }
        rec.addProperty("moneda", "$");
        // an order received has its lines still to deliver ("generar remitos" offers "Remitir"); the
        // app posts its model's "0"
        rec.addProperty("remitir", kind.equals("pedido") ? "1" : first(d, "0", "remitir"));
        rec.addProperty("data_remi", first(d, "", "data_remi"));
        rec.addProperty("deta_remi", first(d, "", "data_remi"));
        rec.addProperty("descrip", first(d, "", "comment", "detalle", "descripcion"));
        rec.addProperty("descs", first(d, "", "desc", "comment"));
        rec.addProperty("motivo", first(d, "", "motivo"));
        rec.addProperty("checks", first(d, "", "checks"));
        rec.add("data", d);
        return rec;
    }

    String empresaNombre(String codigo) {
        for (JsonObject u : store.users)
            for (JsonElement e : arr(u, "empresas"))
                if (str(e.getAsJsonObject(), "codigo", "").equals(codigo)) return str(e.getAsJsonObject(), "nombre", "");
        return "";
    }

    /** A record as a list item: its fields, the document as JSON text under "json". */
    static JsonObject item(String kind, JsonObject rec) {
        JsonObject o = rec.deepCopy();
        JsonElement d = o.remove("data");
        o.addProperty("json", d == null ? "{}" : d.toString());
        if (!modelKey(kind).isEmpty() && d != null) o.add(modelKey(kind), d);
        return o;
    }

    /** Saves data= (or json=) as a new document of the kind, or over the one with its id. */
    JsonObject save(String kind, StubServer.Req r, String... dataKeys) {
        JsonObject d = new JsonObject();
        for (String k : dataKeys) {
            d = r.obj(k);
            if (d.size() > 0) break;
        }
        String id = r.get("id", str(d, "id", ""));
        JsonObject old = id.isEmpty() ? null : store.getDoc(kind, id);
        if (old == null) id = String.valueOf(store.seq.incrementAndGet());
        JsonObject rec = record(kind, d, r, id);
        if (old != null) {
            rec.addProperty("numero", str(old, "numero", ""));
            rec.addProperty("nro", str(old, "numero", ""));
        }
        store.putDoc(kind, rec);
        JsonObject o = ok();
        o.addProperty("id", id);
        o.addProperty("nro", str(rec, "numero", ""));
        o.addProperty("numero", str(rec, "numero", ""));
        o.addProperty("codigo", id);
        o.addProperty("mje", "Comprobante " + str(rec, "numero", "") + " recibido");
        o.addProperty("comentario", "");
        return o;
    }

    JsonObject remove(String kind, StubServer.Req r) {
        String id = r.get("id", str(r.obj("data"), "id", ""));
        if (!store.removeDoc(kind, id)) return StubServer.error("Comprobante inexistente");
        JsonObject o = ok();
        o.addProperty("id", id);
        o.addProperty("mje", "Comprobante eliminado");
        return o;
    }

    /** /apph/put/<kind>[/editar|/eliminar|/finalizar]. */
    private Object put(StubServer.Req r) {
        String[] parts = r.path.substring("/apph/put/".length()).split("/");
        return document(r, parts[0], parts.length > 1 ? parts[1] : "");
    }

    /** /apph/<kinds>/<op>: insert, editar, eliminar (HelperApp.sendDocument). */
    private Object document(StubServer.Req r, String kind) {
        return document(r, kind, r.path.substring(r.path.lastIndexOf('/') + 1));
    }

    private Object document(StubServer.Req r, String kind, String op) {
        if (kind.equals("pedido") && str(r.obj("data"), "isacopio", "").matches("1|true")) kind = "acopio";
        if (op.equals("eliminar")) return remove(kind, r);
        JsonObject o = save(kind, r, "data", "json");
        JsonObject delivered = kind.equals("remitoentrega") ? store.getDoc("remision", str(objOf(r.obj("data"), "remisionesModel"), "idweb", "")) : null;
        if (delivered != null) {
            delivered.addProperty("estado", "2");
            delivered.addProperty("estadonom", "Entregado");
        }
        if (op.equals("finalizar")) {
            JsonObject rec = store.getDoc(kind, str(o, "id", ""));
            rec.addProperty("estado", "2");
            rec.addProperty("estadonom", "Finalizada");
        }
        // the company's report of its orders and quotes (appconfig MODOREPORTEPED, MODOREPORTEPRE):
        // the PDF made of the document, which the sending screen opens (OrderResultReceiver,
        // PresupuestoResultReceiver read modoreporte, urlreporte)
        JsonObject rec = store.getDoc(kind, str(o, "id", ""));
        String code = kind.matches("pedido|acopio") ? "PED" : kind.equals("presupuesto") ? "PRE" : "";
        String mode = !code.isEmpty() && rec != null ? config("MODOREPORTE" + code, str(rec, "empresa", "")) : "";
        if (!mode.isEmpty()) {
            List<String> lines = new ArrayList<>();
            for (String f : new String[]{"numero", "fecha", "cliente", "clientenombre", "vendnom", "importe"})
                lines.add(f + ": " + str(rec, f, ""));
            // its lines, and its promotions' (promociones, the JSON text of their lines: price, dtopromo)
            JsonArray items = arr(rec.getAsJsonObject("data"), "productMinModel").deepCopy();
            items.addAll(com.google.gson.JsonParser.parseString(first(rec.getAsJsonObject("data"), "[]", "promociones")).getAsJsonArray());
            for (JsonElement e : items) {
                String line = str(e.getAsJsonObject(), "identificador", "") + " " + str(e.getAsJsonObject(), "name", "")
                        + " x " + str(e.getAsJsonObject(), "number", "") + " a " + first(e.getAsJsonObject(), "", "preciolista", "price");
                // each discount of the line's cascade (dto to dto4, the pre-authorised desprea), as the promotion's
                for (String k : new String[]{"dto", "dto1", "dto2", "dto3", "dto4", "desprea", "dtopromo"})
                    if (Double.parseDouble(first(e.getAsJsonObject(), "0", k)) != 0) line += ", Dto. " + (k.equals("dtopromo") ? "promo " : "") + str(e.getAsJsonObject(), k, "") + "%";
                lines.add(line);
            }
            JsonObject pdf = (JsonObject) pdfAnswer(r, str(rec, "empresa", "1"), kind + "_" + str(rec, "id", ""), kind + " " + str(rec, "numero", ""), lines);
            o.addProperty("modoreporte", mode);
            o.addProperty("urlreporte", com.google.gson.JsonParser.parseString(str(pdf, "archivo", "[]")).getAsJsonArray().get(0).getAsString());
        }
        return o;
    }

    /** A company's setting (appconfig campo, empresa): its valor, "" when none. */
    private String config(String campo, String empresa) {
        for (JsonObject c : store.rows("appconfig"))
            if (str(c, "campo", "").equals(campo) && str(c, "empresa", "").equals(empresa)) return str(c, "valor", "");
        return "";
    }

    /** insert / editar / eliminar (ServiceSendComodato), marcarestado, consultar (ComodatoConsultar). */
    private Object comodatos(StubServer.Req r) {
        String op = r.path.substring("/apph/comodatos/".length());
        switch (op) {
            case "eliminar":
                return remove("comodato", r);
            case "marcarestado": {
                JsonObject rec = store.getDoc("comodato", r.get("idcomodato"));
                if (rec == null) return StubServer.error("Comodato inexistente");
                rec.addProperty("checks", r.get("comodato"));
                JsonObject o = ok();
                o.addProperty("mje", "Estado actualizado");
                return o;
            }
            case "consultar": {
                JsonObject o = (JsonObject) consult(r, "comodato", "comodatos", "cliente:obj", "estados:str", "vendedores:obj", "empresas:obj");
                // ComodatoConsultar reads each comodato itself from "detalle", its JSON text, and its state (estadodetalle) from its traceability
                for (JsonElement e : o.getAsJsonArray("comodatos")) {
                    e.getAsJsonObject().addProperty("detalle", str(e.getAsJsonObject(), "json", "{}"));
                    e.getAsJsonObject().addProperty("estadodetalle", str(e.getAsJsonObject(), "trazabilidad", ""));
                }
                return o;
            }
            default:
                return save("comodato", r, "data");
        }
    }

    /** List of a kind for a client: {key: [items]} (OrdersLoadTask, QuotesLoadTask, ...). */
    private Object list(StubServer.Req r, String kind, String key) {
        List<JsonObject> found = matching(r, kind);
        JsonArray a = new JsonArray();
        for (JsonObject rec : found) a.add(item(kind, rec));
        return ok(key, a);
    }

    /** The records of a kind that match the request's filters. */
    List<JsonObject> matching(StubServer.Req r, String kind) {
        List<JsonObject> out = new ArrayList<>();
        String q = search(r);
        long from = Store.parseDate(r.get("fecdesde", r.get("fechadesde", dateOrEmpty(r.get("desde")))).replace('+', ' '));
        long to = Store.parseDate(r.get("fechasta", r.get("fechahasta", dateOrEmpty(r.get("hasta")))).replace('+', ' '));
        for (JsonObject rec : new ArrayList<>(store.kind(kind).values())) {
            if (!in(r.get("cliente"), str(rec, "cliente", ""))) continue;
            if (!in(r.get("vendedor"), str(rec, "vendcod", ""))) continue;
            // MotivoNoCompraConsulta's reasons (the reason's id)
            if (!in(r.get("motivo"), str(rec, "motivo", ""))) continue;
            // the estado's code, or its name where the screen offers the names (autorizaciones)
            if (!in(r.get("estado"), str(rec, "estado", "")) && !in(r.get("estado"), str(rec, "estadonom", ""))) continue;
            // the traceability state (Trazabilidad, ComodatoConsultar)
            if (!in(r.get("trazabilidad"), str(rec, "trazabilidad", ""))) continue;
            // the company chosen (empresasel) and, beside it, the list's company filter (empresa)
            if (!in(r.get("empresasel"), str(rec, "empresa", "")) || !in(r.get("empresa"), str(rec, "empresa", ""))) continue;
            if (!r.get("proveedor").isEmpty() && !str(rec.getAsJsonObject("data"), "proveedor", "").contains(r.get("proveedor"))) continue;
            if (!r.get("centroGasto").isEmpty() && !str(rec.getAsJsonObject("data"), "centroGastos", "").contains(r.get("centroGasto"))) continue;
            long f = Store.parseDate(str(rec, "fecha", ""));
            if (from != 0 && f != 0 && f < from) continue;
            if (to != 0 && f != 0 && f > to + (r.get("hasta").length() == 10 ? 86_399_000L : 0)) continue;
            // the search looks in what the lists show and search by: number, client, seller, comment
            if (!q.isEmpty() && !String.join("\n", str(rec, "numero", ""), str(rec, "cliente", ""), str(rec, "clientenombre", ""),
                    str(rec, "vendnom", ""), str(rec, "descrip", "")).toLowerCase().contains(q)) continue;
            out.add(rec);
        }
        out.sort(orden(r));
        return out;
    }

    /** By the key that orden names (the client's name; "nombre", the comprobante the row titles: its titulo, or an invoice's formulario | nro), its date and number breaking ties. */
    static Comparator<JsonObject> orden(StubServer.Req r) {
        Comparator<JsonObject> porFecha = Comparator.comparingLong((JsonObject rec) -> Store.parseDate(str(rec, "fecha", ""))).thenComparing(rec -> str(rec, "numero", ""));
        String orden = r.get("orden"), clave = orden.startsWith("cliente") ? "clientenombre" : orden.startsWith("nombre") ? "titulo" : orden.startsWith("numero") ? "numero" : "";
        Comparator<JsonObject> porClave = (orden.startsWith("importe") ? Comparator.comparingDouble((JsonObject rec) -> Double.parseDouble(first(rec, "0", "importe")))
                : Comparator.comparing((JsonObject rec) -> first(rec, clave.equals("titulo") ? str(rec, "formulario", "") + " | " + str(rec, "nro", "") : "", clave).toLowerCase())).thenComparing(porFecha);
        return orden.endsWith("asc") ? porClave : porClave.reversed();
    }

    static String dateOrEmpty(String v) {
        return v.matches("\\d{4}-\\d{2}-\\d{2}.*") ? v : "";
    }

    /**
     * A page of records with the filter values the screen offers: {key: [items], cantidad, and
     * per facet name:shape — obj [{codigo, nombre}], str [names], motivos [{id, nombre}], none [],
     * another word [{that word: code, nombre}] (PedidosAutorizacion reads its empresas' "empresa")}.
     */
    private Object consult(StubServer.Req r, String kind, String key, String... facets) {
        List<JsonObject> all = matching(r, kind);
        JsonObject o = ok();
        JsonArray a = new JsonArray();
        for (JsonObject rec : page(all, r)) a.add(item(kind, rec));
        // MotivoNoCompraConsulta reads a record's "motivo" as the reason's name: the held reason's.
        if (kind.equals("nocompra"))
            for (JsonElement e : a) {
                JsonObject m = store.kind("motivosnocompra").get(str(e.getAsJsonObject(), "motivo", ""));
                if (m != null) e.getAsJsonObject().addProperty("motivo", str(m, "descripcion", ""));
            }
        o.add(key, a);
        o.addProperty("cantidad", all.size());
        o.addProperty("total", all.size());
        for (String f : facets) {
            String name = f.substring(0, f.indexOf(':')), shape = f.substring(f.indexOf(':') + 1);
            Map<String, String> vals = new TreeMap<>();
            if (shape.equals("motivos")) {
                for (JsonObject m : store.kind("motivosnocompra").values()) vals.put(str(m, "id", ""), str(m, "descripcion", ""));
            } else if (!shape.equals("none")) {
                // a filter offers what the other filters leave, its own choice aside
                StubServer.Req otros = new StubServer.Req(r.method, r.path);
                otros.p.putAll(r.p);
                for (String k : name.startsWith("client") ? new String[]{"cliente"} : name.startsWith("vendedor") ? new String[]{"vendedor"}
                        : name.startsWith("empresa") ? new String[]{"empresa"} : new String[]{"estado", "trazabilidad"}) otros.p.remove(k);
                for (JsonObject rec : matching(otros, kind)) {
                    if (name.startsWith("client")) vals.put(str(rec, "cliente", ""), str(rec, "clientenombre", ""));
                    else if (name.startsWith("vendedor")) vals.put(str(rec, "vendcod", ""), str(rec, "vendnom", ""));
                    else if (name.startsWith("empresa")) vals.put(str(rec, "empresa", ""), str(rec, "empresanombre", ""));
                    // ComodatoConsultar's and Trazabilidad's states are the traceability ones they filter by (trazabilidad)
                    else if (name.startsWith("estado") && (kind.equals("comodato") || r.path.endsWith("/trazabilidad"))) vals.put(str(rec, "trazabilidad", ""), "");
                    else if (name.startsWith("estado")) vals.put(str(rec, "estado", ""), str(rec, "estadonom", ""));
                }
            }
            JsonArray fa = new JsonArray();
            for (Map.Entry<String, String> e : vals.entrySet()) {
                if (shape.equals("str")) {
                    fa.add(e.getValue().isEmpty() ? e.getKey() : e.getValue());
                    continue;
                }
                JsonObject v = new JsonObject();
                v.addProperty(shape.equals("motivos") ? "id" : shape.equals("obj") ? "codigo" : shape, e.getKey());
                v.addProperty("nombre", e.getValue());
                fa.add(v);
            }
            o.add(name, fa);
        }
        return o;
    }

    /**
     * One activity by id (ActivityListAdapter, ComprobantesPreviews, OrderAdapter,
     * PedidosAutorizacion): {res, actividad: {item with json}, detalle, mje}.
     */
    private Object actividad(StubServer.Req r, String kind) {
        String id = r.get("idweb", r.get("id"));
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds()) {
            if (kind != null && !k.getKey().equals(kind)) continue;
            JsonObject rec = k.getValue().get(id);
            if (rec == null) continue;
            JsonObject o = ok(), it = item(k.getKey(), rec);
            // An order's json reads both as the order (Detalle, import) and, through the keys of
            // the remision to make from it, as that remision (HelperApp.handleRemitirResponse).
            if (k.getKey().equals("pedido")) it.addProperty("json", withRemision(rec, store).toString());
            o.add("actividad", it);
            o.addProperty("detalle", str(rec, "descrip", ""));
            o.addProperty("mje", "");
            return o;
        }
        return StubServer.error("Actividad inexistente");
    }

    /**
     * The order's data with the RemisionesModel keys of the remision to make from it: the
     * order's client and user, and a comprobante2Model holding its lines (jsonTodos) with none
     * chosen yet (json), asking nothing more of the seller (remitossolicitar "0000"). Each line
     * carries the product fields that the wizard's list reads (productFields).
     */
    static JsonObject withRemision(JsonObject rec, Store store) {
        JsonObject d = rec.getAsJsonObject("data").deepCopy(), c = new JsonObject();
        for (JsonElement e : arr(d, "productMinModel")) productFields(e.getAsJsonObject(), store);
        c.addProperty("id", str(rec, "id", ""));
        c.addProperty("idweb", str(rec, "id", ""));
        c.addProperty("nro", str(rec, "numero", ""));
        c.addProperty("tiponom", "Pedido");
        c.addProperty("operacion", 3);
        c.addProperty("empresainterna", str(rec, "empresainterna", ""));
        c.addProperty("jsonTodos", arr(d, "productMinModel").toString());
        c.addProperty("remitossolicitar", "0000");
        d.add("clientemodel", objOf(d, "cliente"));
        d.add("usuariomodel", objOf(d, "usuario"));
        d.add("comprobante2Model", c);
        return d;
    }

    /** A line's field and the product's (table product) that fills it: rubro, subrubro, especie, subespecie... */
    static final String[][] PRODUCT_FIELDS = {{"rubro", "rubro"}, {"subrubro", "subrubro"}, {"especie", "filtroa"},
            {"subespecie", "filtrob"}, {"cod_alfa", "cod_alfa"}, {"bulto", "bulto"}, {"incremento", "unidades"}};

    /** Fills the product fields that a document line lacks from the product held with its code ("" for an unknown one). */
    static void productFields(JsonObject line, Store store) {
        JsonObject p = store.getRow("product", str(line, "identificador", ""));
        for (String[] f : PRODUCT_FIELDS)
            if (str(line, f[0], null) == null) line.addProperty(f[0], str(p, f[1], ""));
    }

    List<Map.Entry<String, LinkedHashMap<String, JsonObject>>> snapshotKinds() {
        synchronized (store) {
            return new ArrayList<>(store.docs.entrySet());
        }
    }

    /** id / idpedido, estado, observacion: the order's authorisation. {res, mje}. */
    private Object autorizar(StubServer.Req r) {
        String id = r.get("idpedido", r.get("id"));
        JsonObject rec = store.getDoc("pedido", id);
        if (rec == null) rec = store.getDoc("acopio", id);
        if (rec == null) return StubServer.error("Pedido inexistente");
        rec.addProperty("estadoautoriza", r.get("estado", r.get("estadoautoriza", "1")));
        rec.addProperty("estadodetalle", r.get("observacion", r.get("obs", r.get("estadodetalle"))));
        // the order's own json gives it back where its approval and rejection details read it
        rec.getAsJsonObject("data").addProperty("obsautoriza", str(rec, "estadodetalle", ""));
        JsonObject o = ok();
        o.addProperty("mje", "Pedido " + str(rec, "numero", "") + " actualizado");
        return o;
    }

    /** idweb / id: the document's detail (picking, remision). {res, mje, detalle, data}. */
    private Object detalle(StubServer.Req r) {
        String id = r.get("idweb", r.get("id"));
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds()) {
            JsonObject rec = k.getValue().get(id);
            if (rec == null) continue;
            JsonObject o = ok("data", rec.get("data"));
            o.addProperty("json", rec.get("data").toString());
            JsonObject actividad = new JsonObject();
            actividad.addProperty("json", rec.get("data").toString());
            o.add("actividad", actividad); // RemitoDetailResponseListener: the remision to deliver
            o.addProperty("detalle", str(rec, "descrip", ""));
            o.addProperty("mje", "");
            return o;
        }
        return StubServer.error("Comprobante inexistente");
    }

    /**
     * idweb: the order to prepare as PickingProductos reads it: {res, comprobante: PickingModel
     * JSON text} (numero digits only, operacion and the client's code as numbers, the order's
     * lines as the detail with nothing picked yet).
     */
    private Object pickingDetalle(StubServer.Req r) {
        String id = r.get("idweb", r.get("id"));
        JsonObject rec = store.getDoc("pedido", id);
        if (rec == null) return StubServer.error("Comprobante inexistente");
        JsonObject d = rec.getAsJsonObject("data");
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("idweb", id);
        p.addProperty("titulo", str(rec, "titulo", ""));
        p.addProperty("operacion", 3);
        p.addProperty("importe", str(rec, "importe", "0"));
        // PickingModel reads the client's code as a number: the client's number, as for remitos
        p.addProperty("cli_cod", num(str(rec, "cliente", "").replaceAll("\\D", ""), 0));
        p.addProperty("cli_nom", str(rec, "clientenombre", ""));
        p.addProperty("fecha", str(rec, "fecha", ""));
        p.addProperty("ven_cod", str(rec, "vendcod", ""));
        p.addProperty("ven_nom", str(rec, "vendnom", ""));
        p.addProperty("empresanombre", str(rec, "empresanombre", ""));
        p.addProperty("numero", str(rec, "numero", "").replaceAll("\\D", ""));
        p.addProperty("comment", str(d, "comment", ""));
        p.addProperty("comentariointerno", str(d, "comentariointerno", ""));
        JsonArray lines = new JsonArray();
        for (JsonElement e : arr(d, "productMinModel")) {
            JsonObject l = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("identificador", str(l, "identificador", ""));
            o.addProperty("detalle", str(l, "name", ""));
            o.addProperty("number", (int) Math.round(Double.parseDouble(first(l, "0", "number"))));
            o.addProperty("cant_pick", "0");
            // what PickingProductos reads of each line: its product's rubro, subrubro and codes,
            // the barcodes (each counting one unit), and the info shown under the name (HTML)
            productFields(o, store);
            o.addProperty("codbarra1", str(store.getRow("product", str(l, "identificador", "")), "codbarra", ""));
            o.addProperty("codbarra2", "");
            o.addProperty("cantcodbarra1", "0");
            o.addProperty("cantcodbarra2", "0");
            o.addProperty("info", "<b>" + esc(str(o, "rubro", "")) + "</b> " + esc(str(o, "subrubro", "")) + " | Bulto: " + esc(str(o, "bulto", "")));
            lines.add(o);
        }
        p.add("detalle", lines);
        JsonObject o = ok();
        o.addProperty("comprobante", p.toString());
        return o;
    }

    /** idweb (the order), codigo, cantidad: picked quantity of one of its products. {res, mje}. */
    private Object pickProducto(StubServer.Req r) {
        JsonObject rec = null;
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds())
            if (rec == null) rec = k.getValue().get(r.get("idweb", r.get("id")));
        if (rec == null) return StubServer.error("Comprobante inexistente");
        JsonObject picks = rec.has("pickeados") ? rec.getAsJsonObject("pickeados") : new JsonObject();
        picks.addProperty(r.get("producto", r.get("codigo")), r.get("cantidad", r.get("cantpick")));
        rec.add("pickeados", picks);
        JsonObject o = ok();
        o.addProperty("mje", "Producto registrado");
        return o;
    }

    /** {res, encuestas: [id]}: the active surveys held of the company asked. */
    private Object encuestasCliente(StubServer.Req r) {
        JsonArray ids = new JsonArray();
        for (JsonObject e : store.rows("encuestas"))
            if (str(e, "empresa", "").equals(r.get("empresa")) && str(e, "activo", "1").equals("1")) ids.add(num(str(e, "id", ""), 0));
        return ok("encuestas", ids);
    }

    /** {res, key: [{id, nombre|descripcion, empresa}]} from the reasons held. */
    private Object motivos(StubServer.Req r, String kind, String key, String nameField) {
        JsonArray a = new JsonArray();
        for (JsonObject m : store.kind(kind).values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(m, "id", ""));
            o.addProperty(nameField, str(m, "descripcion", ""));
            o.addProperty("empresa", str(m, "empresa", r.get("empresa")));
            a.add(o);
        }
        return ok(key, a);
    }

    /**
     * cliente, producto: what the client bought of it (orders held, table estprodped); mje is the
     * HTML page that Estadisticas shows, "" when there is nothing (the screen then shows its error).
     */
    private Object estadisticas(StubServer.Req r) {
        JsonArray a = new JsonArray();
        StringBuilder h = new StringBuilder("<html><body><h3>Estad\u00edsticas de ventas</h3><table>");
        for (JsonObject e : store.rows("estprodped"))
            if (in(r.get("cliente"), str(e, "cliente", "")) && in(r.get("producto"), str(e, "producto", ""))) {
                a.add(e);
                h.append("<tr><td>").append(esc(str(e, "cliente", ""))).append("</td><td>").append(esc(str(e, "producto", "")))
                        .append("</td><td>").append(esc(str(e, "cantidad", ""))).append("</td><td>").append(esc(str(e, "fecha", ""))).append("</td></tr>");
            }
        JsonObject o = ok("estadisticas", a);
        o.addProperty("mje", a.size() == 0 ? "" : h.append("</table></body></html>").toString());
        return o;
    }

    /** id/idcomp, numero: the document as a PDF under /uploads/: {res, archivo: [URL]}. */
    private Object comprobantePdf(StubServer.Req r) {
        String id = r.get("idcomp", r.get("id"));
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds()) {
            JsonObject rec = k.getValue().get(id);
            if (rec == null) continue;
            List<String> lines = new ArrayList<>();
            for (String f : new String[]{"numero", "fecha", "cliente", "clientenombre", "vendnom", "importe"})
                lines.add(f + ": " + str(rec, f, ""));
            return pdfAnswer(r, str(rec, "empresa", "1"), k.getKey() + "_" + id, k.getKey() + " " + str(rec, "numero", ""), lines);
        }
        for (JsonObject c : store.rows("comprobantes"))
            if ((str(c, "tipo", "") + "|" + str(c, "nro", "")).equals(id) || str(c, "nro", "").equals(r.get("numero"))) {
                List<String> lines = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : c.entrySet()) lines.add(e.getKey() + ": " + str(c, e.getKey(), ""));
                return pdfAnswer(r, str(c, "empresa", "1"), "comp_" + str(c, "nro", ""), "Comprobante " + str(c, "nro", ""), lines);
            }
        JsonObject o = ok();
        o.addProperty("archivo", "");
        o.addProperty("mje", "No se encontró el comprobante");
        return o;
    }

    // ---- field work ----

    /** The kinds of document that count as the user's activities. */
    /** The operation codes that ActividadApiModel reads as a number (2 quote, 3 order, 5 task, 7 no-purchase reason, 9 remision, 10 comodato, 14 picking...). */
    static final Map<String, Integer> OPERATIONS = new java.util.HashMap<>();
    static {
        String[] kinds = {"recibo", "presupuesto", "pedido", "acopio", "tarea", "devolucion", "nocompra", "encuesta", "remision", "comodato", "picking"};
        int[] codes = {1, 2, 3, 3, 5, 6, 7, 8, 9, 10, 14};
        for (int i = 0; i < kinds.length; i++) OPERATIONS.put(kinds[i], codes[i]);
    }

    static final List<String> ACTIVITIES = java.util.Arrays.asList("pedido", "acopio", "presupuesto", "recibo",
            "devolucion", "remision", "remitoentrega", "comodato", "tarea", "encuesta", "gasto", "nocompra", "picking");

    /**
     * All the documents held, as activities (MisActividades): {res, actividades: [items],
     * cliente, empresa, estados, identificador, operacion: [{codigo, nombre}], cantidad}.
     */
    private Object misActividades(StubServer.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds()) {
            if (!ACTIVITIES.contains(k.getKey()) || !in(r.get("operacion"), k.getKey())) continue;
            for (JsonObject rec : matching(r, k.getKey())) {
                JsonObject it = item(k.getKey(), rec);
                it.addProperty("operacion", OPERATIONS.getOrDefault(k.getKey(), 0));
                all.add(it);
            }
        }
        all.sort(orden(r));
        JsonObject o = ok();
        o.add("actividades", toArray(page(all, r)));
        o.addProperty("cantidad", all.size());
        String[][] facets = {{"cliente", "cliente", "clientenombre"}, {"empresa", "empresa", "empresanombre"},
                {"estados", "estado", "estadonom"}, {"identificador", "id", "numero"}, {"operacion", "operacion", "operacion"}};
        for (String[] f : facets) {
            Map<String, String> vals = new TreeMap<>();
            for (JsonObject it : all) vals.put(str(it, f[1], ""), str(it, f[2], ""));
            JsonArray fa = new JsonArray();
            for (Map.Entry<String, String> e : vals.entrySet()) {
                JsonObject v = new JsonObject();
                v.addProperty("codigo", e.getKey());
                v.addProperty("nombre", e.getValue());
                fa.add(v);
            }
            o.add(f[0], fa);
        }
        return o;
    }

    /** idweb, operacion: removes that document. {res, mje}. */
    private Object eliminarActividad(StubServer.Req r) {
        String id = r.get("idweb", r.get("id"));
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds())
            if (store.removeDoc(k.getKey(), id)) {
                JsonObject o = ok();
                o.addProperty("mje", "Actividad eliminada");
                return o;
            }
        return StubServer.error("Actividad inexistente");
    }

    /**
     * The tasks held as TareasModel JSON (the posted task, its id, estado and empresa), with a
     * duration in hours (1 when none was set) and its type's conformity flags.
     */
    List<JsonObject> taskList(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : matching(r, "tarea")) {
            JsonObject t = rec.getAsJsonObject("data").deepCopy();
            t.addProperty("id", str(rec, "id", ""));
            t.addProperty("estado", str(rec, "estado", ""));
            t.addProperty("empresa", str(rec, "empresa", ""));
            if (str(t, "duracion", "").isEmpty()) t.addProperty("duracion", "1");
            // the conformity flags of its type (TareasActivity.setupConformidad), as the task types hold them
            for (JsonObject tipo : store.rows("tipostareas"))
                if (str(tipo, "id", "").equals(str(t, "tipo", "")) && str(tipo, "empresa", "").equals(str(rec, "empresa", ""))) {
                    for (String f : new String[]{"confir", "conobs", "conval"}) t.addProperty(f, str(tipo, f, "0"));
                    // and its title, as a backend names a task: its type and its client
                    t.addProperty("titulo", first(t, str(tipo, "nombre", "") + (str(rec, "clientenombre", "").isEmpty() ? "" : " | " + str(rec, "clientenombre", "")), "titulo"));
                }
            out.add(t);
        }
        return out;
    }

    /** CalendarActivity: {res, tareas: [TareasModel], usuarios: [{codigo, nombre}]}. */
    private Object tareas(StubServer.Req r) {
        JsonObject o = ok("tareas", toArray(taskList(r)));
        o.add("usuarios", usuarios());
        return o;
    }

    JsonArray usuarios() {
        JsonArray a = new JsonArray();
        for (JsonObject u : store.users) {
            JsonObject v = new JsonObject();
            v.addProperty("codigo", str(u, "idUsuario", ""));
            v.addProperty("nombre", str(u, "nombre", ""));
            a.add(v);
        }
        return a;
    }

    /** TareasListActivity: {tareas, clientes, estados, prioridades, tipos, usuarios, total}. */
    private Object tareasCrm(StubServer.Req r) {
        List<JsonObject> all = taskList(r);
        JsonObject o = ok("tareas", toArray(page(all, r)));
        o.addProperty("total", all.size());
        JsonArray clientes = new JsonArray();
        for (JsonObject c : store.rows("client")) {
            JsonObject v = new JsonObject();
            v.addProperty("codigo", str(c, "codigo", ""));
            v.addProperty("nombre", str(c, "nombre", ""));
            // TareasListActivity reads each client's number of tasks as "total"
            v.addProperty("total", String.valueOf(all.stream().filter(t -> str(t, "idcliente", "").equals(str(c, "codigo", ""))).count()));
            clientes.add(v);
        }
        o.add("clientes", clientes);
        o.add("estados", arr(store.seed, "tareasestados").deepCopy());
        o.add("prioridades", arr(store.seed, "tareasprioridades").deepCopy());
        o.add("tipos", arr(store.seed, "tareastipos").deepCopy());
        o.add("usuarios", usuarios());
        return o;
    }

    /**
     * HtmlDetalle from TareasListActivity and CalendarActivity ("Información"): the tasks that the
     * list's filters give, counted by type and by state, and listed: {res, mje: HTML}.
     */
    private Object tareasInfo(StubServer.Req r) {
        List<JsonObject> all = taskList(r);
        Map<String, String> tipos = new LinkedHashMap<>(), estados = new LinkedHashMap<>();
        for (JsonElement e : arr(store.seed, "tareastipos")) tipos.put(str(e.getAsJsonObject(), "codigo", ""), str(e.getAsJsonObject(), "nombre", ""));
        for (JsonElement e : arr(store.seed, "tareasestados")) estados.put(str(e.getAsJsonObject(), "codigo", ""), str(e.getAsJsonObject(), "nombre", ""));
        Map<String, Integer> porTipo = new TreeMap<>(), porEstado = new TreeMap<>();
        StringBuilder filas = new StringBuilder();
        for (JsonObject t : all) {
            String tipo = tipos.getOrDefault(str(t, "tipo", ""), str(t, "tipo", "")), estado = estados.getOrDefault(str(t, "estado", ""), str(t, "estado", ""));
            porTipo.merge(tipo, 1, Integer::sum);
            porEstado.merge(estado, 1, Integer::sum);
            filas.append("<tr><td>").append(esc(str(t, "fecha", ""))).append("</td><td>").append(esc(str(t, "idcliente", "")))
                    .append("</td><td>").append(esc(tipo)).append("</td><td>").append(esc(estado)).append("</td><td>")
                    .append(esc(str(t, "detalle", ""))).append("</td></tr>");
        }
        StringBuilder h = new StringBuilder("<html><body><h3>Tareas: ").append(all.size()).append("</h3><table>");
        for (Map.Entry<String, Integer> e : porTipo.entrySet()) h.append("<tr><td>Tipo ").append(esc(e.getKey())).append("</td><td>").append(e.getValue()).append("</td></tr>");
        for (Map.Entry<String, Integer> e : porEstado.entrySet()) h.append("<tr><td>Estado ").append(esc(e.getKey())).append("</td><td>").append(e.getValue()).append("</td></tr>");
        h.append("</table><table><tr><th>Fecha</th><th>Cliente</th><th>Tipo</th><th>Estado</th><th>Detalle</th></tr>").append(filas).append("</table></body></html>");
        JsonObject o = ok();
        o.addProperty("mje", h.toString());
        return o;
    }

    /** TareasActivity: the task asked for and the forms of its type: {res, tarea, formularios}. */
    private Object tareaJson(StubServer.Req r) {
        JsonObject o = ok();
        JsonObject rec = store.getDoc("tarea", r.get("idweb", r.get("id")));
        o.add("tarea", rec == null ? new JsonObject() : rec.get("data"));
        o.add("formularios", arr(store.seed, "formularios").deepCopy());
        return o;
    }

    // ---- MercadoPago ----

    /**
     * An electronic collection method: kept, and held as a row of its company in table
     * mpelectronico, one a provider (identificador: 0 Mercado Pago, 1 Todo Pago), which a later
     * method of the provider replaces (the method carries no id of its own, and MedioCobroE reads
     * the rows in the providers' order); with the fields under the names MedioCobroEModel.parseList
     * reads (noombreempresa, cuid).
     */
    private Object medioCobroE(StubServer.Req r) {
        JsonObject o = save("mpelectronico", r, "data");
        JsonObject d = r.obj("data");
        d.addProperty("empresa", first(d, r.get("empresa", "1"), "empresa_id"));
        d.addProperty("id", str(d, "identificador", "0"));
        d.addProperty("codigo", str(d, "empresa", "") + "|" + str(d, "id", ""));
        d.addProperty("noombreempresa", str(d, "nombreempresa", ""));
        d.addProperty("cuid", str(d, "cuit", ""));
        store.putRow("mpelectronico", d);
        return o;
    }

    /**
     * buscarapikey, editartoken, eliminartoken (accounts), crearlocal (stores), crearqr (QR
     * codes): kept in memory, and listed back by sync as the app's tables mercadopago, mplocales
     * and mpqr. pagartc opens a payment that stays unpaid (status pending), cancelarpago cancels
     * it.
     */
    private Object mercadoPago(StubServer.Req r) {
        String op = r.path.substring("/apph/mercadopago/".length());
        JsonObject d = r.obj("data");
        JsonObject o = ok();
        switch (op) {
            case "buscarapikey": {
                JsonArray cuentas = new JsonArray(), locales = new JsonArray();
                for (JsonObject c : store.kind("mpcuenta").values()) cuentas.add(c);
                for (JsonObject l : store.kind("mplocal").values()) locales.add(l);
                o.add("cuentas", cuentas);
                o.add("locales", locales);
                return o;
            }
            case "editartoken": {
                String id = store.putDoc("mpcuenta", d);
                store.putRow("mercadopago", d);
                o.addProperty("id", id);
                o.addProperty("numero", id);
                return o;
            }
            case "eliminartoken":
                store.removeDoc("mpcuenta", str(d, "id", ""));
                store.deleteRow("mercadopago", str(d, "id", ""), str(d, "empresa", ""));
                o.addProperty("numero", str(d, "id", ""));
                return o;
            case "crearlocal": {
                d.addProperty("idmercadopago", "MP" + store.seq.incrementAndGet());
                d.addProperty("store_id", str(d, "idmercadopago", ""));
                String id = store.putDoc("mplocal", d);
                store.putRow("mplocales", d);
                o.addProperty("id", id);
                o.addProperty("idmercadopago", str(d, "idmercadopago", ""));
                o.addProperty("store_id", str(d, "idmercadopago", ""));
                return o;
            }
            case "crearqr": {
                d.addProperty("idmp", "QR" + store.seq.incrementAndGet());
                d.addProperty("img", base(r) + "/uploads/" + str(d, "empresa", "1") + "/qr/" + str(d, "idmp", "") + ".png");
                d.addProperty("name", str(d, "nombre", ""));
                String id = store.putDoc("mpqr", d);
                store.putRow("mpqr", d);
                o.addProperty("id", id);
                o.addProperty("idmp", str(d, "idmp", ""));
                o.addProperty("img", str(d, "img", ""));
                o.addProperty("mje", "QR creado");
                return o;
            }
            case "pagartc": {
                // A payment request that stays unpaid: nothing is ever charged here.
                d.addProperty("status", "pending");
                String id = store.putDoc("mppago", d);
                o.addProperty("numero", "PREF-" + id);
                o.addProperty("status", "pending");
                o.addProperty("mje", "Pago pendiente");
                return o;
            }
            default: {
                // cancelarpago: the payment asked for is cancelled; it was never paid.
                JsonObject pago = store.getDoc("mppago", str(d, "payment_id", str(d, "id", "")).replace("PREF-", ""));
                if (pago != null) pago.addProperty("status", "cancelled");
                o.addProperty("numero", str(d, "payment_id", ""));
                o.addProperty("status", "cancelled");
                o.addProperty("mje", "Pago cancelado");
                return o;
            }
        }
    }

    // ---- HTML, PDF and files ----

    /** HtmlDetalle: {res, mje: HTML} of the record with the id asked for, or a summary. */
    private Object html(StubServer.Req r) {
        String id = r.get("id", r.get("idweb"));
        StringBuilder h = new StringBuilder("<html><body>");
        boolean found = false;
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds()) {
            JsonObject rec = k.getValue().get(id);
            if (rec == null) continue;
            found = true;
            h.append("<h3>").append(esc(k.getKey())).append(" ").append(esc(str(rec, "numero", ""))).append("</h3><table>");
            for (String f : new String[]{"fecha", "cliente", "clientenombre", "vendnom", "importe", "estadonom", "descrip"})
                h.append("<tr><td><b>").append(f).append("</b></td><td>").append(esc(str(rec, f, ""))).append("</td></tr>");
            h.append("</table>");
        }
        // ComprobanteMenuListener's "Detalle" asks for a document of the current account by number.
        for (JsonObject c : store.rows("comprobantes"))
            if (!found && !r.get("numero_comprobante").isEmpty() && str(c, "nro", "").equals(r.get("numero_comprobante"))) {
                found = true;
                h.append("<h3>").append(esc(str(c, "tipo", ""))).append(" ").append(esc(str(c, "nro", ""))).append("</h3><table>");
                for (Map.Entry<String, JsonElement> e : c.entrySet())
                    h.append("<tr><td><b>").append(esc(e.getKey())).append("</b></td><td>").append(esc(str(c, e.getKey(), ""))).append("</td></tr>");
                h.append("</table>");
            }
        if (!found) {
            h.append("<h3>").append(esc(r.path.substring("/apph/".length()))).append("</h3><table>");
            for (Map.Entry<String, LinkedHashMap<String, JsonObject>> k : snapshotKinds())
                h.append("<tr><td>").append(esc(k.getKey())).append("</td><td>").append(k.getValue().size()).append("</td></tr>");
            h.append("</table>");
        }
        JsonObject o = ok();
        o.addProperty("mje", h.append("</body></html>").toString());
        return o;
    }

    /** Makes a PDF, keeps it under /uploads/<empresa>/pdf/, answers {res, archivo: [URL], mje}. */
    private Object pdfAnswer(StubServer.Req r, String empresa, String name, String title, List<String> lines) {
        String path = "/uploads/" + empresa + "/pdf/" + name.replaceAll("[^A-Za-z0-9_-]", "_") + ".pdf";
        synchronized (store) {
            store.files.put(path, pdf(title, lines));
        }
        JsonObject o = ok();
        JsonArray links = new JsonArray();
        links.add(base(r) + path);
        o.addProperty("archivo", links.toString());
        o.addProperty("mje", "");
        return o;
    }

    /** A one-page PDF with a title and lines of text (Helvetica, WinAnsi). */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 14 Tf 50 800 Td (").append(pdfText(title)).append(") Tj /F1 10 Tf");
        for (String l : lines) c.append(" 0 -16 Td (").append(pdfText(l)).append(") Tj");
        c.append(" ET");
        byte[] content = c.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                null};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objs.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n");
            if (objs[i] != null) {
                write(out, objs[i] + "\n");
            } else {
                write(out, "<< /Length " + content.length + " >>\nstream\n");
                out.write(content, 0, content.length);
                write(out, "\nendstream\n");
            }
            write(out, "endobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) write(out, String.format("%010d 00000 n \n", off));
        write(out, "trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    /** A 1x1 grey PNG, the image of every product, client and promotion held. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mO4d+/efwAI0gOa/2i5nwAAAABJRU5ErkJggg==");

    /** The PDFs made above; any other file under /uploads/ is an image placeholder. */
    private Object uploads(StubServer.Req r) {
        byte[] f;
        synchronized (store) {
            f = store.files.get(r.path);
        }
        if (f != null) return new StubServer.Raw(200, "application/pdf", f);
        if (r.path.endsWith(".pdf")) return new StubServer.Raw(404, "text/plain", "not found".getBytes());
        return new StubServer.Raw(200, "image/png", PNG);
    }

    /**
     * cliente: {res, productos: [{codigo, detalle, orden, link}]}, the products of the client's
     * stored orders, most units first (orden 1 the first).
     */
    private Object masComprados(StubServer.Req r) {
        Map<String, Double> units = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject rec : matching(r, "pedido")) {
            JsonElement data = rec.get("data");
            if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("productMinModel")) continue;
            for (JsonElement e : data.getAsJsonObject().getAsJsonArray("productMinModel")) {
                JsonObject line = e.getAsJsonObject();
                String code = str(line, "identificador", "");
                if (code.isEmpty()) continue;
                double n;
                try { n = Double.parseDouble(str(line, "number", "0")); } catch (NumberFormatException x) { n = 0; }
                units.merge(code, n, Double::sum);
                names.put(code, str(line, "name", ""));
            }
        }
        List<String> codes = new ArrayList<>(units.keySet());
        codes.sort((x, y) -> Double.compare(units.get(y), units.get(x)));
        JsonArray out = new JsonArray();
        for (int i = 0; i < codes.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("codigo", codes.get(i));
            o.addProperty("detalle", names.get(codes.get(i)));
            o.addProperty("orden", i + 1);
            o.addProperty("link", 0);
            out.add(o);
        }
        return ok("productos", out);
    }
}
