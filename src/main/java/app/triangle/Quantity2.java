package app.triangle;

/*
SideA -> The first side of base
..... SideB -> The second side of base
..... SegmentX -> A part of one base.
..... SegmentY -> A part of other base.
..... Height -> The height of the trapezoid
..... Area -> Area of the trapezoid
..... Perimeter -> Perimeter of the trapezoid
..... Diagonal1 -> Diagonal from (A,B)
..... Diagonal2 -> Diagonal from (C,D)
* */
public enum Quantity2 {
    /**
     * Declaration order fixes ordinal(). Inserting or moving a constant shifts the ordinal of
     * every later one.
     */
    SideA,
    SideB,
    SideC,
    SideD,
    Height,
    Area,
    Perimeter,
    Diagonal1,
    Diagonal2,
    Alpha,
    Beta,
    SegmentX,
    SegmentY
}
