package helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gartevik.glisergo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The rules the jobs rest on: numbers, rounding, discounts and totals, dates and the menu dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class HelperAppTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void numbersFormatForTheUserAndParseBack() {
        // Amounts: thousands dots, decimal comma, two decimals; read back as typed.
        assertEquals("1.234,50", HelperApp.formatAmount(ctx, 1234.5));
        assertEquals(1234.5, HelperApp.parseDouble(HelperApp.formatAmount(ctx, 1234.5), true), 1e-9);
        assertEquals(-0.75, HelperApp.parseDouble("-0,75", true), 1e-9);
        // Quantities show only the decimals they need.
        assertEquals("3", HelperApp.formatQuantity(ctx, "3.0"));
        assertEquals("2,5", HelperApp.formatQuantity(ctx, 2.5));
        // Percentages and typed prices stay readable by Double.parseDouble.
        assertEquals("12.5", HelperApp.formatNumber(ctx, "12.50"));
        assertEquals(12.5, Double.parseDouble(HelperApp.formatNumber(ctx, "12.50")), 1e-9);
        // Empty or invalid text reads as 0.
        assertEquals(0, HelperApp.parseDouble("abc", true), 0);
    }

    @Test
    public void amountsAndQuantitiesRoundHalfUpToTwoDecimals() {
        assertEquals(2.35, HelperApp.round(ctx, 2.345), 1e-9);
        assertEquals(1.01, HelperApp.roundQuantity(ctx, 1.005), 1e-9);
        assertEquals(-2.35, HelperApp.round(ctx, -2.345), 1e-9);
    }

    @Test
    public void discountsCascadeAndDocumentTotalsAddUp() {
        // 10% then 5% takes 14.5 off 100, not 15: {discount, net, each step}, as the callers read it
        // (price - [0] is the net the bonuses and VAT start from).
        double[] steps = HelperApp.applyDiscounts(ctx, 100, 10, 5, 0, 0, 0, "0", 0);
        assertArrayEquals(new double[]{14.5, 85.5, 10, 4.5, 0, 0, 0, 0, 0}, steps, 1e-9);

        // Catalogue lines (ProductModel): 3 x 19.99 at 7.5% off, 1 x 10, 21% VAT, no internal taxes
        // (-1), a 2.5% general bonus, every amount rounded.
        ArrayList<ProductModel> lines = new ArrayList<>(Arrays.asList(product("3", "19.99", 7.5), product("1", "10", 0)));
        ArrayList<BonificacionRecargo> bonus = new ArrayList<>(Arrays.asList(new BonificacionRecargo("001", "B", "Bonificación", "001", 2.5)));
        Hashtable<String, Object> t = HelperApp.calculateTotals(ctx, lines, bonus, false, true, "$");
        // 3 x 18.49075 + 10 = 65.47225 net; the bonus takes 1.63681; VAT 21% of the rest.
        assertEquals(69.97, (Double) t.get("KEY_SUBTOTAL"), 1e-9);
        assertEquals(65.47, (Double) t.get("KEY_NETO"), 1e-9);
        assertEquals(1.64, (Double) t.get("KEY_BONI_GEN"), 1e-9);
        assertEquals(13.41, (Double) t.get("KEY_IVA"), 1e-9);
        assertEquals(13.41, ((ArrayList<modelos.IvaModel>) t.get("KEY_IVA_ALL")).get(0).getValue(), 1e-9);
        assertEquals(77.24, (Double) t.get("KEY_TOTAL"), 1e-9);
        assertEquals("IVA_1", t.get("KEY_IVA_TYPE"));
    }

    private static ProductModel product(String quantity, String price, double dto) {
        ProductModel p = new ProductModel();
        p.setNumber(quantity);
        p.setPrice(price);
        p.setDto(dto);
        p.setIva(21);
        return p;
    }

    @Test
    public void datesMoveAcrossMonthsYearsAndWeeks() throws Exception {
        assertEquals("29/02/2024", HelperApp.addDays("28/02/2024", 1));
        assertEquals("2025-01-01", HelperApp.addDays("2024-12-31", 1));
        assertEquals("2024-02-28", HelperApp.addDays("2024-03-01", -2));
        assertEquals("05/03/2024 14:30", HelperApp.formatDate("2024-03-05 14:30:00"));
        assertTrue(HelperApp.isDateInRange("2024-03-01", "2024-03-31", "2024-03-31 23:59:00"));
        assertFalse(HelperApp.isDateInRange("2024-03-01", "2024-03-31", "2024-04-01"));
        // The list screens pass the dates as shown ("dd/MM/yyyy"), the calendar as stored.
        assertTrue(HelperApp.isDateInRange("01/03/2024", "31/03/2024", HelperApp.formatDate("2024-03-15")));

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar start = Calendar.getInstance();
        start.setTime(f.parse(HelperApp.getWeekStart()));
        assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
        assertEquals(HelperApp.getWeekEnd(), HelperApp.addDays(HelperApp.getWeekStart(), 6));
    }

    /** The screens' ranges move the date or date-time they just took by days, in its own form, its time kept. */
    @Test
    public void daysAddedToADateKeepItsForm() {
        assertEquals("2024-03-01 14:30:05", HelperApp.addDays(1, "2024-02-29 14:30:05"));
        assertEquals("2023-12-27 09:00:00", HelperApp.addDays(-5, "2024-01-01 09:00:00"));
        assertEquals("2024-11-20", HelperApp.addDays(-30, "2024-12-20"));
        assertEquals("01/03/2024", HelperApp.addDays(1, "29/02/2024"));
        // an order line's proposed delivery date: today when in stock, else today plus the product's days
        java.time.format.DateTimeFormatter shown = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals(java.time.LocalDate.now().format(shown), HelperApp.calculateDeliveryDate("", 7, true));
        assertEquals(java.time.LocalDate.now().plusDays(7).format(shown), HelperApp.calculateDeliveryDate("", 7, false));
    }

    @Test
    public void menuActionsOpenTheirScreensWithTheirExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsuarioModel user = new UsuarioModel();

        // A client action goes through the client list with the action's redirect code.
        HelperApp.openAction("Emitir Pedido", "", activity, user, 5, null, "Pedidos");
        Intent order = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.gartevik.glisergo.ClienteLista", order.getComponent().getClassName());
        assertEquals(R.layout.activity_wizard_order_2_pro, order.getIntExtra("redirect", 0));
        assertEquals("emitir pedido", order.getStringExtra("accion"));
        assertEquals("Pedidos", order.getStringExtra("tit_c"));
        assertEquals(5, order.getIntExtra("from", 0));

        // From a client's file the client and its code go along.
        ClienteModel client = new ClienteModel();
        HelperApp.openAction("cuenta corriente", "C001", activity, user, 0, client, "");
        Intent account = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(R.layout.ecliente_cuentacorriente, account.getIntExtra("redirect", 0));
        assertEquals("C001", account.getStringExtra("code"));
        assertTrue(account.hasExtra("cliente"));

        // Other actions open their own screen.
        HelperApp.openAction("cargar gasto", "", activity, user, 0, null, "Gastos");
        Intent expense = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.gartevik.glisergo.UsuarioGastosGenerar", expense.getComponent().getClassName());
        assertEquals("Enviar", expense.getStringExtra("mode"));
    }
}
