/*
 * Registers the lineage-relation save validator on the save operation.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hdtc.hrbm.opplugin.web.datafix.validate.DFBloodRelationSaveValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 血缘关系保存
 */
public class DFBloodRelationSaveOp extends HDTCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new DFBloodRelationSaveValidator());
    }
}
