/*
 * Declares what a page model offers: an expression it holds, sets and adds to, a result and a
 * formula, clearing, a page set, four item groups, solution steps, current and last expressions,
 * and integer count, index, size and length values.
 */
package app.model;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ItemGroup;

public interface PageModel {
    public Expression getExpression();

    public void setExpression(Expression expr);

    public void addExpression(Expression expr);

    public Expression getResult();

    public void setResult(Expression expr);

    public void clear();

    public PageSet getPageSet();

    public void setFormula(Expression expression);

    public int getCount();

    public ItemGroup getItemGroup();

    public int getIndex();

    public ItemGroup getOutputGroup();

    public int getSize();

    public ItemGroup getInputGroup();

    public Expression getCurrent();

    public ItemGroup getBuffer();

    public SolutionSteps getSteps();

    public Expression getLast();

    public int getLength();
}
