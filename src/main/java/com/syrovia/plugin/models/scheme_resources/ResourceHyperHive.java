/*
 * Gson and parcelable model of one resource in the scheme: id, lifetime, name, type, an Input with
 * scalar and tabular parts, and a list of output tables. Parceling goes through ParcelPacker, and
 * its nested models are parcelable in the same way.
 */
package com.syrovia.plugin.models.scheme_resources;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrovia.plugin.helpers.ParcelPacker;

import java.util.List;

public class ResourceHyperHive implements Parcelable {
    @Expose
    @SerializedName("id")
    public String id;
    /**
     * Kept as a string under the JSON key "lifetime"; no unit or format is parsed here.
     */
    @Expose
    @SerializedName("lifetime")
    public String lifeTime;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("type")
    public TypeResource type;
    @Expose
    @SerializedName("input")
    public Input input;
    @Expose
    @SerializedName("output")
    public List<Tabular> output;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelPacker.writeToParcel(dest, this);
    }

    public static final Creator<ResourceHyperHive> CREATOR = ParcelPacker.getCreator(ResourceHyperHive.class);
}
