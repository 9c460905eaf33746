/*
 * Holds one instrumental entry with a name, an id, a thumbnail, one radio-active flag per style
 * (Carnatic, fusion and Hindustani) and an overall radio flag. Besides these it keeps a
 * thumbnail-selected flag that only changes through its setter, which lets UI code mark the chosen
 * item on the instance itself.
 */
package com.quavidor.classic.model;

public class InstrumentalData {

    private String name, _id;
    private String thumbnail;
    private boolean carnaticRadioActive;
    private boolean fusionRadioActive;
    private boolean hindustaniRadioActive;
    /**
     * isRadioActive is read by the method of the same name, separately from the three per-style
     * flags.
     */
    private boolean isRadioActive;
    /**
     * Starts as false and only changes through setThumbImageSelected.
     */
    private boolean mThumbImageSelected;

    public boolean isThumbImageSelected() {
        return mThumbImageSelected;
    }

    public void setThumbImageSelected(boolean mThumbImageSelected) {
        this.mThumbImageSelected = mThumbImageSelected;
    }

    public boolean isRadioActive() {
        return isRadioActive;
    }

    public boolean gethindustaniRadioActive() {
        return hindustaniRadioActive;
    }

    public boolean getcarnaticRadioActive() {
        return carnaticRadioActive;
    }

    public boolean getfusionRadioActive() {
        return fusionRadioActive;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
