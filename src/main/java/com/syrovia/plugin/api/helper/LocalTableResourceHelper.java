/*
 * Reads the rows of one local database table through the HyperHive database API and maps them to
 * the given status class. The table name joins a resource name and a parameter name. Each read
 * returns an empty list instead of null.
 */
package com.syrovia.plugin.api.helper;

import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.models.StatusSelectTable;

import java.util.Collections;
import java.util.List;

public class LocalTableResourceHelper<ItemType,StatusType extends StatusSelectTable<ItemType>> {
    private final String name;
    private final HyperHive hyperHive;
    private final Class<StatusType> classStatus;
    public LocalTableResourceHelper(String nameResource, String nameParameter, HyperHive hyperHive, Class<StatusType> classStatus) {
        // For example, "orders" and "items" give the table name "orders_items".
        this.name =nameResource+"_"+nameParameter;
        this.hyperHive = hyperHive;
        this.classStatus = classStatus;
    }

    public String getNameTable() {
        return name;
    }

    public List<ItemType> getAll() {
        List<ItemType> records = hyperHive.databaseAPI.query("SELECT * FROM "+name, classStatus).execute().result.database.records;
        // A null records list becomes an immutable empty list, so callers can iterate without a
        // null check but cannot add to it.
        return records==null?Collections.emptyList():records;
    }
    public List<ItemType> getWhere(String where) {
        // The where text goes verbatim after " WHERE ", so it must be complete SQL condition
        // syntax.
        List<ItemType> records = hyperHive.databaseAPI.query("SELECT * FROM "+name+ " WHERE " +where, classStatus).execute().result.database.records;
        return records==null?Collections.emptyList():records;
    }
}
