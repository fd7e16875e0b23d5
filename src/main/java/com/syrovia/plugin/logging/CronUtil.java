/*
 * Turns a status JSON answer into a cron schedule and its next run time. getCronFromJson reads the
 * "schedule" entry of the parsed result's raw map and keeps only the text before the first "(";
 * getNextTimeForSync parses that text as UNIX cron and returns the next run in epoch millis. Both
 * methods log any exception and return "" or 0 instead of throwing.
 */
package com.syrovia.plugin.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.google.gson.Gson;
import com.syrovia.plugin.helpers.GsonFabric;
import com.syrovia.plugin.models.StatusRawDataMap;

import org.joda.time.DateTime;

public class CronUtil {
    private static Gson gson = GsonFabric.getSimpleGson();
    private static final String TAG = CronUtil.class.getSimpleName();

    @NonNull
    public static String getCronFromJson(String json) {
        try {
            final StatusRawDataMap statusRawDataMap = gson.fromJson(json, StatusRawDataMap.class);
            // String concatenation turns a missing "schedule" key into the text "null", which
            // later fails to parse.
            final String schedule = "" + statusRawDataMap.result.raw.get("schedule");
            return schedule.split("\\(")[0];
        } catch (Exception e) {
            Log.e(TAG, "Exception when getCronFromJson: ", e);
            return "";
        }
    }

    /**
     * Parses five-field UNIX cron. Returns epoch millis of the next run after now, or 0 if the
     * expression fails.
     */
    public static long getNextTimeForSync(String cron) {
        try {
            final CronDefinition cronDefinition = CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX);
            final CronParser parser = new CronParser(cronDefinition);
            final ExecutionTime executionTime = ExecutionTime.forCron(parser.parse(cron));
            return executionTime.nextExecution(DateTime.now()).getMillis();
        } catch (Exception e) {
            Log.e(TAG, "Exception when getNextTimeForSync: ", e);
            return 0;
        }
    }
}
