// Stand-in for the MercadoPago checkout SDK's payment repository (served by no public registry; named here as the
// app's shrunken code names it): where the review screen's payment comes from.
package repository;

public interface DataSource {
}
