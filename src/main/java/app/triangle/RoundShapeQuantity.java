package app.triangle;

/** 
 * Physical quantities that describes RoundShape
 */ 

 public enum RoundShapeQuantity
 {
   /**
    * Ordinals follow declaration order, so inserting a value shifts later ones.
    */
   Radius,
   RadiusLarge,
   RadiusSmall,
   Height,
   Area,
   AreaOfZone,
   Volume
 }
