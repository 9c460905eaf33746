/*
 * Artist profile with a name, a thumbnail, category and role arrays, raaga names and a list of
 * radios, made Parcelable. Arrays and lists are written and read in one fixed order. The single
 * radioModel set through setRadio is not in the parcel, so it is null after a round trip.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ArtistDetails implements Parcelable {

  private String _id;

  private String thumbnail;

  private String name;

  private String[] vocalCategory;

  private String[] instrumentalCategory;

  private String[] instruments;

  private String[] categories;

  private String[] roles;

  /**
   * These start as empty lists, but the parcel constructor replaces them with what was read, which
   * is null if null was written.
   */
  private ArrayList<String> raagas = new ArrayList<>();

  private ArrayList<RadioModel> radios = new ArrayList<>();

  /**
   * A chosen radio kept apart from the radios list, assigned only through setRadio.
   */
  private RadioModel radioModel;

  public String[] getCategories() {
    return categories;
  }

  public String get_id() {
    return _id;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getName() {
    return name;
  }

  public String[] getVocalCategory() {
    return vocalCategory;
  }

  public String[] getRoles() {
    return roles;
  }

  public void setRoles(String[] roles) {
    this.roles = roles;
  }

  public String[] getInstrumentalCategory() {
    return instrumentalCategory;
  }

  public String[] getInstruments() {
    return instruments;
  }

  public static final Creator<ArtistDetails> CREATOR = new Creator<ArtistDetails>() {
    @Override
    public ArtistDetails createFromParcel(Parcel in) {
      return new ArtistDetails(in);
    }

    @Override
    public ArtistDetails[] newArray(int size) {
      return new ArtistDetails[size];
    }
  };

  protected ArtistDetails(Parcel in) {
    _id = in.readString();
    thumbnail = in.readString();
    name = in.readString();
    vocalCategory = in.createStringArray();
    instrumentalCategory = in.createStringArray();
    instruments = in.createStringArray();
    categories = in.createStringArray();
    roles = in.createStringArray();
    raagas = in.createStringArrayList();
    // Rebuilds each element with RadioModel.CREATOR, so RadioModel's own read and write order must
    // match.
    radios = in.createTypedArrayList(RadioModel.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(_id);
    dest.writeString(thumbnail);
    dest.writeString(name);
    dest.writeStringArray(vocalCategory);
    dest.writeStringArray(instrumentalCategory);
    dest.writeStringArray(instruments);
    dest.writeStringArray(categories);
    dest.writeStringArray(roles);
    dest.writeStringList(raagas);
    // Writes each radio through its own writeToParcel, which the typed-list read above relies on.
    dest.writeTypedList(radios);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public ArrayList<String> getRaagas() {
    return raagas;
  }

  public ArrayList<RadioModel> getRadios() {
    return radios;
  }

  public RadioModel getRadio() {
    return radioModel;
  }

  public void setRadio(RadioModel radioModel) {
    this.radioModel = radioModel;
  }
}
