/*
 * Immutable store record whose constructor refuses null or empty values, so every instance that
 * gets built has all four fields set. Getters expose the fields and toString prints them, for
 * example TempStore[id=1,resultId=2,name=A,date=D].
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean;

import android.text.TextUtils;

public class TempStore implements Cloneable {

    private String id = null;
    private String resultId = null;
    private String name = null;
    private String date = null;

    public TempStore(String id, String resultId, String name, String date) throws Exception {
        // TextUtils.isEmpty is true for both null and "", so either case in any argument throws a
        // bare Exception and no object is created.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(resultId) || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(date)) {
            throw new Exception();
        } else {
            this.id = id;
            this.resultId = resultId;
            this.name = name;
            this.date = date;
        }

    }

    public String getId() {
        return id;
    }

    public String getResultId() {
        return resultId;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "TempStore[id=" + id + ",resultId=" + resultId + ",name=" + name + ",date=" + date + "]";
    }
}
