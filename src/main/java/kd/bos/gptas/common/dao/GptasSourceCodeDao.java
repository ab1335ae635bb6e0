/*
 * Looks up one "gai_sourcecode" record by business type and numeric business id and maps it to a
 * GptasSourceCodeInfo, returning null when either key is empty or nothing matches.
 */
package kd.bos.gptas.common.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.gptas.common.GptasSourceCodeInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class GptasSourceCodeDao {
    private final static String entityName = "gai_sourcecode";

    private static Log logger = LogFactory.getLog(GptasSourceCodeDao.class);

    //反查获取应用编码信息
    public static GptasSourceCodeInfo getSourceCodeInfo(String bizType, String bizId) {
        // Both keys are checked before any query, so a blank key logs a warning and never reaches
        // the database.
        if (StringUtils.isEmpty(bizType) || StringUtils.isEmpty(bizId)) {
            logger.warn("bizType or bizId is empty");
            return null;
        }

        QFilter bizTypeFilter = new QFilter("biztype", "=", bizType);
        // The businessid column is compared as a long, so bizId must be numeric; a non-numeric
        // value makes Long.valueOf throw NumberFormatException.
        QFilter bizIdFilter = new QFilter("businessid", "=", Long.valueOf(bizId));
        QFilter queryFilter = bizTypeFilter.and(bizIdFilter);
        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load(entityName, "id,name,businessid,biztype,scene,assistantjumpurl",
                new QFilter[]{queryFilter});
        if (dynamicObjectArray.length > 0) {
            GptasSourceCodeInfo sourceCodeInfo = new GptasSourceCodeInfo();
            // Only the first loaded record is used, and the two keys are copied from the arguments
            // rather than read back from the record.
            DynamicObject codeDynamicObject = dynamicObjectArray[0];
            sourceCodeInfo.setBizType(bizType);
            sourceCodeInfo.setBusinessId(bizId);
            sourceCodeInfo.setName(codeDynamicObject.getString("name"));
            sourceCodeInfo.setScene(codeDynamicObject.getString("scene"));
            sourceCodeInfo.setAssistantJumpUrl(codeDynamicObject.getString("assistantjumpurl"));
            return sourceCodeInfo;
        }
        return null;
    }
}
