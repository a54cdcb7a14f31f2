// Stand-in for the MercadoPago checkout SDK's item detail (served by no public registry; named here
// as the app's shrunken code names it): an item of the checkout shown in detail.
package item;

import java.io.Serializable;

public class ItemDetail implements Serializable {
}
