/*
 * Represents a parcelable table row made of an int id and a list of column values. Both directions
 * of parceling go through ParcelPacker: writeToParcel passes the whole object, and CREATOR is
 * built from the class.
 */
package com.syrovia.plugin.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrovia.plugin.helpers.ParcelPacker;

import java.util.List;

public class TableItem implements Parcelable {
    public int id;
    public List<ColumnItem> values;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ColumnItem> getValues() {
        return values;
    }

    public void setValues(List<ColumnItem> values) {
        this.values = values;
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are not passed on; ParcelPacker receives only the parcel and this object.
        ParcelPacker.writeToParcel(dest, this);
    }

    public static final Creator<TableItem> CREATOR = ParcelPacker.getCreator(TableItem.class);
}
