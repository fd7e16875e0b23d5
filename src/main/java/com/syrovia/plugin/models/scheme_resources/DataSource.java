/*
 * Gson and parcelable model of where a column's data comes from: a type, an optional format and a
 * name. Parceling goes through ParcelPacker.
 */
package com.syrovia.plugin.models.scheme_resources;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrovia.plugin.helpers.ParcelPacker;

public class DataSource implements Parcelable{
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("format")
    @Expose
    public String format;
    @SerializedName("name")
    @Expose
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelPacker.writeToParcel(dest, this);
    }

    public static final Creator<DataSource> CREATOR = ParcelPacker.getCreator(DataSource.class);

    @Override
    public String toString() {
        // Joins name and type with " - " and adds " - format" only when format is not null, so a
        // null name prints as "null".
        return "" + name + " - " +  type + (format == null ? "" : " - " +  format);
    }
}
