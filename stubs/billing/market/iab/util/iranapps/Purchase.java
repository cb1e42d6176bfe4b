// Stand-in for the IranApps in-app billing helper's purchase (billing.market.iab.util.iranapps.Purchase).
package billing.market.iab.util.iranapps;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
