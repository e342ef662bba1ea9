/*
 * Holds one city or town entry with an ID, a parent ID, display text and a list of town names,
 * read and written through plain getters and setters.
 */
package com.bralenia.panikbutton.network.model;

import java.util.List;

public class CityTownItem {

    private int ItemId;
    private int ItemParent;
    private String ItemText;
    /**
     * Stays null until setTowns is called; the setter keeps the given list itself, so later
     * changes made to that list show up here.
     */
    private List<String> towns;

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int itemId) {
        ItemId = itemId;
    }

    public int getItemParent() {
        return ItemParent;
    }

    public void setItemParent(int itemParent) {
        ItemParent = itemParent;
    }

    public String getItemText() {
        return ItemText;
    }

    public void setItemText(String itemText) {
        ItemText = itemText;
    }

    public List<String> getTowns() {
        return towns;
    }

    public void setTowns(List<String> towns) {
        this.towns = towns;
    }
}
