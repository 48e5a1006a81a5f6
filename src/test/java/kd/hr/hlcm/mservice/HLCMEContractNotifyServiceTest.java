/*
 * Drives the electronic contract notify service against saved sign bills and checks status
 * changes, the user each call acts as, and rejection of bad input. Single-mode bills carry one
 * status, while BATCH_MULTASK bills track each entry row and set the bill status only once every
 * row has it. Expectations follow the sign rules: employee after company, or company after
 * employee, gives completesign.
 */
package kd.hr.hlcm.mservice;

import static kd.hr.hlcm.mservice.TestData.bill;
import static kd.hr.hlcm.mservice.TestData.map;
import static kd.hr.hlcm.mservice.TestData.newId;
import static kd.hr.hlcm.mservice.TestData.reload;
import static kd.hr.hlcm.mservice.TestData.row;
import static kd.hr.hlcm.mservice.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

class HLCMEContractNotifyServiceTest {

    /**
     * Stored keys of the sign statuses, for short assertions.
     */
    private static final String P_SIGNED = SignStatusEnum.P_SIGNED.getCombKey();
    private static final String C_SIGNED = SignStatusEnum.C_SIGNED.getCombKey();
    private static final String COMPLETE_SIGN = SignStatusEnum.COMPLETE_SIGN.getCombKey();
    private static final String SIGN_FAIL = SignStatusEnum.SIGN_FAIL.getCombKey();

    private final HLCMEContractNotifyService service = new HLCMEContractNotifyService();

    private static DynamicObject saveBill(String signMode, String signStatus, String... contractNos) {
        long employeeId = newId();
        // A platform user numbered E plus the employee id; the signNotify test finds it through
        // the bill's empnumber.
        saved(row("bos_user", "number", "E" + employeeId));
        DynamicObject bill = bill(employeeId, signMode, contractNos);
        bill.set("signstatus", signStatus);
        return saved(bill);
    }

    /**
     * Reads a row's status from a fresh load rather than the test's copy.
     */
    private static String entryStatus(DynamicObject bill, int index) {
        return reload(bill).getDynamicObjectCollection("entryentity").get(index).getString("signstatus");
    }

    @Test
    void signNotifyActsAsTheEmployeeAndFollowsTheSignRule() {
        String contractNo = "S-" + newId();
        DynamicObject bill = saveBill(null, null, contractNo);
        long userId = BusinessDataServiceHelper.load("bos_user", "id",
                new QFilter[]{new QFilter("number", "=", bill.getString("empnumber"))})[0].getLong("id");

        service.signNotify(contractNo);

        // After the call the request context holds that employee's user id and name.
        assertEquals(String.valueOf(userId), RequestContext.getOrCreate().getUserId());
        assertEquals(bill.getString("empname"), RequestContext.getOrCreate().getUserName());
        // A bill with no prior status becomes psigned.
        assertEquals(P_SIGNED, reload(bill).getString("signstatus"));
        String companySignedNo = "S-" + newId();
        DynamicObject companySigned = saveBill(null, C_SIGNED, companySignedNo);
        service.signNotify(companySignedNo);
        // A bill already at csigned becomes completesign.
        assertEquals(COMPLETE_SIGN, reload(companySigned).getString("signstatus"));
    }

    @Test
    void multiTaskBillFollowsItsRowsOnceAllHaveTheStatus() {
        String first = "M-" + newId();
        String second = "M-" + newId();
        DynamicObject bill = saveBill(SignModeEnum.BATCH_MULTASK.getValue(), null, first, second);

        // After the first row is signed it is psigned, while the bill stays null because the
        // second row is still unsigned.
        service.signNotify(first);
        assertEquals(P_SIGNED, entryStatus(bill, 0));
        assertNull(reload(bill).get("signstatus"));
        service.signNotify(second);
        // Both rows are psigned, so the bill follows.
        assertEquals(P_SIGNED, reload(bill).getString("signstatus"));
        service.companySignNotify(first);
        // The company signs row one, so that row completes, but the bill stays psigned while row
        // two is still psigned.
        assertEquals(COMPLETE_SIGN, entryStatus(bill, 0));
        assertEquals(P_SIGNED, reload(bill).getString("signstatus"));
        service.companySignNotify(second);
        // Both rows are completesign, so the bill completes.
        assertEquals(COMPLETE_SIGN, reload(bill).getString("signstatus"));
    }

    @Test
    void companySignNotifyActsAsTheCachedUserElseTheModifier() {
        // An unknown contract number must return without throwing.
        service.companySignNotify("unknown-" + newId());

        String contractNo = "C-" + newId();
        DynamicObject bill = saveBill(null, P_SIGNED, contractNo);
        // With no cached user the call acts as the bill's modifier, 7.
        bill.set("modifier_id", 7L);
        saved(bill);
        service.companySignNotify(contractNo);
        assertEquals("7", RequestContext.getOrCreate().getUserId());
        assertEquals(COMPLETE_SIGN, reload(bill).getString("signstatus"));

        String cachedNo = "C-" + newId();
        DynamicObject cachedBill = saveBill(null, null, cachedNo);
        // A cache entry keyed COMPANY_SIGN_ plus the bill id wins, so the call acts as user 9.
        HRAppCache.get("hlcm").put("COMPANY_SIGN_" + cachedBill.getLong("id"), "9");
        service.companySignNotify(cachedNo);
        assertEquals("9", RequestContext.getOrCreate().getUserId());
        // A bill with no status becomes csigned.
        assertEquals(C_SIGNED, reload(cachedBill).getString("signstatus"));

        String completeNo = "C-" + newId();
        DynamicObject complete = saveBill(null, COMPLETE_SIGN, completeNo);
        service.companySignNotify(completeNo);
        // A completed bill keeps completesign.
        assertEquals(COMPLETE_SIGN, reload(complete).getString("signstatus"));
    }

    @Test
    void companySignNotifyRejectsTerminatedBills() {
        // Covers both the single and the multi-task path.
        for (String signMode : new String[]{null, SignModeEnum.BATCH_MULTASK.getValue()}) {
            String contractNo = "T-" + newId();
            DynamicObject bill = saveBill(signMode, P_SIGNED, contractNo);
            bill.set("businessstatus", BusinessStatusEnum.TERMINATED.getCombKey());
            saved(bill);

            // Terminated bills raise KDBizException carrying the terminated wording.
            assertTrue(assertThrows(KDBizException.class, () -> service.companySignNotify(contractNo)).getMessage().contains("终止"));
            // Neither the bill status nor the first row's status changes.
            assertEquals(P_SIGNED, reload(bill).getString("signstatus"));
            assertNull(entryStatus(bill, 0));
        }
    }

    @Test
    void signFailMarksTheBillAndTheRowOfTheFailedParty() {
        String contractNo = "F-" + newId();
        DynamicObject bill = saveBill(null, P_SIGNED, contractNo);
        service.signFailNotify(map("contractNo", contractNo));
        // In single mode the bill's status becomes signfail.
        assertEquals(SIGN_FAIL, reload(bill).getString("signstatus"));

        String first = "F-" + newId();
        DynamicObject mulTaskBill = saveBill(SignModeEnum.BATCH_MULTASK.getValue(), null, first, "F-" + newId());
        // Multi-task company failure on the first row only.
        service.companySignFailNotify(map("contractNo", first));
        DynamicObject failed = reload(mulTaskBill);
        assertEquals(SIGN_FAIL, failed.getString("signstatus"));
        assertEquals(SIGN_FAIL, entryStatus(mulTaskBill, 0));
        // The failed row's businessstatus becomes CSIGN's key.
        assertEquals(BusinessStatusEnum.CSIGN.getCombKey(), failed.getDynamicObjectCollection("entryentity").get(0).getString("businessstatus"));
        // The other row keeps no status.
        assertNull(entryStatus(mulTaskBill, 1));
    }

    @Test
    void signFailRejectsMissingOrUnknownContractNumbers() {
        // A missing key, a blank number and an unknown number each raise KDBizException.
        assertThrows(KDBizException.class, () -> service.signFailNotify(map()));
        assertThrows(KDBizException.class, () -> service.signFailNotify(map("contractNo", " ")));
        assertThrows(KDBizException.class, () -> service.companySignFailNotify(map("contractNo", "unknown-" + newId())));
    }
}
