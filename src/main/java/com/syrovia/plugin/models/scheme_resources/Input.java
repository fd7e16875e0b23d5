/*
 * Gson and parcelable model of a resource's input, split into scalar columns and tabular groups of
 * columns; parceling goes through ParcelPacker.
 */
package com.syrovia.plugin.models.scheme_resources;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrovia.plugin.helpers.ParcelPacker;

import java.util.List;

public class Input implements Parcelable {
    @SerializedName("scalar")
    @Expose
    public List<Column> scalar;
    @SerializedName("tabular")
    @Expose
    public List<Tabular> tabular;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelPacker.writeToParcel(dest, this);
    }

    public static final Creator<Input> CREATOR = ParcelPacker.getCreator(Input.class);
}
