package app.core;

/**
 * A view that follows which variable of the task is selected for solving.
 */
public interface BarrelParam {
    void setSelectedVariableType(int variableType);
}
