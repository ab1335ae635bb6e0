/*
 * Asks the remote ai/gai GaiLicenseService to run the KM license check and returns its boolean
 * answer.
 */
package kd.bos.gptas.utils;

import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;

public class AILicenseeUtils {
    public static boolean hasKMLicense(){
        try {
            return (boolean) DispatchServiceHelper.invokeBizService(
                    "ai", "gai", "GaiLicenseService",
                    "checkKM", new Object[] {});
        } catch (Exception ex) {
            if (ex instanceof KDBizException) {
                throw (KDBizException)ex;
            }
            String message = ex.getMessage();
            // Only a missing license service counts as "no license" and falls through to false;
            // business exceptions and every other failure are rethrown.
            boolean notFound = message.contains("not found GaiLicenseService");
            if (!notFound) {
                throw ex;
            }
        }
        return false;
    }
}
