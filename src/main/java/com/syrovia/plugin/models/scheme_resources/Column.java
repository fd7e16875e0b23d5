/*
 * Gson and parcelable model of one scheme column: its type, data source, id and name. Parceling is
 * delegated to ParcelPacker in both directions.
 */
package com.syrovia.plugin.models.scheme_resources;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrovia.plugin.helpers.ParcelPacker;

public class Column implements Parcelable{
    @SerializedName("type")
    @Expose
    public HhiveType type;
    @SerializedName("source")
    @Expose
    public DataSource source;
    @Expose
    @SerializedName("id")
    public String id;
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

    /**
     * CREATOR is built by ParcelPacker from this class, so reading back mirrors how writeToParcel
     * wrote it.
     */
    public static final Creator<Column> CREATOR = ParcelPacker.getCreator(Column.class);
}
