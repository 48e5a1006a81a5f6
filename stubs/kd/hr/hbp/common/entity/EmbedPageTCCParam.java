/*
 * Stand-in for the host platform's EmbedPageTCCParam: what the transaction coordinator hands to
 * the participant of an embedded page's save.
 */
package kd.hr.hbp.common.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class EmbedPageTCCParam {

    private String formId;
    private DynamicObject dynamicObject;
    private String parentFormId;
    private DynamicObject parentDynamicObject;
    private String transactionId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public DynamicObject getParentDynamicObject() {
        return parentDynamicObject;
    }

    public void setParentDynamicObject(DynamicObject parentDynamicObject) {
        this.parentDynamicObject = parentDynamicObject;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
