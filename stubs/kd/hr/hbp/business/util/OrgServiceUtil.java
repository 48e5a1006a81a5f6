/*
 * Stand-in for the host platform's OrgServiceUtil: the HR root organization is the bos_org row
 * without a parent.
 */
package kd.hr.hbp.business.util;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgServiceUtil {

    public static long getHRRootOrgId() {
        return Arrays.stream(BusinessDataServiceHelper.load("bos_org", "id", new QFilter[]{new QFilter("parent", "=", null)}))
                .findFirst().map(org -> org.getLong("id")).orElse(0L);
    }
}
