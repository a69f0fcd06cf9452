// Stand-in for the store's purchase record (see BillingHelper): which product was bought and
// the token the store gave the purchase. The stand-in store never makes one.
package app.billing;

public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getProductId() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
