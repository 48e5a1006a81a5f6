/*
 * Stand-in for the host platform's EmbedPanelHelper: the parent and child records of an embedded
 * page, by entity and id.
 */
package kd.sdk.hr.common.plugin.embed;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class EmbedPanelHelper {

    public static JSONObject buildEmbedParentInfo(DynamicObject parent, DynamicObject child) {
        JSONObject info = new JSONObject();
        if (parent != null) {
            info.put("parentEntity", parent.getEntityName());
            info.put("parentId", parent.getLong("id"));
        }
        info.put("entity", child.getEntityName());
        info.put("id", child.getLong("id"));
        return info;
    }
}
