/*
 * Converts one area across thirteen units, from square millimetres to US acres, as a FormulaModel
 * whose cells are addressed by CircleProperty ordinals. A value arrives through validateCell,
 * which calls the unit's setter to store the Expression and pass the new and old values to
 * notifyChange. onChanged then collects the ids in activeIds and pendingIds as sources and calls
 * computeUnit for every other unit, pass after pass, marking each produced unit pending, until a
 * pass produces nothing. Each conversion multiplies one known value by a rational factor through
 * Expression2.safeProduct. resetCaches and clear drop stored values, and getCellTexts renders
 * cells at a fixed MathUtils precision of ten.
 */
package app.area;

import app.core.FormulaModel;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Range;
import app.core.expr.Variable;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

    /**
     * The state of the class is one nullable Expression per unit; null means the unit has no
     * value, and computeUnit reports success by checking that its target field is no longer null.
     */
    public class AreaConverter extends FormulaModel {

    	/**
    	 * The unit fields are written in three ways: by the public setters, which also call
    	 * notifyChange; by setCellValue, which assigns without any notification; and by
    	 * computeUnit, which fills derived units during onChanged. resetCaches and clear set them
    	 * back to null in bulk.
    	 */
    	Expression squareMillimetres;
    	Expression squareCentimetres;
    	Expression squareDecimetres;
    	Expression squareMetres;
    	Expression squareKilometres;
    	Expression squareInches;
    	Expression squareFeet;
    	Expression squareYards;
    	Expression squareMiles;
    	Expression ares;
    	Expression hectares;
    	Expression acresUK;
    	Expression acresUS;
    	
    	/**
    	 * Builds the converter from the steps made by AreaDefaults.createSteps, and through the
    	 * next constructor also from AreaDefaults.createLabels, so a no-argument instance has both
    	 * its cells and its labels prepared.
    	 */
    	public AreaConverter() {
    		this(AreaDefaults.createSteps());
    	}
    	
    	

    	/**
    	 * The getters return the stored field as is, so a null result means the unit holds no
    	 * value at present; getCellValue maps each cell index onto one of them.
    	 */
    	public Expression getAcresUK() {
			return acresUK;
		}
    	public Expression getAcresUS() {
			return acresUS;
		}
    	public Expression getAres() {
    		return ares;
		}
    	public Expression getSquareInches() {
    		return squareInches;
		}
    	public Expression getSquareCentimetres() {
    		return squareCentimetres;
		}
    	public Expression getSquareDecimetres() {
    		return squareDecimetres;
		}
    	public Expression getHectares() {
    		return hectares;
		}
    	public Expression getSquareYards() {
    		return squareYards;
		}
    	public Expression getSquareKilometres() {
    		return squareKilometres;
		}
    	public Expression getSquareMetres() {
    		return squareMetres;
		}
    	public Expression getSquareMiles() {
    		return squareMiles;
		}
    	public Expression getSquareMillimetres() {
			return squareMillimetres;
		}
    	public Expression getSquareFeet() {
			return squareFeet;
		}
    	 
    	/**
    	 * Renders the cell texts with MathUtils precision pinned to 10 for the duration of the
    	 * call and put back afterwards, so the shared precision is the same after this returns as
    	 * before.
    	 */
    	@Override
    	public ArrayList<String[]> getCellTexts(int i, boolean printInline) {
    		// zmiana dokładności ! 
    		int old = MathUtils.getPrecision();
    		// The old precision is captured before the try, so the finally block can restore it
    		// whether super.getCellTexts returns normally or throws.
    		try {
    		MathUtils.setPrecision(10);
    		// The printInline argument is ignored; texts are always requested inline from the
    		// superclass.
    		return super.getCellTexts(i, true); 
    		}
    		catch (Exception e) {
				throw e;
			}
    		finally {
    			// Runs on both the normal and the exceptional path; without it an exception from
    			// the superclass would leave the shared MathUtils precision at 10 for every later
    			// caller.
    			MathUtils.setPrecision(old);
    		}
    	}

    	/**
    	 * Stores a value directly into the field chosen by the cell index without calling
    	 * notifyChange, so no change event follows. The index becomes a CircleProperty through
    	 * values()[i], so an index outside the enum's range throws ArrayIndexOutOfBoundsException,
    	 * and a constant with no case here is ignored.
    	 */
    	@Override
		public void setCellValue(int i, Expression e) {
			CircleProperty p = CircleProperty.values()[i]; 
			switch (p) {
			case Milimetr2:
    			squareMillimetres = e;
				break;
			case Centymetr2:
    			squareCentimetres = e;
				break;
			case Decymetr2:
    			squareDecimetres = e;
				break;
			case Metr2:
    			squareMetres = e;
				break;
			case Kilometr2:
    			squareKilometres = e;
				break;
			case Cal2:
    			squareInches = e;
				break;
			case Stopa2:
    			squareFeet = e;
				break;
			case Jard2:
    			squareYards = e;
				break;
			case Mila2:
    			squareMiles = e;
				break;			
			case Ar:
    			ares = e;				
				break;
			case Hektar:
    			hectares = e;
				break;
			case AkrUK:
    			acresUK = e;
				break;
			case AkrUS:
    			acresUS = e;
				break;								
			}
		}

    	/**
    	 * Nulls every unit field and then delegates to FormulaModel.clear, so after the call no
    	 * unit keeps a value from the previous input, whether it was entered or derived.
    	 */
    	@Override
		public void clear() {
			squareMillimetres = null;
			squareCentimetres = null;
			squareDecimetres = null;
			squareMetres = null;
			squareKilometres = null;
			squareInches = null;
			squareFeet = null;
			squareYards = null;
			squareMiles = null;
			ares = null;
			hectares = null;
			acresUK = null;
			acresUS = null;
			super.clear();
		}
		/**
		 * Produces the Report for one entered value of the cell at index, starting from the hints
		 * that cells holds for that index. Every unit goes through the same steps: an overflow
		 * test, then a bounds check on the evaluated value.
		 */
		@Override
		protected Report checkCell(int index, Expression value) {
			// kind is only read by the switch below, which has nothing but a default branch, so
			// the unit makes no difference to the check.
			CircleProperty kind = CircleProperty.values()[index];
			Report report = new Report(index,cells.getHints(index));
			// The Range is built from the evaluated value of the Expression, so the checks below
			// work on that number, not on how the expression is written.
			Range range = new Range(value.getValue());
			// Overflow is tested first and ends the check with a translated error message, so
			// checkBounds never sees such a value.
			if (MathUtils.isOverflow(range.getValue())) {
				report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
				return report; // to i tak nie ma sensu sprawdzać !
			}
			switch (kind) {
			default:
				// na razie mniejsze od zera nie ma sensu 
				if (range.getValue() <= 0) {
					// For a value of zero or below the range gets an upper bound of 0, so
					// checkBounds is called with hasMax true and max 0; for example -5 and 0 both
					// arrive there with max 0, while 12 keeps the bounds the Range was built with.
					range.setMax(0.);
					range.setHasMax(true);
				}
			}
			// Only max and hasMax are changed in this method; min and hasMin reach checkBounds
			// exactly as the Range constructor set them, and its messages go into the report
			// returned.
			checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
			return report;
		}
    
    	
    	    /**
    	     * Each setter keeps the previous value, assigns the new one and then calls
    	     * notifyChange with the unit's ordinal, the new value and the old one. Assigning first
    	     * means any getter called while the change is handled already returns the new value.
    	     * validateCell uses these setters, so values that pass through it raise a change,
    	     * unlike values stored by setCellValue.
    	     */
    	    public void setAcresUK(Expression acres_UK) {
    	        Expression old = acresUK;
    	        acresUK = acres_UK;
    	        notifyChange(CircleProperty.AkrUK.ordinal(),acresUK,old);
    	    }
    	    public void setAcresUS(Expression acres_US) {
    	        Expression old = acresUS;
    	        acresUS = acres_US;
    	        notifyChange(CircleProperty.AkrUS.ordinal(),acresUS,old);
    	    }
    	    public void setAres(Expression ares) {
    	        Expression old = this.ares;
    	        this.ares = ares;
    	        notifyChange(CircleProperty.Ar.ordinal(),this.ares,old);
    	    }
    	    public void setSquareInches(Expression square_inches) {
    	        Expression old = squareInches;
    	        squareInches = square_inches;
    	        notifyChange(CircleProperty.Cal2.ordinal(),squareInches,old);
    	    }
    	    public void setSquareCentimetres(Expression square_centimetres) {
    	        Expression old = squareCentimetres;
    	        squareCentimetres = square_centimetres;
    	        notifyChange(CircleProperty.Centymetr2.ordinal(),squareCentimetres,old);
    	    }
    	    public void setSquareDecimetres(Expression square_decimetres) {
    	        Expression old = squareDecimetres;
    	        squareDecimetres = square_decimetres;
    	        notifyChange(CircleProperty.Decymetr2.ordinal(),squareDecimetres,old);
    	    }
    	    public void setHectares(Expression hectares) {
    	        Expression old = this.hectares;
    	        this.hectares = hectares;
    	        notifyChange(CircleProperty.Hektar.ordinal(),this.hectares,old);
    	    }
    	    public void setSquareYards(Expression square_yards) {
    	        Expression old = squareYards;
    	        squareYards = square_yards;
    	        notifyChange(CircleProperty.Jard2.ordinal(),squareYards,old);
    	    }
    	    public void setSquareKilometres(Expression square_kilometres) {
    	        Expression old = squareKilometres;
    	        squareKilometres = square_kilometres;
    	        notifyChange(CircleProperty.Kilometr2.ordinal(),squareKilometres,old);
    	    }
    	    public void setSquareMetres(Expression square_metres) {
    	        Expression old = squareMetres;
    	        squareMetres = square_metres;
    	        notifyChange(CircleProperty.Metr2.ordinal(),squareMetres,old);
    	    }
    	    public void setSquareMiles(Expression square_miles) {
    	        Expression old = squareMiles;
    	        squareMiles = square_miles;
    	        notifyChange(CircleProperty.Mila2.ordinal(),squareMiles,old);
    	    }
    	    public void setSquareMillimetres(Expression square_millimetres) {
    	        Expression old = squareMillimetres;
    	        squareMillimetres = square_millimetres;
    	        notifyChange(CircleProperty.Milimetr2.ordinal(),squareMillimetres,old);
    	    }
    		public void setSquareFeet(Expression square_feet) {
    	        Expression old = squareFeet;
    	        squareFeet = square_feet;
    	        notifyChange(CircleProperty.Stopa2.ordinal(),squareFeet,old);
    	    }
    		
    /**
     * The title is a fixed key passed through Translator, so the displayed text follows the active
     * translation.
     */
    @Override
    public String getTitle()  
    	{return Translator.translate("Pole powierzchni");}
    
    	/**
    	 * Fills in every unit that has no source value. It recalculates first, then takes as
    	 * sources the ids in activeIds and pendingIds and runs passes over all thirteen units in a
    	 * fixed order. Each pass calls computeUnit once per unit; a unit already in sources is
    	 * skipped, any other is derived from the first known unit in its own priority list and is
    	 * marked pending. Passes repeat while at least one unit was produced.
    	 */
    	@Override
    protected void onChanged() {
    		// Called before the id lists are copied below, so anything it changes in activeIds or
    		// pendingIds becomes part of the sources.
    		recalculateAll();
    		
    		// sources is a shallow copy, so appending pendingIds to it, here and after each pass,
    		// leaves activeIds untouched; the raw ArrayList cast is needed because clone returns
    		// Object.
    		ArrayList<Integer> sources = (ArrayList) activeIds.clone();
    		sources.addAll((ArrayList) pendingIds.clone());
    		
    		// Set by any unit produced in the current pass and cleared at the start of each pass,
    		// so the loop continues only while some pass still produces a value.
    		boolean blm = false;
    		
    		do {
    			blm = false;
	    		// Within a pass sources does not change, so each unit is derived from the sources
	    		// as they stood when the pass began; with only Metr2 in sources, every other unit
	    		// is computed straight from m² in the first pass rather than from a unit produced
	    		// earlier in the same pass.
	    		if (computeUnit(CircleProperty.Milimetr2,sources)) {
	    			// The unit's ordinal is handed to markPending; sources picks up new ids only
	    			// from pendingIds, and only after the pass ends.
	    			markPending(CircleProperty.Milimetr2.ordinal());
	    			blm = true;
	    		}    		
	    		if (computeUnit(CircleProperty.Centymetr2,sources)) {
	    			markPending(CircleProperty.Centymetr2.ordinal());
	    			blm = true;
	    		}    		
	    		if (computeUnit(CircleProperty.Decymetr2,sources)) {
	    			markPending(CircleProperty.Decymetr2.ordinal());
	    			blm = true;
	    		}		
	    		if (computeUnit(CircleProperty.Metr2,sources)) {
	    			markPending(CircleProperty.Metr2.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.Kilometr2,sources)) {
	    			markPending(CircleProperty.Kilometr2.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.Cal2,sources)) {
	    			markPending(CircleProperty.Cal2.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.Stopa2,sources)) {
	    			markPending(CircleProperty.Stopa2.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.Jard2,sources)) {
	    			markPending(CircleProperty.Jard2.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.Mila2,sources)) {
	    			markPending(CircleProperty.Mila2.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.Ar,sources)) {
	    			markPending(CircleProperty.Ar.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.Hektar,sources)) {
	    			markPending(CircleProperty.Hektar.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.AkrUK,sources)) {
	    			markPending(CircleProperty.AkrUK.ordinal());
	    			blm = true;
	    		}
	    		if (computeUnit(CircleProperty.AkrUS,sources)) {
	    			markPending(CircleProperty.AkrUS.ordinal());
	    			blm = true;
	    		}
	    		
	    		// pendingIds is appended whole after every pass, so ids from earlier passes are
	    		// added again and sources may hold duplicates, which changes nothing because
	    		// computeUnit only calls contains on it.
	    		sources.addAll((ArrayList) pendingIds.clone());
	    		
    		} while (blm);    		
    	}

    	

    	/**
    	 * Uses the caller's steps together with the default labels from AreaDefaults.createLabels.
    	 */
    	public AreaConverter(SolutionSteps solutionSteps) {
    		this(solutionSteps, AreaDefaults.createLabels());
    	}

    	
    	/**
    	 * Stores the given steps and labels in the inherited cells and labels fields before
    	 * AreaDefaults receives them, so AreaDefaults works on these same instances.
    	 */
    	public AreaConverter(SolutionSteps solutionSteps,LinkedHashMap<Integer, String> defaultLabels) {
    		cells = solutionSteps;
    		labels = defaultLabels;
    		// The AreaDefaults object is not kept; this line matters only for what its constructor
    		// does with the cells and labels it is given.
    		new AreaDefaults(cells, labels);
    	}
    	
    	
    	/**
    	 * Sets to null the field of each unit whose id is in pendingIds, while fields of ids not
    	 * listed there keep their values. The loop runs before super.resetCaches, so it reads
    	 * pendingIds as it stood on entry.
    	 */
    	@Override
    	public void resetCaches() {
    		for(int id: pendingIds) {
    			// Each id is mapped through CircleProperty.values(), so an id outside that range
    			// throws ArrayIndexOutOfBoundsException.
    			CircleProperty kind = CircleProperty.values()[id];
    			switch (kind) {
    			case Milimetr2:
    				squareMillimetres = null;
    				break; 
    			case Centymetr2:
    				squareCentimetres = null;
    				break;
    			case Decymetr2:
    				squareDecimetres = null;
    				break;	
    			case Metr2:
    				squareMetres = null;
    				break;
    			case Kilometr2:
    				squareKilometres = null;
    				break;
    			case Cal2:
    				squareInches = null;
    				break;
    			case Stopa2:
    				squareFeet = null;
    				break;
    			case Jard2:
    				squareYards = null;
    				break;
    			case Mila2:
    				squareMiles = null;
    				break;    		
    			case Ar:
    				ares = null;
    				break;
    			case Hektar:
    				hectares = null;
    				break;
    			case AkrUK:
    				acresUK = null;
    				break;
    			case AkrUS:
    				acresUS = null;
    				break;		
    			}
    		}
    		
    		super.resetCaches();    		
    	}


		/**
		 * Routes the value to the matching setter, so the field is stored and notifyChange fires
		 * for that cell; no check of the value happens here.
		 */
		@Override
		public Report validateCell(int index, Expression object) {
			CircleProperty kind = CircleProperty.values()[index];
			switch (kind) {
			case Milimetr2:
				setSquareMillimetres(object);
				break; 
			case Centymetr2:
				setSquareCentimetres(object);
				break;
			case Decymetr2:
				setSquareDecimetres(object);
				break;	
			case Metr2:
				setSquareMetres(object);
				break;
			case Kilometr2:
				setSquareKilometres(object);
				break;
			case Cal2:
				setSquareInches(object);
				break;
			case Stopa2:
				setSquareFeet(object);
				break;
			case Jard2:
				setSquareYards(object);
				break;
			case Mila2:
				setSquareMiles(object);
				break;    		
			case Ar:
				setAres(object);
				break;
			case Hektar:
				setHectares(object);
				break;
			case AkrUK:
				setAcresUK(object);
				break;
			case AkrUS:
				setAcresUS(object);
				break;		
			}			
			// Always null: this path returns no Report, and messages for a value are built by
			// checkCell.
			return null;
		}
		
		
		/**
		 * Reads the value for a cell index through the matching getter; null means either that the
		 * unit has no value or that the constant has no case here.
		 */
		@Override
		public Expression getCellValue(int index) {
			CircleProperty kind = CircleProperty.values()[index];
			switch (kind) {
			case Milimetr2:
				return getSquareMillimetres();
			case Centymetr2:
				return getSquareCentimetres();
			case Decymetr2:
				return getSquareDecimetres();	
			case Metr2:
				return getSquareMetres();
			case Kilometr2:
				return getSquareKilometres();
			case Cal2:
				return getSquareInches();
			case Stopa2:
				return getSquareFeet();
			case Jard2:
				return getSquareYards();
			case Mila2:
				return getSquareMiles();    		
			case Ar:
				return getAres();
			case Hektar:
				return getHectares();
			case AkrUK:
				return getAcresUK();
			case AkrUS:
				return getAcresUS();		
			}			
			return null;
		}
		
    	// Converts the first known unit in the list into the given unit; true when a value was produced.
    	private boolean computeUnit(CircleProperty p,ArrayList<Integer> cycle) {
    		// A target already in cycle is left untouched: the switch is skipped and the method
    		// returns false at its end, so an entered or already derived unit is never overwritten
    		// here.
    		if (!cycle.contains(p.ordinal()))
    			switch (p) {
    			// Every conversion is target = source × factor via Expression2.safeProduct; the
    			// two-argument forms of RationalExpr are numerator and denominator, as
    			// RationalExpr(1, 100) for mm² to cm² shows. Example: with Metr2 the first known
    			// unit in cycle and squareMetres = 2, the third branch gives 2 × 1000000 = 2000000
    			// mm².
    			case Milimetr2: {
    				// The try covers the whole chain, so an ArithmeticException from any branch
    				// replaces the result with a Variable named NaN instead of leaving onChanged.
    				try {
    				if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					// Branch order is the priority: with both cm² and m² in cycle, mm² comes
    					// from cm² and the m² value is not read.
    					squareMillimetres = Expression2.safeProduct(squareCentimetres, new RationalExpr((long)100));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(squareDecimetres,new RationalExpr((long)10000));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(squareMetres, new RationalExpr((long)1000000));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(squareKilometres , new RationalExpr((long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(squareInches,new RationalExpr((long)6451346, (long)10000));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(squareFeet,new RationalExpr((long)9290304, (long)100));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(squareYards,new RationalExpr((long)83612736, (long)100));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(squareMiles,new RationalExpr((long)2589881100000L));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(ares,new RationalExpr((long)100000000));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(hectares,new RationalExpr((long)10000000000L));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(acresUK,new RationalExpr((long)4046856420L));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareMillimetres = Expression2.safeProduct(acresUS,new RationalExpr((long)4046872610L));
    				}
    				} catch (ArithmeticException e) {
    					// A failed product still leaves a non-null field, so the caller marks the
    					// unit pending with the NaN variable as its value.
    					squareMillimetres = new Variable("NaN");
    				}
    				// True whenever the field is non-null after the chain; if no listed unit is in
    				// cycle, no branch runs and the field keeps its earlier value, so a value left
    				// from before also yields true.
    				return squareMillimetres == null? false:true;
    			}
    			// Same scheme for cm², with fractions as factors when the source is smaller.
    			// Example: squareMillimetres = 250 with mm² in cycle gives 250 × 1/100 = 2.5 cm²,
    			// and mm² wins over every other unit because it is checked first.
    			case Centymetr2: {
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareMillimetres,new RationalExpr(1, (long)100));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareDecimetres,new RationalExpr((long)100));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareMetres, new RationalExpr((long)10000));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareKilometres , new RationalExpr((long)10000000000L));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareInches,new RationalExpr((long)6451346,(long)1000000));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareFeet,new RationalExpr((long)9290304,(long)10000));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareYards,new RationalExpr((long)83612736,(long)10000));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(squareMiles,new RationalExpr((long)25898811000L));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(ares,new RationalExpr((long)1000000));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(hectares,new RationalExpr((long)100000000));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(acresUK,new RationalExpr((long)40468564));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareCentimetres = Expression2.safeProduct(acresUS,new RationalExpr((long)40468726));
    				}
    				} catch (ArithmeticException e) {
    					squareCentimetres = new Variable("NaN");
    				}
    				return squareCentimetres == null? false:true;
    			}    			
    			// This case and several below have no braces, but each ends in a return, so
    			// control never falls through into the next case.
    			case Decymetr2:
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(squareMillimetres,new RationalExpr(1, (long)10000));
    				} else if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					// Example: squareCentimetres = 300 with cm² the first match (mm² not in
    					// cycle) gives 300 × 1/100 = 3 dm².
    					squareDecimetres = Expression2.safeProduct(squareCentimetres,new RationalExpr(1, (long)100));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(squareMetres, new RationalExpr((long)100));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(squareKilometres , new RationalExpr((long)100000000));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(squareInches,new RationalExpr((long)6451346, (long)100000000));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(squareFeet,new RationalExpr((long)9290304, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(squareYards,new RationalExpr((long)83612736, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(squareMiles,new RationalExpr((long)258988110));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(ares,new RationalExpr((long)10000));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(hectares,new RationalExpr((long)1000000));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(acresUK,new RationalExpr((long)404685642,(long)1000));			
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareDecimetres = Expression2.safeProduct(acresUS,new RationalExpr((long)404687261,(long)1000));
    				}				
    				} catch (ArithmeticException e) {
    					squareDecimetres = new Variable("NaN");
    				}				
    				return squareDecimetres == null? false:true;
    			// Example: hectares = 3 with Hektar the first match gives 3 × 10000 = 30000 m².
    			// Hektar comes tenth in this list, so it is used only when none of the nine units
    			// before it is in cycle.
    			case Metr2: {
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareMillimetres,new RationalExpr(1, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareCentimetres,new RationalExpr(1, (long)10000));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareDecimetres,new RationalExpr(1, (long)100));				
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareKilometres , new RationalExpr((long)1000000));				
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareInches,new RationalExpr((long)6451346, (long)10000000000L));				
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareFeet,new RationalExpr((long)9290304, (long)100000000));				
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareYards,new RationalExpr((long)83612736, (long)100000000));				
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareMetres = Expression2.safeProduct(squareMiles,new RationalExpr((long)2589881));				
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareMetres = Expression2.safeProduct(ares,new RationalExpr((long)100));				
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareMetres = Expression2.safeProduct(hectares,new RationalExpr((long)10000));				
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareMetres = Expression2.safeProduct(acresUK,new RationalExpr((long)404685642,(long)100000));				
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareMetres = Expression2.safeProduct(acresUS,new RationalExpr((long)404687261,(long)100000));
    				}				
    				} catch (ArithmeticException e) {
    					squareMetres = new Variable("NaN");
    				}				
    				return squareMetres == null? false:true;
    			}
    			// Example for km²: ares = 50 with Ar the first match gives 50 × 1/10000 = 0.005
    			// km². Both acre branches here use the same factor, so one UK acre and one US acre
    			// give the same km² value.
    			case Kilometr2:
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareMillimetres,new RationalExpr(1, (long)1000000000000L));				
    				} else if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareCentimetres,new RationalExpr(1, (long)10000000000L));				
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareDecimetres,new RationalExpr(1, (long)100000000));				
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareMetres, new RationalExpr(1, (long)1000000));				
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareInches,new RationalExpr((long)6451346, (long)10000000000000000L));				
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareFeet,new RationalExpr((long)9290304, (long)100000000000000L));				
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareYards,new RationalExpr((long)83612736, (long)100000000000000L));				
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareKilometres = Expression2.safeProduct(squareMiles,new RationalExpr((long)2589881, (long)1000000));				
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareKilometres = Expression2.safeProduct(ares,new RationalExpr(1, (long)10000));				
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareKilometres = Expression2.safeProduct(hectares,new RationalExpr(1, (long)100));				
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareKilometres = Expression2.safeProduct(acresUK,new RationalExpr((long)4047, (long)1000000));				
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareKilometres = Expression2.safeProduct(acresUS,new RationalExpr((long)4047, (long)1000000));
    				}				
    				} catch (ArithmeticException e) {
    					squareKilometres = new Variable("NaN");
    				}				
    				return squareKilometres == null? false:true;
    			// For in² the order differs from the metric cases: cm², dm², m² and km² are tried
    			// before mm², so mm² is used only when none of those four is in cycle. When
    			// several units are known, only the first one in this order affects squareInches.
    			case Cal2:
    				try {
    				if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareCentimetres, new RationalExpr((long)155006, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareDecimetres, new RationalExpr((long)15500641, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareMetres, new RationalExpr((long)1550064126, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareKilometres, new RationalExpr((long)15500641256L, (long)10));
    				} else if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareMillimetres, new RationalExpr((long)155, (long)100000));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareFeet, new RationalExpr((long)144005669, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareYards, new RationalExpr((long)1296051025, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareInches = Expression2.safeProduct(squareMiles, new RationalExpr((long)40144817878L, (long)10));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareInches = Expression2.safeProduct(ares, new RationalExpr((long)155006413, (long)1000));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareInches = Expression2.safeProduct(hectares, new RationalExpr((long)15500641256L, (long)1000));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareInches = Expression2.safeProduct(acresUK, new RationalExpr((long)6272886962L, (long)1000));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareInches = Expression2.safeProduct(acresUS,new RationalExpr((long)6272912053L, (long)1000));
    				}
    				} catch (ArithmeticException e) {
    					squareInches = new Variable("NaN");
    				}				
    				return squareInches == null? false:true;			
    			// ft² uses the same order as in², with in² in the slot ft² holds there. Example
    			// with yd² the first known unit: squareYards = 4 gives 4 × 9 = 36 ft².
    			case Stopa2:
    				try {
    				if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareCentimetres, new RationalExpr((long)1076, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareDecimetres, new RationalExpr((long)107639, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareMetres, new RationalExpr((long)1076391, (long)100000));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareKilometres, new RationalExpr((long)10763910417L, (long)1000));
    				} else if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareMillimetres, new RationalExpr((long)11, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareInches, new RationalExpr((long)6944, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareYards, new RationalExpr((long)9));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareFeet = Expression2.safeProduct(squareMiles, new RationalExpr((long)2787724819L, (long)100));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareFeet = Expression2.safeProduct(ares, new RationalExpr((long)1076391042, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareFeet = Expression2.safeProduct(hectares, new RationalExpr((long)107639104, (long)1000));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareFeet = Expression2.safeProduct(acresUK, new RationalExpr((long)43560));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareFeet = Expression2.safeProduct(acresUS, new RationalExpr((long)43560174242L, (long)1000000));
    				}
    				} catch (ArithmeticException e) {
    					squareFeet = new Variable("NaN");
    				}				
    				return squareFeet == null? false:true;
    			// yd² follows the same pattern, with ft² checked right after in². Example:
    			// hectares = 2 with Hektar the first match gives 2 × 11960 = 23920 yd².
    			case Jard2:
    				try {			
    				if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareCentimetres, new RationalExpr((long)1196, (long)10000000));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareDecimetres, new RationalExpr((long)1196, (long)100000));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareMetres, new RationalExpr((long)1196, (long)1000));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareKilometres, new RationalExpr((long)1196000));
    				} else if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareMillimetres, new RationalExpr((long)1196, (long)1000000000));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareInches, new RationalExpr((long)7716, (long)10000000));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareFeet, new RationalExpr((long)1111, (long)10000));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					squareYards = Expression2.safeProduct(squareMiles, new RationalExpr((long)3097472));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareYards = Expression2.safeProduct(ares, new RationalExpr((long)1196, (long)10));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareYards = Expression2.safeProduct(hectares, new RationalExpr((long)11960));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareYards = Expression2.safeProduct(acresUK, new RationalExpr((long)4840));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareYards = Expression2.safeProduct(acresUS, new RationalExpr((long)48400194, (long)10000));
    				}	
    				} catch (ArithmeticException e) {
    					squareYards = new Variable("NaN");
    				}				
    				return squareYards == null? false:true;
    			// For mi², unlike the in² case, yd² is checked before ft², so with both known the
    			// yd² value decides. Example: squareKilometres = 10000 with km² the first match
    			// gives 10000 × 3861/10000 = 3861 mi².
    			case Mila2:
    				try {
    				if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareCentimetres, new RationalExpr((long)386, (long)10000000000000L));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareDecimetres, new RationalExpr((long)38612, (long)10000000000000L));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareMetres, new RationalExpr((long)3861181, (long)10000000000000L));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareKilometres, new RationalExpr((long)3861, (long)10000));
    				} else if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareMillimetres, new RationalExpr((long)4, (long)10000000000000L));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareInches, new RationalExpr((long)2491, (long)10000000000000L));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareYards, new RationalExpr((long)3228, (long)10000000000L));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					squareMiles = Expression2.safeProduct(squareFeet, new RationalExpr((long)35872, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					squareMiles = Expression2.safeProduct(ares, new RationalExpr((long)386118, (long)10000000000L));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					squareMiles = Expression2.safeProduct(hectares, new RationalExpr((long)38612, (long)10000000));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					squareMiles = Expression2.safeProduct(acresUK, new RationalExpr((long)15626, (long)10000000L));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					squareMiles = Expression2.safeProduct(acresUS, new RationalExpr((long)15626, (long)10000000L));
    				}
    				} catch (ArithmeticException e) {
    					squareMiles = new Variable("NaN");
    				}				
    				return squareMiles == null? false:true;
    			// Ares check m² late: mm², cm², dm², km², in², ft², yd² and mi² all come first, so
    			// a known m² is used only when none of them is in cycle. Example with m² the first
    			// match: squareMetres = 500 gives 500 × 1/100 = 5 ares.
    			case Ar:
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					ares = Expression2.safeProduct(squareMillimetres, new RationalExpr(1,(long)100000000));
    				} else if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					ares = Expression2.safeProduct(squareCentimetres, new RationalExpr(1,(long)1000000));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					ares = Expression2.safeProduct(squareDecimetres, new RationalExpr(1, (long)10000));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					ares = Expression2.safeProduct(squareKilometres, new RationalExpr((long)10000));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					ares = Expression2.safeProduct(squareInches, new RationalExpr((long)6451346, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					ares = Expression2.safeProduct(squareFeet, new RationalExpr((long)9290304, (long)10000000000L));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					ares = Expression2.safeProduct(squareYards, new RationalExpr((long)83612736, (long)10000000000L));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					ares = Expression2.safeProduct(squareMiles, new RationalExpr((long)25898811034L, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					ares = Expression2.safeProduct(squareMetres, new RationalExpr(1, (long)100));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					ares = Expression2.safeProduct(hectares, new RationalExpr((long)100));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					ares = Expression2.safeProduct(acresUK, new RationalExpr((long)404685642, (long)10000000));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					ares = Expression2.safeProduct(acresUS, new RationalExpr((long)404687261, (long)10000000));
    				}
    				} catch (ArithmeticException e) {
    					ares = new Variable("NaN");
    				}				
    				return ares == null? false:true;    				
    			// Hectares use the same order as ares, with Ar in the slot Hektar holds there.
    			// Example: ares = 250 with Ar the first match gives 250 × 1/100 = 2.5 ha.
    			case Hektar:
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					hectares = Expression2.safeProduct(squareMillimetres, new RationalExpr(1,(long)10000000000L));
    				} else if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					hectares = Expression2.safeProduct(squareCentimetres, new RationalExpr(1,(long)100000000));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					hectares = Expression2.safeProduct(squareDecimetres, new RationalExpr(1, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					hectares = Expression2.safeProduct(squareKilometres, new RationalExpr((long)100));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					hectares = Expression2.safeProduct(squareInches, new RationalExpr((long)6451346, (long)100000000000000L));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					hectares = Expression2.safeProduct(squareFeet, new RationalExpr((long)9290304, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					hectares = Expression2.safeProduct(squareYards, new RationalExpr((long)83612736, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					hectares = Expression2.safeProduct(squareMiles, new RationalExpr((long)25898811034L, (long)100000000));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					hectares = Expression2.safeProduct(squareMetres, new RationalExpr(1,(long)10000));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					hectares = Expression2.safeProduct(ares, new RationalExpr(1,(long)100));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					hectares = Expression2.safeProduct(acresUK, new RationalExpr((long)404685642, (long)1000000000));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					hectares = Expression2.safeProduct(acresUS, new RationalExpr((long)404687261, (long)1000000000));
    				}
    				} catch (ArithmeticException e) {
    					hectares = new Variable("NaN");
    				}				
    				return hectares == null? false:true;
    			// UK acres check yd² before in² and ft², put Ar before mi² and hectares, and take
    			// US acres last, so the other acre value is used only when no other unit is in
    			// cycle. Example: hectares = 10 with Hektar the first match gives 10 ×
    			// 2471054/1000000 = 24.71054.
    			case AkrUK: {
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareMillimetres, new RationalExpr((long)247105, (long)1000000000000000L));
    				} else if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareCentimetres, new RationalExpr((long)24710538, (long)1000000000000000L));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareDecimetres, new RationalExpr((long)2471054, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareMetres, new RationalExpr((long)247105381,(long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareKilometres, new RationalExpr((long)247105381, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareYards, new RationalExpr((long)206612, (long)1000000000));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareInches, new RationalExpr((long)159416231, (long)1000000000000000L));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareFeet, new RationalExpr((long)22956841, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					acresUK = Expression2.safeProduct(ares, new RationalExpr((long)24710538, (long)1000000000));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					acresUK = Expression2.safeProduct(squareMiles, new RationalExpr((long)639973558, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					acresUK = Expression2.safeProduct(hectares, new RationalExpr((long)2471054, (long)1000000));
    				} else if (cycle.contains(CircleProperty.AkrUS.ordinal())) {
    					acresUK = Expression2.safeProduct(acresUS, new RationalExpr((long)1000004, (long)1000000));
    				}
    				} catch (ArithmeticException e) {
    					acresUK = new Variable("NaN");
    				}
    				return acresUK == null? false:true;
    			}
    			// US acres follow the UK order, with UK acres last. Example: acresUK = 1000000
    			// with UK acres the only listed unit in cycle gives 1000000 × 999996/1000000 =
    			// 999996.
    			case AkrUS:	
    				try {
    				if (cycle.contains(CircleProperty.Milimetr2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareMillimetres, new RationalExpr((long)247104, (long)1000000000000000L));
    				} else if (cycle.contains(CircleProperty.Centymetr2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareCentimetres, new RationalExpr((long)24710439, (long)1000000000000000L));
    				} else if (cycle.contains(CircleProperty.Decymetr2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareDecimetres, new RationalExpr((long)2471044, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Metr2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareMetres, new RationalExpr((long)247104393, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Kilometr2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareKilometres, new RationalExpr((long)247104393, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Jard2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareYards, new RationalExpr((long)2066107, (long)10000000000L));
    				} else if (cycle.contains(CircleProperty.Cal2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareInches, new RationalExpr((long)159411559, (long)1000000000000000L));
    				} else if (cycle.contains(CircleProperty.Stopa2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareFeet, new RationalExpr((long)22956749, (long)1000000000000L));
    				} else if (cycle.contains(CircleProperty.Ar.ordinal())) {
    					acresUS = Expression2.safeProduct(ares, new RationalExpr((long)24710439, (long)1000000000));
    				} else if (cycle.contains(CircleProperty.Mila2.ordinal())) {
    					acresUS = Expression2.safeProduct(squareMiles, new RationalExpr((long)639970998, (long)1000000));
    				} else if (cycle.contains(CircleProperty.Hektar.ordinal())) {
    					acresUS = Expression2.safeProduct(hectares, new RationalExpr((long)2471043, (long)1000000));
    				} else if (cycle.contains(CircleProperty.AkrUK.ordinal())) {
    					acresUS = Expression2.safeProduct(acresUK, new RationalExpr((long)999996, (long)1000000));
    				}
    				} catch (ArithmeticException e) {
    					acresUS = new Variable("NaN");
    				}
    				return acresUS == null? false:true;    						
    			}
    		
    		// Reached only when the target is already in cycle or when p has no case above; both
    		// report that nothing was produced.
    		return false;
    	}
    	
    }
