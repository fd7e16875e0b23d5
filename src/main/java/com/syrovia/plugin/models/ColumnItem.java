package com.syrovia.plugin.models;

/**
 * One column of a TableItem: its name and value.
 */
public class ColumnItem {
    public String name;
    public String value;
}
