/*
 * Robolectric tests of the receipt rules kept in HelperApp and in
 * ClienteGeneracionReciboActivity's comparators and rounding. Two builders make selected "FC"
 * vouchers and discounts tied to a voucher number. Each test feeds them straight to the static
 * helpers and checks the figures, with no screen opened.
 */
package jobs.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartevik.glisergo.ClienteGeneracionReciboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import helper.HelperApp;
import modelos.ChequeModel;
import modelos.ComprobanteModel;
import modelos.DescuentoModel;

/** The rules a receipt rests on: ponderación of cheques, discounts against the balance, voucher order. */
@RunWith(RobolectricTestRunner.class)
public class ReciboRulesTest {

    /**
     * The due date is set to the issue date, so ponderación counts a cheque's days from the
     * voucher's date. Both discount flags are passed in so each test chooses which discounts a
     * voucher admits.
     */
    private static ComprobanteModel voucher(String nro, double importe, String fecha, boolean general, boolean individual) {
        ComprobanteModel c = new ComprobanteModel();
        c.nro = nro;
        c.importe = importe;
        c.fecha = fecha;
        c.fechaVencimieto = fecha;
        c.formulario = "FC";
        c.seleccionado = true;
        c.aplicaDtoGeneral = general;
        c.aplicaDtoIndividual = individual;
        return c;
    }

    /**
     * The number ties the discount to the voucher whose nro matches it.
     */
    private static DescuentoModel discount(String nro, double importe) {
        DescuentoModel d = new DescuentoModel();
        d.setNroComprobante(nro);
        d.setImporte(importe);
        return d;
    }

    @Test
    public void ponderacionWeighsTheDaysChequesDeferBeyondTheGraceDays() {
        ChequeModel cheque = new ChequeModel();
        cheque.setImporte(100.0);
        cheque.setFechaVencimiento("31-01-2026");
        // The voucher date is written yyyy-MM-dd and the cheque's due date dd-MM-yyyy: the helper
        // reads both formats.
        List<ComprobanteModel> vouchers = Collections.singletonList(voucher("1", 200, "2026-01-01", false, false));
        // 30 days after the voucher, 10 of grace: 20 days for half of what was entered.
        assertEquals(10.0, HelperApp.calcularPonderacion(200.0, Collections.singletonList(cheque), null, vouchers, 10), 0.001);
        // A cheque due within the grace days does not weigh.
        assertEquals(0.0, HelperApp.calcularPonderacion(200.0, Collections.singletonList(cheque), null, vouchers, 40), 0.001);
    }

    @Test
    public void aGeneralDiscountMayNotTurnTheBalanceNegativeAndEachVoucherTakesOneOwnDiscount() {
        List<ComprobanteModel> vouchers = Arrays.asList(voucher("1", 100, "2026-01-01", true, true), voucher("2", 50, "2026-01-02", true, true));
        // Tipo "1" is the type the receipt screen gives the synced debt invoice.
        for (ComprobanteModel c : vouchers) c.tipo = "1";
        vouchers.get(0).descuentoAplicado = 30.0;
        DescuentoModel general = discount("", 0);
        List<DescuentoModel> discounts = new ArrayList<>(Collections.singletonList(discount("1", 30)));
        // 30 applied against the 150 that both vouchers owe leaves the balance positive.
        assertFalse(HelperApp.esSaldoNegativo(general, vouchers, discounts, false));
        // Adding 200 on voucher 2 brings the applied discounts to 230, above the 150 owed.
        vouchers.get(1).descuentoAplicado = 200.0;
        assertTrue(HelperApp.esSaldoNegativo(general, vouchers, discounts, false));
        // Voucher 1 already has its discount: only 2 may take one, unless 1's is being edited.
        assertEquals(1, HelperApp.obtenerComprobantesDescuento(vouchers, discounts, "").size());
        assertEquals(2, HelperApp.obtenerComprobantesDescuento(vouchers, discounts, "1").size());
    }

    @Test
    public void vouchersSortByDueDateAndByFormNumber() {
        List<ComprobanteModel> vouchers = new ArrayList<>(Arrays.asList(
                voucher("A-0001-00000002", 10, "2026-01-01", false, false), voucher("A-0001-00000010", 20, "2026-03-01", false, false)));
        // March sorts before January, so the newest voucher comes first.
        Collections.sort(vouchers, ClienteGeneracionReciboActivity.dateDescComparator);
        assertEquals("A-0001-00000010", vouchers.get(0).nro);
        // Ascending by number: 00000002 comes before 00000010.
        Collections.sort(vouchers, ClienteGeneracionReciboActivity.formularioAscComparator);
        assertEquals("A-0001-00000002", vouchers.get(0).nro);
        // the natural order reads the server's yyyy-MM-dd dates, across months too
        vouchers = new ArrayList<>(Arrays.asList(voucher("1", 10, "2026-12-01", false, false), voucher("2", 20, "2026-11-28", false, false)));
        // Natural order is ascending, so 2026-11-28 comes before 2026-12-01 even though it is in
        // the earlier month.
        Collections.sort(vouchers);
        assertEquals("2", vouchers.get(0).nro);
        assertEquals(1234.57, ClienteGeneracionReciboActivity.roundTwoDecimals(1234.567), 0.0001);
    }
}
