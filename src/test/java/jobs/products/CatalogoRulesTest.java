/*
 * Robolectric tests of the cart rules on ProductosCatalogo, each screen built by open() from an
 * intent carrying the client, user, "from" and "tipo" extras. Opened with tipo 2, the screen has
 * orderKind 0, and toggling a product only adds or removes its code in cartCodes. Opened with tipo
 * 0, it has orderKind 1, and adding a product stores a pedido draft that a second screen opened
 * the same way reads back. Toggling it again takes it out of that draft. Session.freshDevice runs
 * before each test, so a draft from one test does not reach the next.
 */
package jobs.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartevik.glisergo.ProductosCatalogo;

import jobs.Session;
import modelos.ClienteModel;
import modelos.PermisoModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The catalogue's cart rules: a selection for the report, and the client's pending pedido. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoRulesTest {

    @Before
    public void freshDevice() throws Exception {
        Session.freshDevice();
    }

    /** The product screen as CatalogoBaseActivity opens it; tipo 0 is a pedido under way, 2 none. */
    private static ProductosCatalogo open(int tipo) {
        // Each call builds the same company "1", user "7" and client "C0001", which is why a
        // second screen opened by this helper sees the first screen's draft in the pedido test
        // below.
        PermisoModel permisos = new PermisoModel();
        permisos.codigoempresa = "1";
        UsuarioModel user = new UsuarioModel();
        user.setPermisos(permisos);
        user.setIdUsuario("7");
        ClienteModel client = new ClienteModel();
        client.setIdentificador("C0001");
        Intent intent = new Intent(Session.app(), ProductosCatalogo.class).putExtra("cliente", client)
                .putExtra("usuario", user).putExtra("from", "catalogo").putExtra("tipo", tipo);
        // setup() takes the activity through create, start and resume, so its fields are filled
        // before the test reads them.
        return Robolectric.buildActivity(ProductosCatalogo.class, intent).setup().get();
    }

    private static ProductModel product(String code) {
        ProductModel p = new ProductModel();
        p.setIdentificador(code);
        p.setName("Producto " + code);
        return p;
    }

    @Test
    public void selectingForTheReportTogglesAndLeavesTheDocumentAlone() {
        ProductosCatalogo catalogo = open(2);
        assertEquals(0, catalogo.orderKind);
        ProductModel p = product("P1");
        catalogo.toggleProductInCart(p);
        assertTrue(catalogo.cartCodes.contains("P1"));
        // isInCart reports the stored pedido, not cartCodes, so a code that is only selected for
        // the report is not in the cart here.
        assertFalse(catalogo.isInCart("P1"));
        catalogo.toggleProductInCart(p);
        assertFalse(catalogo.cartCodes.contains("P1"));
    }

    @Test
    public void aProductAddedToThePedidoIsKeptAsTheDraftAndQuitarTakesItOut() {
        ProductosCatalogo catalogo = open(0);
        assertEquals(1, catalogo.orderKind);
        ProductModel p = product("P1");
        // P1 goes into cartCodes first so the next assertion can show that addProductToCart moves
        // it out of the report selection.
        catalogo.cartCodes.add("P1");
        catalogo.addProductToCart(p);
        assertTrue(catalogo.isInCart("P1"));
        assertFalse("a product in the pedido is no longer a report selection", catalogo.cartCodes.contains("P1"));
        assertTrue("the draft is read back by the next screen", open(0).isInCart("P1"));

        // In pedido mode the same toggle removes the product from the stored draft, as the fresh
        // screen on the next line shows, and cartCodes stays without it.
        catalogo.toggleProductInCart(p);
        assertFalse(open(0).isInCart("P1"));
        assertFalse(catalogo.cartCodes.contains("P1"));
    }
}
