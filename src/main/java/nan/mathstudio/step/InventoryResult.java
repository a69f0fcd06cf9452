/*
 * Value handed to InventoryCallback: on success it lists owned SolverType values, possibly none;
 * on failure the list is null and message holds the error.
 */
package nan.mathstudio.step;

import app.entitlement.SolverType;

import java.util.List;

public class InventoryResult {
    private List<SolverType> products;
    private String message;
    private Boolean success;

    public InventoryResult(List<SolverType> products, Boolean success, String message) {
        super();
        this.products = products;
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public List<SolverType> getProducts() {
        return products;
    }

    public Boolean getSuccess() {
        return success;
    }

}
