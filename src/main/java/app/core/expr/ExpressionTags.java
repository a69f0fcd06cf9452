/*
 * Holds the string tags and symbols that mark structure in token sequences, such as fractions with
 * counter and denominator parts, roots with an optional degree, powers, subscripts and colors, and
 * builds such sequences from expressions and arrays. The fields are public, static and not final,
 * and the trig names are fetched from Translator when the class is initialized. End tags put a
 * backslash after '<'. The helpers either insert tokens around a caller's list in place or return
 * a new array with the input copied between the tags.
 */
package app.core.expr;

import app.core.ColorPalette;
import app.i18n.Translator;
import java.util.ArrayList;

public class ExpressionTags
{
  public static String fractionTag         = "<fraction>";
  public static String fractionNumTag      = "<fractionN>";
  public static String fractionEndTag      = "<\\fraction>";
  public static String counterTag          = "<counter>";
  public static String counterEndTag       = "<\\counter>";
  public static String denominatorTag      = "<denominator>";
  public static String denominatorEndTag   = "<\\denominator>";
  public static String sqrtTag             = "<sqrt>";
  public static String sqrtEndTag          = "<\\sqrt>"; 
  public static String sqrtPowTag          = "<sqrtPow>";
  public static String sqrtPowEndTag       = "<\\sqrtPowEnd>";
  public static String powTag              = "<pow>";
  public static String powEndTag           = "<\\pow>";
  public static String currentPos          = "|";
  public static String pi                  = "\u03c0"; // PI letter
  public static String constK              = "k"; // constant K
  public static String times               = "*";
  public static String doubleMinus         = "--";
  public static String timesSign           = "\u00D7"; // multiplication sign
  public static String sinName             = Translator.translate("sin");
  public static String cosName             = Translator.translate("cos");
  public static String tgName              = Translator.translate("tg");
  public static String ctgName             = Translator.translate("ctg");
  public static String subTag              = "<sub>";
  public static String subEndTag           = "<\\sub>";
  // The same tags under the names their callers use.
  public static String superscriptTag      = powTag;
  public static String superscriptEndTag   = powEndTag;
  public static String FRACTION_TAG        = fractionTag;
  public static String FRACTION_END_TAG    = fractionEndTag;
  public static String COUNTER_TAG         = counterTag;
  public static String COUNTER_END_TAG     = counterEndTag;
  public static String DENOMINATOR_TAG     = denominatorTag;
  public static String DENOMINATOR_END_TAG = denominatorEndTag;
  public static String sineSymbol          = sinName;
  public static String cosineSymbol        = cosName;

  // Add the tokens for the exponent of the expression to the list.
  //
    public static void addExponentTokens(Expression obj, ArrayList<String> list) {
    // Turns the expression's exponent into tokens around the base tokens already in list: front
    // tags are inserted at index 0 in reverse order and end tags are appended. Example 2/3:
    // '<sqrt>' '<sqrtPow>' '3' '<\sqrtPowEnd>' base '<pow>' '2' '<\pow>' '<\sqrt>'; 1/2 gives just
    // '<sqrt>' base '<\sqrt>', since degree 2 needs no degree tags.
    Fraction f = obj.getFraction();
    if (f.getDenominator()>1 && f.getNumerator()>0) {
    // Positive fractional exponent: written as a root.
    //
      if (f.getNumerator() != 1) {
      // Raise the term to the power.
      //
        list.add( ExpressionTags.powTag );
        list.add( Long.toString(f.getNumerator()) );
        list.add( ExpressionTags.powEndTag );
      }
      if (f.getDenominator() != 2) {
      // Power n of the root.
      //
        list.add( 0, ExpressionTags.sqrtPowEndTag );
        list.add( 0, Long.toString(f.getDenominator()) );
        list.add( 0, ExpressionTags.sqrtPowTag );
      }
    // Mark the term like a root.
    //
      list.add( 0, ExpressionTags.sqrtTag );
      list.add( ExpressionTags.sqrtEndTag );
    } else if (f.getDenominator()!=1 || f.getNumerator()!=1) {
      list.add( ExpressionTags.powTag );
      if (f.getValue() < 0) {
        list.add("-");
      }
      if (f.getDenominator() != 1) {
      // Fractional exponent.
      //
        list.add( ExpressionTags.fractionTag );
        list.add( ExpressionTags.counterTag );
        list.add( Long.toString(MathUtils.abs(f.getNumerator())) );
        list.add( ExpressionTags.counterEndTag );
        list.add( ExpressionTags.denominatorTag );
        list.add( Long.toString(MathUtils.abs(f.getDenominator())) );
        list.add( ExpressionTags.denominatorEndTag );
        list.add( ExpressionTags.fractionEndTag );
      } else {
        list.add( Long.toString(MathUtils.abs(f.getNumerator())) );      
      }
      list.add( ExpressionTags.powEndTag );
    }
  }

  public static void addColorTokens(ColorPalette palette, ArrayList<String> list) {
    // Inserted at the front in reverse, giving '<color>' '<colorN>' color number '<\colorN>'
    // before the list and '<\color>' after it.
    list.add( 0, "<\\colorN>" );
    list.add( 0, Integer.toString(palette.getColor()) );
    list.add( 0, "<colorN>" );
    list.add( 0, "<color>" );
    list.add( "<\\color>" );
  }

  public static String[] wrapWithColor(ColorPalette palette, String[] strIn) {
    // Same wrapping as addColorTokens, but into a new array; strIn is left as it is.
    ArrayList<String> strOut = new ArrayList<String>();
    strOut.add("<color>");
    strOut.add("<colorN>");
    strOut.add(Integer.toString(palette.getColor()));
    strOut.add("<\\colorN>");
    for (int j=0; j<=strIn.length-1; j++) {
      strOut.add(strIn[j]);
    }
    strOut.add("<\\color>");
    String[] str = new String[strOut.size()];
    strOut.toArray(str);
    return str;
  }

  public static String[] wrapInMarkers(String[] strIn)  {
    ArrayList<String> strOut = new ArrayList<String>();
    // Wraps the input between two 'l' tokens in a new array.
    strOut.add("l");
    for (int j=0; j<=strIn.length-1; j++) {
      strOut.add(strIn[j]);
    }
    strOut.add("l");
    String[] str = new String[strOut.size()];
    strOut.toArray(str);
    return str;
  }

  public static String[] fractionTokens(String[] num, String[] denom) {
    // Builds the fraction layout that the parser's fraction branch reads: fraction tag, counter
    // block, denominator block, fraction end tag.
    ArrayList<String> strOut = new ArrayList<String>();
    strOut.add(fractionTag);
    strOut.add(counterTag);
    for (int j=0; j<=num.length-1; j++) {
      strOut.add(num[j]);
    }
    strOut.add(counterEndTag);
    strOut.add(denominatorTag);
    for (int j=0; j<=denom.length-1; j++) {
      strOut.add(denom[j]);
    }
    strOut.add(denominatorEndTag);
    strOut.add(fractionEndTag);
    String[] str = new String[strOut.size()];
    strOut.toArray(str);
    return str;
  }
}
