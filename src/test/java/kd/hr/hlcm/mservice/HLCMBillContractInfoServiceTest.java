/*
 * Exercises the contract info TCC service on sign bills: Try saves the bill carried in an
 * EmbedPageTCCParam, confirm keeps it without a backup, and cancel restores or deletes it. It also
 * checks how the candidate is filled in from the parent form.
 */
package kd.hr.hlcm.mservice;

import static kd.hr.hlcm.mservice.TestData.bill;
import static kd.hr.hlcm.mservice.TestData.newId;
import static kd.hr.hlcm.mservice.TestData.reload;
import static kd.hr.hlcm.mservice.TestData.row;
import static kd.hr.hlcm.mservice.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.entity.EmbedPageTCCParam;

class HLCMBillContractInfoServiceTest {

    private final HLCMBillContractInfoService service = new HLCMBillContractInfoService();

    private static EmbedPageTCCParam param(DynamicObject bill, String parentFormId, DynamicObject parent) {
        EmbedPageTCCParam param = new EmbedPageTCCParam();
        param.setFormId("hlcm_contractapplybase");
        param.setDynamicObject(bill);
        param.setParentFormId(parentFormId);
        param.setParentDynamicObject(parent);
        // A fresh transaction id for each param keeps the tests' transactions apart.
        param.setTransactionId("tx-" + newId());
        return param;
    }

    private static boolean backupExists(DynamicObject bill) {
        // Backup rows point to the bill through bizid.
        return BusinessDataServiceHelper.load("hlcm_billcontinfotccbak", null,
                new QFilter[]{new QFilter("bizid", "=", bill.getLong("id"))}).length > 0;
    }

    @Test
    void tryThenConfirmSavesNewRecordWithOnboardingCandidate() throws Exception {
        DynamicObject bill = bill(newId(), null, "C-" + newId());
        // The bill is built with a contract number, yet after confirm it is expected back with no
        // entry rows.
        bill.set("issignother", false);
        EmbedPageTCCParam param = param(bill, "hom_onbrdinfo", row("hom_onbrdinfo", "candidate_id", 77L));

        service.Try(param);
        service.confirm(param, null);

        DynamicObject saved = reload(bill);
        assertNotEquals(0L, bill.getLong("id"));
        // The candidate comes from the hom_onbrdinfo parent row, 77.
        assertEquals(77L, saved.getLong("candidate.id"));
        assertTrue(saved.getDynamicObjectCollection("entryentity").isEmpty());
        // Confirm leaves no backup behind.
        assertFalse(backupExists(bill));
    }

    @Test
    void candidateComesFromTheOnboardingBillOnlyWhenMissing() throws Exception {
        DynamicObject onbrdBill = saved(row("hom_onbrdinfo_bill", "candidate_id", 88L));
        DynamicObject bill = bill(newId(), null);
        // For a hom_onbrdinfo_bill parent the candidate is read from the saved onboarding bill
        // named by bussinessid, 88, not from the parent row, which has none.
        bill.set("bussinessid", onbrdBill.getLong("id"));
        service.Try(param(bill, "hom_onbrdinfo_bill", row("hom_onbrdinfo_bill")));
        assertEquals(88L, reload(bill).getLong("candidate.id"));

        DynamicObject withCandidate = bill(newId(), null);
        // An existing candidate 5 is kept even though the parent offers 77.
        withCandidate.set("candidate_id", 5L);
        service.Try(param(withCandidate, "hom_onbrdinfo", row("hom_onbrdinfo", "candidate_id", 77L)));
        assertEquals(5L, reload(withCandidate).getLong("candidate.id"));

        DynamicObject otherParent = bill(newId(), null);
        // A parent of another form yields no candidate.
        service.Try(param(otherParent, "hrpi_person", row("hrpi_person", "candidate_id", 77L)));
        assertNull(reload(otherParent).get("candidate"));
    }

    @Test
    void tryThenCancelRestoresExistingRecordOnce() throws Exception {
        DynamicObject bill = saved(bill(newId(), null, "C-" + newId()));
        // The edit is made before Try, so Try saves it while the backup holds the earlier state.
        bill.set("empname", "changed");
        EmbedPageTCCParam param = param(bill, null, null);

        service.Try(param);
        assertEquals("changed", reload(bill).getString("empname"));
        service.cancel(param);

        DynamicObject restored = reload(bill);
        // Cancel brings back the name TestData.bill builds, Emp plus the employee id, together
        // with the single entry row.
        assertEquals("Emp" + bill.getLong("employee"), restored.getString("empname"));
        assertEquals(1, restored.getDynamicObjectCollection("entryentity").size());
        assertFalse(backupExists(bill));

        restored.set("empname", "later");
        saved(restored);
        // A second cancel with the same param changes nothing because the backup is gone, so the
        // later edit stays.
        service.cancel(param);
        assertEquals("later", reload(bill).getString("empname"));
    }

    @Test
    void tryThenCancelDeletesNewRecord() throws Exception {
        DynamicObject bill = bill(newId(), null);
        EmbedPageTCCParam param = param(bill, null, null);

        service.Try(param);
        assertNotNull(reload(bill));
        // An unsaved bill is inserted by Try and removed again by cancel.
        service.cancel(param);

        assertNull(reload(bill));
        assertFalse(backupExists(bill));
    }

    @Test
    void tryLeavesRecordsWithoutEntryRowsAlone() throws Exception {
        // A row built without entryentity; Try must not add that property.
        DynamicObject record = row("hlcm_contractapplybase", "empname", "no entries");
        service.Try(param(record, null, null));
        assertFalse(reload(record).containsProperty("entryentity"));
    }
}
