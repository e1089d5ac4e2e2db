/*
 * Registers DFFieldConfigSaveValidator on the field configuration save operation, so records it
 * rejects get a per-record error.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hdtc.hrbm.opplugin.web.datafix.validate.DFFieldConfigSaveValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 字段配置保存
 */
public class DFFieldConfigSaveOp extends HDTCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new DFFieldConfigSaveValidator());
    }
}
