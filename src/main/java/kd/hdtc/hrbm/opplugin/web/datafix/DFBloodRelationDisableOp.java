/*
 * Registers the lineage-relation disable validator on the disable operation.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hdtc.hrbm.opplugin.web.datafix.validate.DFBloodRelationDisableValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 血缘关系禁用
 */
public class DFBloodRelationDisableOp extends HDTCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new DFBloodRelationDisableValidator());
    }
}
