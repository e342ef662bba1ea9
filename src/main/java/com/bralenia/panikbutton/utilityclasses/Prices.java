/*
 * Maps each of six plans to its display price text by overriding toString per constant. name()
 * still returns the constant name, and the constants match those of Products one for one. Each
 * constant body is an anonymous subclass, so getDeclaringClass, not getClass, returns Prices.
 */
package com.bralenia.panikbutton.utilityclasses;

public enum Prices {
    Monthly {
        @Override
        public String toString() {
            return "34.99 TL";
        }
    },
    Monthly6 {
        @Override
        public String toString() {
            return "174.99 TL";
        }
    },
    Yearly {
        @Override
        public String toString() {
            return "349.99 TL";
        }
    },
    MonthlyFamily {
        @Override
        public String toString() {
            return "90.99 TL";
        }
    },
    Monthly6Family {
        @Override
        public String toString() {
            return "459.99 TL";
        }
    },
    YearlyFamily {
        @Override
        public String toString() {
            return "909.99 TL";
        }
    }
}
