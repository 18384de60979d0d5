package com.solrinix.genesis_core.control;

import com.solrinix.genesis_core.model.PUROrdDet;
import com.solrinix.genesis_core.model.PUROrdDetSizes;
import com.solrinix.genesis_core.model.STKGRVDSizes;
import com.solrinix.genesis_core.model.STKGrvDetl;
import com.solrinix.genesis_core.model.STKGrvSerial;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Turns a JSON row of the ERP server into a model. A row's keys are the server's column names;
 * each public field takes the value of the key of the same name (case ignored), and a missing key
 * or a null leaves the field's default.
 */
public final class JSONObjectConvert {

    private JSONObjectConvert() {
    }

    public static STKGrvDetl JSON2GRVDET(JSONObject row) {
        return fill(row, new STKGrvDetl());
    }

    public static STKGRVDSizes JSON2GRVSIZE(JSONObject row) {
        return fill(row, new STKGRVDSizes());
    }

    public static STKGrvSerial JSON2GRVSERIAL(JSONObject row) {
        return fill(row, new STKGrvSerial());
    }

    public static PUROrdDet JSON2PURCHASE_DETAILS(JSONObject row) {
        return fill(row, new PUROrdDet());
    }

    public static PUROrdDetSizes JSON2PURSIZE(JSONObject row) {
        return fill(row, new PUROrdDetSizes());
    }

    /** Sets each public field of model from the row's key of the same name. */
    public static <T> T fill(JSONObject row, T model) {
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = row.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            for (Field f : model.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !f.getName().equalsIgnoreCase(key)) {
                    continue;
                }
                try {
                    Class<?> type = f.getType();
                    if (type == String.class) {
                        f.set(model, String.valueOf(value));
                    } else if (type == int.class) {
                        f.setInt(model, value instanceof Number ? ((Number) value).intValue() : Utils.String2Int(value.toString()));
                    } else if (type == float.class) {
                        f.setFloat(model, value instanceof Number ? ((Number) value).floatValue() : Utils.String2Float(value.toString()));
                    }
                } catch (IllegalAccessException e) {
                    e.fillInStackTrace();
                }
                break;
            }
        }
        return model;
    }

    /** The public fields of model as a JSON row, the reverse of fill. */
    public static JSONObject toJSON(Object model) {
        JSONObject row = new JSONObject();
        for (Field f : model.getClass().getFields()) {
            try {
                if (!Modifier.isStatic(f.getModifiers())) {
                    row.put(f.getName(), f.get(model));
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
        return row;
    }
}
