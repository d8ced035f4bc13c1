package com.elrivik.emoticons.whatsapp.smileys;

import android.graphics.drawable.Drawable;

/**
 * An app that can take a shared sticker: its label, icon and package. Lists show the label.
 */
public class ListItem {
    public final String name;
    public final Drawable icon;
    public final String packageName;

    public ListItem(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return name;
    }
}
