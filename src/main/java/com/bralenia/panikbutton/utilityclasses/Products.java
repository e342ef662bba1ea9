/*
 * Maps each of six plans to its store product identifier through a per-constant toString override,
 * using the same six names as Prices. Callers that need the identifier must use toString, because
 * name() returns the constant name. Each constant body creates an anonymous subclass, so
 * getDeclaringClass returns Products.
 */
package com.bralenia.panikbutton.utilityclasses;

public enum Products {
    Monthly {
        @Override
        public String toString() {
            return "com.panikbutonu.aylik";
        }
    },
    Monthly6 {
        @Override
        public String toString() {
            return "com.bralenia.6aylik";
        }
    },
    Yearly {
        @Override
        public String toString() {
            return "com.panikbutonu.yillik";
        }
    },
    MonthlyFamily {
        @Override
        public String toString() {
            return "com.bralenia.aile.aylik";
        }
    },
    Monthly6Family {
        @Override
        public String toString() {
            return "com.bralenia.aile.6aylik";
        }
    },
    YearlyFamily {
        @Override
        public String toString() {
            return "com.bralenia.aile.yillik";
        }
    }
}
