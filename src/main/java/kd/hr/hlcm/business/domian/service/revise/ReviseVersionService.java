/*
 * Reads and edits only hlcm_contract rows flagged as current version. queryContracts turns a
 * parameter map into in-filters and returns each match as a property map; reviseVersion finds the
 * current row for each boid and copies the given values onto it.
 */
package kd.hr.hlcm.business.domian.service.revise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

/**
 * 合同版本修订实现：只作用于当前版本
 */
public class ReviseVersionService implements IReviseVersionService {

    static final ReviseVersionService INSTANCE = new ReviseVersionService();

    @Override
    public List<Map<String, Object>> queryContracts(Map<String, Object> param) {
        List<QFilter> filters = new ArrayList<>();
        // This filter is always present, so an empty parameter map returns every current version.
        filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        param.forEach((key, value) -> {
            if (value != null) {
                // Each non-null entry becomes an in filter with the key as the field name; a null
                // value adds no condition for that field.
                filters.add(new QFilter(key, "in", value));
            }
        });
        DynamicObject[] contracts = ContractRepository.getInstance().load(filters.toArray(new QFilter[0]));
        // Each loaded contract is turned into a LinkedHashMap built from its properties.
        return Arrays.stream(contracts)
                .map(contract -> (Map<String, Object>) new LinkedHashMap<>(contract.getProperties()))
                .collect(Collectors.toList());
    }

    @Override
    public void reviseVersion(List<Map<String, Object>> reviseInfos) {
        ContractRepository repository = ContractRepository.getInstance();
        for (Map<String, Object> reviseInfo : reviseInfos) {
            Object boid = reviseInfo.get("boid");
            DynamicObject contract = repository.loadOne(new QFilter[]{new QFilter("boid", "=", boid),
                    new QFilter("iscurrentversion", "=", Boolean.TRUE)});
            // Each info must carry a boid that has a current version, else the assertion throws;
            // infos earlier in the list have already gone through save by then.
            Assert.notNull(contract, "contract not exists, boid=" + boid);
            reviseInfo.forEach((key, value) -> {
                // The boid key is skipped and null values are ignored, so a revision cannot clear
                // a field; for example {boid: 10, enddate: null, name: X} only sets name.
                if (value != null && !"boid".equals(key)) {
                    contract.set(key, value);
                }
            });
            // One save per info.
            repository.save(new DynamicObject[]{contract});
        }
    }
}
