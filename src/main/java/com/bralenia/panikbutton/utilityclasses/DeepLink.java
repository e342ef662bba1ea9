/*
 * Lists the eight membership targets a deep link can name; valueOf matches them case-sensitively
 * and throws IllegalArgumentException for unknown names.
 */
package com.bralenia.panikbutton.utilityclasses;

public enum DeepLink {
    membership1Month, membership6Month, membership1Year, membership1MonthFamily, membership6MonthFamily,
    membership1YearFamily, membershipPromoCode1YearFamily, membershipPromoCode
}
