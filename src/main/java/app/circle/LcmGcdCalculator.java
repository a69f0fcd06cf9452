/*
 * Computes either the least common multiple or the greatest common divisor of up to three natural
 * numbers, for each pair and for all three, chosen by the Operation given at construction. Input
 * cells are checked in checkCell and stored through validateCell. Each change runs onChanged,
 * which keeps offering the four result cells to tryCombine until a pass fills none. A result is
 * computed only when all of its input ids are present among the active or pending ids. The apply
 * methods then factorize the inputs, build the result as a product of primes and write it through
 * setCellValue between prepareCalculation and endUpdate, while the shared stepper supplies the
 * calculation lines shown for it.
 */
package app.circle;

import android.util.Pair;

import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Range;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LcmGcdCalculator extends FormulaModel {
    /**
     * Gcd maps to the translated name of the greatest common divisor, and every other value, so
     * Lcm, maps to the name of the least common multiple; getTitle returns this text.
     */
    public static String operationName(Operation operation){
        if(operation==Operation.Gcd)
            return Translator.translate("Największy wspólny dzielnik");
        else
            return Translator.translate("Najmniejsza wspólna wielokrotność");
    }
    /**
     * Decides for the whole model whether computeTwoInputs and computeThreeInputs run the GCD
     * methods or the LCM methods.
     */
    public enum Operation {
        Lcm(1000),
        Gcd(2000);

        Operation(int _value) {

        }
    }

    /**
     * Fixed in the constructor and read by getTitle and by both compute dispatchers.
     */
    private Operation operation;
    /**
     * Built from the same cells and labels as the model; every apply method formats its
     * calculation lines through it.
     */
    private Stepper stepper;

    /**
     * A null value yields a report holding only the hints. Otherwise overflow is tested first and
     * returns at once, so an overflowing value gets one error and skips the natural-number rule.
     * Each number cell then needs an integer of at least 1: 0 fails the lower bound and 2.5 fails
     * isIntegerValue, and both give the same message with 0 filled in. Result cells get no further
     * rule.
     */
    @Override
    protected Report checkCell(int maPid, Expression maP) {
        final CellType cell = CellType.values()[maPid];
        final Report report=new Report(maPid,cells.getHints(maPid));
        if (maP != null) {
            final Range value = new Range(maP.getValue());

            if (MathUtils.isOverflow(value.getValue())) {
                report.addMessage(new TypedText(TypedText.Status.Error,Translator.translate("Niepoprawna wartość")));
                return report;
            }
            switch (cell) {
                case Number1:
                    if (value.getValue() < 1 || !MathUtils.isIntegerValue(value.getValue())) {
                        report.addMessage(new TypedText(TypedText.Status.Error,String.format(Translator.translate("Wartość musi być liczbą naturalną większą od %s"), 0)));
                    }
                    break;
                case Number2:
                    if (value.getValue() < 1 || !MathUtils.isIntegerValue(value.getValue())) {
                        report.addMessage(new TypedText(TypedText.Status.Error,String.format(Translator.translate("Wartość musi być liczbą naturalną większą od %s"), 0)));
                    }
                    break;
                case Number3:
                    if (value.getValue() < 1 || !MathUtils.isIntegerValue(value.getValue())) {
                        report.addMessage(new TypedText(TypedText.Status.Error,String.format(Translator.translate("Wartość musi być liczbą naturalną większą od %s"),  0)));
                    }
                    break;

            }
        }
        return report;
    }

    public Expression getNumber1() {
        return number1;
    }

    /**
     * Keeps the previous value so that notifyChange receives both the new and the old value under
     * this cell's ordinal; the other setters follow the same pattern.
     */
    public void setNumber1(Expression _number1) {
        final Expression oldValue=number1;
        this.number1 = _number1;
        notifyChange(CellType.Number1.ordinal(),number1,oldValue);
    }

    public Expression getNumber2() {
        return number2;
    }

    public void setNumber2(Expression _number2) {
        final Expression oldValue=number2;
        this.number2 = _number2;
        notifyChange(CellType.Number2.ordinal(),number2,oldValue);
    }

    public Expression getResult1And2() {
        return result1And2;
    }

    public void setResult1And2(Expression _result1And2) {
        final Expression oldValue=result1And2;
        this.result1And2 = _result1And2;
        notifyChange(CellType.Result1And2.ordinal(),result1And2,oldValue);
    }

    public Expression getResult1And2And3() {
        return result1And2And3;
    }

    public void setResult1And2And3(Expression _result1And2And3) {
        final Expression oldValue=result1And2And3;
        this.result1And2And3 = _result1And2And3;
        notifyChange(CellType.Result1And2And3.ordinal(),result1And2And3,oldValue);
    }

    public Expression getResult1And3() {
        return result1And3;
    }

    public void setResult1And3(Expression _result1And3) {
        final Expression oldValue=result1And3;
        this.result1And3 = _result1And3;
        notifyChange(CellType.Result1And3.ordinal(),result1And3,oldValue);
    }

    public Expression getResult2And3() {
        return result2And3;
    }

    public void setResult2And3(Expression _result2And3) {
        final Expression oldValue=result2And3;
        this.result2And3 = _result2And3;
        notifyChange(CellType.Result2And3.ordinal(),result2And3,oldValue);
    }

    public Expression getNumber3() {
        return number3;
    }

    public void setNumber3(Expression _number3) {
        final Expression oldValue=number3;
        this.number3 = _number3;
        notifyChange(CellType.Number3.ordinal(),number3,oldValue);
    }

    /**
     * One field per cell type. getCellValue and setCellValue map cell ordinals onto these fields,
     * and clear nulls all seven.
     */
    private Expression number1;
    private Expression number2;
    private Expression result1And2;
    private Expression result1And2And3;
    private Expression result1And3;
    private Expression result2And3;
    private Expression number3;

    /**
     * Takes its steps from Stepper.stepsFor for the chosen operation and its labels from
     * Stepper.defaultLabels.
     */
    public LcmGcdCalculator(Operation _operation) {
        this(_operation,Stepper.stepsFor(_operation));
    }

    public LcmGcdCalculator(Operation _operation, SolutionSteps cells) {
        this(_operation,cells,Stepper.defaultLabels());
    }

    /**
     * cells and labels are assigned before the Stepper is built from them. The four result cells
     * start selected, and resetCaches selects them again after a reset.
     */
    public LcmGcdCalculator(Operation _operation, SolutionSteps cells, LinkedHashMap<Integer,String> labels) {
        operation =_operation;
        this.cells=cells;
        this.labels=labels;
        stepper=new Stepper(this.cells,this.labels);
        setCellSelected(CellType.Result1And2.ordinal(),true);
        setCellSelected(CellType.Result1And3.ordinal(),true);
        setCellSelected(CellType.Result2And3.ordinal(),true);
        setCellSelected(CellType.Result1And2And3.ordinal(),true);
    }

    /**
     * recalculateCell runs before evaluateCell judges the value. A report with errors is returned
     * and nothing is stored. Otherwise the value goes through the matching setter, which notifies
     * the change, and null is returned to signal that the value was accepted.
     */
    @Override
    public Report validateCell(int cellIndex, Expression value) {
        final CellType type = CellType.values()[cellIndex];
        recalculateCell(cellIndex);
        final Report report = evaluateCell(cellIndex, value);
        if (report.hasErrors())
            return report;
        switch (type) {
            case Number1:
                setNumber1(value);
                return null;
            case Number2:
                setNumber2(value);
                return null;
            case Result1And2And3:
                setResult1And2And3(value);
                return null;
            case Result1And3:
                setResult1And3(value);
                return null;
            case Result2And3:
                setResult2And3(value);
                return null;
            case Result1And2:
                setResult1And2(value);
                return null;
            case Number3:
                setNumber3(value);
                return null;
            // Cell types not listed above are accepted without storing anything.
            default:
                return null;
        }
    }

    /**
     * Returns the field for the cell ordinal; ordinals without a field give null.
     */
    @Override
    public Expression getCellValue(int cellIndex) {
        switch (CellType.values()[cellIndex]) {
            case Number1:
                return getNumber1();
            case Number2:
                return getNumber2();
            case Result1And2And3:
                return getResult1And2And3();
            case Result1And3:
                return getResult1And3();
            case Result2And3:
                return getResult2And3();
            case Result1And2:
                return getResult1And2();
            case Number3:
                return getNumber3();
            default:
                return null;
        }
    }

    /**
     * Assigns the field directly, without notifyChange, unlike the setters. The apply methods and
     * resetCaches write through here. A type not listed falls through and changes nothing.
     */
    @Override
    public void setCellValue(int cellIndex, Expression value) {

        switch(CellType.values()[cellIndex]) {
            case Number1:
                number1 = value;
                break;
            case Number2:
                number2 = value;
                break;
            case Result1And2:
                result1And2 = value;
                break;
            case Result1And2And3:
                result1And2And3 = value;

                break;
            case Result1And3:
                result1And3 = value;
                break;
            case Result2And3:
                result2And3 = value;
                break;
            case Number3:
                number3 = value;
                break;
        }
    }

    /**
     * All fields are nulled before the base clear runs.
     */
    @Override
    public void clear() {
        number1=null;
        number2=null;
        result1And2=null;
        result1And2And3=null;
        result1And3=null;
        result2And3=null;
        number3=null;
        super.clear();
    }

    /**
     * Values of the cells listed in pendingIds are dropped while that list is read here. Then the
     * base reset runs, and the four result cells are selected again as in the constructor.
     */
    @Override
    public void resetCaches() {
        for(Integer id:pendingIds) {
            setCellValue(id, null);
        }
        super.resetCaches();
        setCellSelected(CellType.Result1And2.ordinal(),true);
        setCellSelected(CellType.Result1And3.ordinal(),true);
        setCellSelected(CellType.Result2And3.ordinal(),true);
        setCellSelected(CellType.Result1And2And3.ordinal(),true);
    }

    @Override
    public String getTitle() {
        return operationName(operation);
    }

    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        return null;
    }

    /**
     * After recalculateAll, combined holds the active ids followed by the pending ids. Each pass
     * offers the three pair results and then the triple result to tryCombine, and a cell computed
     * in that pass is marked pending. pendingIds is appended again after each pass, so any id it
     * now holds counts as present in the next pass. The loop stops after a pass that computes
     * nothing.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        // ArrayList.clone gives a separate shallow copy, so appending to combined leaves activeIds
        // and pendingIds unchanged.
        ArrayList<Integer> combined=(ArrayList<Integer>)activeIds.clone();
        combined.addAll((ArrayList<Integer>)pendingIds.clone());

        boolean taken;
        do {
            taken = false;
            if (tryCombine(CellType.Result1And2,combined)) {
                markPending(CellType.Result1And2.ordinal());

                taken = true;
            }
            if (tryCombine(CellType.Result1And3,combined)) {
                markPending(CellType.Result1And3.ordinal());

                taken = true;
            }
            if (tryCombine(CellType.Result2And3,combined)) {
                markPending(CellType.Result2And3.ordinal());

                taken = true;
            }
            if (tryCombine(CellType.Result1And2And3,combined)) {
                markPending(CellType.Result1And2And3.ordinal());

                taken = true;
            }



            // Ids may repeat in combined. Only contains is used on it, so repeats change no
            // result.
            combined.addAll((ArrayList<Integer>)pendingIds.clone());
        } while (taken);

    }



    /**
     * Returns false at once when the result id is already listed, so a listed result is not
     * calculated again. Otherwise every input id must be listed: a pair result needs its two
     * numbers, and Result1And2And3 needs all three. True is returned once the compute method is
     * called, even if that method returns early because an input value is null.
     */
    private boolean tryCombine(CellType type,ArrayList<Integer> activeCellIds) {
        if(activeCellIds.contains(type.ordinal()))
            return false;
        switch (type) {
            case Result1And2:
                if (activeCellIds.contains(CellType.Number1.ordinal()) && activeCellIds.contains(CellType.Number2.ordinal())) {
                    computeTwoInputs(type, CellType.Number1, CellType.Number2);
                    return true;
                }
                break;
            case Result1And3:
                if (activeCellIds.contains(CellType.Number1.ordinal()) && activeCellIds.contains(CellType.Number3.ordinal())) {
                    computeTwoInputs(type, CellType.Number1, CellType.Number3);
                    return true;
                }
                break;
            case Result2And3:
                if (activeCellIds.contains(CellType.Number2.ordinal()) && activeCellIds.contains(CellType.Number3.ordinal())) {
                    computeTwoInputs(type, CellType.Number2, CellType.Number3);
                    return true;
                }
                break;
            case Result1And2And3:
                if (activeCellIds.contains(CellType.Number1.ordinal()) && activeCellIds.contains(CellType.Number2.ordinal()) && activeCellIds.contains(CellType.Number3.ordinal())) {
                    computeThreeInputs(type, CellType.Number1, CellType.Number2, CellType.Number3);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Pair inputs go to the GCD method when operation is Gcd and to the LCM method otherwise;
     * computeThreeInputs chooses the same way for the triple.
     */
    private void computeTwoInputs(CellType type, CellType _in1, CellType _in2) {
        if(operation==Operation.Gcd)
            applyGcdPair(type,_in1,_in2);
        else
            applyLcmPair(type,_in1,_in2);
    }

    private void computeThreeInputs(CellType type, CellType _in1, CellType _in2, CellType _in3) {
        if(operation==Operation.Gcd)
            applyGcdTriple(type,_in1,_in2,_in3);
        else
            applyLcmTriple(type,_in1,_in2,_in3);
    }

    /**
     * Does nothing unless both inputs hold values. The inputs are truncated to long and
     * factorized. For each shared prime, scalars receives it min-exponent times and vector
     * max-exponent times, while a prime of only one number goes into vector with its own exponent.
     * For 12 and 18 the maps are {2:2,3:1} and {2:1,3:2}, so scalars is [2,3] and vector is
     * [2,2,3,3], whose product 36 is the LCM.
     */
    private void applyLcmPair(CellType resultType,CellType _in1,CellType _in2){

        if(getCellValue(_in1.ordinal())== null||getCellValue(_in2.ordinal())== null)
            return;
        int cellId=resultType.ordinal();
        // prepareCalculation and addFormulaInputs run before any calculation line is added, and
        // endUpdate is called only after the result is stored.
        prepareCalculation(cellId);
        addFormulaInputs(cellId,new int[]{_in1.ordinal(),_in2.ordinal()});
        final long number1 = (long) getCellValue(_in1.ordinal()).getValue();
        final long number2 = (long) getCellValue(_in2.ordinal()).getValue();

        //number1
        LinkedHashMap<Long,Integer> factors1 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs1=new ArrayList<>();
        factorize(number1,factors1,wholeDivs1);
        //number2
        LinkedHashMap<Long,Integer> factors2 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs2=new ArrayList<>();
        factorize(number2,factors2,wholeDivs2);

        //result
        Expression2 product=new Expression2();
        Expression result=product;
        product.setOperator(Expression2.Operator.Multiplication);

        ArrayList<Long> scalars=new ArrayList<>();
        ArrayList<Long>vector=new ArrayList<>();
        for(Map.Entry<Long,Integer>entry:factors1.entrySet()) {
            if(factors2.containsKey(entry.getKey())) {
                int minExp=Math.min(entry.getValue(),factors2.get(entry.getKey()));
                for(int i=1;i<=minExp;i++) {
                    scalars.add(entry.getKey());
                }
                int maxExp=Math.max(entry.getValue(),factors2.get(entry.getKey()));
                for(int i=1;i<=maxExp;i++) {
                    vector.add(entry.getKey());
                }
            }
            else{
                for(int i=1;i<=entry.getValue();i++){
                    vector.add(entry.getKey());
                }
            }


        }
        // Primes of number2 that number1 also has were handled in the loop above, so only primes
        // unique to number2 are added here.
        for(Map.Entry<Long,Integer>entry:factors2.entrySet()) {
            if(factors1.containsKey(entry.getKey())){

            }
            else{
                for(int i=1;i<=entry.getValue();i++){
                    vector.add(entry.getKey());
                }
            }
        }

        // Both lists are sorted so that shared factors can be matched in a single forward walk.
        // scalars is a sub-multiset of vector because each minimum exponent is at most the
        // maximum.
        Collections.sort(vector);
        Collections.sort(scalars);
        // factors shared by both numbers are highlighted
        int index=0;
        // index points at the next unmatched shared factor. A term is coloured red only when it
        // equals that factor, and then index advances. With vector [2,2,3,3] and scalars [2,3],
        // the first 2 and the first 3 are red and the other two are plain.
        for(Long arg:vector) {
            boolean scalar=false;
            if(scalars.size()>index){
                if(arg.equals(scalars.get(index))){
                    scalar=true;
                    index++;
                }
            }
            final RationalExpr fragment=new RationalExpr(arg);
            if(scalar)
                fragment.setRoot(ColorPalette.redColor());
            product.addTerm(fragment);
        }

        //calculations
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in1.ordinal()), wholeDivs1, scalars)));
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in2.ordinal()), wholeDivs2, scalars)));


        // Lines are added in a fixed order: each input's factorization with scalars marking the
        // shared factors, then the result as the coloured product, and after storing, the final
        // value.
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId, result)));


        // An overflowing product is stored as the variable NaN; otherwise the product is reset
        // before storing. The cast on null selects the setRoot overload that takes
        // app.core.ColorPalette.
        if(MathUtils.isOverflow(result.getValue()))
            result=new Variable("NaN");
        else
            result.reset();
        result.setRoot((app.core.ColorPalette) null);

        // Written through setCellValue, so no change notification starts from inside onChanged.
        // The describeCell call that follows shows the stored value.
        setCellValue(cellId, result);

        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId,result)));

        endUpdate(cellId);
    }
    /**
     * Uses only primes present in both inputs, each added min-exponent times as a product term and
     * to scalars. For 12 and 18 that is 2 once and 3 once, giving 6. Inputs that share no prime,
     * such as 8 and 9, leave the product with no terms. No overflow test is made, because the
     * product of shared factors divides each input.
     */
    private void applyGcdPair(CellType resultType,CellType _in1,CellType _in2){

        if(getCellValue(_in1.ordinal())== null||getCellValue(_in2.ordinal())== null)
            return;
        int cellId=resultType.ordinal();
        prepareCalculation(cellId);
        addFormulaInputs(cellId,new int[]{_in1.ordinal(),_in2.ordinal()});
        final long number1 = (long) getCellValue(_in1.ordinal()).getValue();
        final long number2 = (long) getCellValue(_in2.ordinal()).getValue();

        //number1
        LinkedHashMap<Long,Integer> factors1 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs1=new ArrayList<>();
        factorize(number1,factors1,wholeDivs1);
        //number2
        LinkedHashMap<Long,Integer> factors2 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs2=new ArrayList<>();
        factorize(number2,factors2,wholeDivs2);

        //result
        Expression2 result=new Expression2();
        result.setOperator(Expression2.Operator.Multiplication);

        ArrayList<Long> scalars=new ArrayList<>();
        for(Map.Entry<Long,Integer>entry:factors1.entrySet()) {
            if(factors2.containsKey(entry.getKey())) {
                int minExp=Math.min(entry.getValue(),factors2.get(entry.getKey()));
                for(int i=1;i<=minExp;i++) {
                    result.addTerm(new RationalExpr(entry.getKey()));
                    scalars.add(entry.getKey());
                }
            }

        }

        //calculations
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in1.ordinal()), wholeDivs1, scalars)));
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in2.ordinal()), wholeDivs2, scalars)));


        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId, result)));


        // As in the LCM path, the product is described first, then reset and stored, and then
        // described again.
        result.reset();
        setCellValue(cellId, result);

        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId,result)));

        endUpdate(cellId);
    }

    /**
     * A prime is taken only when all three factorizations contain it, using the smallest of its
     * three exponents. For 12, 18 and 30 the maps are {2:2,3:1}, {2:1,3:2} and {2:1,3:1,5:1}, so 2
     * and 3 are each taken once, 5 is left out, and the product is 6.
     */
    private void applyGcdTriple(CellType resultType,CellType _in1,CellType _in2,CellType _in3){

        if(getCellValue(_in1.ordinal())== null||getCellValue(_in2.ordinal())== null||getCellValue(_in3.ordinal())==null)
            return;
        int cellId=resultType.ordinal();
        prepareCalculation(cellId);
        addFormulaInputs(cellId,new int[]{_in1.ordinal(),_in2.ordinal(),_in3.ordinal()});
        final long number1 = (long) getCellValue(_in1.ordinal()).getValue();
        final long number2 = (long) getCellValue(_in2.ordinal()).getValue();
        final long number3 = (long) getCellValue(_in3.ordinal()).getValue();

        //number1
        LinkedHashMap<Long,Integer> factors1 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs1=new ArrayList<>();
        factorize(number1,factors1,wholeDivs1);
        //number2
        LinkedHashMap<Long,Integer> factors2 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs2=new ArrayList<>();
        factorize(number2,factors2,wholeDivs2);

        //number3
        LinkedHashMap<Long,Integer> factors3 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs3=new ArrayList<>();
        factorize(number3,factors3,wholeDivs3);

        //result
        Expression2 result=new Expression2();
        result.setOperator(Expression2.Operator.Multiplication);

        ArrayList<Long> scalars=new ArrayList<>();
        // Looping over factors1 alone is enough, since a prime missing from number1 cannot be
        // common to all three.
        for(Map.Entry<Long,Integer>entry:factors1.entrySet()) {
            if(factors2.containsKey(entry.getKey())&&factors3.containsKey(entry.getKey())) {
                int minExp=Math.min(entry.getValue(),Math.min(factors2.get(entry.getKey()),factors3.get(entry.getKey())));
                for(int i=1;i<=minExp;i++) {
                    result.addTerm(new RationalExpr(entry.getKey()));
                    scalars.add(entry.getKey());
                }
            }

        }

        //calculations
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in1.ordinal()), wholeDivs1, scalars)));
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in2.ordinal()), wholeDivs2, scalars)));
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in3.ordinal()), wholeDivs3, scalars)));


        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId, result)));


        result.reset();
        setCellValue(cellId, result);

        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId,result)));

        endUpdate(cellId);
    }
    /**
     * Each prime enters vector as many times as its largest exponent among the numbers that have
     * it. scalars receives only the primes common to all three, each with its smallest exponent.
     * For 12, 18 and 30, vector becomes [2,2,3,3,5] with product 180, and scalars is [2,3].
     */
    private void applyLcmTriple(CellType resultType,CellType _in1,CellType _in2,CellType _in3){

        if(getCellValue(_in1.ordinal())== null||getCellValue(_in2.ordinal())== null||getCellValue(_in3.ordinal())==null)
            return;
        int cellId=resultType.ordinal();
        prepareCalculation(cellId);
        addFormulaInputs(cellId,new int[]{_in1.ordinal(),_in2.ordinal(),_in3.ordinal()});
        final long number1 = (long) getCellValue(_in1.ordinal()).getValue();
        final long number2 = (long) getCellValue(_in2.ordinal()).getValue();
        final long number3 = (long) getCellValue(_in3.ordinal()).getValue();
        //number1
        LinkedHashMap<Long,Integer> factors1 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs1=new ArrayList<>();
        factorize(number1,factors1,wholeDivs1);
        //number2
        LinkedHashMap<Long,Integer> factors2 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs2=new ArrayList<>();
        factorize(number2,factors2,wholeDivs2);

        //number3
        LinkedHashMap<Long,Integer> factors3 = new LinkedHashMap<>();
        ArrayList<Pair<Long,Long>>wholeDivs3=new ArrayList<>();
        factorize(number3,factors3,wholeDivs3);

        //result
        Expression2 product=new Expression2();
        Expression result=product;
        product.setOperator(Expression2.Operator.Multiplication);
        ArrayList<Long> scalars=new ArrayList<>();
        ArrayList<Long>vector=new ArrayList<>();
        // This loop covers every prime of number1 in four cases: common to all three, shared with
        // number2 only, shared with number3 only, or unique to number1.
        for(Map.Entry<Long,Integer>entry:factors1.entrySet()) {
            if(factors2.containsKey(entry.getKey())&&factors3.containsKey(entry.getKey())) {
                int minExp=Math.min(entry.getValue(),Math.min(factors2.get(entry.getKey()),factors3.get(entry.getKey())));
                for(int i=1;i<=minExp;i++) {
                    scalars.add(entry.getKey());
                }
                int maxExp=Math.max(entry.getValue(),Math.max(factors2.get(entry.getKey()),factors3.get(entry.getKey())));
                for(int i=1;i<=maxExp;i++) {
                    vector.add(entry.getKey());
                }
            }
            else if(factors2.containsKey(entry.getKey())){
                int maxExp=Math.max(entry.getValue(),factors2.get(entry.getKey()));
                for(int i=1;i<=maxExp;i++) {
                    vector.add(entry.getKey());
                }
            }

            else if(factors3.containsKey(entry.getKey())){
                int maxExp=Math.max(entry.getValue(),factors3.get(entry.getKey()));
                for(int i=1;i<=maxExp;i++) {
                    vector.add(entry.getKey());
                }
            }
            else{
                for(int i=1;i<=entry.getValue();i++){
                    vector.add(entry.getKey());
                }
            }

        }
        // Primes already in number1 are skipped. A prime shared only with number3 takes the larger
        // of those two exponents here, so the third loop must not add it again.
        for(Map.Entry<Long,Integer>entry:factors2.entrySet()) {
            if(factors1.containsKey(entry.getKey())){

            }
            else if(factors3.containsKey(entry.getKey())){
                int maxExp=Math.max(entry.getValue(),factors3.get(entry.getKey()));
                for(int i=1;i<=maxExp;i++) {
                    vector.add(entry.getKey());
                }
            }
            else{
                for(int i=1;i<=entry.getValue();i++){
                    vector.add(entry.getKey());
                }
            }
        }
        // Only primes unique to number3 remain; every prime it shares was added by an earlier
        // loop.
        for(Map.Entry<Long,Integer>entry:factors3.entrySet()) {
            if(factors1.containsKey(entry.getKey())){

            }
            else if(factors2.containsKey(entry.getKey())){

            }
            else{
                for(int i=1;i<=entry.getValue();i++){
                    vector.add(entry.getKey());
                }
            }
        }

        Collections.sort(vector);
        Collections.sort(scalars);
        // factors shared by all three numbers are highlighted
        int index=0;
        // The same forward matching as in applyLcmPair. With vector [2,2,3,3,5] and scalars [2,3],
        // the first 2 and the first 3 are red.
        for(Long arg:vector) {
            boolean scalar=false;
            if(scalars.size()>index){
                if(arg.equals(scalars.get(index))){
                    scalar=true;
                    index++;
                }
            }
            final RationalExpr fragment=new RationalExpr(arg);
            if(scalar)
                fragment.setRoot(ColorPalette.redColor());
            product.addTerm(fragment);
        }

        //calculations
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in1.ordinal()), wholeDivs1, scalars)));
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in2.ordinal()), wholeDivs2, scalars)));
        getCalculationNode(cellId).addNormalized(new Item(stepper.describeExpr(getCellValue(_in3.ordinal()), wholeDivs3, scalars)));


        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId, result)));


        // As in the pair case, an overflowing product is stored as NaN and any other product is
        // reset.
        if(MathUtils.isOverflow(result.getValue()))
            result=new Variable("NaN");
        else
            result.reset();
        result.setRoot((app.core.ColorPalette) null);

        setCellValue(cellId, result);

        getCalculationNode(cellId).addNormalized(new Item(stepper.describeCell(cellId,result)));

        endUpdate(cellId);
    }


    // prime factorization; wholeDivs records each divisor with the quotient left after dividing by it
    private void factorize(long number,LinkedHashMap<Long,Integer> factors,ArrayList<Pair<Long,Long>>wholeDivs) {
        // Each pass removes exactly one prime from number, the smallest one left, so the keys of
        // factors are inserted in ascending order. For 12: 12/2 leaves 6, then 6/2 leaves 3, and 3
        // has no odd divisor up to floor(sqrt 3) = 1, so 3 is prime. wholeDivs becomes
        // (2,6),(2,3),(3,1) and factors becomes {2:2,3:1}. A number of 1 or less adds nothing.
        while (number > 1) {
            boolean divisible = false;

            // Odd trial divisors only need to reach the square root of the current number, because
            // a number with no divisor up to its root is prime.
            final long max = (long)MathUtils.power(number, 0.5);
            if (number % 2 == 0) {
                number /= 2;
                if (!factors.containsKey(2L))
                    factors.put(2L, 1);
                else
                    factors.put(2L, factors.get(2L) + 1);
                divisible=true;
                wholeDivs.add(new Pair<>(2L,number));
            }
            if(!divisible) {
                for (long i = 3; i <= max; i += 2) {
                    // divisible blocks further divisions in this pass, so only the smallest odd
                    // divisor is taken even though the loop runs on to max. That divisor is prime,
                    // since every smaller prime has already been removed.
                    if(!divisible) {
                        if (number % i == 0) {
                            number /= i;
                            if (!factors.containsKey(i))
                                factors.put(i, 1);
                            else
                                factors.put(i, factors.get(i) + 1);
                            divisible = true;
                            wholeDivs.add(new Pair<>(i,number));
                        }
                    }
                }
            }
            // When no divisor is found, the remaining number is prime: it is recorded with
            // quotient 1 and the loop ends. For 15, max is 3 and 3 divides it, leaving 5. For 5,
            // max is 2, so no odd i runs and 5 is recorded.
            if(!divisible) {
                if(!factors.containsKey(number))
                    factors.put(number,1);
                else
                    factors.put(number,factors.get(number)+1);
                wholeDivs.add(new Pair<>(number,1L));
                number=1;
            }
        }
    }


}
