/*
 * Shared field checks used by the data fix save validators. Subclasses resolve a MainEntityType
 * from the record's entity and call these methods with a field key and a localized message
 * pattern. Each check only adds an error to the record and never stops the run, so several checks
 * on one field can all report. fieldDefValidate guards against a missing definition before
 * doFieldDefValidate compares basedata entities; subclasses can override the guard and reuse the
 * comparison.
 */
package kd.hdtc.hrbm.opplugin.web.datafix.validate;

import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/**
 * 功能描述：字段公共校验
 * <p>
 */
public abstract class DFFieldCommonSaveValidator extends HDTCDataBaseValidator {

    protected void fieldDefValidate(ExtendedDataEntity dataEntity,
                                    MainEntityType mainEntityType,
                                    String field,
                                    DynamicObject defDyn,
                                    String errorInfo
    ) {
        // With no definition selected there is nothing to compare, so no error is added.
        if (defDyn == null) {
            return;
        }
        doFieldDefValidate(dataEntity, mainEntityType, field, defDyn, errorInfo);
    }

    protected void doFieldDefValidate(ExtendedDataEntity dataEntity,
                                      MainEntityType mainEntityType,
                                      String field,
                                      DynamicObject defDyn,
                                      String errorInfo
    ) {
        // The field is looked up in getAllFields, unlike fieldExistValidate, which uses
        // getProperties. An unknown or non-basedata field is skipped silently here, because the
        // existence and type checks already report it.
        IDataEntityProperty property = mainEntityType.getAllFields().get(field);
        if (!(property instanceof BasedataProp)) {
            return;
        }
        BasedataProp basedataProp = (BasedataProp) property;
        String baseEntityId = basedataProp.getBaseEntityId();
        DynamicObject defFieldEntity = defDyn.getDynamicObject("entity");
        String fieldDefEntity = defDyn.getDynamicObject("entity").getString("id");
        // The basedata entity id of the field must equal the id of the definition's entity. The
        // message receives field key, basedata display name, definition name and definition entity
        // name, in that order, matching the four-placeholder patterns.
        if (!StringUtils.equals(baseEntityId, fieldDefEntity)) {
            String errorMsg = String.format(Locale.ROOT,
                    errorInfo,
                    field,
                    basedataProp.getDisplayName(),
                    defDyn.getString("name"),
                    defFieldEntity.getString("name"));
            addErrorMessage(dataEntity, errorMsg);
        }
    }

    protected void fieldExistValidate(ExtendedDataEntity dataEntity,
                                      MainEntityType mainEntityType,
                                      String field,
                                      String errorInfo
    ) {
        DataEntityPropertyCollection propertyCollection = mainEntityType.getProperties();
        // Only the entity's top-level property collection is consulted. The pattern gets two
        // arguments: the field key and the entity display name.
        if (!propertyCollection.containsKey(field)) {
            String errorMsg = String.format(Locale.ROOT, errorInfo,
                    field,
                    mainEntityType.getDisplayName());
            addErrorMessage(dataEntity, errorMsg);
        }
    }

    protected void fieldBasedataTypeValidate(ExtendedDataEntity dataEntity,
                                             MainEntityType mainEntityType,
                                             String field,
                                             String errorInfo
    ) {

        Map<String, IDataEntityProperty> allFieldMap = mainEntityType.getAllFields();
        IDataEntityProperty property = allFieldMap.get(field);

        // Fails both when the key is absent and when the field is not basedata. The pattern gets
        // the same two arguments as the existence check.
        if (!(property instanceof BasedataProp)) {
            String errorMsg = String.format(Locale.ROOT, errorInfo,
                    field,
                    mainEntityType.getDisplayName());
            addErrorMessage(dataEntity, errorMsg);
        }
    }
}
