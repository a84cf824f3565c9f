/*
 * Collects audit row ids next to message bodies and renders the bodies as a JSON array in which
 * each body is Base64-encoded inside its own object. Ids and bodies sit in separate lists that
 * nothing pairs up, so the count follows the ids only.
 */
package com.selbetia.pos.audits.domainobjects;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class AuditBatch {

    private List<Long> mIds = new ArrayList<>();
    private List<String> mContentBodies = new ArrayList<>();

    public AuditBatch(){

    }

    public List<Long> getIds() {
        return mIds;
    }

    /**
     * Counts ids, not bodies, and the two lists can differ in length.
     */
    public int getCount(){
        return mIds.size();
    }

    public void addId(long id){
        mIds.add(id);
    }

    public void addContentBody(String contentBody){
        mContentBodies.add(contentBody);
    }

    /**
     * Returns null when no bodies were added; two bodies give "[{...},{...}]".
     */
    public String getBatchMessage(){
        if(mContentBodies.size() == 0){
            return null;
        }

        StringBuilder value = new StringBuilder();
        value.append("[");
        for (String body: mContentBodies){
            // A length above 1 means an element already follows the opening bracket, so a comma
            // must separate the next one.
            if (value.length() > 1){
                value.append(",");
            }

            value.append(getSingleBodyForBatch(body));
        }
        value.append("]");

        return value.toString();
    }

    public String getSingleBodyForBatch(String message) {
        // Builds {"Body":"<base64 message or empty>","IsBodyBase64":true}
        StringBuilder value = new StringBuilder();
        value.append("{");
        value.append("\"Body\"").append(":");
        value.append("\"");
        if(!TextUtils.isEmpty(message)){
            // getBytes() uses the platform default charset, and NO_WRAP keeps the Base64 on one
            // line so the JSON string holds no line breaks.
            value.append(Base64.encodeToString(message.getBytes(), Base64.NO_WRAP));
        }
        value.append("\"");
        value.append(",");
        value.append("\"IsBodyBase64\"").append(":").append("true");
        value.append("}");

        return value.toString();
    }
}
