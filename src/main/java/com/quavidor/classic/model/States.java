/*
 * A selectable state entry. The state text is fixed at construction, while the selected and prompt
 * flags can be changed later through their setters.
 */
package com.quavidor.classic.model;

public class States {
    private String state;
    /**
     * All three values must be supplied up front, since there is no no-argument constructor.
     */
    public States(String state , boolean isSelected, boolean isPrompt){
        this.state = state;
        this.isSelected = isSelected;
        this.isPrompt = isPrompt;
    }
    public String getState() {
        return state;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private boolean isSelected;

    public boolean isPrompt() {
        return isPrompt;
    }

    public void setPrompt(boolean prompt) {
        isPrompt = prompt;
    }

    private boolean isPrompt;
}
