/*
 * Attaches DFFieldDefSaveValidator to the field definition save operation, so records it rejects
 * get a per-record error.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hdtc.hrbm.opplugin.web.datafix.validate.DFFieldDefSaveValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 字段定义保存
 */
public class DFFieldDefSaveOp extends HDTCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new DFFieldDefSaveValidator());
    }
}
