/*
 * Wraps one FaceSDK.a call on the app assets and reports its outcome as a code: 0 when the call
 * returns, 2 when it throws an Exception, ExceptionInInitializerError, UnsatisfiedLinkError or
 * NoClassDefFoundError. The same code goes synchronously to the callback, when one is given, and
 * is then returned.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;

import com.baidu.idl.facesdk.FaceSDK;

public class FaceSdkInitializer {

    public interface InitCallback {
        public void onInitResult(int nResultCode);
    }

    public static int initFaceSdk(Context ctx, InitCallback callback) {
        // Other Errors are not caught and propagate to the caller.
        int nResultCode = 0; // 错误码

        try {
            FaceSDK.a(ctx.getAssets(), ctx,"photowonder", null,
                    FaceSDK.b.CDNN, FaceSDK.e.CLASS_NUM_10);
            nResultCode = 0;
            if (callback != null) {
                callback.onInitResult(nResultCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every caught failure gives 2, so callers cannot tell the failure kinds apart.
            nResultCode = 2;

            if (callback != null) {
                callback.onInitResult(nResultCode);
            }
        } catch (java.lang.ExceptionInInitializerError e) {
            nResultCode = 2;

            if (callback != null) {
                callback.onInitResult(nResultCode);
            }
        } catch(java.lang.UnsatisfiedLinkError e) {
            nResultCode = 2;

            if (callback != null) {
                callback.onInitResult(nResultCode);
            }
        } catch(java.lang.NoClassDefFoundError e) {
            nResultCode = 2;

            if (callback != null) {
                callback.onInitResult(nResultCode);
            }
        }
        return nResultCode;
    }
}
