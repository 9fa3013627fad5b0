/*
 * Checks that JSONUtil.getValue returns a value of the default's type, and falls back to the
 * default when the key is missing, holds JSON null or cannot be converted.
 */
package com.pelnezo.ivms8700.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class JSONUtilTest {

    @Test
    public void missingOrNullKeyGivesTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"Status\":200,\"Params\":null}");
        assertEquals(200, JSONUtil.getValue(json, "Status", -1));
        // A key present with JSON null counts as missing.
        assertEquals("none", JSONUtil.getValue(json, "Params", "none"));
        assertEquals("none", JSONUtil.getValue(json, "Description", "none"));
    }

    @Test
    public void valueOfAnotherTypeGivesTheDefaultUnlessItConverts() throws Exception {
        JSONObject json = new JSONObject("{\"count\":\"12\",\"name\":\"door\",\"flag\":\"yes\"}");
        // A numeric string is converted to the default's int type.
        assertEquals(12, JSONUtil.getValue(json, "count", -1));
        assertEquals(-1, JSONUtil.getValue(json, "name", -1));
        // "yes" does not convert to a boolean, so the default false comes back.
        assertEquals(false, JSONUtil.getValue(json, "flag", false));
    }
}
