/*
 * Collects table rows and scalar values into a single JSON object and sends it as a table or delta
 * stream request for one resource. Rows accumulate per table name and scalars per key, and both
 * maps keep insertion order. buildTextRequest writes every table first and then every scalar. The
 * stream methods put that text into the call parameters and pass them to the request API. isCashed
 * decides which stream kind streamCallAuto uses.
 */
package com.syrovia.plugin.api.request_assistant;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.syrovia.plugin.api.Call;
import com.syrovia.plugin.api.HyperHive;
import com.syrovia.plugin.api.callparams.DeltaStreamCallParams;
import com.syrovia.plugin.api.callparams.StreamCallParams;
import com.syrovia.plugin.api.callparams.TableStreamCallParams;
import com.syrovia.plugin.helpers.GsonFabric;
import com.syrovia.plugin.models.BaseStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// RequestBuilder(hyperHive, "nameResource", isCashed)
//    .addTableItem(customParameter) -  Добавление таблицы по имени из getParameterName() (CustomParameter extends NumeratedFields)
//    .addTableItems(customParameters) - List параметров (CustomParameter extends NumeratedFields)
//    .addTableItems("NameTable",paramList) - добавление таблицы по имени
//    .addScalar(scalar) - добавляет скалярный параметр, (scalar extends ScalarParameter)
//    .addScalar(nameScalar,object) -  добавляет скалярный параметр
public class RequestBuilder<T extends CustomParameter,S extends ScalarParameter> {

    /**
     * Insertion-ordered, so the tables appear in the JSON in the order their names were first
     * added.
     */
    private   Map<String,List<NumeratedFields>> paramsMap = new LinkedHashMap();
    /**
     * Also insertion-ordered, and put replaces an earlier value under the same name, so the last
     * addScalar for a key wins.
     */
    private   Map<String,Object>    scalarsMap = new LinkedHashMap();
    /**
     * hyperHive, nameResource and isCashed are set only by the three-argument constructor, and the
     * stream methods need them.
     */
    private   HyperHive             hyperHive                                ;
    private   String                nameResource                             ;
    private   Boolean               isCashed                                 ;
    private   FieldGetHelper        fieldGetHelper = new FieldGetHelper();

    /**
     * One Gson instance shared by every builder, taken from the cache in GsonFabric.
     */
    private static Gson            gson                                    = GsonFabric.getSimpleGson()    ;

    public    RequestBuilder() {}
    public RequestBuilder(HyperHive hyperHive, String nameResource, Boolean isCashed) {
        this();
        this.hyperHive       =hyperHive     ;
        this.nameResource    =nameResource  ;
        this.isCashed        =isCashed      ;
    }

    public RequestBuilder<T,S> addTableItems(List<? extends T> tableItems                                                    ) {  for (T customParameter : tableItems               ){ addTableItem(customParameter);} return this; }
    public RequestBuilder<T,S> addScalar(String  name,   Object scalarItem                                                   ) { scalarsMap .put(name,scalarItem)      ; return this; }
    public RequestBuilder<T,S> addTableItems(String tableName, List<? extends T> tableItems                                  ){  for (T customParameter : tableItems               ){ addTableItem(tableName,customParameter); } return this; }
    /**
     * Rows with the same table name are appended to one list, never replaced.
     */
    public RequestBuilder<T,S> addTableItem(String tableName, NumeratedFields tableItem                                      ){  List<NumeratedFields> params = getParams(tableName); params.add(tableItem); return this;}
    public RequestBuilder<T,S> addTableItem(T customParameter                                                                ){  return addTableItem(customParameter.getParameterName(),customParameter);}

    /**
     * Creates and registers an empty list the first time a table name is seen, so the caller
     * always gets a live list it can add to.
     */
    private List<NumeratedFields> getParams(String tableName) {
        List<NumeratedFields> params = paramsMap.get(tableName);
        if (params == null) {
            params = new ArrayList();
            paramsMap.put            (tableName, params);
        }
        return params;
    }

    public String buildTextRequest(){
        // The JSON object is assembled by hand so that table and scalar keys sit side by side at
        // the top level. A name used as both a table and a scalar is written twice.
        StringBuilder stringBuilder = new StringBuilder("{");

        // Empty before the first entry and "," afterwards, so no leading or trailing comma
        // appears. For example, table "T" with one row [5,"a"] plus scalar "x"=1 gives
        // {"T":[[5,"a"]],"x":1}.
        String separator ="";
        for (Map.Entry<String, List<NumeratedFields>> entry : paramsMap.entrySet()) {
            stringBuilder.append(separator);
            // Keys are written without escaping, so a name containing a quote or a backslash
            // yields invalid JSON.
            stringBuilder.append("\"").append(entry.getKey()).append("\":");
            stringBuilder.append(gson.toJsonTree(paramsToObject(entry.getValue())).toString());
            separator = ",";
        }

        for (Map.Entry<String, Object> entry : scalarsMap.entrySet()) {
            stringBuilder.append(separator);
            stringBuilder.append("\"").append(entry.getKey()).append("\":");
            stringBuilder.append(gson.toJsonTree(entry.getValue()).toString());
            separator = ",";
        }
        stringBuilder.append("}");

        return stringBuilder.toString();
    }

    public Call<BaseStatus> streamCallTable(StreamCallParams streamCallParams) {
        // Wraps the given parameters and then replaces their data with the built JSON, so any data
        // they carried is overwritten.
        TableStreamCallParams tableStreamCallParams = new TableStreamCallParams(streamCallParams);
        tableStreamCallParams.setData(buildTextRequest());

        return hyperHive.requestAPI.tableStream(nameResource,false, tableStreamCallParams, BaseStatus.class);
    }
    /**
     * Passes null, leaving it to the TableStreamCallParams constructor to supply defaults.
     */
    public Call<BaseStatus> streamCallTable() {
        return streamCallTable(null);
    }
    public Call<BaseStatus> streamCallDelta(StreamCallParams streamCallParams) {
        DeltaStreamCallParams deltaStreamCallParams = new DeltaStreamCallParams(streamCallParams);
        deltaStreamCallParams.setData(buildTextRequest());
        return hyperHive.requestAPI.deltaStream(nameResource,false, deltaStreamCallParams, BaseStatus.class);
    }
    public Call<BaseStatus> streamCallDelta() {
        return streamCallDelta(null);
    }
    public Call<BaseStatus> streamCallAuto(StreamCallParams streamCallParams) {
        // isCashed is unboxed here: true chooses the delta stream, false the table stream.
        return isCashed ? streamCallDelta(streamCallParams):streamCallTable(streamCallParams);
    }
    public Call<BaseStatus> streamCallAuto() {
        return streamCallAuto(null);
    }
    public RequestBuilder<T,S> addScalar(S scalarParameter){ return addScalar(scalarParameter.getName(),scalarParameter.getValue()); }

    public RequestBuilder<T,S> addScalars(List<? extends ScalarParameter> scalarParameters ){
        for (ScalarParameter scalarParameter : scalarParameters) {
            scalarsMap.put(scalarParameter.getName(),scalarParameter.getValue());
        }
        return this;
    }
    public RequestBuilder<T,S> addScalars(Map<String, Object> scalarParametersMap) {
        scalarsMap.putAll(scalarParametersMap);
        return this;
    }


    /**
     * Turns each row into an array, so a table serializes as an array of arrays.
     */
    private Object paramsToObject(@NonNull List<NumeratedFields> parameters){
        List<Object> resList = new ArrayList<>();
        for (NumeratedFields parameter : parameters) {
            resList.add(paramToArray(parameter));
        }
        return resList;
    }

    private Object[] paramToArray(NumeratedFields parameter) {
        // Rows that can convert themselves skip the reflection path.
        if (parameter instanceof ConvertableToArray)return paramToArray((ConvertableToArray) parameter);

        // Maps column index to field. The array length is the number of mapped fields, and only
        // indices 0 to size-1 are read. For example, keys {0, 2} give a row of length 2, holding
        // field 0's value and null.
        Map<Integer, Field> annotatedFields = fieldGetHelper.getParameterFields(parameter);
        int size = annotatedFields.size();
        Object[] row = new Object[size];
        for (int i = 0; i <size ; i++) {
            try {
                Field field = annotatedFields.get(i);
                // A missing index or a field that cannot be read leaves its slot null, and the
                // exception is only printed.
                if (field!=null)row[i] = field.get(parameter);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return row;
    }

    private Object[] paramToArray(ConvertableToArray convertableToArray) {
        return convertableToArray.toArray();
    }
}
