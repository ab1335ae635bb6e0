/*
 * Mutable holder for four string values describing where a request comes from: the source
 * application, source type, related document number and call-chain trace id. Each value has a
 * plain getter and setter with no validation.
 */
package kd.bos.gptas.common;

public class GaiSourceReq {

    /**
     * All four fields start as null and stay null until their setter is called, since nothing here
     * supplies defaults.
     */
    private String sourceApp;    //来源应用
    private String sourceType;    //来源类型
    private String bizNumber;  //关联单据编号
    private String gaiTraceId;//调用链标识

    public String getSourceApp() {
        return sourceApp;
    }

    public void setSourceApp(String sourceApp) {
        this.sourceApp = sourceApp;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getBizNumber() {
        return bizNumber;
    }

    public void setBizNumber(String bizNumber) {
        this.bizNumber = bizNumber;
    }

    public String getGaiTraceId() {
        return gaiTraceId;
    }

    public void setGaiTraceId(String gaiTraceId) {
        this.gaiTraceId = gaiTraceId;
    }
}
