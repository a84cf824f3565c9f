/*
 * Holds a label, returned as the event name, along with icon and text resource IDs and a subtitle.
 * These are set through chained setters that return the same instance. IDs left unset stay zero,
 * and the subtitle stays null.
 */
package com.selbetia.pos.ui.viewmodel;

/**
 * This class helps in configuring the view
 */
public class ViewBuilder{

    private String label;

    private int iconId;
    private int textId;
    private String subtitle;

    ViewBuilder(String aLabel){
        label = aLabel;
    }

    public String getEventName() {
        return label;
    }

    public ViewBuilder setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public ViewBuilder setTextId(int textId) {
        this.textId = textId;
        return this;
    }

    public ViewBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }
}
