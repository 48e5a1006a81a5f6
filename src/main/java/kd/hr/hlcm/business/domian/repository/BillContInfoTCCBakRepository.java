/*
 * Singleton repository bound to the hlcm_billcontinfotccbak entity, so every inherited load, save
 * and delete from HLCMCommonRepository targets that entity.
 */
package kd.hr.hlcm.business.domian.repository;

/**
 * 合同信息TCC备份数据
 */
public class BillContInfoTCCBakRepository extends HLCMCommonRepository {

    private static final BillContInfoTCCBakRepository INSTANCE = new BillContInfoTCCBakRepository();

    private BillContInfoTCCBakRepository() {
        super("hlcm_billcontinfotccbak");
    }

    public static BillContInfoTCCBakRepository getInstance() {
        return INSTANCE;
    }
}
