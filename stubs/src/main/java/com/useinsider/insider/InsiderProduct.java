// Stand-in for the Insider SDK's product (com.useinsider.insider), which no registry serves:
// only passed from Insider.createNewProduct to Insider.itemPurchased.
package com.useinsider.insider;

public class InsiderProduct {
}
