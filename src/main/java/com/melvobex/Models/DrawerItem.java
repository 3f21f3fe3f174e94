/*
 * Holds a drawer entry's id, name and drawerIcon number; the constructor takes name before
 * drawerIcon.
 */
package com.melvobex.Models;

public class DrawerItem {
    public int id,drawerIcon;
    public String name;

    public DrawerItem(int id, String name, int drawerIcon) {
        this.id = id;
        this.drawerIcon = drawerIcon;
        this.name = name;
    }
}
