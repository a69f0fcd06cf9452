package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProductCatalogTest {

    /** An owned product is found by its product id, whatever token the store gave it. */
    @Test
    public void purchaseIsFoundByItsProductId() {
        ProductCatalog catalog = new ProductCatalog();
        catalog.addPurchase(new Purchase("geometry", "token-17"));

        assertTrue(catalog.hasPurchase("geometry"));
        assertFalse(catalog.hasPurchase("token-17"));
        assertFalse(catalog.hasPurchase("all"));
    }
}
