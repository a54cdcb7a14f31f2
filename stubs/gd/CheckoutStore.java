// Stand-in for the MercadoPago checkout SDK's checkout state store (served by no public registry;
// named here as the app's shrunken code names it).
package gd;

public interface CheckoutStore {
}
