/*
 * Pairs a color string with a sender id; both are set at construction.
 */
package com.melvobex.Models;

public class RandomColors {
    public String color;
    public String sender_id;

    public RandomColors(String color, String sender_id) {
        this.color = color;
        this.sender_id = sender_id;
    }
}
