// Stand-in for the Bazaar in-app billing helper's purchase (billing.market.iab.util.bazaar.Purchase).
package billing.market.iab.util.bazaar;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
