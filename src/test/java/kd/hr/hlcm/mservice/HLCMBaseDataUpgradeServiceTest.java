/*
 * Checks that the base-data upgrade gives preset rows the HR root organization and that it stops
 * with a message when an expected row is missing. Each test starts from two organizations, 1 as
 * root and 2 as its child, plus fifteen preset rows across three entities, and runs the upgrade
 * through afterExecuteSqlWithResult.
 */
package kd.hr.hlcm.mservice;

import static kd.hr.hlcm.mservice.TestData.reload;
import static kd.hr.hlcm.mservice.TestData.row;
import static kd.hr.hlcm.mservice.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class HLCMBaseDataUpgradeServiceTest {

    /**
     * Every preset row saved in setup, reloaded later to read its org fields.
     */
    private final List<DynamicObject> presetRows = new ArrayList<>();

    @BeforeEach
    void savePresetRows() {
        saved(row("bos_org", "id", 1L));
        // Org 2 has parent 1, and org 1 has no parent of its own.
        saved(row("bos_org", "id", 2L, "parent_id", 1L));
        for (long id : new long[]{1010L, 1020L}) {
            presetRows.add(saved(row("hlcm_terminatercause", "id", id)));
        }
        // 1010 to 1100 in steps of 10 gives ten contract reason rows.
        for (long id = 1010L; id <= 1100L; id += 10) {
            presetRows.add(saved(row("hlcm_contractreason", "id", id)));
        }
        for (long id : new long[]{1406559486235128832L, 1406559629453833216L, 1406559744344208384L}) {
            presetRows.add(saved(row("hbss_contracttypes", "id", id)));
        }
    }

    private UpgradeResult upgrade() {
        return new HLCMBaseDataUpgradeService().afterExecuteSqlWithResult("1.0", "2026-12-16", "hr", "init.sql");
    }

    @Test
    void presetRowsTakeTheHrRootOrg() {
        assertTrue(upgrade().isSuccess());
        // Each of the fifteen rows must end with createorg and useorg both set to 1.
        for (DynamicObject presetRow : presetRows) {
            assertEquals(1L, reload(presetRow).getLong("createorg"));
            assertEquals(1L, reload(presetRow).getLong("useorg"));
        }
    }

    @Test
    void missingTerminateCauseFailsBeforeChangeReasons() {
        // Removing one expected terminate cause makes the upgrade fail.
        BusinessDataServiceHelper.delete("hlcm_terminatercause", new QFilter[]{new QFilter("id", "=", 1020L)});

        UpgradeResult result = upgrade();

        assertFalse(result.isSuccess());
        // The failure message must name both the entity and the missing id.
        assertTrue(result.getMessage().contains("hlcm_terminatercause") && result.getMessage().contains("1020"));
        // Reason 1010 still has useorg 0, which shows the causes are checked before any reason is
        // changed.
        assertEquals(0L, BusinessDataServiceHelper.loadSingle(1010L, "hlcm_contractreason").getLong("useorg"));
    }
}
