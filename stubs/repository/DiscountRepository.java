// Stand-in for the MercadoPago checkout SDK's discount repository (served by no public registry;
// named here as the app's shrunken code names it): the discount and campaign of the checkout.
package repository;

public interface DiscountRepository {
    Object getDiscount();

    Object getCampaign();

    boolean isNotAvailableDiscount();
}
