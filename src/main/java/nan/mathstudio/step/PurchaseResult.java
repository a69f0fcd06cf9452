/*
 * Value handed to PurchaseCallback: product is null except when a known product was bought, and a
 * failure with a null message means the user cancelled.
 */
package nan.mathstudio.step;

import app.entitlement.SolverType;

public class PurchaseResult {
    private SolverType product;
    private String message;
    private Boolean success;

    public PurchaseResult(SolverType product, Boolean success, String message) {
        super();
        this.product = product;
        this.message = message;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public SolverType getProduct() {
        return product;
    }

    public Boolean getSuccess() {
        return success;
    }
}
