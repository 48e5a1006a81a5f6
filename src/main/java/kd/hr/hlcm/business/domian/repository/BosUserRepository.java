/*
 * Looks up a platform user's id in bos_user by the user's number.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 平台用户
 */
public class BosUserRepository {

    /** 按工号查询用户id，不存在时返回null */
    public static Long getBosUserId(String number) {
        // Only the id column is selected; if several users share the number the first loaded one
        // is used, and null comes back when none match.
        DynamicObject user = HLCMCommonRepository.queryOne("bos_user", "id", new QFilter[]{new QFilter("number", "=", number)});
        return user == null ? null : user.getLong("id");
    }
}
