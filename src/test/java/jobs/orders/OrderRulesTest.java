package jobs.orders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import helper.AppDatabase;
import helper.HelperApp;
import modelos.BonificacionRecargo;
import modelos.ProductMinModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules an order is totalled by (HelperApp.calculateTotals, as the wizard's last step and the preview call it). */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    static ProductMinModel line(String code, String quantity, String price, double dto, double iva) {
        ProductMinModel p = new ProductMinModel();
        p.setIdentificador(code);
        p.setNumber(quantity);
        p.setPreciolista(price);
        p.setDto(dto);
        p.setIva(iva);
        p.setIva2(-1);
        return p;
    }

    /** 2 x 100 at 10% off and 1 x 50, 21% VAT. */
    static ArrayList<ProductMinModel> lines() {
        return new ArrayList<>(Arrays.asList(line("P1001", "2", "100", 10, 21), line("P1002", "1", "50", 0, 21)));
    }

    @Test
    public void linesAreTotalledAfterTheirDiscountsWithVat() {
        Hashtable<String, Object> t = HelperApp.calculateTotals(ctx, lines(), new ArrayList<>(), false, false, "$");
        assertEquals(3.0, (Double) t.get("KEY_Q"), 1e-9);
        assertEquals(250.0, (Double) t.get("KEY_SUBTOTAL"), 1e-9);
        assertEquals(230.0, (Double) t.get("KEY_NETO"), 1e-9);
        assertEquals(48.3, (Double) t.get("KEY_IVA"), 1e-9);
        assertEquals(278.3, (Double) t.get("KEY_TOTAL"), 1e-9);
    }

    @Test
    public void aBonusLowersAndAConditionSurchargeRaisesTheNetBeforeVat() {
        ArrayList<BonificacionRecargo> concepts = new ArrayList<>(Arrays.asList(
                new BonificacionRecargo("001", "B", "Bonificación", "001", 10.0),
                new BonificacionRecargo("002", "R", "30 días", "2", 5.0)));
        Hashtable<String, Object> t = HelperApp.calculateTotals(ctx, lines(), concepts, false, false, "$");
        // the amounts taken off, as the callers read them (a surcharge negative)
        assertEquals(23.0, (Double) t.get("KEY_BONI_GEN"), 1e-9);
        assertEquals(-11.5, (Double) t.get("KEY_BONI_COND"), 1e-9);
        assertEquals(218.5, (Double) t.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P"), 1e-9);
        assertEquals(264.385, (Double) t.get("KEY_TOTAL"), 1e-9);
        assertEquals(-9.0, HelperApp.calculateConceptAmount(ctx, lines().get(0), concepts, "002"), 1e-9);

        // Per unit, as the product rows show a line's price before multiplying by its quantity:
        // the 2 units of the first line count one, with the order's concepts.
        Hashtable<String, Object> unit = HelperApp.calculateTotals(ctx, lines().subList(0, 1), concepts, true, false, "$");
        assertEquals(90.0 * 0.95 * 1.21, (Double) unit.get("KEY_TOTAL"), 1e-9);
    }

    @Test
    public void automaticDiscountTiersGoByQuantityAndAProductWithoutThemHasAZeroTier() {
        AppDatabase db = AppDatabase.getInstance(ctx);
        db.saveSyncResponse("dtoauto", "[{\"id\":\"1\",\"grupo\":\"G1\",\"cantidad\":\"10\",\"dto1\":\"5\",\"dto5\":\"2\"},"
                + "{\"id\":\"2\",\"grupo\":\"G1\",\"cantidad\":\"1\",\"dto1\":\"1\"}]", "1");
        // Each tier is {dto1..dto5, quantity}, lowest quantity first, as the price lists print them.
        ArrayList<double[]> tiers = db.getDtoAutoList(null, "G1", "1", "", "", "");
        assertArrayEquals(new double[]{5, 0, 0, 0, 2, 10}, tiers.get(1), 1e-9);
        assertArrayEquals(new double[]{5, 0, 0, 0, 2}, db.findDtoAuto(null, "G1", 12, "1", 0, "", "", ""), 1e-9);
        assertArrayEquals(new double[]{1, 0, 0, 0, 0}, db.findDtoAuto(null, "G1", 9, "1", 0, "", "", ""), 1e-9);
        assertArrayEquals(new double[6], db.getDtoAutoList(null, "G2", "1", "", "", "").get(0), 1e-9);
    }
}
