// Stand-in for the Bazaar in-app billing helper's inventory (billing.market.iab.util.bazaar.Inventory): the items owned.
package billing.market.iab.util.bazaar;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = new HashSet<>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
